/*
 * Drives the card-number and security-code fields as a payment form would: the card field groups
 * digits, detects the card type, reports when the number is complete and valid, and hands the type
 * to the code field. Both fields report completion into one shared list, so a test can count
 * events across the two.
 */
package com.mivitra.taxidriver.client.core.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The app's own Application class does not compile yet.
@RunWith(RobolectricTestRunner.class)
public class CardEditTextTest {

    /**
     * Every completion event from either field, in arrival order.
     */
    private final List<Integer> full = new ArrayList<>();
    /**
     * Each card type the card field reports.
     */
    private final List<CardType> types = new ArrayList<>();
    private CardEditText card;
    private CvvEditText cvv;

    @Before
    public void setUp() {
        card = new CardEditText(RuntimeEnvironment.getApplication(), null);
        cvv = new CvvEditText(RuntimeEnvironment.getApplication(), null);
        // The type listener also passes the type on to the code field; the Amex test relies on
        // that for its four-digit code.
        card.setFullTextListener(full::add, type -> {
            types.add(type);
            cvv.setCardType(type);
        }, "Stripe");
        cvv.setFullTextListener(full::add);
    }

    @Test
    public void typedVisaNumberIsGroupedDetectedAndReportedFullOnceValid() {
        // Digits are appended one at a time, so grouping runs as it does while typing.
        for (char c : "4111111111111111".toCharArray()) {
            card.append(String.valueOf(c));
        }
        assertEquals("4111 1111 1111 1111", card.getText().toString());
        assertEquals("4111111111111111", card.getCardNumber());
        assertEquals(CardType.VISA, card.getCardType());
        // Reported once, although sixteen digits were typed.
        assertEquals(1, types.size());
        assertTrue(card.isValid());
        assertEquals(1, full.size());
    }

    @Test
    public void numberFailingTheLuhnCheckIsInvalidAndNotFull() {
        // The valid Visa number with its last digit one higher, so the Luhn sum is off by one and
        // fails.
        card.setText("4111111111111112");
        assertFalse(card.isValid());
        assertTrue(full.isEmpty());
    }

    @Test
    public void payfortNumberIsFullAtItsLengthWithoutTheLuhnCheck() {
        // With the "Payfort" gateway name, the Luhn-failing number still counts as full.
        card.setFullTextListener(full::add, types::add, "Payfort");
        card.setText("4111111111111112");
        assertEquals(1, full.size());
    }

    @Test
    public void amexIsGroupedFourSixFiveAndTakesAFourDigitCode() {
        card.setText("378282246310005");
        assertEquals("3782 822463 10005", card.getText().toString());
        assertEquals(CardType.AMEX, card.getCardType());
        assertTrue(card.isValid());
        cvv.setText("123");
        // Three digits are too few once the field holds the Amex type.
        assertFalse(cvv.isValid());
        cvv.setText("1234");
        assertTrue(cvv.isValid());
        // the number, then the code
        assertEquals(2, full.size());
    }

    @Test
    public void unionPayIsDetectedAndValidWithoutTheLuhnCheck() {
        card.setText("6212345678901234");
        assertEquals(CardType.UNION_PAY, card.getCardType());
        assertTrue(card.isValid());
        assertEquals(1, full.size());
    }

    @Test
    public void cardTypesByPrefix() {
        assertEquals(CardType.MASTERCARD, CardType.forNumber("5500"));
        // 2221 falls in Mastercard's 2-series range as well as the 51 to 55 prefixes.
        assertEquals(CardType.MASTERCARD, CardType.forNumber("2221"));
        assertEquals(CardType.DISCOVER, CardType.forNumber("6011"));
        assertEquals(CardType.JCB, CardType.forNumber("3530"));
        assertEquals(CardType.DINERS_CLUB, CardType.forNumber("3056"));
        assertEquals(CardType.UNKNOWN, CardType.forNumber("9"));
    }
}
