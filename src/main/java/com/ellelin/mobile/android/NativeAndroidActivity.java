package com.ellelin.mobile.android;

import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Hosts the engine's view: puts getView() into a FrameLayout content root during onCreate and
 * passes the activity's lifecycle on to it (resume/suspend with the activity, unpause/pause with
 * window focus, stop on destroy, the back button as an engine event).
 */
public abstract class NativeAndroidActivity extends BaseActivity {
    public abstract AndroidGlView getView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.addView(getView());
        setContentView(root);
        // The game view holds the focus, so the keys and gamepad events the activity dispatches reach it.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // The text input bar lives in the same root, above the game view.
        NativeApp.getSoftKeyboard().init(root, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getView().resume();
    }

    @Override
    protected void onPause() {
        getView().suspend();
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getView().unpause();
        } else {
            getView().pause();
        }
    }

    @Override
    protected void onDestroy() {
        getView().stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        getView().onBackButtonPressed();
    }
}
