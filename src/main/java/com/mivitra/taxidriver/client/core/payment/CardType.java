package com.mivitra.taxidriver.client.core.payment;

import java.util.regex.Pattern;

/**
 * Card networks told apart by the leading digits of the number, with the number lengths each
 * issues, how the number is grouped for display and the length of its security code.
 */
public enum CardType {
    VISA("^4", new int[]{16, 19}, new int[]{4, 4, 4, 4, 3}, 3, true),
    MASTERCARD("^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720)", new int[]{16}, new int[]{4, 4, 4, 4}, 3, true),
    AMEX("^3[47]", new int[]{15}, new int[]{4, 6, 5}, 4, true),
    DINERS_CLUB("^(30[0-5]|309|36|38|39)", new int[]{14}, new int[]{4, 6, 4}, 3, true),
    DISCOVER("^(6011|64[4-9]|65)", new int[]{16, 19}, new int[]{4, 4, 4, 4, 3}, 3, true),
    JCB("^35(2[89]|[3-8])", new int[]{16, 19}, new int[]{4, 4, 4, 4, 3}, 3, true),
    // UnionPay numbers are not all built with the Luhn check digit.
    UNION_PAY("^62", new int[]{16, 17, 18, 19}, new int[]{4, 4, 4, 4, 3}, 3, false),
    UNKNOWN("", new int[]{16, 17, 18, 19}, new int[]{4, 4, 4, 4, 3}, 3, true);

    private final Pattern mPrefix;
    private final int[] mLengths;
    private final int[] mGroups;
    private final int mCvvLength;
    private final boolean mLuhn;

    CardType(String prefix, int[] lengths, int[] groups, int cvvLength, boolean luhn) {
        mPrefix = Pattern.compile(prefix);
        mLengths = lengths;
        mGroups = groups;
        mCvvLength = cvvLength;
        mLuhn = luhn;
    }

    /**
     * The type whose prefix the digits typed so far start with; UNKNOWN until one matches.
     */
    public static CardType forNumber(String digits) {
        for (CardType type : values()) {
            if (type != UNKNOWN && type.mPrefix.matcher(digits).find()) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public int getMaxLength() {
        return mLengths[mLengths.length - 1];
    }

    public int getCvvLength() {
        return mCvvLength;
    }

    /**
     * Sizes of the digit groups the number is shown in, e.g. 4-6-5 for American Express.
     */
    public int[] getGroups() {
        return mGroups;
    }

    public boolean isLengthValid(int length) {
        for (int l : mLengths) {
            if (l == length) {
                return true;
            }
        }
        return false;
    }

    /**
     * A number of one of this type's lengths that, where the type uses one, ends with the right
     * Luhn check digit.
     */
    public boolean isValid(String digits) {
        return isLengthValid(digits.length()) && (!mLuhn || isLuhnValid(digits));
    }

    /**
     * Luhn check: every second digit from the right is doubled (9 taken off a result above 9) and
     * the sum of all digits must be a multiple of 10.
     */
    static boolean isLuhnValid(String digits) {
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
