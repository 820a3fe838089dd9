/*
 * Ties the input bar to the system keyboard. show marks input active and asks the IME to open on
 * the field; the root's insets callback then shows the bar only while the keyboard is visible and
 * input is active. When the keyboard disappears during an active session, or the bar asks to
 * close, onClose clears the active flag, hides the IME, ends the bar's session and calls the
 * insets controller's hide with the same mask used on resume. View work is posted to the
 * activity's UI thread, while the active flag is atomic so it can be set from any thread.
 */
package com.ellelin.mobile.android.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.utils.input.InputListener;

import java.util.concurrent.atomic.AtomicBoolean;

final class SoftKeyboardController implements OnApplyWindowInsetsListener, KeyboardInputView.Listener {

    private final BaseActivity activity;
    /**
     * The bar's padding before any insets; each insets pass adds to these base values, so padding
     * does not grow with repeated callbacks.
     */
    private final Rect initialPaddings;
    private final KeyboardInputView keyboardInputView;
    private final WindowInsetsControllerCompat windowInsetsHelper;
    /**
     * Set before the UI work is posted in show and onClose, so isActive reflects a request at
     * once.
     */
    private final AtomicBoolean isActive = new AtomicBoolean(false);

    public SoftKeyboardController(FrameLayout root, KeyboardInputView keyboardInputView, WindowInsetsControllerCompat windowInsetsHelper, BaseActivity activity) {
        this.keyboardInputView = keyboardInputView;
        this.windowInsetsHelper = windowInsetsHelper;
        this.activity = activity;
        this.initialPaddings = new Rect(
                keyboardInputView.getPaddingLeft(),
                keyboardInputView.getPaddingTop(),
                keyboardInputView.getPaddingRight(),
                keyboardInputView.getPaddingBottom());
        activity.addListener(new ActivityLifecycleListener() {
            @Override
            public void onResume() {
                // Applied on every resume with the same mask that onClose uses.
                windowInsetsHelper.hide(7);
            }
        });

        ViewCompat.setOnApplyWindowInsetsListener(root, this);
    }

    public void hide() {
        // Closes without delivering the text to the InputListener.
        onClose(false);
    }

    public boolean isActive() {
        return isActive.get();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // type mask 8 is the soft keyboard
        if ((keyboardInputView.getVisibility() == View.VISIBLE) && !insets.isVisible(8) && isActive.get()) {
            // The system closed the keyboard while the bar was up, and this counts as a close that
            // saves. onClose clears isActive first, so the check below hides the bar in this same
            // pass.
            onClose(true);
        }

        // Example: after show, isActive is true but the bar stays GONE until an insets pass
        // reports the keyboard visible.
        if (insets.isVisible(8) && isActive.get()) {
            keyboardInputView.setVisibility(View.VISIBLE);
        } else {
            keyboardInputView.setVisibility(View.GONE);
        }

        final Insets systemInsets = insets.getInsets(143);
        // Top padding is kept; left, right and bottom become the base padding plus the insets for
        // this mask. Example: a base bottom of 8 and a bottom inset of 48 give 56.
        keyboardInputView.setPadding(
                systemInsets.left + initialPaddings.left,
                keyboardInputView.getPaddingTop(),
                systemInsets.right + initialPaddings.right,
                systemInsets.bottom + initialPaddings.bottom);

        return insets;
    }

    @Override
    public void onClose(boolean isSended) {
        // Cleared before the UI work is posted, so any insets pass in between already sees input
        // as inactive.
        isActive.set(false);
        activity.runOnUiThread(() -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(keyboardInputView.getEdtQuery().getWindowToken(), 0);
            keyboardInputView.hide(isSended);
            activity.getWindow().setLocalFocus(true, true);

            windowInsetsHelper.hide(7);
        });
    }

    public void show(String startText, boolean isMultiline, InputListener inputListener) {
        isActive.set(true);
        activity.runOnUiThread(() -> {
            // Runs before showSoftInput so the field is already focusable and focused when the IME
            // is asked to open on it.
            keyboardInputView.show(startText, isMultiline, inputListener, SoftKeyboardController.this);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(keyboardInputView.getEdtQuery(), 0);
        });
    }
}
