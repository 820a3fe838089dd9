// Stand-in for the ironSource Ad Quality SDK, which no registry serves. It only keeps its state.
package com.ironsource.adqualitysdk.sdk;

public final class ISAdQualityConfig {
    private final String userId;
    private final boolean testMode;

    private ISAdQualityConfig(String userId, boolean testMode) {
        this.userId = userId;
        this.testMode = testMode;
    }

    public static final class Builder {
        private String userId;
        private boolean testMode;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(userId, testMode);
        }
    }
}
