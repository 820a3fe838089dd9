/*
 * Supplies RequestAdResponse$ThirdPartyAdTracking$PlayCheckpoint$Factory objects for injection. A
 * single members injector is kept for the life of this factory. Each get() constructs a new
 * checkpoint factory and has that injector set its injected fields. create() is a static
 * alternative to calling the constructor.
 */
package com.vungle.publisher.protocol.message;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class RequestAdResponse$ThirdPartyAdTracking$PlayCheckpoint$Factory_Factory implements Factory<RequestAdResponse$ThirdPartyAdTracking$PlayCheckpoint$Factory> {
    private final MembersInjector<RequestAdResponse$ThirdPartyAdTracking$PlayCheckpoint$Factory> membersInjector;

    public RequestAdResponse$ThirdPartyAdTracking$PlayCheckpoint$Factory_Factory(MembersInjector<RequestAdResponse$ThirdPartyAdTracking$PlayCheckpoint$Factory> membersInjector) {
        assert membersInjector != null;
        // The field is final, so the injector chosen here is the one used by every later get().
        this.membersInjector = membersInjector;
    }

    @Override
    public final RequestAdResponse$ThirdPartyAdTracking$PlayCheckpoint$Factory get() {
        // A new checkpoint factory is made on each call, so callers that need one shared instance
        // must keep it themselves.
        return MembersInjectors.injectMembers(this.membersInjector, new RequestAdResponse$ThirdPartyAdTracking$PlayCheckpoint$Factory());
    }

    public static Factory<RequestAdResponse$ThirdPartyAdTracking$PlayCheckpoint$Factory> create(MembersInjector<RequestAdResponse$ThirdPartyAdTracking$PlayCheckpoint$Factory> membersInjector) {
        return new RequestAdResponse$ThirdPartyAdTracking$PlayCheckpoint$Factory_Factory(membersInjector);
    }
}
