package com.ellelin.mobile.utils.input;

/**
 * Receives the text of a text input session: every edit, then the final text once it closes.
 */
public interface InputListener {
    void onTextChanged(String text);

    void onFinished(String text);
}
