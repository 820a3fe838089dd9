package com.vungle.publisher.protocol.message;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * Supplies RequestAd$DeviceInfo$Factory objects. get() calls the package-level constructor and
 * then lets the stored members injector set the config, device, network, client and dimension
 * fields. Nothing is cached here.
 */
public final class RequestAd$DeviceInfo$Factory_Factory implements Factory<RequestAd$DeviceInfo$Factory> {
    private final MembersInjector<RequestAd$DeviceInfo$Factory> membersInjector;

    public RequestAd$DeviceInfo$Factory_Factory(MembersInjector<RequestAd$DeviceInfo$Factory> membersInjector) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    @Override
    public final RequestAd$DeviceInfo$Factory get() {
        // The injector has to run before the factory is used, since createInfo reads those
        // injected fields.
        return MembersInjectors.injectMembers(this.membersInjector, new RequestAd$DeviceInfo$Factory());
    }

    public static Factory<RequestAd$DeviceInfo$Factory> create(MembersInjector<RequestAd$DeviceInfo$Factory> membersInjector) {
        return new RequestAd$DeviceInfo$Factory_Factory(membersInjector);
    }
}
