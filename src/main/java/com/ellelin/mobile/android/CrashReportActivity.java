/*
 * Shows a yes/no dialog after a crash and, on yes, opens an email composer. The subject is built
 * from the uid and app version, the body and an optional attachment URI come from the starting
 * intent's extras. The dialog text and both button captions are string resource IDs read from this
 * activity's manifest meta-data under the three keys below. Yes, no, cancelling, and the activity
 * stopping all end in doFinish, which returns RESULT_OK and finishes.
 */
package com.ellelin.mobile.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

public class CrashReportActivity extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    /**
     * Each key names a meta-data entry whose int value is a string resource ID; all three must be
     * present for the dialog to be built.
     */
    private static final String CRASH_REPORT_MESSAGE_KEY = "com.ellelin.mobile.android.CRASH_REPORT_MESSAGE_KEY";

    private static final String YES_BUTTON_CAPTION_KEY = "com.ellelin.mobile.android.YES_BUTTON_CAPTION_KEY";

    private static final String NO_BUTTON_CAPTION_KEY = "com.ellelin.mobile.android.NO_BUTTON_CAPTION_KEY";

    /**
     * Request code that callers can use when starting this activity for a result.
     */
    public static final int REQUEST_CODE = 6666;

    private String mUid;
    private String mBody;
    private String mAppVersion;
    private String mAttachment;
    
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        
        // A missing extra stays null; null uid and version are left out of the subject, and a null
        // attachment is not added to the email.
        mUid = intent.hasExtra("uid") ? intent.getStringExtra("uid") : null;
        mBody = intent.hasExtra("body") ? intent.getStringExtra("body") : null;
        mAppVersion = intent.hasExtra("appVersion") ? intent.getStringExtra("appVersion") : null;
        mAttachment = intent.hasExtra("attachment") ? intent.getStringExtra("attachment") : null;
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        Bundle metaData = null;
        Resources appStringResources = null;
        
        try {
            appStringResources = getPackageManager().getResourcesForApplication(getPackageName());
            metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {}
        
        // The dialog is rebuilt on every resume; the old one is dismissed rather than cancelled,
        // so replacing it does not finish the activity.
        if (mDialog != null)
            mDialog.dismiss();
        mDialog = new AlertDialog.Builder(this)
            .setMessage(appStringResources.getString(metaData.getInt(CRASH_REPORT_MESSAGE_KEY)))
            .setPositiveButton(appStringResources.getString(metaData.getInt(YES_BUTTON_CAPTION_KEY)), this)
            .setNegativeButton(appStringResources.getString(metaData.getInt(NO_BUTTON_CAPTION_KEY)), this)
            .setOnCancelListener(this)
            .create();
        
        // Taps outside the dialog are ignored, while Back still cancels it and so finishes the
        // activity.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // Cancelling fires onCancel and so doFinish, so leaving this screen always closes it.
        if (mDialog != null)
            mDialog.cancel();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        doFinish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which)
            onPositiveButtonClicked();
        else if (DialogInterface.BUTTON_NEGATIVE == which)
            doFinish();
    }

    private void onPositiveButtonClicked() {
        // Example: uid "42" and version "1.0" give "Crash Report (zombiecastaways)-> UID: 42,
        // version:1.0"; with no uid it ends "-> version:1.0".
        String subject = "Crash Report (zombiecastaways)";

        if (mUid != null)
            subject += "-> UID: " + mUid;
        
        if (mAppVersion != null)
            subject += ((mUid == null) ? "-> version:" : ", version:") + mAppVersion;

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.fromParts("mailto", "reports@mail.example", null));
        // Needed because the composer is started from a flow that finishes this activity straight
        // away.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, mBody);

        if (mAttachment != null)
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mAttachment));

        try {
            // If no app handles mailto, the error is ignored and the activity still finishes.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {}
        doFinish();
    }
    
    private void doFinish() {
        // The result is the same whichever path was taken, so the caller cannot tell what the user
        // chose.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
