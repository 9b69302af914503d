// Stand-in for the Play Billing Library 1.x API (outside code, a billing service), in the
// package where the project keeps its wrapper of it.
// Which products to look up, and their type.
package com.galvano.platform.billing.pg.google.v1.api;

import java.util.List;

public final class SkuDetailsParams {
    private List<String> skus;
    private String type;

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skus;
    }

    public String getType() {
        return type;
    }

    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = skus;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
