/*
 * Turns the IME Done action, Back, and (in single-line mode) Enter into one close callback to its
 * Listener. show stores the listener and mode, sets IME options and input type, and takes focus;
 * hide drops the listener and makes the field unfocusable. The same key rules are applied before
 * the IME sees a key and again on the view's own key-up, and setText keeps the cursor at the end
 * of the new text.
 */
package com.ellelin.mobile.android.keyboard;

import android.content.Context;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.pribeto.zombiesettlersv2.R;

import unnamed.Logger;

public final class KeyboardInputEditText extends AppCompatEditText implements TextView.OnEditorActionListener {

    /**
     * Set by show and cleared by hide; every close path checks for null, so after hide the keys
     * are still consumed but no callback runs.
     */
    private Listener listener = null;
    private boolean isMultiline = false;

    public KeyboardInputEditText(Context context) {
        super(context, null, R.attr.editTextStyle);
        initView();
    }

    public KeyboardInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.editTextStyle);
        initView();
    }

    public KeyboardInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOnEditorActionListener(this);
    }

    /**
     * Clearing the listener first means later key or focus events cannot report a close for a
     * session that has ended.
     */
    public void hide() {
        this.listener = null;
        clearFocus();
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
        // Only IME_ACTION_DONE closes; returning false still lets TextView run its default
        // handling for the action.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (listener != null) {
                listener.onClose(true);
            }
        }
        return false;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(KeyboardInputEditText.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(KeyboardInputEditText.class.getName());
    }

    /**
     * Acts only on key-up, before the IME handles the key: Back closes in both modes, Enter closes
     * only in single-line mode, and a handled key returns true so it goes no further. Example:
     * Enter in multi-line mode falls through to super and reaches the field normally.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if ((isMultiline && (keyCode == KeyEvent.KEYCODE_BACK))) {
                if (listener != null) {
                    listener.onClose(true);
                }
                return true;
            }
            if (!isMultiline && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_BACK))) {
                if (listener != null) {
                    listener.onClose(true);
                }
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Repeats the onKeyPreIme rules for key-up events that reach the view itself, so Back or Enter
     * closes the field whichever path delivers it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if ((isMultiline && (keyCode == KeyEvent.KEYCODE_BACK))) {
                if (listener != null) {
                    listener.onClose(true);
                }
                return true;
            }
            if (!isMultiline && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_BACK))) {
                if (listener != null) {
                    listener.onClose(true);
                }
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * MARQUEE is refused with a warning and the previous ellipsize mode stays in effect; other
     * modes pass through unchanged.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        if (where == TextUtils.TruncateAt.MARQUEE) {
            Logger.w("[SoftKeyboard] InvisibleTextView can't use the ellipsize mode TextUtils.TruncateAt.MARQUEE");
        } else {
            super.setEllipsize(where);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the field counts as a close with save set to true.
        if (!enabled) {
            if (listener != null) {
                listener.onClose(true);
            }
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Moves the cursor to the end of the new text; text must be non-null here because its
        // length is read.
        Selection.setSelection(getText(), text.length());
    }

    public void show(boolean isMultiline, Listener listener) {
        this.listener = listener;
        this.isMultiline = isMultiline;
        if (isMultiline) {
            // Multi-line mode turns off extract and fullscreen IME UI, accepts multi-line text,
            // and shows at most two lines with a vertical scroll bar for the rest.
            setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            setMaxLines(2);
            setVerticalScrollBarEnabled(true);
        } else {
            // Single-line mode adds IME_ACTION_DONE so the IME offers Done, which onEditorAction
            // turns into a close. The flags are OR-ed onto the current options, so they build up
            // across show calls.
            setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
            setInputType(InputType.TYPE_CLASS_TEXT);
            setSingleLine();
        }
        // Focusability must be restored here because hide turns it off; an unfocusable view cannot
        // take focus through requestFocus.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * Every close this class reports passes true.
     */
    public interface Listener {
        void onClose(boolean save);
    }
}
