/*
 * Supplies RequestAd$Demographic$Location objects. Each get() makes a new location through its
 * no-argument constructor, and the stored members injector fills its injected fields before it is
 * returned.
 */
package com.vungle.publisher.protocol.message;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class RequestAd$Demographic$Location_Factory implements Factory<RequestAd$Demographic$Location> {
    private final MembersInjector<RequestAd$Demographic$Location> membersInjector;

    public RequestAd$Demographic$Location_Factory(MembersInjector<RequestAd$Demographic$Location> membersInjector) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    @Override
    public final RequestAd$Demographic$Location get() {
        // The instance is built before injection, so its constructor runs while every injected
        // field is still unset.
        return MembersInjectors.injectMembers(this.membersInjector, new RequestAd$Demographic$Location());
    }

    public static Factory<RequestAd$Demographic$Location> create(MembersInjector<RequestAd$Demographic$Location> membersInjector) {
        return new RequestAd$Demographic$Location_Factory(membersInjector);
    }
}
