/*
 * Packs a deferred call into a Runnable. A constructor captures up to three arguments and an
 * opcode, and run() later casts them back to the types the chosen case expects and performs that
 * case's call. Most cases forward straight to a static helper. A few carry logic inline: choosing
 * a transport backend and reporting to a callback, loading a font provider on a given executor,
 * completing a task after handling an intent, registering reflective proxy listeners, and seeding
 * banner or interstitial load state. The argument order given to the constructor must match the
 * casts in the chosen case.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.applovin.adview.AppLovinAdView;
import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.impl.sdk.AppLovinAdServiceImpl;
import com.applovin.impl.sdk.AppLovinError;
import com.applovin.impl.sdk.utils.ImageViewUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;
import com.google.android.gms.common.util.BiConsumer;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.ironsource.Ae$a;
import com.ironsource.N9;
import com.ironsource.adapters.applovin.AppLovinAdapter;
import com.ironsource.adapters.fyber.FyberAdapter;
import com.ironsource.adapters.inmobi.InMobiAdapter;
import com.ironsource.adapters.pangle.PangleAdapter;
import com.ironsource.adapters.pangle.banner.PangleBannerAdapter;
import com.ironsource.adapters.pangle.banner.PangleBannerListener;
import com.ironsource.adapters.pangle.interstitial.PangleInterstitialAdapter;
import com.ironsource.adapters.pangle.rewarded.PangleRewardedAdapter;
import com.unity3d.ironsourceads.InitListener;
import com.unity3d.ironsourceads.InitRequest;
import com.ellelin.mobile.api.advertising.AdvertisingConfig;
import com.ellelin.mobile.api.advertising.InitializationListener;
import com.ellelin.mobile.api.advertising.ironsource.IronSourceSdk;
import com.vungle.ads.internal.AnalyticsClient;
import com.vungle.ads.internal.protos.Sdk;

import java.lang.reflect.Proxy;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;

/**
 * Runs one of several deferred actions, selected by {@code opcode}, on the three captured arguments.
 */
public final class DispatchRunnable implements Runnable {

    /**
     * Selects the case in run(). Values 0 to 28 have their own case, and any other value falls to
     * the default, which treats the arguments as a surface renderer, a SurfaceView and a Runnable.
     */
    public final int opcode;

    /**
     * Argument slots are untyped, so a mismatch between the opcode and what was stored shows up as
     * a ClassCastException when run() casts them, not at construction.
     */
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    /**
     * Set only by the four-argument constructor and read only by case 6; the other constructors
     * leave it null.
     */
    public final ScheduleCallback scheduleCallback;

    /**
     * General constructor for every case except 6, whose callback it leaves null; arguments must
     * be passed in the slot order that the chosen case casts them.
     */
    public DispatchRunnable(Object firstArg, Object secondArg, Object thirdArg, int opcode) {
        this.opcode = opcode;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.scheduleCallback = null;
    }

    /**
     * Fixes the opcode at 24 and stores the listener in firstArg and the two ne values in
     * secondArg and thirdArg, matching the order in which case 24 reads them back.
     */
    public DispatchRunnable(com.ironsource.ne secondArg, InitListener firstArg, com.ironsource.ne thirdArg) {
        this.opcode = 24;
        this.secondArg = secondArg;
        this.firstArg = firstArg;
        this.thirdArg = thirdArg;
        this.scheduleCallback = null;
    }

    // Case 6 tells the schedule callback of the outcome.
    public DispatchRunnable(TransportScheduler firstArg, EventRecord secondArg, ScheduleCallback callback, EventPayload thirdArg) {
        this.opcode = 6;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.scheduleCallback = callback;
    }

