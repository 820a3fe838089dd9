/*
 * Supplies RequestAdResponse$ThirdPartyAdTracking$Factory objects. get() builds a fresh factory
 * with the no-argument constructor and runs it through the stored members injector before
 * returning it. The injector comes in once, through the constructor or create(), and never changes
 * afterwards.
 */
package com.vungle.publisher.protocol.message;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class RequestAdResponse$ThirdPartyAdTracking$Factory_Factory implements Factory<RequestAdResponse$ThirdPartyAdTracking$Factory> {
    private final MembersInjector<RequestAdResponse$ThirdPartyAdTracking$Factory> membersInjector;

    public RequestAdResponse$ThirdPartyAdTracking$Factory_Factory(MembersInjector<RequestAdResponse$ThirdPartyAdTracking$Factory> membersInjector) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    @Override
    public final RequestAdResponse$ThirdPartyAdTracking$Factory get() {
        // Construction and injection happen together here, so no half-built factory is visible to
        // callers.
        return MembersInjectors.injectMembers(this.membersInjector, new RequestAdResponse$ThirdPartyAdTracking$Factory());
    }

    public static Factory<RequestAdResponse$ThirdPartyAdTracking$Factory> create(MembersInjector<RequestAdResponse$ThirdPartyAdTracking$Factory> membersInjector) {
        return new RequestAdResponse$ThirdPartyAdTracking$Factory_Factory(membersInjector);
    }
}
