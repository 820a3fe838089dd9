/*
 * Supplies PlayPercentAscendingComparator objects through one shared enum constant. The comparator
 * has no injected fields, so get() simply calls its constructor and returns a new comparator each
 * time.
 */
package com.vungle.publisher.protocol.message;

import dagger.internal.Factory;

public enum RequestAdResponse$ThirdPartyAdTracking$PlayCheckpoint$PlayPercentAscendingComparator_Factory implements Factory<RequestAdResponse$ThirdPartyAdTracking$PlayCheckpoint$PlayPercentAscendingComparator> {
    INSTANCE;

    @Override
    public final RequestAdResponse$ThirdPartyAdTracking$PlayCheckpoint$PlayPercentAscendingComparator get() {
        return new RequestAdResponse$ThirdPartyAdTracking$PlayCheckpoint$PlayPercentAscendingComparator();
    }

    public static Factory<RequestAdResponse$ThirdPartyAdTracking$PlayCheckpoint$PlayPercentAscendingComparator> create() {
        // Always returns the single constant, so every caller shares one factory.
        return INSTANCE;
    }
}
