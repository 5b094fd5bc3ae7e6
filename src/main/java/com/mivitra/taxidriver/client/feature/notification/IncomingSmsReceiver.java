/*
 * Turns each incoming SMS broadcast into SmsEvent posts on the shared bus. On its first broadcast
 * the receiver injects its own bus through the application graph, extended with an empty module.
 * It then reads the raw PDUs from the intent extras and posts one event per PDU, carrying that
 * part's display body. A message that arrives in several parts therefore gives several events.
 */
package com.mivitra.taxidriver.client.feature.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class IncomingSmsReceiver extends BroadcastReceiver {
    @Inject
    Bus mBus;

    private boolean mInjected;

    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive is the first point where this receiver has a Context for reaching the
        // application graph, so injection happens here. mInjected keeps it to once per receiver
        // instance.
        if (!mInjected) {
            ((DriverApplication) context.getApplicationContext()).getAppGraph()
                    .plus(getModule())
                    .inject(this);
            mInjected = true;
        }
        // Get the SMS message.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                // Retrieve the SMS message received.
                Object[] pdus = (Object[]) bundle.get("pdus");
                if (pdus != null) {
                    for (Object pdu : pdus) {
                        SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdu);
                        String message = currentMessage.getDisplayMessageBody();
                        SmsEvent smsEvent = new SmsEvent(message);
                        mBus.post(smsEvent);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    protected Object getModule() {
        return new IncomingSmsModel();
    }

    @dagger.Module(addsTo = ActivityModule.class, injects = IncomingSmsReceiver.class)
    public static class IncomingSmsModel {

    }
}
