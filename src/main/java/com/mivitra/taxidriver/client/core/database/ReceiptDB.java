/*
 * Keeps one Receipt in a local SQLite table and reads it back. addReceipt empties the table and
 * then inserts a single row built by insertDatabase, so the table holds at most one row after that
 * call. getReceipt runs a select-all, maps only the first row with receiptFromCursor, and returns
 * null when there is no row. Both directions look up columns through the same name constants, and
 * booleans go in as 1 or 0 and come back through a greater-than-zero test. The caller supplies the
 * SQLiteDatabase: addReceipt closes it after inserting, while getReceipt and clear leave it open.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivitra.taxidriver.client.core.model.Receipt;

/**
 * Has no instance state; every member is static and works on the database handle passed in, so
 * each call is independent apart from the shared table contents.
 */
class ReceiptDB {
	// Table data
	static final String TABLE_NAME = "Receipt";
	// Table columns
	private static final String BOOK_ID = "bookId";
	private static final String COMPLETE_TIME = "completedTime";
	private static final String TOTAL = "total";
	private static final String DISTANCE_TOUR = "distanceTour";
	private static final String FARE = "fare";
	private static final String TIP = "tip";
	private static final String TAX = "taxValue";
	private static final String OTHER_FEE = "otherFee";
	private static final String AIRPORT_SURCHARGE = "airportSurcharge";
	private static final String RUSH_HOUR = "rushHour";
	private static final String HEAVY_TRAFFIC = "heavyTraffic";
	private static final String TECH_FEE_TYPE = "techFeeType";
	private static final String TECH_FEE_VALUE = "techFeeValue";
	private static final String PARTNER_COMMISSION_TYPE = "partnerCommissionType";
	private static final String PARTNER_COMMISSION_VALUE = "partnerCommissionValue";
	private static final String PROMO_CODE = "promoCode";
	private static final String COUPON_TYPE = "couponType";
	private static final String PROMO_AMOUNT = "promoAmount";
	private static final String COUPON_VALUE = "couponValue";
	private static final String PAID_BY = "paidBy";
	private static final String BOOK_FROM = "bookFrom";
	private static final String PICKUP_TIME = "createdTime";
	private static final String CUSTOMER_NAME = "customerName";
	private static final String RECEIPT_COMMENT = "receiptComment";
	private static final String TOKEN = "token";
	private static final String PICK_UP = "pickup";
	private static final String DESTINATION = "destination";
	private static final String CURRENCY_ISO = "currencyISO";

	/**
	 * The columns from here on are flags and coded values kept as INTEGER. insertDatabase writes
	 * each boolean as 1 or 0, and receiptFromCursor reads it back as true only when the stored
	 * value is greater than zero.
	 */
	private static final String PAYMENT_TYPE = "paymentType";
	private static final String AIRPORT_ACTIVE = "airportActive";
	private static final String TAX_ACTIVE = "taxActive";
	private static final String BOOKING_FEE_ACTIVE = "bookingFeeActive";
	private static final String HEAVY_TRAFFIC_ACTIVE = "heavyTrafficActive";
	private static final String TRAVELLER_SIGNATURE = "travellerSignature";
	private static final String RATING = "rating";
	private static final String TRACKING_LOG = "trackingLog";
	private static final String EDIT_BASIC_FARE = "editBasicFare";
	private static final String EDIT_TIP = "editTip";
	private static final String EDIT_OTHER_FEES = "editOtherFees";
	private static final String PRICING_TYPE = "pricingType";
	private static final String OTHER_FEE_ACTIVE = "otherFeeActive";
	private static final String RUSH_HOUR_ACTIVE = "rushHourActive";
	private static final String MINIMUM = "minimum";
	private static final String PSG_EMAIL = "psgEmail";
	private static final String APPROVAL_CODE = "approvalCode";
	private static final String TECH_FEE_ACTIVE = "techFeeActive";
	private static final String MEET_DRIVER_ACTIVE = "meetDriverActive";
	private static final String MEET_DRIVER_FEE = "meetDriverFee";
	private static final String TIP_ACTIVE = "tipActive";
	private static final String BOOKING_FEE = "bookingFee";
	private static final String TAX_FEE = "taxFee";
	private static final String TIP_FEE = "tipFee";
	private static final String ACTUAL_FARE = "actualFare";
	private static final String EDIT_TAX = "editTax";
	private static final String ADD_NOTE = "addNote";
	private static final String TOLL_FEE_ACTIVE = "tollFeeActive";
	private static final String TOLL_FEE = "tollFee";

