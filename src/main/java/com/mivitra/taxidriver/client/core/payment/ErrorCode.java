package com.mivitra.taxidriver.client.core.payment;

import com.mivitra.taxidriver.R;

/**
 * Text for a payment's returnCode from the server. The gateway's decline codes get the same texts
 * the card form shows for them; any other code, including the 404 the screens use when no code
 * came back, gets a general failure text.
 */
public class ErrorCode {

    public static int getErrorCode(int returnCode) {
        switch (returnCode) {
            case 415:
                return R.string.error_415;
            case 458:
                return R.string.author_failed;
            case 459:
                return R.string.bank_unsupport;
            case 461:
                return R.string.card_unsupport;
            case 462:
                return R.string.card_name_invalid;
            case 464:
                return R.string.bank_unsupport_code;
            default:
                return R.string.error_payment_failed;
        }
    }
}
