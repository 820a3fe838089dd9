// Stand-in for the ironSource Ad Quality SDK, which no registry serves. It only keeps its state.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;

public final class IronSourceAdQuality {
    private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();
    private volatile ISAdQualityConfig config;

    private IronSourceAdQuality() {
    }

    public static IronSourceAdQuality getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        this.config = config;
    }

    public void shutdown() {
        config = null;
    }
}