    /**
     * The QR columns are plain TEXT and are copied through unchanged in both directions.
     */
    private static final String QR_IMAGE = "qrImage";
    private static final String QR_NAME = "qrName";

    /**
     * DDL for the receipt table, built by concatenating the column constants. Column order here
     * does not matter to the read and write code, because both go by column name (ContentValues
     * keys and getColumnIndex) rather than by position. Any column added to this statement also
     * needs a matching put in insertDatabase and a getter call in receiptFromCursor, or it will
     * stay empty.
     */
    static final String CREATE_TABLE_INFO = "CREATE TABLE " 	+ TABLE_NAME
			+ "(" + BOOK_ID + " TEXT,"
            + COMPLETE_TIME + " TEXT,"
            + TOTAL + " DOUBLE,"
            + DISTANCE_TOUR + " DOUBLE,"
            + FARE + " DOUBLE,"
            + TIP + " DOUBLE,"
            + TAX +" DOUBLE,"
            + TECH_FEE_TYPE + " TEXT,"
            + TECH_FEE_VALUE + " DOUBLE,"
            + AIRPORT_SURCHARGE + " DOUBLE,"
            + RUSH_HOUR + " DOUBLE,"
            + HEAVY_TRAFFIC + " DOUBLE,"
            + PARTNER_COMMISSION_TYPE + " TEXT,"
            + PARTNER_COMMISSION_VALUE + " DOUBLE,"
            + PROMO_CODE + " TEXT,"
            + COUPON_TYPE + " TEXT,"
            + PROMO_AMOUNT + " DOUBLE,"
            + COUPON_VALUE + " DOUBLE,"
            + PAID_BY + " TEXT,"
            + BOOK_FROM + " TEXT, TEXT,"
            + PICKUP_TIME + " TEXT,"
            + CUSTOMER_NAME + " TEXT,"
            + RECEIPT_COMMENT + " TEXT,"
            + TOKEN + " TEXT,"
            + PICK_UP + " TEXT,"
            + DESTINATION + " TEXT,"
            + CURRENCY_ISO + " TEXT,"
            + PAYMENT_TYPE + " INTEGER,"
            + AIRPORT_ACTIVE + " INTEGER,"
            + TAX_ACTIVE + " INTEGER,"
            + BOOKING_FEE_ACTIVE + " INTEGER,"
            + HEAVY_TRAFFIC_ACTIVE + " INTEGER,"
            + TRAVELLER_SIGNATURE + " INTEGER,"
            + RATING + " INTEGER,"
            + TRACKING_LOG + " INTEGER,"
            + EDIT_BASIC_FARE + " INTEGER,"
            + EDIT_TIP + " INTEGER,"
            + EDIT_OTHER_FEES + " INTEGER,"
            + PRICING_TYPE + " INTEGER,"
            + OTHER_FEE_ACTIVE + " INTEGER,"
            + OTHER_FEE + " DOUBLE,"
            + RUSH_HOUR_ACTIVE + " INTEGER,"
            + MINIMUM + " DOUBLE,"
            + PSG_EMAIL + " TEXT,"
            + APPROVAL_CODE + " TEXT,"
            + TECH_FEE_ACTIVE + " INTEGER,"
            + MEET_DRIVER_ACTIVE + " INTEGER,"
            + MEET_DRIVER_FEE + " DOUBLE,"
            + TIP_ACTIVE + " INTEGER,"
            + BOOKING_FEE + " DOUBLE,"
            + TAX_FEE + " DOUBLE,"
            + TIP_FEE + " DOUBLE,"
            + ACTUAL_FARE + " INTEGER,"
            + EDIT_TAX + " INTEGER,"
            + ADD_NOTE + " INTEGER,"
            + TOLL_FEE_ACTIVE + " INTEGER,"
            + TOLL_FEE + " DOUBLE,"
            + QR_IMAGE + " TEXT,"
            + QR_NAME + " TEXT)";

	/**
	 * Returns the stored receipt, or null when the table is empty. Because addReceipt clears the
	 * table before each insert, the first row is normally the only row. If rows were added some
	 * other way, any rows after the first are ignored.
	 */
	static Receipt getReceipt(SQLiteDatabase database) {
		Receipt result = null;

		String selectQuery = "select * from " + TABLE_NAME;

		Cursor cursor = database.rawQuery(selectQuery, null);
		// moveToFirst is false on an empty result, so result stays null and nothing is read from
		// the cursor.
		if (cursor.moveToFirst()) {
			result = receiptFromCursor(cursor);
		}
		// The cursor is closed on both paths, whether a row was found or not, before the result is
		// returned.
		cursor.close();
		return result;
	}

