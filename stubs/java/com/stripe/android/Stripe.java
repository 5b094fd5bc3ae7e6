// Stand-in for Stripe's Android SDK (com.stripe.android.Stripe): the card billing service. It
// answers unpaid: every token request is declined through the callback, on the main thread.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;

public class Stripe {

    private final String mPublishableKey;

    public Stripe(Context context, String publishableKey) {
        mPublishableKey = publishableKey;
    }

    public void createToken(Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onError(new Exception("Your card was declined.")));
    }
}
