/*
 * Supplies RequestConfigResponse$Factory objects to the dependency graph. get() creates the
 * factory with its no-argument constructor and hands it to the stored members injector to set its
 * injected fields, then returns it. create() is a static shortcut for the constructor.
 */
package com.vungle.publisher.protocol.message;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class RequestConfigResponse$Factory_Factory implements Factory<RequestConfigResponse$Factory> {
    private final MembersInjector<RequestConfigResponse$Factory> membersInjector;

    public RequestConfigResponse$Factory_Factory(MembersInjector<RequestConfigResponse$Factory> membersInjector) {
        assert membersInjector != null;
        // The assert is skipped unless assertions are enabled, so a null injector is stored
        // without error here.
        this.membersInjector = membersInjector;
    }

    @Override
    public final RequestConfigResponse$Factory get() {
        return MembersInjectors.injectMembers(this.membersInjector, new RequestConfigResponse$Factory());
    }

    public static Factory<RequestConfigResponse$Factory> create(MembersInjector<RequestConfigResponse$Factory> membersInjector) {
        return new RequestConfigResponse$Factory_Factory(membersInjector);
    }
}