	/**
	 * Replaces any stored receipt with the given one. After this returns, the database handle
	 * passed in has been closed, so a caller that wants to keep using it must open a new one.
	 */
	static void addReceipt(SQLiteDatabase database, Receipt receipt) {
		// keep only one receipt: clear the table, then insert
		database.delete(TABLE_NAME, "1", null);

		insertDatabase(database, receipt);
		// Closing here follows the insert, so the delete and the insert both run on the still-open
		// handle.
		database.close();
	}

	/**
	 * Expects the cursor to be positioned on a row of the receipt table. It copies each column by
	 * name into a new Receipt. Numeric columns go through getDouble, text through getString, and
	 * flag columns through getInt compared with zero.
	 */
	private static Receipt receiptFromCursor(Cursor cursor) {
		Receipt receipt = new Receipt();
		// The tech fee and commission values are read into setTechFeeValue and setCommissionValue.
		// insertDatabase fills these same columns from getTechFeeDefaultValue and
		// getCommissionDefaultValue.
		receipt.setTechFeeValue(cursor.getDouble(cursor.getColumnIndex(TECH_FEE_VALUE)));
		receipt.setCommissionValue(cursor.getDouble(cursor.getColumnIndex(PARTNER_COMMISSION_VALUE)));
		receipt.setTotal(cursor.getDouble(cursor.getColumnIndex(TOTAL)));
		receipt.setDistanceTour(cursor.getDouble(cursor.getColumnIndex(DISTANCE_TOUR)));
		receipt.setFare(cursor.getDouble(cursor.getColumnIndex(FARE)));
		receipt.setTip(cursor.getDouble(cursor.getColumnIndex(TIP)));
		receipt.setTaxValue(cursor.getDouble(cursor.getColumnIndex(TAX)));
		receipt.setOtherFees(cursor.getDouble(cursor.getColumnIndex(OTHER_FEE)));
		receipt.setAirportSurcharge(cursor.getDouble(cursor.getColumnIndex(AIRPORT_SURCHARGE)));
		receipt.setRushHour(cursor.getDouble(cursor.getColumnIndex(RUSH_HOUR)));
		receipt.setHeavyTraffic(cursor.getDouble(cursor.getColumnIndex(HEAVY_TRAFFIC)));
		receipt.setPromoCode(cursor.getString(cursor.getColumnIndex(PROMO_CODE)));
		receipt.setPromoAmount(cursor.getDouble(cursor.getColumnIndex(PROMO_AMOUNT)));
		receipt.setCouponType(cursor.getString(cursor.getColumnIndex(COUPON_TYPE)));
		receipt.setCouponValue(cursor.getDouble(cursor.getColumnIndex(COUPON_VALUE)));
		receipt.setMinimum(cursor.getDouble(cursor.getColumnIndex(MINIMUM)));
		receipt.setMeetDriverFee(cursor.getDouble(cursor.getColumnIndex(MEET_DRIVER_FEE)));
		receipt.setTaxFee(cursor.getDouble(cursor.getColumnIndex(TAX_FEE)));
		receipt.setTipFee(cursor.getDouble(cursor.getColumnIndex(TIP_FEE)));
		receipt.setBookingFee(cursor.getDouble(cursor.getColumnIndex(BOOKING_FEE)));
		receipt.setTollFee(cursor.getDouble(cursor.getColumnIndex(TOLL_FEE)));
		// Get from Tech Fee
		receipt.setTechFeeType(cursor.getString(cursor.getColumnIndex(TECH_FEE_TYPE)));
		// Get from commissionType
		receipt.setCommissionType(cursor.getString(cursor.getColumnIndex(PARTNER_COMMISSION_TYPE)));

		receipt.setBookId(cursor.getString(cursor.getColumnIndex(BOOK_ID)));
		receipt.setCompletedTime(cursor.getString(cursor.getColumnIndex(COMPLETE_TIME)));
		receipt.setPaidBy(cursor.getString(cursor.getColumnIndex(PAID_BY)));
		receipt.setBookFrom(cursor.getString(cursor.getColumnIndex(BOOK_FROM)));
		receipt.setPickupTime(cursor.getString(cursor.getColumnIndex(PICKUP_TIME)));
		receipt.setApprovalCode(cursor.getString(cursor.getColumnIndex(APPROVAL_CODE)));
		receipt.setCustomerName(cursor.getString(cursor.getColumnIndex(CUSTOMER_NAME)));
		receipt.setReceiptComment(cursor.getString(cursor.getColumnIndex(RECEIPT_COMMENT)));
		receipt.setPickup(cursor.getString(cursor.getColumnIndex(PICK_UP)));
		receipt.setToken(cursor.getString(cursor.getColumnIndex(TOKEN)));
		receipt.setPsgEmail(cursor.getString(cursor.getColumnIndex(PSG_EMAIL)));
		receipt.setCurrencyISO(cursor.getString(cursor.getColumnIndex(CURRENCY_ISO)));
		// Boolean from integer
		receipt.setAirportActive(cursor.getInt(cursor.getColumnIndex(AIRPORT_ACTIVE)) > 0);
		receipt.setRushHourActive(cursor.getInt(cursor.getColumnIndex(RUSH_HOUR_ACTIVE)) > 0);
		receipt.setHeavyTrafficActive(cursor.getInt(cursor.getColumnIndex(HEAVY_TRAFFIC_ACTIVE)) > 0);

		receipt.setEditBasicFare(cursor.getInt(cursor.getColumnIndex(EDIT_BASIC_FARE)) > 0);
		receipt.setEditOtherFees(cursor.getInt(cursor.getColumnIndex(EDIT_OTHER_FEES)) > 0);
		receipt.setEditTip(cursor.getInt(cursor.getColumnIndex(EDIT_TIP)) > 0);
		receipt.setTaxActive(cursor.getInt(cursor.getColumnIndex(TAX_ACTIVE)) > 0);
		receipt.setTipActive(cursor.getInt(cursor.getColumnIndex(TIP_ACTIVE)) > 0);
		receipt.setOtherFeeActive(cursor.getInt(cursor.getColumnIndex(OTHER_FEE_ACTIVE)) > 0);
		receipt.setAddNote(cursor.getInt(cursor.getColumnIndex(ADD_NOTE)) > 0);
		receipt.setTollFeeActive(cursor.getInt(cursor.getColumnIndex(TOLL_FEE_ACTIVE)) > 0);
		receipt.setActualFare(cursor.getInt(cursor.getColumnIndex(ACTUAL_FARE)) > 0);
		receipt.setTechFeeActive(cursor.getInt(cursor.getColumnIndex(TECH_FEE_ACTIVE)) > 0);
		receipt.setMeetDriverActive(cursor.getInt(cursor.getColumnIndex(MEET_DRIVER_ACTIVE)) > 0);
		receipt.setEditTax(cursor.getInt(cursor.getColumnIndex(EDIT_TAX)) > 0);
		receipt.setTrackingLog(cursor.getInt(cursor.getColumnIndex(TRACKING_LOG)) > 0);
		receipt.setTravellerSignature(cursor.getInt(cursor.getColumnIndex(TRAVELLER_SIGNATURE)) > 0);
		receipt.setRating(cursor.getInt(cursor.getColumnIndex(RATING)) > 0);
		// Payment and pricing types are kept as their integer codes and passed on without
		// conversion.
		receipt.setPaymentType(cursor.getInt(cursor.getColumnIndex(PAYMENT_TYPE)));
		receipt.setPricingType(cursor.getInt(cursor.getColumnIndex(PRICING_TYPE)));
		// Unlike the flags above, the booking-fee flag is handed over as the raw integer. That is
		// 1 or 0 as written by insertDatabase, not a boolean from a comparison.
		receipt.setBookingFeeActive(cursor.getInt(cursor.getColumnIndex(BOOKING_FEE_ACTIVE)));

        receipt.setQrImage(cursor.getString(cursor.getColumnIndex(QR_IMAGE)));
        receipt.setQrName(cursor.getString(cursor.getColumnIndex(QR_NAME)));

		return receipt;
	}

