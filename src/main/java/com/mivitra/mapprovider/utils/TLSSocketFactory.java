package com.mivitra.mapprovider.utils;

import javax.net.ssl.SSLException;

/**
 * The map provider's TLS socket factory: the same as the analytics one, TLS 1.1 and 1.2
 * enabled.
 */
public class TLSSocketFactory extends com.mivitra.analytics.utils.TLSSocketFactory {

    public TLSSocketFactory() throws SSLException {
        super();
    }
}
