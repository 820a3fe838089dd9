/*
 * Supplies RequestAd$Demographic$Location$Factory objects for injection. get() constructs a new
 * instance, runs it through the stored members injector so its injected fields are set, and
 * returns that same instance. create() is a static shortcut for the constructor.
 */
package com.vungle.publisher.protocol.message;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class RequestAd$Demographic$Location$Factory_Factory implements Factory<RequestAd$Demographic$Location$Factory> {
    private final MembersInjector<RequestAd$Demographic$Location$Factory> membersInjector;

    public RequestAd$Demographic$Location$Factory_Factory(MembersInjector<RequestAd$Demographic$Location$Factory> membersInjector) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    @Override
    public final RequestAd$Demographic$Location$Factory get() {
        // Nothing is cached here, so two get() calls return two distinct factories unless a caller
        // holds on to the first.
        return MembersInjectors.injectMembers(this.membersInjector, new RequestAd$Demographic$Location$Factory());
    }

    public static Factory<RequestAd$Demographic$Location$Factory> create(MembersInjector<RequestAd$Demographic$Location$Factory> membersInjector) {
        return new RequestAd$Demographic$Location$Factory_Factory(membersInjector);
    }
}
