/*
 * Supplies RequestAd$Demographic$Factory objects to the dependency graph. Each get() call builds a
 * fresh instance with its no-argument constructor, then passes it to the stored members injector,
 * which fills its injected fields before the instance is returned.
 */
package com.vungle.publisher.protocol.message;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class RequestAd$Demographic$Factory_Factory implements Factory<RequestAd$Demographic$Factory> {
    private final MembersInjector<RequestAd$Demographic$Factory> membersInjector;

    public RequestAd$Demographic$Factory_Factory(MembersInjector<RequestAd$Demographic$Factory> membersInjector) {
        // Java checks this only when assertions are enabled, so in a normal run a null injector is
        // stored without error.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    @Override
    public final RequestAd$Demographic$Factory get() {
        return MembersInjectors.injectMembers(this.membersInjector, new RequestAd$Demographic$Factory());
    }

    public static Factory<RequestAd$Demographic$Factory> create(MembersInjector<RequestAd$Demographic$Factory> membersInjector) {
        return new RequestAd$Demographic$Factory_Factory(membersInjector);
    }
}
