// Stand-in for the Google Mobile Ads SDK: an ad error.
package com.google.android.gms.ads;

public class AdError {
    private final int m_code;
    private final String m_message;
    private final String m_domain;

    public AdError(int code, String message, String domain) {
        m_code = code;
        m_message = message;
        m_domain = domain;
    }

    @Override
    public String toString() {
        return m_domain + " " + m_code + ": " + m_message;
    }
}
