package com.mivitra.mapprovider.utils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

/**
 * The map provider's TLS socket factory: the same as the analytics one, every supported TLS
 * version enabled.
 */
public class TLSSocketFactory extends com.mivitra.analytics.utils.TLSSocketFactory {

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        super();
    }
}
