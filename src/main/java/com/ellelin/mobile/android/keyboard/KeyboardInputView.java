/*
 * Bottom input bar holding the edit field and an OK button, inflated from a layout. show wires the
 * field to this view and stores the caller's two listeners; each edit is filtered and forwarded as
 * it happens, and any close request from the field or the OK button goes up to the Listener, which
 * decides when to call hide. hide ends the session, delivers the final text to the InputListener
 * only when isSended is true, and clears both listeners.
 */
package com.ellelin.mobile.android.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ellelin.mobile.android.R;
import com.ellelin.mobile.utils.input.InputListener;

public final class KeyboardInputView extends LinearLayout implements TextWatcher, KeyboardInputEditText.Listener {

    private KeyboardInputEditText edtQuery;

    /**
     * Receives live and final text; set by show, cleared by hide.
     */
    private InputListener inputListener = null;

    /**
     * Receives close requests; set by show and cleared by hide, so later close requests reach
     * nobody.
     */
    private Listener listener = null;

    public KeyboardInputView(Context context) {
        super(context);
        initView(context);
    }

    public KeyboardInputView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public KeyboardInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private float dpToPx(float dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
    }

    /**
     * Drops every char whose type is SURROGATE or OTHER_SYMBOL, so a character stored as a
     * surrogate pair loses both of its chars. Example: "a", a surrogate pair, then "b" yields
     * "ab". Only the forwarded text is filtered; the field keeps what was typed.
     */
    private String filterEmoji(CharSequence charSequence) {
        String result = "";
        for (int i = 0; i < charSequence.length(); i++) {
            int type = Character.getType(charSequence.charAt(i));
            if ((type != Character.SURROGATE) && (type != Character.OTHER_SYMBOL)) {
                result += charSequence.charAt(i);
            }
        }
        return result;
    }

    private void initView(Context ctx) {
        setOrientation(HORIZONTAL);
        inflate(ctx, R.layout.view_keyboard_input, this);
        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp converted to pixels for the current display density, then truncated to an int.
        int padding = (int) dpToPx(8);
        setPadding(padding, padding, padding, padding);
        // The inflated layout must contain a KeyboardInputEditText with this id and a button_ok
        // view; otherwise the cast or the click setup fails.
        edtQuery = (KeyboardInputEditText) findViewById(R.id.edit_text_query);
        View btnOk = findViewById(R.id.button_ok);
        btnOk.setOnClickListener(this::onOkClick);
    }

    private void onOkClick(View v) {
        onClose(true);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public KeyboardInputEditText getEdtQuery() {
        return edtQuery;
    }

    public void hide(boolean isSended) {
        edtQuery.hide();
        // Stops live forwarding for the ended session; show attaches the watcher again.
        edtQuery.removeTextChangedListener(this);
        // The final text is read from the field without emoji filtering, unlike the live updates;
        // a null Editable is sent as an empty string.
        if (isSended && (inputListener != null)) {
            Editable text = edtQuery.getText();
            String str = text != null ? text.toString() : "";
            inputListener.onFinished(str);
        }
        listener = null;
        inputListener = null;
    }

    /**
     * Called by the field and by the OK button; it only forwards the request and leaves hide to
     * the Listener. With no session shown it does nothing.
     */
    @Override
    public void onClose(boolean isSended) {
        if (listener != null) {
            listener.onClose(isSended);
        }
    }

    /**
     * Forwards the whole current text after filtering, not just the changed range.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String filtered = filterEmoji(s);
        if (inputListener != null) {
            inputListener.onTextChanged(filtered);
        }
    }

    public void show(String initialText, boolean isMultiline, InputListener inputListener, Listener listener) {
        edtQuery.show(isMultiline, this);
        // The watcher is detached while the initial text is set, so presetting it reports no
        // change, and re-adding it afterwards keeps repeated show calls from registering it twice.
        edtQuery.removeTextChangedListener(this);
        edtQuery.setText(initialText);
        edtQuery.addTextChangedListener(this);
        this.inputListener = inputListener;
        this.listener = listener;
    }

    public interface Listener {
        void onClose(boolean isSended);
    }
}
