/*
 * Abstract bridge to AppsFlyer tracking, in which subclasses supply the platform calls declared at
 * the end. The class builds an emitter whose construction initialises tracking through this api
 * and can start it. Its emit turns an event's parameter map into a flat key/value array before
 * calling appsFlyerEmit.
 */
package com.ellelin.mobile.api.statistics.appsflyer;

import com.ellelin.mobile.api.Api;

import java.util.Iterator;
import java.util.Map;

public abstract class AppsFlyerApi implements Api {

    @Override
    public <T extends Api> boolean haveSupport(Class<T> api) {
        // Compares class identity, so a query for a subclass or for Api itself returns false.
        return AppsFlyerApi.class == api;
    }

    public AppsFlyerEmitter getStatisticsEmitter(final AppsFlyerConfig config) {
        // Tracking starts as soon as the emitter is built.
        return getStatisticsEmitter(config, true);
    }

    public AppsFlyerEmitter getStatisticsEmitter(final AppsFlyerConfig config, boolean startTrackingOnInit) {

        // The AppsFlyerEmitter constructor calls appsFlyerInit and, if requested, startTracking on
        // this api before the returned object is usable.
        return new AppsFlyerEmitter(this, config, startTrackingOnInit) {

            @Override
            public void emit(AppsFlyerConfig.AppsFlyerEvent event) {
                String[] params = null;
                if (null != event.params) {
                    // Keys and values alternate in the map's iteration order, for example
                    // {"k1":"v1","k2":"v2"} gives ["k1","v1","k2","v2"]; an empty map gives an
                    // empty array.
                    params = new String[event.params.size() * 2];
                    Iterator<String> keysIterator = event.params.keySet().iterator();
                    int i = 0;
                    while (keysIterator.hasNext()) {
                        String key = keysIterator.next();
                        params[i] = key;
                        i++;
                        params[i] = event.params.get(key);
                        i++;
                    }
                }

                // A null parameter map becomes an empty array, so appsFlyerEmit never receives
                // null params.
                AppsFlyerApi.this.appsFlyerEmit(event.event, null == params ? new String[0] : params, event.value);
            }

            @Override
            public void setCustomerId(String customerId) {
                AppsFlyerApi.this.appsFlyerSetCustomerId(customerId);
            }
        };
    }

    public final void stopTracking() {
        // The no-argument form always passes true.
        stopTracking(true);
    }

    public abstract void appsFlyerInit(String trackerId, String androidId);
    public abstract void startTracking();
    public abstract void stopTracking(boolean isStopped);
    public abstract void appsFlyerEmit(final String eventName, String[] params, double revenue);
    public abstract void addOneLinkListener(OneLinkListener listener);
    public abstract void removeOneLinkListener();
    public abstract void setSharingFilterForAllPartners();
    public abstract void appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(int milliseconds);
    public abstract void appsFlyerSetCustomerId(String userId);
    public abstract String getAppsFlyerUID();
    public abstract void setCollectIMEI(boolean isDisabled);
    public abstract void setCollectAndroidID(boolean isDisabled);
    public abstract void setLogLevel(int log);
}
