/*
 * Number, currency, phone and version helpers. Currency output uses the locale from
 * Constants.getSupportLocale() with a currency chosen by getCurrency. getCurrency falls back to
 * USD for an empty code and to that locale's own currency for an unrecognised one. formatText
 * treats typed digits as minor units for amount entry. The remaining methods round values, convert
 * Arabic-Indic digits, find a cut position in display text, compare dotted version strings and
 * format phone numbers.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.mivitra.taxidriver.client.core.constants.Constants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class NumberUtils{

    private static final int MAX_RAW_INPUT_LENGTH = 15;

    public static String roundNumber(double num) {
        // "#.##" keeps at most two decimals and drops trailing zeros, so 3.10 gives "3.1" and 3.0
        // gives "3".
        DecimalFormat df = new DecimalFormat("#.##");

        return df.format(num);
    }

    public static String roundNumber(String iso, double num){
        Currency currency = getCurrency(iso);
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Constants.getSupportLocale());
        numberFormat.setCurrency(currency);
        return numberFormat.format(num);
    }

    public static String roundNumberNoISO(String iso, double num){
        Currency currency = getCurrency(iso);
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Constants.getSupportLocale());
        numberFormat.setCurrency(currency);
        // Removes the symbol text from the formatted amount. The number, separators and any
        // spacing the locale puts next to the symbol remain.
        return numberFormat.format(num).replace(currency.getSymbol(),"");
    }

    public static Currency getCurrency(String iso) {
        if (TextUtils.isEmpty(iso)) iso = "USD";
        Currency currency;
        try {
            currency = Currency.getInstance(iso);
        } catch (Exception e) {
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Constants.getSupportLocale());
            currency = numberFormat.getCurrency();
        }
        return currency;
    }

    public static String replaceSaudi(String mText){
        // Each Arabic-Indic digit is mapped to the matching ASCII digit, and all other characters
        // are left as they are.
        return mText.replace("٠", "0")
                .replace("١", "1")
                .replace("٢", "2")
                .replace("٣", "3")
                .replace("٤", "4")
                .replace("٥", "5")
                .replace("٦", "6")
                .replace("٧", "7")
                .replace("٨", "8")
                .replace("٩", "9");
    }

    /**
     * Strips everything but digits and reads them as minor units. For example, "$12.34" with a
     * two-decimal currency becomes "1234", then 1234 / 100 = 12.34, which is then formatted with
     * iso's currency. Input with no digits counts as 0, and 15 or more digits throw.
     */
    public static String formatText(String val, String iso) {
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Constants.getSupportLocale());
        // 10 raised to the fraction digits of the support locale's currency, taken before iso is
        // applied; it is 100 for a two-decimal currency.
        int pointTo = (int) Math.pow(10, numberFormat.getCurrency().getDefaultFractionDigits());
        String digits = val.replaceAll("[^0-9]", "");
        if (TextUtils.isEmpty(digits)) digits = "0";
        if (digits.length() >= MAX_RAW_INPUT_LENGTH)
            throw new IllegalArgumentException("Invalid amount of digits found (either zero or too many) in " +
                    "argument val");
        double newVal = Double.valueOf(digits);
        newVal /= pointTo;
        Currency currency = getCurrency(iso);
        numberFormat.setCurrency(currency);
        return numberFormat.format(newVal);
    }

    /**
     * Returns the index of the first character that is not a digit, '.' or ',' and is followed by
     * a non-digit, or the length if there is none. For example, "12 km" returns 2. On a final
     * non-digit, charAt(i+1) throws; the exception is caught, so the scan ends and returns the
     * length.
     */
    public static int indexOfDigit(String textToDisplay) {
        int i = 0;
        for (; i < textToDisplay.length(); i++) {
            if (!Character.isDigit(textToDisplay.charAt(i)) &&
                    (textToDisplay.charAt(i) != '.') &&
                    (textToDisplay.charAt(i) != ',')) {
                try {
                    if (!Character.isDigit(textToDisplay.charAt(i+1)))
                        return i;
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return i;
    }

    public static double round(double value, int places) {
        // Negative places return 0. new BigDecimal(double) keeps the exact binary value, so 2.675,
        // stored slightly below that value, rounds to 2.67 even with HALF_UP.
        if (places < 0) return 0;

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Compares component by component from the left; the first differing component decides, so
     * "2.0" vs "1.5" gives true and "1.5" vs "2.0" gives false. Missing or non-numeric app parts
     * count as 0.
     */
    public static boolean isOlderVersion(String serverVersion, String appVersion) {
        boolean isOlder = false;
        String[] serverVersionArray = serverVersion.split("\\.");
        String[] appVersionArray = appVersion.split("\\.");
        int index = 0;
        for (String s : serverVersionArray) {
            int appVersionNumber = 0;
            try {
                // An index past the end of the app array, or a non-numeric part, leaves 0 here.
                // For example, server "1.2.1" against app "1.2" reaches 1 > 0 and returns true.
                appVersionNumber = Integer.parseInt(appVersionArray[index]);
            } catch (Exception e) {
            }
            // A non-numeric server part is not caught and throws NumberFormatException out of the
            // method.
            int serverVersionNumber = Integer.parseInt(s);
            if (serverVersionNumber > appVersionNumber) {
                isOlder = true;
                break;
            }
            if (serverVersionNumber < appVersionNumber) {
                break;
            }
            index++;
        }
        return isOlder;
    }

    /**
     * For a +1 number, spaces and dashes are removed and the digits after +1 are zero-padded to
     * ten and shown as (AAA)BBB-CCCC; "+1 234-567-8901" gives "(234)567-8901". Other numbers use
     * the platform formatter for the default country on API 21 and later, or are returned as they
     * are on older versions. Any exception returns the input unchanged.
     */
    public static String getFormatPhoneNumber(String phone) {
        try {
            String formatText;
            if (phone.startsWith("+1")) {
                phone = phone.replace(" ", "");
                phone = phone.replace("-", "");
                phone = phone.trim();
                long inputVal = Long.parseLong(phone.substring(2,phone.length()));
                DecimalFormat phoneDecimalFmt = new DecimalFormat("0000000000");
                String phoneRawString = phoneDecimalFmt.format(inputVal);
                MessageFormat phoneMsgFmt = new MessageFormat("({0}){1}-{2}");
                String [] phoneNumArr = new String [] {phoneRawString.substring(0,3),
                        phoneRawString.substring(3,6),
                        phoneRawString.substring(6)};
                formatText = phoneMsgFmt.format(phoneNumArr);
            }
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    formatText = PhoneNumberUtils.formatNumber(phone, Locale.getDefault().getCountry());
                }
                else formatText = phone;
            }
            return formatText;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return phone;
    }
}
