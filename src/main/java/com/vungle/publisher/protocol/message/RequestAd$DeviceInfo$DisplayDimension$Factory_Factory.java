/*
 * Supplies RequestAd$DeviceInfo$DisplayDimension$Factory objects to the graph. get() creates the
 * factory with its no-argument constructor and hands it to the stored injector to fill its fields.
 * RequestAd$DeviceInfo$Factory relies on such an instance for its displayDimensionFactory field.
 */
package com.vungle.publisher.protocol.message;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class RequestAd$DeviceInfo$DisplayDimension$Factory_Factory implements Factory<RequestAd$DeviceInfo$DisplayDimension$Factory> {
    private final MembersInjector<RequestAd$DeviceInfo$DisplayDimension$Factory> membersInjector;

    public RequestAd$DeviceInfo$DisplayDimension$Factory_Factory(MembersInjector<RequestAd$DeviceInfo$DisplayDimension$Factory> membersInjector) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    @Override
    public final RequestAd$DeviceInfo$DisplayDimension$Factory get() {
        // Injection happens on the object just built, so callers always receive a fully populated
        // factory rather than a bare one.
        return MembersInjectors.injectMembers(this.membersInjector, new RequestAd$DeviceInfo$DisplayDimension$Factory());
    }

    public static Factory<RequestAd$DeviceInfo$DisplayDimension$Factory> create(MembersInjector<RequestAd$DeviceInfo$DisplayDimension$Factory> membersInjector) {
        return new RequestAd$DeviceInfo$DisplayDimension$Factory_Factory(membersInjector);
    }
}
