/*
 * Shows a playable ad URL in a full-screen WebView and returns how it ended to the caller as an
 * activity result. The ad's script calls NativeInterface.postMessage to report a win, a lose or
 * close, warnings and errors. PlayableWebViewClient turns load, HTTP, SSL and renderer failures
 * into errors. onWin, onLose and onError pass one of the RESULT_*_CODE values to
 * setPlayableResult, which stores it with any collected warnings in the result intent. Each then
 * finishes, and their isFinishing checks let only the first of them through. Back navigation
 * records a lose result.
 */
package com.ellelin.mobile.api.advertising.playable;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.Utils;

import java.util.HashSet;
import java.util.Set;

/**
 * {@link AppCompatActivity} that implements playable ads
 *
 */
public final class PlayableAdsActivity extends AppCompatActivity {

    /**
     * Outcome codes stored under EXTRA_CALLBACK_RESULT; the activity result code itself is always
     * RESULT_OK, so callers read this extra to learn the outcome.
     */
    public static final int RESULT_WIN_CODE = 0;
    public static final int RESULT_LOSE_CODE = 1;
    public static final int RESULT_ERROR_CODE = 2;

    /**
     * Request code for starting this activity for a result.
     */
    public static final int REQUEST_CODE = 0xbeef;

    /**
     * Intent extra keys: the URL is read from the starting intent, and the others are written into
     * the result intent.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_CALLBACK_RESULT = "result";
    public static final String EXTRA_WARNING_KEY = "warn_key";
    public static final String EXTRA_ERROR_KEY = "err_key";

    /**
     * Needs mWebView from onCreate; the interface and client are attached before loadUrl, so the
     * page can call native code from its first script and its load events are observed.
     */
    private void startPlayable(String playableUrl) {

        // Enable Javascript
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // We have to add JavascriptInterface BEFORE we load the playable ads URL
        mWebView.addJavascriptInterface(new NativeInterface(PlayableAdsActivity.this), NativeInterface.NAME);
        // Set WebViewClient to recognize game's status
        mWebView.setWebViewClient(new PlayableWebViewClient(PlayableAdsActivity.this));

        // Load playable ads
        mWebView.loadUrl(playableUrl);
    }

    /**
     * Synchronized because JavaScript interface calls arrive on a WebView background thread while
     * client callbacks arrive on the main thread. After finish, isFinishing is true, so an HTTP
     * error followed by a renderer loss reports only the HTTP message.
     */
    public synchronized void onError(String errorMessage) {
        if (isFinishing())
            return;

        Intent intent = new Intent();
        intent.putExtra(EXTRA_ERROR_KEY, errorMessage);
        setPlayableResult(RESULT_ERROR_CODE, intent);
        finish();
    }

    public synchronized void onWin() {
        if (isFinishing())
            return;

        setPlayableResult(RESULT_WIN_CODE, new Intent());
        finish();
    }

    public synchronized void onLose() {
        if (isFinishing())
            return;

        setPlayableResult(RESULT_LOSE_CODE, new Intent());
        finish();
    }

    /**
     * Warnings from a HashSet are joined with commas, so duplicates appear once and order is not
     * kept: warnings a, b, a give a,b or b,a. The set is then cleared, so its warnings go into one
     * result only.
     */
    public synchronized void setPlayableResult(int resultCode, Intent data) {
        data.putExtra(EXTRA_CALLBACK_RESULT, resultCode);

        if (!mWarnings.isEmpty()) {
            String warningString;
            try {
                warningString = TextUtils.join(",", mWarnings);
            } catch (Exception exception) {
                // If joining fails, the exception message and the warning count replace the list.
                warningString = String.format(WARNING_JOIN_EXCEPTION_FORMAT, exception.getMessage(), mWarnings.size());
            }
            data.putExtra(EXTRA_WARNING_KEY, warningString);
            mWarnings.clear();
        }

        // When this activity is embedded in a parent activity, the result is set on the parent
        // instead.
        Activity parentActivity = getParent();
        if (parentActivity == null) {
            setResult(Activity.RESULT_OK, data);
        } else {
            parentActivity.setResult(Activity.RESULT_OK, data);
        }
    }

    public synchronized void addWarning(String message) {
        mWarnings.add(message);
    }

    private static final String ERROR_INTENT_WITHOUT_URL = "Unknown Intent. PlayableUrl is missing.";
    private static final String ERROR_REQUEST_ERROR = "WebView catch error during loading of web resources.";
    private static final String ERROR_HTTP_ERROR = "WebView catch HTTP error during loading of web resources.";
    private static final String ERROR_SSL_ERROR = "WebView catch SSL error during loading of web resources.";
    private static final String ERROR_RENDERING_PROCESS_CRASH = "The WebView rendering process crashed!";
    private static final String ERROR_RENDERING_PROCESS_OOM = "System killed the WebView rendering process to reclaim memory.";
    private static final String WARNING_JOIN_EXCEPTION_FORMAT = "Caught an exception %s while joining %d warnings.";

    private final Set<String> mWarnings = new HashSet<>();

    private FrameLayout rootView;
    private WebView mWebView;
    private ProgressBar mProgress;

