/*
 * Statistics emitter that converts generic events and data into AppsFlyer events through its
 * config, passes them to the abstract emit, and then forwards the original to the superclass.
 * Building one initialises tracking with the config's tracker and app ids and can start tracking
 * at once.
 */
package com.ellelin.mobile.api.statistics.appsflyer;

import com.ellelin.mobile.statistics.StatisticsData;
import com.ellelin.mobile.statistics.StatisticsEvent;
import com.ellelin.mobile.statistics.emitters.ConfigurableEmitter;

public abstract class AppsFlyerEmitter extends ConfigurableEmitter<AppsFlyerConfig.AppsFlyerEvent, AppsFlyerConfig> {
    protected static final String TAG_SCREEN_EVENT = "Tag Screen";
    private final AppsFlyerApi api;
    /**
     * Set only in configure and never by these constructors; the emit methods read it to convert
     * events.
     */
    protected AppsFlyerConfig config;

    public AppsFlyerEmitter(AppsFlyerApi api, AppsFlyerConfig config) {
        this(api, config, true);
    }

    /**
     * Tracking is initialised during construction, before any subclass constructor body runs.
     */
    public AppsFlyerEmitter(AppsFlyerApi api, AppsFlyerConfig config, boolean startTrackingOnInit) {
        super(config);
        this.api = api;
        api.appsFlyerInit(config.trackerId(), config.appId());
        if (startTrackingOnInit) {
            api.startTracking();
        }
    }

    public void startTracking() {
        this.api.startTracking();
    }

    public abstract void setCustomerId(String customerId);

    @Override
    protected void configure(AppsFlyerConfig config) {
        this.config = config;
    }

    @Override
    public final void emit(StatisticsEvent event) {
        emit(config.convert(event));
        super.emit(event);
    }

    @Override
    public void emit(StatisticsData data) {
        emit(config.convert(data));
        super.emit(data);
    }

    public String emitterTag() {
        return "AppsFlyer";
    }

    public abstract void emit(AppsFlyerConfig.AppsFlyerEvent event);
}
