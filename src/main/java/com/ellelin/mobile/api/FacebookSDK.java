/*
 * Wraps Facebook login, the cached user profile and picture, opening a Facebook page, and
 * app-event logging for the current BaseActivity, which it joins as a lifecycle listener in the
 * constructor. The activity's onCreate call initializes the SDK, connects login results to this
 * object through a CallbackManager, starts a ProfileTracker and pushes the current profile once.
 * Each profile change refreshes the cached fields and notifies ProfileListeners on the rendering
 * thread. Login outcomes come back through onActivityResult to onSuccess, onCancel or onError,
 * which settle the single pending LoginListener on the rendering thread.
 */
package com.ellelin.mobile.api;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.internal.AutomaticAnalyticsLogger;
import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.pribeto.zombiesettlersv2.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

public class FacebookSDK implements FacebookCallback<LoginResult>, ActivityLifecycleListener {

    /**
     * Used as both the width and height in pixels of the requested profile picture, and as the
     * compression quality argument, which Android ignores for lossless PNG.
     */
    private static final int PICTURE_SIZE = 100;

    private final Log log = AndroidLog.forClass(getClass());
    private final BaseActivity context;
    /**
     * Listeners are only called from profileChanged, on the rendering thread; adding or removing
     * one triggers no callback.
     */
    private final List<ProfileListener> profileListeners = new ArrayList<ProfileListener>();
    private final List<String> permissions;
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private AppEventsLogger statisticsLogger;
    private String id;
    private String firstName;
    private String lastName;
    private byte[] picture;
    private String accessToken;
    /**
     * Holds at most one caller waiting for a login result and is cleared once that caller has been
     * told success or failure.
     */
    private LoginListener loginListener;

    public FacebookSDK(List<String> permissions) {
        // The context provider's object must be a BaseActivity, because the cast is followed by
        // lifecycle registration, login and intent launches on it.
        context = (BaseActivity) AndroidModules.ContextProvider.getContext();
        this.permissions = permissions;
        context.addListener(this);
    }

    /**
     * When already logged in, the given listener is never called. Otherwise any earlier waiting
     * listener is failed first, so only the newest caller waits for the result.
     */
    public void login(LoginListener listener) {
        if (!isLoggedIn()) {
            log.info("Not logged in. Will do login.");
            if (loginListener != null) {
                loginListener.onFail();
            }
            loginListener = listener;
            LoginManager.getInstance().logInWithReadPermissions(context, permissions);
        } else {
            log.info("Already logged in. Do nothing");
        }
    }

    /**
     * Fails any pending login before logging out, and calls logOut only when a token with
     * permissions exists.
     */
    public void logout() {
        if (loginListener != null) {
            loginListener.onFail();
        }
        loginListener = null;
        if (isLoggedIn()) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * A current token that grants no permissions counts as logged out.
     */
    public boolean isLoggedIn() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.getPermissions().isEmpty();
    }

