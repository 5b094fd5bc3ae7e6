package com.mivitra.analytics.utils;

import javax.net.ssl.SSLException;

/**
 * The platform's TLS socket factory with TLS 1.1 and 1.2 enabled (older Android versions support
 * them without enabling them): braintree's factory, which the app already carries, does that.
 */
public class TLSSocketFactory extends com.braintreepayments.api.internal.TLSSocketFactory {

    public TLSSocketFactory() throws SSLException {
        super();
    }
}
