/*
 * A Volley error that keeps the network response next to the cause; VolleyError(Throwable) stores
 * no response, so getNetworkResponse is how JacksonRequest's parse failures expose the response
 * that failed to parse.
 */
package com.melmevel.wallpapers.request;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class ParseErrorEx extends VolleyError {

    private final NetworkResponse m_networkResponse;

    public ParseErrorEx() {
        m_networkResponse = null;
    }

    public ParseErrorEx(NetworkResponse response) {
        super(response);
        m_networkResponse = response;
    }

    public ParseErrorEx(Throwable cause) {
        super(cause);
        m_networkResponse = null;
    }

    public ParseErrorEx(Throwable cause, NetworkResponse response) {
        super(cause);
        m_networkResponse = response;
    }

    public NetworkResponse getNetworkResponse() {
        return m_networkResponse;
    }

}
