/*
 * Provides the app's on-screen text input. init adds a hidden input bar at the bottom of the given
 * root layout and builds the controller that drives it. show and hide are forwarded to that
 * controller, and this object passes itself as the InputListener, so live and final text comes
 * back here and is relayed to each registered listener. Until init has run, show and hide do
 * nothing and isActive reports false.
 */
package com.ellelin.mobile.android.keyboard;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.core.view.WindowInsetsControllerCompat;

import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.utils.ListenerList;
import com.ellelin.mobile.utils.input.InputListener;

public final class AndroidSoftKeyboard implements InputListener {

    private final ListenerList<InputListener> listeners = new ListenerList<>();
    /**
     * Null until init runs; every method that uses it checks for null first.
     */
    private SoftKeyboardController softKeyboardController;

    public void addListener(InputListener listener) {
        listeners.add(listener);
    }

    public void hide() {
        if (softKeyboardController != null) {
            softKeyboardController.hide();
        }
    }

    public void init(FrameLayout root, BaseActivity activity) {
        KeyboardInputView keyboardInputView = new KeyboardInputView(activity);
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
        );
        keyboardInputView.setLayoutParams(lp);
        // Starts GONE; the controller shows it only while the system keyboard is visible and input
        // is active.
        keyboardInputView.setVisibility(View.GONE);
        root.addView(keyboardInputView);
        Window window = activity.getWindow();
        View decorView = activity.getWindow().getDecorView();
        WindowInsetsControllerCompat windowInsetsHelper = new WindowInsetsControllerCompat(window, decorView);
        softKeyboardController = new SoftKeyboardController(root, keyboardInputView, windowInsetsHelper, activity);
    }

    public boolean isActive() {
        return ((softKeyboardController != null) && softKeyboardController.isActive());
    }

    /**
     * Reached when a session ends with saving; the final text goes to each registered listener.
     */
    @Override
    public void onFinished(String input) {
        for (InputListener listener : listeners) {
            listener.onFinished(input);
        }
    }

    @Override
    public void onTextChanged(String input) {
        for (InputListener listener : listeners) {
            listener.onTextChanged(input);
        }
    }

    public void removeListener(InputListener listener) {
        listeners.remove(listener);
    }

    /**
     * Passes this object as the InputListener, so results are fanned out to the listeners added
     * here.
     */
    public void show(String startText, boolean isMultiline) {
        if (softKeyboardController != null) {
            softKeyboardController.show(startText, isMultiline, this);
        }
    }

}