    @Override
    public final void run() {
        switch (opcode) {
            case 0:
                // Forwarding cases like this one cast each slot to the helper's parameter type and
                // return; their behaviour lives entirely in the called helper.
                Ae$a.c((com.ironsource.re) this.firstArg, (com.ironsource.ne) this.secondArg, (com.ironsource.d9) this.thirdArg);
                return;
            case 1:
                AnalyticsClient.b((Sdk.SDKError.Reason) this.firstArg, (String) this.secondArg, (com.vungle.ads.internal.util.s) this.thirdArg);
                return;
            case 2:
                // Passes thirdArg before secondArg: the ad is stored third and the listener
                // second, unlike case 3, where the error is second and the listener third.
                AppLovinAdServiceImpl.f((AppLovinAdServiceImpl) this.firstArg, (AppLovinAd) this.thirdArg, (AppLovinAdLoadListener) this.secondArg);
                return;
            case 3:
                AppLovinAdServiceImpl.b((AppLovinAdServiceImpl) this.firstArg, (AppLovinError) this.secondArg, (AppLovinAdLoadListener) this.thirdArg);
                return;
            case 4:
                AppLovinAdapter.h((AppLovinAdapter) this.firstArg, (AppLovinAdView) this.secondArg, (String) this.thirdArg);
                return;
            // Hands the string and result holder to the consumer directly, with no helper in
            // between.
            case 5:
                ((BiConsumer) this.firstArg).accept((String) this.secondArg, (ResultHolder) this.thirdArg);
                return;
            case 6:
                TransportScheduler transportScheduler = (TransportScheduler) this.firstArg;
                EventRecord record = (EventRecord) this.secondArg;
                // The record's backend name is the key used to look up the backend in the
                // registry.
                String request = record.backendName;
                EventPayload event = (EventPayload) this.thirdArg;
                // Called outside the try, so a null scheduler throws out of run() instead of
                // reaching the callback.
                transportScheduler.getClass();
                Logger LOGGER = TransportScheduler.LOGGER;
                // Any exception from lookup, decoration or guarded scheduling is logged and handed
                // to the schedule callback, which hears null on success.
                try {
                    TransportBackend backend = transportScheduler.backendRegistry.get(request);
                    // An unregistered name is reported to the callback as an
                    // IllegalArgumentException, and nothing is scheduled.
                    if (backend == null) {
                        String message = "Transport backend '" + request + "' is not registered";
                        LOGGER.warning(message);
                        scheduleCallback.onSchedule(new IllegalArgumentException(message));
                        return;
                    } else {
                        // The backend decorates the event first, and the decorated payload, not
                        // the original, is what the guarded ScheduleTask receives.
                        EventPayload transportBackend = ((TransportBackendImpl) backend).decorate(event);
                        transportScheduler.guard.runGuarded(new ScheduleTask(transportScheduler, record, transportBackend, 1));
                        // The callback hears null as soon as runGuarded returns without throwing.
                        scheduleCallback.onSchedule(null);
                        return;
                    }
                } catch (Exception e) {
                    LOGGER.warning("Error scheduling event " + e.getMessage());
                    scheduleCallback.onSchedule(e);
                    return;
                }
            case 7:
                FontRequestLoader fontRequestLoader = (FontRequestLoader) this.firstArg;
                InitCallback callback = (InitCallback) this.secondArg;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) this.thirdArg;
                try {
                    // Looks up a font provider for the loader's context; a null result is turned
                    // into an exception so it shares the failure path below.
                    FontProviderResult provider = FontProviderLookup.find(fontRequestLoader.context);
                    if (provider != null) {
                        FontRequestWorker worker = (FontRequestWorker) provider.worker;
                        Object lock = worker.lock;
                        // Writes the executor into the worker while holding the worker's lock,
                        // before load is started.
                        synchronized (lock) {
                            worker.executor = executor;
                        }
                        // On this path the executor is not shut down here; it is handed, with the
                        // callback, to EmojiLoadCallback.
                        provider.worker.load(new EmojiLoadCallback(callback, executor));
                        return;
                    }
                    throw new RuntimeException("EmojiCompat font provider not available on this device.");
                } catch (Throwable throwable) {
                    // Any Throwable, including the missing-provider case and errors thrown by load
                    // itself, reports failure and shuts the executor down so it accepts no further
                    // tasks.
                    callback.onFailed(throwable);
                    executor.shutdown();
                    return;
                }
            case 8:
                IntentHandler intentHandler = (IntentHandler) this.firstArg;
                Intent intent = (Intent) this.secondArg;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.thirdArg;
                try {
                    intentHandler.handleIntent(intent);
                    return;
                } finally {
                    // Runs in finally so the task completes with a null result whether
                    // handleIntent returns or throws; a thrown exception still propagates out of
                    // run() afterwards.
                    taskCompletionSource.setResult(null);
                }
            case 9:
                FyberAdapter.c((FyberAdapter) this.firstArg, (Context) this.secondArg, (String) this.thirdArg);
                return;
            case 10:
                ImageViewUtils.e((com.applovin.impl.sdk.l) this.firstArg, (Bitmap) this.secondArg, (ImageView) this.thirdArg);
                return;
            case 11:
                ReflectMethodCall reflectMethodCall = (ReflectMethodCall) this.firstArg;
                ReflectArgs reflectArgs = (ReflectArgs) this.secondArg;
                Runnable runnable = (Runnable) this.thirdArg;
                // Registers a proxy listener through reflection; skipped once the class has been marked failed.
                if (!CrashGuard.failedClasses.contains(ReflectMethodCall.class)) {
                    try {
                        // The proxy implements listenerClass and is defined through that class's
                        // own loader; calls made on it go to a ProxyHandler holding the call, the
                        // args and the runnable.
                        Object proxy = Proxy.newProxyInstance(reflectMethodCall.listenerClass.getClassLoader(), new Class[]{reflectMethodCall.listenerClass}, new ProxyHandler(reflectMethodCall, reflectArgs, runnable));
                        // Registration passes reflectArgs.value and then the proxy to
                        // registerMethod, invoked on the instance returned by getInstance.
                        ReflectionUtils.invoke(reflectMethodCall.targetClass, reflectMethodCall.registerMethod, reflectMethodCall.getInstance(), new Object[]{reflectArgs.value, proxy});
                        return;
                    } catch (Throwable th) {
                        // Any failure marks ReflectMethodCall as failed, so every later run of
                        // case 11 returns at once without retrying.
                        CrashGuard.markFailed(ReflectMethodCall.class, th);
                        return;
                    }
                } else {
                    return;
                }
            case 12:
                ReflectiveMethodCall reflectiveMethodCall = (ReflectiveMethodCall) this.firstArg;
                ReflectArgs reflectiveArgs = (ReflectArgs) this.secondArg;
                Runnable reflectiveRunnable = (Runnable) this.thirdArg;
                // Same guard as case 11 but keyed on ReflectiveMethodCall, so a failure in one
                // case does not disable the other.
                if (!CrashGuard.failedClasses.contains(ReflectiveMethodCall.class)) {
                    try {
                        // The handler gets the args and runnable bundled in an array together with
                        // the constant 1, and the first registration argument comes from
                        // toArgument rather than a raw field.
                        Object proxy = Proxy.newProxyInstance(reflectiveMethodCall.listenerClass.getClassLoader(), new Class[]{reflectiveMethodCall.listenerClass}, new ProxyHandlerArgs(reflectiveMethodCall, new Object[]{reflectiveArgs, reflectiveRunnable}, 1));
                        ReflectionUtils.invoke(reflectiveMethodCall.targetClass, reflectiveMethodCall.registerMethod, reflectiveMethodCall.getInstance(), new Object[]{reflectiveMethodCall.toArgument(reflectiveArgs), proxy});
                        return;
                    } catch (Throwable th) {
                        CrashGuard.markFailed(ReflectiveMethodCall.class, th);
                        return;
                    }
                } else {
                    return;
                }
            case 13:
                // Unlike case 9, the context comes first and the adapter last, so the constructor
                // must be given them in that order.
                InMobiAdapter.a((Context) this.firstArg, (String) this.secondArg, (InMobiAdapter) this.thirdArg);
                return;
            case 14:
                IronSourceSdk.invokeInit((IronSourceSdk) this.firstArg, (AdvertisingConfig) this.secondArg, (InitializationListener) this.thirdArg);
                return;
            case 15:
                MaxAdViewImpl.l((MaxAdViewImpl) this.firstArg, (com.applovin.impl.mediation.ads.a.a_2) this.secondArg, (com.applovin.impl.i) this.thirdArg);
                return;
            case 16:
                MaxFullscreenAdImpl.b.d((MaxFullscreenAdImpl.b) this.firstArg, (com.applovin.impl.e3) this.secondArg, (MaxAd) this.thirdArg);
                return;
            case 17:
                MaxFullscreenAdImpl.b.b((MaxFullscreenAdImpl.b) this.firstArg, (String) this.secondArg, (MaxError) this.thirdArg);
                return;
            case 18:
                BannerLoader bannerLoader = (BannerLoader) this.firstArg;
                AdLoadRequest adLoadRequest = (AdLoadRequest) this.secondArg;
                AdListener listener = (AdListener) this.thirdArg;
                BannerAdController bannerAdController = bannerLoader.controller;
                AdList list = adLoadRequest.getAds();
                AdLoadState adLoadState = bannerAdController.loadState;
                AdConfig adConfig = bannerAdController.config;
                // Works as a null check: a null config throws before any load state is changed.
                adConfig.getClass();
                // Entries are replaced on every load, even when the request's list is empty.
                adLoadState.entries = AdListUtils.copyOf(list);
                // Only a non-empty list moves first and pending; with an empty list both keep
                // their earlier values. For a list of two ads, first becomes the ad at index 0 and
                // pending becomes this listener.
                if (!list.isEmpty()) {
                    adLoadState.first = (AdListener) list.get(0);
                    // Null check on the listener, reached only when the list has ads.
                    listener.getClass();
                    adLoadState.pending = listener;
                }
                Object existing = adLoadState.selected;
                // A selection is resolved only while none exists, so once set it survives later
                // loads. Resolution draws on the config, the new entries, first and the banner
                // state.
                if (((AdListener) existing) == null) {
                    adLoadState.selected = AdLoadState.resolveForConfig(adConfig, (AdListUtils) adLoadState.entries, (AdListener) adLoadState.first, (BannerState) adLoadState.state);
                }
                // Refresh runs on every load, after any selection, using the host state obtained
                // from the config.
                adLoadState.refresh(((AdHost) adConfig).getHostState());
                return;
            case 19:
                // Mirrors case 18 for interstitials, with settings, an AdCallback and a container
                // state in place of the config, listener and host state; an existing selection is
                // likewise kept.
                InterstitialLoader interstitialLoader = (InterstitialLoader) this.firstArg;
                AdLoadRequest adLoadRequest2 = (AdLoadRequest) this.secondArg;
                AdCallback adCallback = (AdCallback) this.thirdArg;
                InterstitialAdController interstitialAdController = interstitialLoader.controller;
                AdList list2 = adLoadRequest2.getAds();
                AdLoadState adLoadState2 = interstitialAdController.loadState;
                AdSettings adSettings = interstitialAdController.settings;
                adSettings.getClass();
                adLoadState2.entries = AdListUtils.copyOf(list2);
                if (!list2.isEmpty()) {
                    adLoadState2.first = (AdCallback) list2.get(0);
                    adCallback.getClass();
                    adLoadState2.pending = adCallback;
                }
                Object existing2 = adLoadState2.selected;
                if (((AdCallback) existing2) == null) {
                    adLoadState2.selected = AdLoadState.resolveForSettings(adSettings, (AdListUtils) adLoadState2.entries, (AdCallback) adLoadState2.first, (InterstitialState) adLoadState2.state);
                }
                adLoadState2.refreshSettings(((AdContainer) adSettings).getContainerState());
                return;
            case 20:
                PairHolder pairHolder = (PairHolder) this.firstArg;
                AdRequestTarget requestTarget = (AdRequestTarget) this.secondArg;
                AdResultListener resultListener = (AdResultListener) this.thirdArg;
                // The holder's two values are forwarded in order, with the listener last.
                requestTarget.request(pairHolder.first, pairHolder.second, resultListener);
                return;
            case 21:
                AdRequestData requestData = (AdRequestData) this.firstArg;
                AdRequestReceiver requestReceiver = (AdRequestReceiver) this.secondArg;
                AdErrorListener errorListener = (AdErrorListener) this.thirdArg;
                requestReceiver.receive(requestData.first, requestData.second, errorListener);
                return;
            case 22:
                AdSession adSession = (AdSession) this.firstArg;
                Pair pair = (Pair) this.secondArg;
                AdResultListener resultListener2 = (AdResultListener) this.thirdArg;
                // The controller is reached through the session's context, and the pair supplies
                // the Integer and AdCallback for load; a pair holding other types fails with a
                // ClassCastException.
                InterstitialAdController interstitialAdController2 = (InterstitialAdController) ((SessionContext) adSession.context).controller;
                interstitialAdController2.load((Integer) pair.first, (AdCallback) pair.second, resultListener2);
                return;
            case 23:
                N9.c((InitRequest) this.firstArg, (Context) this.secondArg, (InitListener) this.thirdArg);
                return;
            case 24:
                // Reads secondArg before firstArg, matching the slots into which the case 24
                // constructor stored the ne value and the listener.
                N9.b((com.ironsource.ne) this.secondArg, (InitListener) this.firstArg, (com.ironsource.ne) this.thirdArg);
                return;
            case 25:
                PangleAdapter.a((Context) this.firstArg, (PAGConfig) this.secondArg, (PangleAdapter) this.thirdArg);
                return;
            case 26:
                PangleBannerAdapter.a((String) this.firstArg, (PAGBannerRequest) this.secondArg, (PangleBannerListener) this.thirdArg);
                return;
            case 27:
                // As in case 27, the adapter instance is the third argument, after the string and
                // the request.
                PangleInterstitialAdapter.b((String) this.firstArg, (PAGInterstitialRequest) this.secondArg, (PangleInterstitialAdapter) this.thirdArg);
                return;
            case 28:
                PangleRewardedAdapter.a((String) this.firstArg, (PAGRewardedRequest) this.secondArg, (PangleRewardedAdapter) this.thirdArg);
                return;
            default:
                ((SurfaceRenderer) this.firstArg).attachSurface((SurfaceView) this.secondArg, (Runnable) this.thirdArg);
                return;
        }
    }
}
