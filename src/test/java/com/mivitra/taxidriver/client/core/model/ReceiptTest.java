/*
 * Checks Receipt's fare arithmetic on receipts built from JSON. An actual fare sums its charges
 * into a subtotal, adds tax, tip and commission as percentages of that subtotal plus a fixed tech
 * fee, then subtracts the coupon. A quoted fare adds fixed tax, tip and booking fees, subtracts
 * the promo amount, and stops at zero.
 */
package com.mivitra.taxidriver.client.core.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class ReceiptTest {

    private static final String ACTUAL_FARE = "{\"bookId\":\"101\",\"actualFare\":true,\"fare\":20,"
            + "\"airportSurcharge\":5,\"rushHour\":1,\"heavyTraffic\":3,\"meetDriverActive\":true,\"meetDriverFee\":2,"
            + "\"taxActive\":true,\"taxValue\":10,\"tipActive\":true,\"tip\":15,"
            + "\"techFeeActive\":true,\"techFeeType\":\"amount\",\"techFeeValue\":2,"
            + "\"commissionType\":\"percent\",\"commissionValue\":5,\"couponType\":\"amount\",\"couponValue\":4}";

    @Test
    public void actualFareTotalsAddPercentagesOfTheSubTotal() {
        Receipt receipt = new Gson().fromJson(ACTUAL_FARE, Receipt.class);

        // fare 20 + airport 5 + rush 1 + other 2 + toll 2 + meet driver 2; heavy traffic not shown
        double subTotal = receipt.getSubTotal(true, false, 2, 2);
        assertEquals(32, subTotal, 1e-9);
        // Each percentage applies to the 32 subtotal: tax 10% is 3.2, tip 15% is 4.8, commission
        // 5% is 1.6. With the 2 tech fee that makes 43.6, and the coupon of 4 leaves 39.6.
        assertEquals(3.2, receipt.getTaxValueBaseOnSubTotal(), 1e-9);
        assertEquals(4.8, receipt.getTipValue(), 1e-9);
        assertEquals(1.6, receipt.getCommissionValue(), 1e-9);
        assertEquals(32 + 3.2 + 4.8 + 2 + 1.6, receipt.getTotalReceiptWithOutPromo(true, false, 2, 2), 1e-9);
        assertEquals(32 + 3.2 + 4.8 + 2 + 1.6 - 4, receipt.getTotal(subTotal), 1e-9);

        // An edited tip of 1 replaces the 4.8 percentage tip, so the total drops to 35.8.
        receipt.setTipEdit(1);
        assertEquals(32 + 3.2 + 1 + 2 + 1.6 - 4, receipt.getTotal(subTotal), 1e-9);
    }

    @Test
    public void quotedFareUsesFixedChargesAndNeverGoesBelowZero() {
        Receipt receipt = new Gson().fromJson("{\"actualFare\":false,\"fare\":10,\"taxActive\":true,\"taxFee\":1,"
                + "\"tipActive\":true,\"tipFee\":2,\"bookingFee\":3,\"promoAmount\":5}", Receipt.class);
        double subTotal = receipt.getSubTotal(false, false, 0, 0);
        // 10 + 1 + 2 + 3 - 5 gives 11.
        assertEquals(10 + 1 + 2 + 3 - 5, receipt.getTotal(subTotal), 1e-9);

        // A promo of 50 would take the total to -34, so it is held at 0.
        receipt.setPromoAmount(50);
        assertEquals(0, receipt.getTotal(subTotal), 1e-9);
    }
}
