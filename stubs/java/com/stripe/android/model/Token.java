// Stand-in for Stripe's Android SDK (com.stripe.android.model.Token): a card token. The stand-in
// service never issues one (it answers unpaid).
package com.stripe.android.model;

public class Token {
}
