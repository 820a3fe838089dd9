package com.ellelin.mobile.api.email;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ellelin.mobile.android.AndroidModules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Collects one mail (recipients, subject, text, attachments) and hands it to a mail app with an
 * ACTION_SENDTO mailto intent, as the crash report screen does. Attachments are written to the
 * app's files and shared through the app's internal file provider.
 */
final class AndroidEmailSdk {
    private static final String ATTACHMENT_PREFIX = "mail-";

    private String[] recipients = new String[0];
    private String subject = "";
    private String message = "";
    private final ArrayList<File> attachments = new ArrayList<>();

    void setRecipients(String[] recipients) {
        this.recipients = recipients != null ? recipients : new String[0];
    }

    void setSubject(String subject) {
        this.subject = subject;
    }

    void setMessage(String message) {
        this.message = message;
    }

    /**
     * Only the file name of path is kept. A file that cannot be written is left out of the mail.
     */
    void addAttachment(String path, byte[] bytes) {
        Context context = AndroidModules.ContextProvider.getContext();
        File file = new File(context.getFilesDir(), ATTACHMENT_PREFIX + new File(path).getName());
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(bytes);
            attachments.add(file);
        } catch (IOException e) {
            file.delete();
        }
    }

    /**
     * True when some app takes a mailto intent for these addresses.
     */
    boolean canSendEmail(String[] emails) {
        Context context = AndroidModules.ContextProvider.getContext();
        return mailIntent(context, emails).resolveActivity(context.getPackageManager()) != null;
    }

    void compose(ComposeListener listener) {
        Context context = AndroidModules.ContextProvider.getContext();
        Intent intent = mailIntent(context, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        if (!attachments.isEmpty()) {
            ArrayList<Uri> uris = new ArrayList<>();
            String authority = context.getPackageName() + ".internalFileProvider";
            for (File file : attachments) {
                uris.add(Uri.parse("content://" + authority + "/" + file.getName()));
            }
            if (uris.size() == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            // The read grant covers the URIs in the ClipData, which SENDTO does not fill from EXTRA_STREAM.
            ClipData clip = ClipData.newRawUri(null, uris.get(0));
            for (int i = 1; i < uris.size(); i++) {
                clip.addItem(new ClipData.Item(uris.get(i)));
            }
            intent.setClipData(clip);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        boolean opened;
        try {
            context.startActivity(intent);
            opened = true;
        } catch (ActivityNotFoundException e) {
            opened = false;
        }
        if (listener != null) {
            listener.onComposeFinished(opened);
        }
    }

    /**
     * Forgets the mail and deletes its attachment files.
     */
    void clean() {
        recipients = new String[0];
        subject = "";
        message = "";
        for (File file : attachments) {
            file.delete();
        }
        attachments.clear();
    }

    private static Intent mailIntent(Context context, String[] addresses) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses != null ? addresses : new String[0]);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
