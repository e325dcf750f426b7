// Stand-in for the Tencent COS SDK: service settings. The store's address comes from the system
// property cos.endpoint (default the local backend replacement), not from the region.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {

    private final String region;
    private final boolean https;

    private CosXmlServiceConfig(Builder builder) {
        this.region = builder.region;
        this.https = builder.https;
    }

    public String getRegion() {
        return region;
    }

    public boolean isHttps() {
        return https;
    }

    /**
     * The https flag does not pick the scheme either, unlike in the SDK; the scheme is whatever
     * cos.endpoint holds.
     */
    public String getEndpoint() {
        return System.getProperty("cos.endpoint", "http://127.0.0.1:8300/oss");
    }

    public static class Builder {
        private String region;
        private boolean https;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
