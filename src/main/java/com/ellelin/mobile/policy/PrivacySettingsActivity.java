/*
 * Shows the privacy settings screen from the Intent extras written by
 * AndroidPolicySettingsApi.show, and reports the result when the screen finishes. onCreate fills
 * in the toolbar title, a tappable policy link, two labelled switches, a description and a
 * remove-data button; without extras it finishes at once. The report is made from onStop rather
 * than from each exit path. That way back, up and the remove-data button all end in one notify
 * call carrying the current switch states.
 */
package com.ellelin.mobile.policy;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.ellelin.mobile.sucre.Option;

public class PrivacySettingsActivity extends AppCompatActivity {
    private Switch switchFyber = null;
    private Switch switchAppsFlyer = null;
    /**
     * Set only by the remove-data button; it makes onStop call notifyDataRemoveRequested instead
     * of notifyClosed.
     */
    private boolean shouldShowHelpshift = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_settings);

        final Bundle bundle = getIntent().getExtras();
        if (Option.some(bundle)) {
            Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(myToolbar);

            // Missing string extras fall back to an empty string, and missing booleans to false.
            setTitle(bundle.getString(AndroidPolicySettingsApi.TITLE, ""));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // setting back button handler
            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            TextView link = (TextView) findViewById(R.id.link);

            // Wraps the label extra in an HTML anchor pointing at the link extra.
            // LinkMovementMethod below makes the rendered span respond to taps.
            String link_text = "<a href=\"" + bundle.getString(AndroidPolicySettingsApi.PRIVACY_POLICY_LINK) + "\">"
                    + bundle.getString(AndroidPolicySettingsApi.PRIVACY_POLICY_LABEL) + "</a>";
            link.setText(Html.fromHtml(link_text));
            link.setMovementMethod(LinkMovementMethod.getInstance());

            Button buttonRemoveData = (Button) findViewById(R.id.removeData);
            buttonRemoveData.setText(bundle.getString(AndroidPolicySettingsApi.REMOVE_DATA_LABEL, ""));

            TextView textAppsFlyer = (TextView) findViewById(R.id.textAppsFlyer);
            textAppsFlyer.setText(bundle.getString(AndroidPolicySettingsApi.APPSFLYER_LABEL, ""));
            switchAppsFlyer = (Switch) findViewById(R.id.switchAppsFlyer);
            switchAppsFlyer.setChecked(bundle.getBoolean(AndroidPolicySettingsApi.APPSFLYER_VALUE, false));

            TextView textFyber = (TextView) findViewById(R.id.textFyber);
            textFyber.setText(bundle.getString(AndroidPolicySettingsApi.FYBER_LABEL, ""));
            switchFyber = (Switch) findViewById(R.id.switchFyber);
            switchFyber.setChecked(bundle.getBoolean(AndroidPolicySettingsApi.FYBER_VALUE, false));

            TextView textContent = (TextView) findViewById(R.id.content);
            textContent.setText(bundle.getString(AndroidPolicySettingsApi.DESCRIPTION, ""));

            buttonRemoveData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before finish, so the onStop that follows finishing already
                    // sees the remove-data choice.
                    shouldShowHelpshift = true;
                    finish();
                }
            });

        } else {
            // Leaves the switch fields null, which onStop uses to skip any notification.
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // finish() without extras: no switches were shown; not finishing: another app is in front
        if (Option.none(switchAppsFlyer) || !isFinishing()) return;
        // isFinishing holds for exits through finish or back, so the listener hears the switch
        // positions exactly as the user left them.
        if (shouldShowHelpshift) {
            AndroidPolicySettingsApi.notifyDataRemoveRequested(switchAppsFlyer.isChecked(), switchFyber.isChecked());
        } else {
            AndroidPolicySettingsApi.notifyClosed(switchAppsFlyer.isChecked(), switchFyber.isChecked());
        }
    }
}
