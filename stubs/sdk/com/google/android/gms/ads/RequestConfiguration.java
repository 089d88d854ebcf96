// Stand-in for the Google Mobile Ads SDK: request configuration with the test device ids.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    private final List<String> m_testDeviceIds;

    private RequestConfiguration(List<String> testDeviceIds) {
        m_testDeviceIds = testDeviceIds;
    }

    public static class Builder {
        private List<String> m_testDeviceIds;

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            m_testDeviceIds = testDeviceIds;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(m_testDeviceIds);
        }
    }
}
