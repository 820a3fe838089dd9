/*
 * Raises the system soft keyboard over an activity by adding an editable text view to the
 * activity's content, focusing it and asking the input method manager to show input. The text view
 * is transparent and has zero width. Typed text is filtered and passed to an InputListener as it
 * changes, and once more when the session ends. setVisible runs on the UI thread and always closes
 * the current session before it may open a new one, so each instance has at most one SoftKeyboard
 * at a time. SoftKeyboard owns the view, watches its text, and watches the content view's layout
 * to notice when the keyboard is dismissed. InvisibleTextView sends Enter, Back, the Done action
 * and being disabled into the same close().
 */
package com.ellelin.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellelin.mobile.utils.input.InputListener;

public final class AndroidSoftKeyboard {
    /**
     * Seeds the filter buffer and stands in for the final text when the view has no Editable.
     */
    private static final String EMPTY = "";

    private final Activity mContext;
    /**
     * The live session or null; it is read and written only inside the UI-thread runnable below.
     */
    private SoftKeyboard mKeyboard;

    public AndroidSoftKeyboard(Activity context) {
        mContext = context;
    }

    /**
     * Closing first means that a repeated call with visible true replaces the session: the old
     * listener gets onFinished with its text, and a fresh view is seeded with the new text.
     */
    public void setVisible(final boolean visible, final String text, final InputListener textInputListener) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mKeyboard != null) {
                    mKeyboard.close();
                    mKeyboard = null;
                }
                if (visible) {
                    mKeyboard = new SoftKeyboard(text, mContext, textInputListener);
                    mKeyboard.show();
                }
            }
        });
    }

    /**
     * One keyboard session: show() builds and attaches the view, and close() reports the final
     * text and detaches everything; close() does nothing once the view is null.
     */
    private static final class SoftKeyboard implements TextWatcher, ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Estimated screen area of the keyboard, filled when an opening is detected and zeroed in
         * close().
         */
        private final Rect keyboardRect = new Rect();
        private final Activity context;
        private final InputListener listener;

        private final String string;
        private InvisibleTextView textView;
        /**
         * Set only after the layout listener has seen the keyboard open, so layout passes that
         * happen before the keyboard appears cannot trigger close().
         */
        private boolean isKeyboardOpen;

        SoftKeyboard(String text, Activity activity, InputListener listener) {
            string = text;
            this.context = activity;
            this.listener = listener;
        }

        @Override
        public void onGlobalLayout() {
            if (textView != null) {
                Rect r = new Rect();

                textView.getWindowVisibleDisplayFrame(r);
                // Space hidden from the window, mostly by the keyboard. Example: root height 1920
                // and visible frame height 1100 give a diff of 820, above the 480 threshold
                // (1920/4), so the keyboard counts as open; a later frame of 1800 gives 120, below
                // 480, so it counts as closed.
                int heightDiff = textView.getRootView().getHeight() - (r.bottom - r.top);
                int keyboardEstimateHeight = textView.getRootView().getHeight() / 4 ;

                Rect newP = new Rect();
                textView.getGlobalVisibleRect(newP);
                textView.getWindowVisibleDisplayFrame(r);

                if (!isKeyboardOpen && heightDiff > keyboardEstimateHeight) {
                    isKeyboardOpen = true;
                    keyboardRect.left = r.left;
                    keyboardRect.top = r.bottom;
                    keyboardRect.right = r.right;
                    // The keyboard is taken to start at the bottom of the visible frame and to
                    // extend heightDiff pixels below it.
                    keyboardRect.bottom = r.bottom + heightDiff;
                } else if (isKeyboardOpen && heightDiff < keyboardEstimateHeight) {
                    isKeyboardOpen = false;
                    // The keyboard was hidden by some other route, such as the system, so the
                    // session is ended here and the listener still gets onFinished.
                    close();
                }
            }
        }

        @Override public void afterTextChanged(Editable s) {}
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        /**
         * Registered only when a listener exists. Rewriting the view re-enters this method with
         * text that is already filtered, which then passes through unchanged, so the recursion
         * stops after one level.
         */
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            String newText = filterEmoji(s);
            if (!newText.equals(s.toString())) {
                textView.setText(newText);
            }
            listener.onTextChanged(newText);
        }

        /**
         * Drops each UTF-16 unit typed SURROGATE, which covers both halves of every code point
         * above U+FFFF, and each unit typed OTHER_SYMBOL. Example: "a☺b" becomes "ab".
         */
        private String filterEmoji(CharSequence source) {
            StringBuilder buf = new StringBuilder(EMPTY);
            for (int i = 0; i < source.length(); i++) {
                int t = Character.getType(source.charAt(i));
                if (t != Character.SURROGATE && t != Character.OTHER_SYMBOL) {
                    buf.append(source.charAt(i));
                }
            }
            return buf.toString();
        }

        /**
         * Does nothing if this session is already showing.
         */
        public final void show() {
            if (textView == null) {
                int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

                // These params go to addContentView, so only their width (0) and height (match
                // parent) size the view inside the content layout.
                final WindowManager.LayoutParams p = new WindowManager.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, flags, WindowManager.LayoutParams.WRAP_CONTENT);
                p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
                p.packageName = context.getApplication().getPackageName();
                p.gravity = Gravity.LEFT | Gravity.TOP;
                // The content view must already be attached, because its window token is copied
                // into the params.
                View rootView = context.findViewById(android.R.id.content);
                IBinder windowToken = rootView.getWindowToken();
                p.token = windowToken;

                textView = new InvisibleTextView(context, this);
                // The text is seeded before the watcher is added, so the initial text is not
                // reported as a change; the setText override puts the cursor at its end.
                if (!TextUtils.isEmpty(string)) {
                    textView.setText(string);
                }
                if (listener != null) {
                    textView.addTextChangedListener(this);
                }
                context.getWindow().addContentView(textView, p);
                context.getWindow().findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(this);
                // Input is requested only if the view actually took focus.
                if (textView.requestFocus()) {
                    InputMethodManager manager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
                    manager.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }

        /**
         * Reports the text before the view is detached and nulled, because after that getText is
         * no longer reachable.
         */
        public final void close() {
            if (textView != null) {
                textView.clearFocus();
                InputMethodManager manager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
                // The implicit-only flag hides the keyboard only when the user did not open it
                // explicitly.
                manager.hideSoftInputFromWindow(textView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

                if (listener != null) {
                    Editable text = textView.getText();
                    String s = text != null ? text.toString() : EMPTY;
                    listener.onFinished(s);
                }
                keyboardRect.left = keyboardRect.top = keyboardRect.right = keyboardRect.bottom = 0;

                textView.removeTextChangedListener(this);
                context.getWindow().findViewById(android.R.id.content).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ((ViewGroup) textView.getParent()).removeView(textView);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Restores local focus, in touch mode, for the activity window; this call
                    // exists from API 19.
                    context.getWindow().setLocalFocus(true, true);
                }
                textView = null;
                isKeyboardOpen = false;
            }
        }
    }

    /**
     * A TextView made editable with invisible text; every route that ends input calls the owning
     * SoftKeyboard's close().
     */
    private static final class InvisibleTextView extends TextView implements TextView.OnEditorActionListener {
        private final SoftKeyboard keyboard;

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            if (!enabled) {
                keyboard.close();
            }
        }

        public InvisibleTextView(Context context, SoftKeyboard keyboard) {
            super(context);
            this.keyboard = keyboard;
            // Fills the width and height of its text and is pinned to the bottom of a FrameLayout
            // parent.
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

            // Done becomes the action key; the no-extract and no-fullscreen flags stop the
            // keyboard from covering the screen with its own edit field.
            setImeOptions(getImeOptions() | EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);

            setInputType(InputType.TYPE_CLASS_TEXT);
            setBackgroundColor(Color.TRANSPARENT);
            setTextColor(Color.TRANSPARENT);
            setSingleLine();
            // Calls super directly; the overrides below ignore their argument and always pass
            // true.
            super.setFocusable(true);
            super.setFocusableInTouchMode(true);
            setOnEditorActionListener(this);
        }

        @Override public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // Catches the release of Enter or Back before the input method acts on it, and
            // consumes it so it goes no further.
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK)) {
                keyboard.close();
                return true;
            } else {
                return super.onKeyPreIme(keyCode, event);
            }
        }

        @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
            // The same rule for key releases that reach the view itself, for example from a
            // hardware keyboard.
            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK)) {
                keyboard.close();
                return true;
            } else {
                return super.onKeyUp(keyCode, event);
            }
        }

        /**
         * Focus is pinned on so that requestFocus in show() can succeed whatever callers pass.
         */
        @Override public final void setFocusable(boolean focusable) {
            super.setFocusable(true);
        }

        @Override public final void setFocusableInTouchMode(boolean focusable) {
            super.setFocusableInTouchMode(true);
        }

        /**
         * This and getDefaultEditable make a plain TextView accept typing and cursor movement the
         * way EditText does.
         */
        @Override protected MovementMethod getDefaultMovementMethod() {
            return ArrowKeyMovementMethod.getInstance();
        }

        @Override protected boolean getDefaultEditable() {
            return true;
        }

        /**
         * The cast holds because getDefaultEditable returns true and setText below forces an
         * editable buffer.
         */
        @Override public Editable getText() {
            return (Editable) super.getText();
        }

        /**
         * Forces an Editable buffer whatever type is asked for, then puts the cursor at the end:
         * "abc" leaves the selection at 3.
         */
        @Override public void setText(CharSequence text, BufferType type) {
            super.setText(text, BufferType.EDITABLE);
            Selection.setSelection(getText(), text.length());
        }

        @Override public void setEllipsize(TextUtils.TruncateAt ellipsis) {
            // Marquee scrolling is refused; all other modes are passed on.
            if (ellipsis == TextUtils.TruncateAt.MARQUEE) {
                throw new IllegalArgumentException("[SoftKeyboard] InvisibleTextView can't use the ellipsize mode TextUtils.TruncateAt.MARQUEE");
            }
            super.setEllipsize(ellipsis);
        }

        @Override public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(event);
            // Accessibility services see this class name instead of TextView.
            event.setClassName(InvisibleTextView.class.getName());
        }

        @Override public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(info);
            info.setClassName(InvisibleTextView.class.getName());
        }

        /**
         * Returns false so the view's default handling still runs after a Done has closed the
         * session.
         */
        @Override public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                keyboard.close();
            }
            return false;
        }
    }
}