    /**
     * Hiding also drops the reference, so the bar shows for the first page load only; later
     * onPageStarted calls find it null and do nothing.
     */
    public void switchProgressBar(boolean visible) {
        if (mProgress != null) {
            if (visible) {
                mProgress.setVisibility(View.VISIBLE);
            } else {
                mProgress.setVisibility(View.GONE);
                mProgress = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A WebView data directory cannot be shared between processes, so a secondary process
        // (whose name differs from the package) gets its own suffix. This must run before any
        // WebView is created in that process; otherwise the IllegalStateException is logged and
        // startup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final String packageName = getPackageName();
            final String processName = Application.getProcessName();
            if (!packageName.equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (IllegalStateException e) {
                    final Log log = AndroidLog.forClass(PlayableAdsActivity.class);
                    log.warning("WebView has already been initialized in process {}\nError message: {}",
                            processName, e.getMessage());
                }
            }
        }

        // The layout must be set before the views are looked up below.
        setContentView(R.layout.layout);
        Utils.setImmersiveStickyWithHiddenStatusBars(this);

        // Initialization
        rootView = findViewById(R.id.root_layout);
        mProgress = findViewById(R.id.progress_bar);
        mWebView = findViewById(R.id.web_view);

        // Without the URL extra, the activity ends at once with an error result.
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_URL)) {
            String url = intent.getStringExtra(EXTRA_URL);
            startPlayable(url);
        } else {
            onError(ERROR_INTENT_WITHOUT_URL);
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Disabling this callback first lets the dispatcher call below fall through to the
                // default back handling, which finishes the activity, instead of re-entering this
                // callback.
                setEnabled(false);
                setPlayableResult(RESULT_LOSE_CODE, new Intent());
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Utils.setImmersiveStickyWithHiddenStatusBars(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause WebView
        if (mWebView != null) {
            mWebView.onPause();
            // Stop WebView if finishing
            if (isFinishing()) {
                // Loading is stopped only when the activity is finishing, not on a temporary
                // pause.
                mWebView.stopLoading();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume WebView
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    /**
     * In multi-window mode, the WebView runs only while this activity is the top resumed one.
     */
    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);

        // Resume or pause WebView along with the top resumed state
        if (mWebView != null) {
            if (isTopResumedActivity) {
                mWebView.onResume();
            } else {
                mWebView.onPause();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Free resources
        if (mWebView != null) {
            // The interface is removed and the view detached before destroy; the field is then
            // nulled so later lifecycle calls skip the WebView.
            mWebView.removeJavascriptInterface(NativeInterface.NAME);
            rootView.removeView(mWebView);
            mWebView.destroy();
        }
        mWebView = null;
    }

    /**
     * Keeps the WebView invisible while a page loads and ends the activity with an error on any
     * failure it reports; onReceivedError and onReceivedHttpError fire for sub-resources as well
     * as for the main page.
     */
    public static final class PlayableWebViewClient extends WebViewClient {

        private final PlayableAdsActivity mContext;

        private PlayableWebViewClient(PlayableAdsActivity context) {
            super();
            mContext = context;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mContext.switchProgressBar(true);
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mContext.switchProgressBar(false);
            view.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            mContext.onError(ERROR_REQUEST_ERROR);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            mContext.onError(ERROR_HTTP_ERROR);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handler cancels the load, and the activity then ends with the SSL error.
            super.onReceivedSslError(view, handler, error);
            mContext.onError(ERROR_SSL_ERROR);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // didCrash exists only from API 26, so on older versions every renderer loss is
            // reported as a crash.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !detail.didCrash()) {
                // Renderer was killed because the system ran out of memory.
                mContext.onError(ERROR_RENDERING_PROCESS_OOM);
            } else {
                // Renderer crashed because of an internal error, such as a memory access violation.
                mContext.onError(ERROR_RENDERING_PROCESS_CRASH);
            }
            // Returning true here indicates that we handle Render Process crash, otherwise app will crash
            return true;
        }
    }

    /**
     * Exposed to the page under NAME; its public methods need JavascriptInterface to be callable
     * from script.
     */
    public static final class NativeInterface {

        /**
         * This name will be used in JavaScript Playable Ads to call native functions
         */
        static final String NAME = "nativeInterface";
        static final String CALLBACK_WIN = "win";
        static final String CALLBACK_CLOSE = "close";
        static final String CALLBACK_LOSE = "lose";
        static final String CALLBACK_WARNING = "warning";

        private final PlayableAdsActivity activityRef;

        private NativeInterface(PlayableAdsActivity activity) {
            activityRef = activity;
        }

        /**
         * Those methods will be invoked when post message from WebView
         */
        @JavascriptInterface
        public void postMessage(String type, String command) {
            if (CALLBACK_WIN.equals(type)) {
                activityRef.onWin();
            } else if (CALLBACK_CLOSE.equals(type) || CALLBACK_LOSE.equals(type)) {
                activityRef.onLose();
            } else {
                // Any other type, including null, ends as an error unless it is warning. For
                // example, postMessage("warning", null) adds the warning "Received null data from
                // JavaScript. type: warning", and postMessage(null, "x") ends with error x.
                type = (type != null) ? type : "unknown";
                command = (command != null) ? command : "Received null data from JavaScript. type: " + type;
                if (CALLBACK_WARNING.equals(type)) {
                    activityRef.addWarning(command);
                } else {
                    activityRef.onError(command);
                }
            }
        }
    }

}