	/**
	 * Builds one ContentValues row from the receipt and inserts it. Each key is a column constant,
	 * so a key that does not match CREATE_TABLE_INFO would make the insert fail for that row. The
	 * parameter is a Receipt even though it is named booking.
	 */
	private static void insertDatabase(SQLiteDatabase database, Receipt booking) {
		ContentValues values = new ContentValues();
		values.put(TECH_FEE_TYPE, booking.getTechFeeType());
		// The default-value getters feed the value columns here and for the partner commission
		// below. receiptFromCursor reads these columns back through setTechFeeValue and
		// setCommissionValue.
		values.put(TECH_FEE_VALUE, booking.getTechFeeDefaultValue());
		values.put(BOOK_ID, booking.getBookId());
		values.put(COMPLETE_TIME, booking.getCompletedTime());
		values.put(TOTAL, booking.getTotal());
		values.put(DISTANCE_TOUR, booking.getDistanceTour());
		values.put(FARE, booking.getFare());
		values.put(TIP, booking.getTip());
		values.put(TAX, booking.getTaxValue());

		// Booleans are turned into 1 or 0 so they fit the INTEGER columns, and receiptFromCursor
		// reverses this with a greater-than-zero test.
		values.put(TAX_ACTIVE, booking.isTaxActive() ? 1 : 0);
		values.put(TIP_ACTIVE, booking.isTipActive() ? 1 : 0);
		values.put(AIRPORT_ACTIVE, booking.isAirportActive() ? 1 : 0);
		values.put(RUSH_HOUR_ACTIVE, booking.isRushHourActive() ? 1 : 0);
		values.put(HEAVY_TRAFFIC_ACTIVE, booking.isHeavyTrafficActive() ? 1 : 0);

		values.put(EDIT_BASIC_FARE, booking.isEditBasicFare() ? 1 : 0);
		values.put(EDIT_OTHER_FEES, booking.isEditOtherFees() ? 1 : 0);
		values.put(EDIT_TIP, booking.isEditTip() ? 1 : 0);
		values.put(OTHER_FEE_ACTIVE, booking.isOtherFeeActive() ? 1 : 0);
		values.put(TECH_FEE_ACTIVE, booking.isTechFeeActive() ? 1 : 0);
		values.put(MEET_DRIVER_ACTIVE, booking.isMeetDriverActive() ? 1 : 0);
		values.put(ADD_NOTE, booking.isAddNote() ? 1 : 0);
		values.put(TOLL_FEE_ACTIVE, booking.isTollFeeActive() ? 1 : 0);
		values.put(EDIT_TAX, booking.isEditTax() ? 1 : 0);
		values.put(ACTUAL_FARE, booking.isActualFare() ? 1 : 0);
		// The booking-fee flag is written as 1 or 0 here. It is read back as that integer rather
		// than as a boolean.
		values.put(BOOKING_FEE_ACTIVE, booking.isBookingFeeActive() ? 1 : 0);
		values.put(TRACKING_LOG, booking.isTrackingLog() ? 1 : 0);
		values.put(TRAVELLER_SIGNATURE, booking.isTravellerSignature() ? 1 : 0);
		values.put(RATING, booking.isRating() ? 1 : 0);

		values.put(OTHER_FEE, booking.getOtherFees());
		values.put(AIRPORT_SURCHARGE, booking.getAirportSurcharge());
		values.put(RUSH_HOUR, booking.getRushHour());
		values.put(HEAVY_TRAFFIC, booking.getHeavyTraffic());

		values.put(PARTNER_COMMISSION_TYPE, booking.getCommissionType());
		values.put(PARTNER_COMMISSION_VALUE, booking.getCommissionDefaultValue());

		values.put(PROMO_CODE, booking.getPromoCode());
		values.put(PROMO_AMOUNT, booking.getPromoAmount());
		values.put(COUPON_TYPE, booking.getCouponType());
		values.put(COUPON_VALUE, booking.getCouponValue());
		values.put(PAID_BY, booking.getPaidBy());
		values.put(BOOK_FROM, booking.getBookFrom());
		values.put(PICKUP_TIME, booking.getPickupTime());
		values.put(APPROVAL_CODE, booking.getApprovalCode());

		values.put(CUSTOMER_NAME, booking.getCustomerName());
		values.put(RECEIPT_COMMENT, booking.getReceiptComment());
		values.put(PICK_UP, booking.getPickup());
		// Payment type and pricing type go in as the values their getters return, and
		// receiptFromCursor reads them back with getInt.
		values.put(PAYMENT_TYPE, booking.getPaymentType());
		values.put(MINIMUM, booking.getMinimum());
		values.put(TOKEN, booking.getToken());
		values.put(PSG_EMAIL, booking.getPsgEmail());
		values.put(CURRENCY_ISO, booking.getCurrencyISO());
		values.put(MEET_DRIVER_FEE, booking.getMeetDriverFee());
		values.put(BOOKING_FEE, booking.getBookingFee());
		values.put(TAX_FEE, booking.getTaxFee());
		values.put(TIP_FEE, booking.getTipFee());

		values.put(PRICING_TYPE, booking.getPricingType());
		values.put(TOLL_FEE, booking.getTollFee());

        values.put(QR_IMAGE, booking.getQrImage());
        values.put(QR_NAME, booking.getQrName());

		// The insert is done only after every column has been put, so the receipt ends up as one
		// complete row.
		database.insert(TABLE_NAME, null, values);
	}

	/**
	 * Removes every row using the same always-true "1" clause as addReceipt. Unlike addReceipt, it
	 * inserts nothing and does not close the database, so the caller keeps the handle open.
	 * getReceipt returns null until a new receipt is added.
	 */
	static void clear(SQLiteDatabase database) {
		database.delete(TABLE_NAME, "1", null);
	}
}
