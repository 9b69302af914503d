// Stand-in for the Play Billing Library 1.x API (outside code, a billing service), in the
// package where the project keeps its wrapper of it.
// The product a purchase flow is for, its type and the developer payload that goes with it.
package com.galvano.platform.billing.pg.google.v1.api;

public final class BillingFlowParams {
    private String sku;
    private String type;
    private String developerPayload;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public Builder setDeveloperPayload(String payload) {
            params.developerPayload = payload;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
