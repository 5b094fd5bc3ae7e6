package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * An e-mail with a subject, handed to the device's mail app to send.
 */
public class Mail {

    private String subject;

    public Mail(String subject) {
        this.subject = subject;
    }

    /**
     * Opens the mail app with the message filled in; throws ActivityNotFoundException when the
     * device has none.
     */
    public void sendEmail(String body, String to, Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
