package com.ellelin.mobile.api.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.pribeto.zombiesettlersv2.EngineLog;
import com.pribeto.zombiesettlersv2.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PopupBuilderTest {

    @Test
    public void popupShowsAndReportsThePressedButton() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();

        AndroidPopupBuilderApi.show("Quit?", "Progress is saved.", "Yes", "No", new PopupButtonsHandler(5001));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Progress is saved.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(EngineLog.await("com.ellelin.mobile.api.popups.PopupButtonsHandler.PopupButtonsHandler_onDismiss(5001)"));
    }

    /**
     * A button comes only with a label: a popup without a cancel label has no negative button.
     */
    @Test
    public void missingLabelLeavesItsButtonOut() {
        Robolectric.buildActivity(LauncherActivity.class).setup();

        AndroidPopupBuilderApi.show("Update", "A new version is out.", "OK", null, new PopupButtonsHandler(5101));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
