package com.fyber.ads.banners;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fyber.Fyber;
import com.fyber.ads.Ad;
import com.fyber.ads.AdFormat;
import com.fyber.ads.banners.a.a_2;
import com.fyber.ads.banners.a.b_2;
import com.fyber.ads.banners.mediation.BannerEventListener;
import com.fyber.ads.banners.mediation.BannerWrapper;
import com.fyber.b.a.b$a;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.d;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public class BannerAd extends Ad implements BannerEventListener {
    /**
     * Value used to display the banners in the bottom of the view
     */
    public static final int POSITION_BOTTOM = Gravity.BOTTOM;

    /**
     * Value used to display the banners in the top of the view
     */
    public static final int POSITION_TOP = Gravity.TOP;

    protected ViewGroup container;
    protected BannerAdListener listener;

    /**
     * Counts the loaded banners: every load after the first one is reported as a rotation.
     */
    private AtomicInteger loadCount = new AtomicInteger(0);

    /**
     * The position of the banner
     */
    int gravity = POSITION_BOTTOM;

    /**
     * The overlay container that will be added above the current view
     * if there's no chosen view
     */
    FrameLayout overlay;

    final b_2 session;

    BannerWrapper wrapper;

    /**
     * Registers this object as the wrapper's event listener. builder.b must not be null, or this
     * line throws NullPointerException.
     */
    private BannerAd(BannerAd$a builder) {
        session = builder.a;
        wrapper = builder.b;
        wrapper.setBannerEventListener(this);
    }

    /**
     * Logs the given text and then goes through onBannerError, so a ShowError event is recorded
     * and the listener is notified.
     */
    private void logErrorAndNotify(final String s) {
        FyberLogger.d("BannerAd", s);
        onBannerError(null, "The \"destroy()\" method appears to have been already called");
    }

    @Override
    public boolean canStart() {
        // Both conditions must hold. After destroy() clears wrapper, this is always false.
        return a_2.a().a() && wrapper != null;
    }

    /**
     * Clears any resources held by the banner. Calls to this object after this one only report
     * an error.
     */
    public void destroy() {
        if (wrapper != null) {
            Fyber.getConfigs().a(new d() {
                @Override
                public final void a() {
                    // The wrapper is released if it has not already been cleared when this runs.
                    // Until wrapper is null, the other methods keep acting on it.
                    if (wrapper != null) {
                        wrapper.destroy();
                        wrapper = null;
                    }
                }
            });

            FyberLogger.d("BannerAd", "\"destroy()\" has been called on this BannerAd instance");
        } else {
            logErrorAndNotify("\"destroy()\" was already called on this BannerAd instance");
        }
    }

    /**
     * Sets the position of the banner to the bottom of the screen and returns the
     * current object.
     *
     * @return the current {@link BannerAd}
     */
    public BannerAd displayAtBottom() {
        return withPosition(POSITION_BOTTOM);
    }

    /**
     * Sets the position of the banner to the top of the screen and returns the
     * current object.
     *
     * @return the current {@link BannerAd}
     */
    public BannerAd displayAtTop() {
        return withPosition(POSITION_TOP);
    }

    /**
     * Sets a container the banner will be added to when it is started.
     * <p/>
     * If this container is <code>null</code>, the banner will be added to the current
     * {@link Activity} using {@link Activity#addContentView(android.view.View, android.view.ViewGroup.LayoutParams)}.
     * <p/>
     * If this object was previously provided with a container, the container will be changed to the
     * most recently assigned one.
     *
     * @param container the desired container to be used by the banner. To omit one, instead use the
     *                  {@link #start(Activity activity)} method, which will show your banner in an
     *                  overlay above the current activity.
     *
     * @return the current {@link BannerAd}
     */
    public BannerAd displayInView(ViewGroup container) {
        // After destroy, the container is not stored. Only an error is reported.
        if (wrapper == null) {
            logErrorAndNotify("This BannerAd appears to have been already destroyed");
        } else {
            this.container = container;
        }

        return this;
    }

    @Override
    public AdFormat getAdFormat() {
        return AdFormat.BANNER;
    }

    /**
     * Hides the banner by setting the visibility of its container to {@link View#GONE}.
     */
    public void hide() {
        if (wrapper != null) {
            Fyber.getConfigs().a(new d() {
                @Override
                public final void a() {
                    // A container set through displayInView takes precedence over the overlay. If
                    // neither exists yet, as before start() has attached the view, nothing
                    // changes.
                    if (container != null) {
                        container.setVisibility(View.GONE);
                    } else if (overlay != null) {
                        overlay.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            logErrorAndNotify("This BannerAd appears to have been already destroyed");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBannerClick(View wrapperView) {
        // The click event is recorded even when no listener is set.
        new b$a(com.fyber.ads.a.a_2.ShowClick).a(session).b();
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBannerError(View wrapperView, String error) {
        new b$a(com.fyber.ads.a.a_2.ShowError).a(session).b();
        if (listener != null) {
            listener.onAdError(this, error);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBannerLeftApplication(View wrapperView) {
        if (listener != null) {
            listener.onAdLeftApplication(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBannerLoaded(View wrapperView) {
        // The first load only moves the count from 0 to 1 and records nothing. Later loads report
        // the current count and then increment it. For example, the second load sends position "1"
        // and leaves the count at 2, and the third sends "2".
        if (!loadCount.compareAndSet(0, 1)) {
            // Event: every banner loaded after the first one is counted as ShowRotation
            new b$a(com.fyber.ads.a.a_2.ShowRotation)
                    .a(Collections.singletonMap("position", String.valueOf(loadCount.getAndIncrement())))
                    .a(session)
                    .b();
        }

        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    /**
     * Makes the banner visible again by setting the visibility of its container to {@link View#VISIBLE}.
     */
    public void show() {
        if (wrapper != null) {
            Fyber.getConfigs().a(new d() {

                @Override
                public final void a() {
                    if (container != null) {
                        container.setVisibility(View.VISIBLE);
                    } else if (overlay != null) {
                        overlay.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            logErrorAndNotify("This BannerAd appears to have been already destroyed");
        }
    }

    /**
     * Requests the current BannerAd show itself with the current provided {@link Activity}
     * and its subviews.
     *
     * @param activity the {@link Activity} where the AdOffer will be shown
     */
    @Override
    public void start(final Activity activity) {
        if (wrapper == null) {
            logErrorAndNotify("There's no BannerWrapper for this BannerAd - this banner will not be shown");
        } else if (a_2.a().a()) {
            // This point is reached only when a_2.a().a() is true. Otherwise the listener gets the
            // "already being displayed" error and nothing is attached.
            a_2.a(com.fyber.ads.a.b_2.SHOWING_OFFERS);
            Fyber.getConfigs().a(new d() {
                @Override
                public final void a() {
                    if (container != null) {
                        // With a caller's container, the gravity set by withPosition is not
                        // applied. The view takes whatever layout the container gives it.
                        container.addView(wrapper.getView());
                    } else {
                        // The overlay spans the full width and wraps its height. Combining gravity
                        // with CENTER_HORIZONTAL centres the banner along the chosen top or bottom
                        // edge.
                        overlay = new FrameLayout(activity.getApplicationContext());
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                gravity | Gravity.CENTER_HORIZONTAL);

                        View view = wrapper.getView();
                        overlay.addView(view);
                        // addContentView places the overlay over the activity's existing content
                        // instead of replacing it.
                        activity.addContentView(overlay, params);
                    }

                    new b$a(com.fyber.ads.a.a_2.ShowImpression).a(session).b();
                    // start() reports the first load itself. This moves loadCount to 1, so any
                    // later load from the wrapper counts as a rotation.
                    onBannerLoaded(wrapper.getView());
                }
            });
        } else {
            onBannerError(null, "A banner is already being displayed");
        }
    }

    /**
     * An additional way you can use to set a listener before initializing the current banner.
     *
     * @param listener the desired {@link com.fyber.ads.banners.BannerAdListener} to {@link BannerAd}'s notifications
     *
     * @return this current instance of {@link BannerAd}
     */
    public BannerAd withListener(BannerAdListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Sets the banner to one of the predefined positions {@link #POSITION_BOTTOM} or
     * {@link #POSITION_TOP} and returns the current object.
     *
     * @param position The position to display this banner in, with values of either {@link #POSITION_BOTTOM}
     *                 or {@link #POSITION_TOP}.
     *
     * @return the current {@link BannerAd}
     */
    public BannerAd withPosition(int position) {
        if (wrapper == null) {
            logErrorAndNotify("This BannerAd appears to have been already destroyed");
        } else if (position == POSITION_BOTTOM || position == POSITION_TOP) {
            gravity = position;
        }

        return this;
    }
}
