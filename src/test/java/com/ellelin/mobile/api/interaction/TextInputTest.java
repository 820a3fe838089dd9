/*
 * Checks both keyboard paths. The protocol's startTextInput opens a bar with an EditText and an OK
 * button, and the typed text reaches the engine as live onTextChanged and final onFinished
 * callbacks. The older NativeApp.keyboard path reports, on closing, the text it was opened with.
 */
package com.ellelin.mobile.api.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.EditText;

import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.android.R;
import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest {

    @Test
    public void keyboardBarSendsFilteredLiveTextAndRawFinalTextOnOk() throws Exception {
        LauncherActivity activity = EngineLog.start();
        int handle = AndroidUserInteractionApiProtocol.link();
        AndroidUserInteractionApiProtocol.addTextInputListener(handle, 3001, 3002);

        AndroidUserInteractionApiProtocol.startTextInput(handle, "hi", false);
        assertTrue(NativeApp.getSoftKeyboard().isActive());
        EditText editText = activity.findViewById(R.id.edit_text_query);
        // Readable on the bar's white background.
        assertEquals(Color.BLACK, editText.getCurrentTextColor());
        // Appends "a" plus an emoji written as a surrogate pair. The live text drops the emoji
        // ("hia") while the final text keeps it.
        editText.append("a\uD83D\uDE00");
        // Clicking OK sends onFinished and closes the soft keyboard.
        activity.findViewById(R.id.button_ok).performClick();

        assertNotNull(EngineLog.await("com.ellelin.mobile.api.interaction.AndroidUserInteractionApiProtocol.InputListener_onTextChanged(3001, 3002, hia)"));
        assertNotNull(EngineLog.await("com.ellelin.mobile.api.interaction.AndroidUserInteractionApiProtocol.InputListener_onFinished(3001, 3002, hia\uD83D\uDE00)"));
        assertFalse(NativeApp.getSoftKeyboard().isActive());
    }

    @Test
    public void oldKeyboardPathReportsToNativeApp() throws Exception {
        EngineLog.launch();

        NativeApp.keyboard(true, "old");
        // Opening with "old" and closing with null still reports "old", so the null passed on
        // close does not replace the text.
        NativeApp.keyboard(false, null);

        assertNotNull(EngineLog.await("com.ellelin.mobile.android.NativeApp.onInputListenerFinished(old)"));
    }
}
