/*
 * Supplies RequestAd$DeviceInfo$DisplayDimension objects. Each get() allocates a new dimension
 * with the no-argument constructor and lets the stored members injector set its injected fields
 * before returning it. create() only wraps the constructor.
 */
package com.vungle.publisher.protocol.message;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class RequestAd$DeviceInfo$DisplayDimension_Factory implements Factory<RequestAd$DeviceInfo$DisplayDimension> {
    private final MembersInjector<RequestAd$DeviceInfo$DisplayDimension> membersInjector;

    public RequestAd$DeviceInfo$DisplayDimension_Factory(MembersInjector<RequestAd$DeviceInfo$DisplayDimension> membersInjector) {
        assert membersInjector != null;
        // The assert guards only when assertions are on; otherwise the injector is kept as given.
        this.membersInjector = membersInjector;
    }

    @Override
    public final RequestAd$DeviceInfo$DisplayDimension get() {
        return MembersInjectors.injectMembers(this.membersInjector, new RequestAd$DeviceInfo$DisplayDimension());
    }

    public static Factory<RequestAd$DeviceInfo$DisplayDimension> create(MembersInjector<RequestAd$DeviceInfo$DisplayDimension> membersInjector) {
        return new RequestAd$DeviceInfo$DisplayDimension_Factory(membersInjector);
    }
}
