/*
 * Supplies RequestAdResponse$CallToActionOverlay$Factory objects to the dependency graph. Every
 * get() constructs a new factory, has the stored members injector fill its injected fields, and
 * returns that instance. The static create() method just calls the constructor with the given
 * injector.
 */
package com.vungle.publisher.protocol.message;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class RequestAdResponse$CallToActionOverlay$Factory_Factory implements Factory<RequestAdResponse$CallToActionOverlay$Factory> {
    private final MembersInjector<RequestAdResponse$CallToActionOverlay$Factory> membersInjector;

    public RequestAdResponse$CallToActionOverlay$Factory_Factory(MembersInjector<RequestAdResponse$CallToActionOverlay$Factory> membersInjector) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    @Override
    public final RequestAdResponse$CallToActionOverlay$Factory get() {
        // The same injector is reused for every instance, so all factories returned here are
        // populated the same way.
        return MembersInjectors.injectMembers(this.membersInjector, new RequestAdResponse$CallToActionOverlay$Factory());
    }

    public static Factory<RequestAdResponse$CallToActionOverlay$Factory> create(MembersInjector<RequestAdResponse$CallToActionOverlay$Factory> membersInjector) {
        return new RequestAdResponse$CallToActionOverlay$Factory_Factory(membersInjector);
    }
}