    @Override
    public void onCreate() {
        try {
            // Skips setup when the SDK is already initialized, for example when onCreate runs for
            // a second activity.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.setApplicationId(BuildConfig.facebookAppId);
                FacebookSdk.sdkInitialize(context);
            }
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, this);
            // The tracker reports only later changes, so the profile that exists now is pushed by
            // hand just below.
            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                    onProfileChanged(newProfile, false);
                }
            };
            log.info("onCreate", "Sending profile changed manualy. Current profile: {}", Profile.getCurrentProfile());
            onProfileChanged(Profile.getCurrentProfile(), false);

            if (isLoggedIn()) {
                AccessToken.refreshCurrentAccessTokenAsync();
            }
        } catch (Exception e) {
            // Any setup failure is sent as a server warning and otherwise ignored.
            NativeApp.serverLogWarning(e.getMessage(), Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * A non-null profile updates id, names and token at once and notifies listeners, while the
     * picture download finishes later without notifying them again. Listeners may therefore still
     * read the previous picture. A null profile clears every cached field.
     */
    private void onProfileChanged(Profile newProfile, boolean allowCachedRedirects) {
        log.debug("Profile changed.");
        if (newProfile != null) {
            final Uri imageUri = newProfile.getProfilePictureUri(PICTURE_SIZE, PICTURE_SIZE);
            log.debug("User pic uri: {}", imageUri);
            final ImageRequest.Builder builder = new ImageRequest.Builder(context, imageUri);
            ImageRequest.Callback callback = new ImageRequest.Callback() {
                @Override
                public void onCompleted(ImageResponse response) {
                    log.debug("Profile picture downloaded");
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, PICTURE_SIZE, stream);
                        picture = stream.toByteArray();
                        log.debug("Got picture bitmap of {} bytes (png)", picture.length);
                    } else {
                        // A download without a bitmap clears the cached picture instead of keeping
                        // an older one.
                        picture = null;
                    }
                }
            };
            // The caller tag is this object, and cached redirects are disabled by both callers
            // here.
            ImageDownloader.downloadAsync(builder.setAllowCachedRedirects(allowCachedRedirects).setCallerTag(this).setCallback(callback).build());
            updateUserProfile(newProfile);
        } else {
            log.debug("Profile is null.");
            clearProfile();
        }
    }

    @Override
    public void onDestroy() {
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns whether the CallbackManager handled the result; it relies on onCreate having
        // created the manager.
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult result) {
        // Each login outcome notifies the listener and then clears it on the rendering thread, so
        // a login reports at most once.
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                if (loginListener != null) {
                    loginListener.onSuccess();
                }
                loginListener = null;
            }
        });
    }

    @Override
    public void onCancel() {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                if (loginListener != null) {
                    loginListener.onFail();
                }
                loginListener = null;
            }
        });
    }

    @Override
    public void onError(FacebookException error) {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                if (loginListener != null) {
                    loginListener.onFail();
                }
                loginListener = null;
            }
        });
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public byte[] getProfilePicture() {
        return picture;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void addListener(ProfileListener profileListener) {
        profileListeners.add(profileListener);
    }

    public void removeListener(ProfileListener profileListener) {
        profileListeners.remove(profileListener);
    }

    public void visitFacebook(String scheme, String facebookId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The same intent is reused: when the app URI does not resolve, the browser check
        // overwrites its data. If neither resolves, nothing is started.
        if (canVisitFacebookThroughApp(intent, facebookId) || canVisitFacebookThroughBrowser(intent, scheme, facebookId)) {
            context.startActivity(intent);
        }
    }

    public boolean canVisitFacebook(String scheme, String facebookId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        return canVisitFacebookThroughApp(intent, facebookId) || canVisitFacebookThroughBrowser(intent, scheme, facebookId);
    }

    private boolean canVisitFacebookThroughApp(Intent intent, String facebookId) {
        intent.setData(Uri.parse("fb://page/" + facebookId.replace("www.facebook.com/", "")));
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        return resolveInfo != null;
    }

    private boolean canVisitFacebookThroughBrowser(Intent intent, String scheme, String facebookId) {
        intent.setData(Uri.parse(scheme + "://" + facebookId));
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        return resolveInfo != null;
    }

    private void updateUserProfile(Profile profile) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        id = profile.getId();
        firstName = profile.getFirstName();
        lastName = profile.getLastName();
        // Without a current token the accessToken from an earlier profile is kept.
        if (token != null) {
            accessToken = token.getToken();
        }
        log.info("User profile[id={}, firstName={}, lastName={}", id, firstName, lastName);
        profileChanged();
    }

    public void clearProfile() {
        log.debug("Clearing user profile.");
        id = null;
        firstName = null;
        lastName = null;
        accessToken = null;
        picture = null;
        profileChanged();
    }

    public void initStatisticsLogger(String applicationId) {
        // Must run before statisticsEmmit, which uses this logger.
        statisticsLogger = AppEventsLogger.newLogger(context);
    }

    public void statisticsEmmit(String eventID, String[] parameters) {
        Bundle parameterBundle = new Bundle();

        // parameters hold alternating keys and values
        for (int i = 0; i < parameters.length; i += 2) {
            parameterBundle.putString(parameters[i], parameters[i + 1]);
        }

        // Event ids ending in "transaction" are logged as purchases, or not logged at all when the
        // SDK already logs purchases implicitly. price must parse as a double, and currency must
        // be a code that Currency.getInstance accepts.
        if (eventID.endsWith("transaction")) {
            if (AutomaticAnalyticsLogger.isImplicitPurchaseLoggingEnabled()) {
                return;
            }

            String price = parameterBundle.getString("price");
            String currency = parameterBundle.getString("currency");
            statisticsLogger.logPurchase(BigDecimal.valueOf(Double.valueOf(price)), Currency.getInstance(currency));
        } else {
            statisticsLogger.logEvent(eventID, parameterBundle);
        }
    }

    public void enableDebugLogging() {
        // Turns on every verbose category listed and enables SDK debug mode, all process-wide.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.CACHE);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        FacebookSdk.setIsDebugEnabled(true);
    }

    private void profileChanged() {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                // An indexed loop reads the listener list on the rendering thread after the
                // notification is posted.
                for (int i = 0; i < profileListeners.size(); i++) {
                    profileListeners.get(i).onChanged();
                }
            }
        });
    }
}
