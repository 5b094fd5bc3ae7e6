/*
 * Builds the JSON request bodies that the driver client sends to its server, one static factory
 * per call, such as trip, inbox, receipt, settlement, report, queue, message and login bodies.
 * Each method creates a new JSONObject, fills it under keys from the shared constant table, and
 * returns it even if a put fails, in which case the error is only printed and the body is missing
 * keys from that point on. No state is kept between calls, so the methods can be called in any
 * order. Report and settlement bodies also carry the device's current default time zone ID,
 * URL-encoded twice by the private encode helper.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mivitra.analytics.Constants;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.library.util.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {
	/**
	 * Fixed values sent as field values rather than keys: the sender's app type and its platform.
	 */
	public static final String APP_TYPE = "driver";
	public static final String PLATFORM = "android";

	/**
	 * Wire keys for every body; renaming one changes what the server receives, and report-style
	 * bodies reuse the same keys.
	 */
	public static final String PARAM_APP_TYPE = "appType";
	public static final String PARAM_APP_NAME = "appName";
	public static final String PARAM_PLATFORM = "platform";
	public static final String PARAM_REVISION = "rv";
	public static final String PARAM_SKIP = "skip";
	public static final String PARAM_LIMIT = "limit";
	public static final String PARAM_OLD_PASSWORD = "oldPw";
	public static final String PARAM_NEW_PASSWORD = "newPw";
	public static final String PARAM_START = "start";
	public static final String PARAM_END = "end";
	public static final String PARAM_USER_ID = "userId";
	public static final String PARAM_ID = "id";
	public static final String PARAM_LIST_INBOX = "listInbox";
	public static final String PARAM_BOOK_ID = "bookId";
	public static final String PARAM_FLEET_ID = "fleetId";
	public static final String PARAM_DATA = "data";
	public static final String TYPE = "type";
	public static final String PARAM_QUEUE_ID = "queueId";
	public static final String PARAM_STATUS = "status";
	public static final String PARAM_NUM = "num";
	public static final String PARAM_LAT = "lat";
	public static final String PARAM_LON = "lon";
	public static final String PARAM_START_DATE = "startDate";
	public static final String PARAM_END_DATE = "endDate";
	public static final String PARAM_TIMEZONE = "timezone";
	public static final String EMAIL = "email";
	public static final String PARAM_MANUAL = "manual";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_PHONE = "phone";
	public static final String PARAM_COUNTRY = "country";
	public static final String PARAM_NUMBER = "number";
	public static final String PARAM_BODY = "body";
	public static final String PARAM_IS_DRIVER = "isDriver";
	public static final String PARAM_SIZE = "size";
	public static final String PARAM_FROM = "from";
	public static final String PARAM_TIMEZONE_REPORT = "timeZone";
	public static final String PARAM_CURRENCY_ISO = "currencyISO";
	public static final String PARAM_VEHICLE_TYPE = "vehicleType";
	public static final String PARAM_PASSENGER_ID = "passengerId";
	public static final String PARAM_CORPORATE_ID = "corporateId";
	public static final String PARAM_LIKE = "like";
	public static final String PARAM_COMMENT = "comment";
	public static final String PARAM_IME = "ime";
	public static final String PARAM_DATA_ENCODE = "dataObjEncode";
	public static final String PARAM_DISTANCE_BY_GOOGLE = "distanceGG";
	public static final String PARAM_PAYMENT_TYPE = "paymentType";
	public static final String PARAM_RESERVATION = "reservation";
	public static final String PARAM_DEVICE_TOKEN = "deviceToken";

	/**
	 * Paging body: skip is how many trips to pass over and limit how many to return, both sent as
	 * given with no range check.
	 */
	public static JSONObject getJSONGetListTrip(int limit, int skip) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_LIMIT, limit);
			obj.put(PARAM_SKIP, skip);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static JSONObject getJSONChangePass(String oldPw, String newPw) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_OLD_PASSWORD, oldPw);
			obj.put(PARAM_NEW_PASSWORD, newPw);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static JSONObject getJSONReadInbox(String id, String userId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_ID, id);
			obj.put(PARAM_USER_ID, userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * The whole list is copied into one JSON array under a single key, so several inbox ids are
	 * deleted in one request.
	 */
	public static JSONObject getJSONDeleteInbox(ArrayList<String> id) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_LIST_INBOX, new JSONArray(id));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Always tags the request with the driver app type; start and end bound the page of inbox
	 * items.
	 */
	public static JSONObject getJSONGetListInbox(String fleetId, String userId, int start, int end) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_APP_TYPE, APP_TYPE);
			obj.put(PARAM_FLEET_ID, fleetId);
			obj.put(PARAM_USER_ID, userId);
			obj.put(PARAM_START, start);
			obj.put(PARAM_END, end);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Login body with the phone nested as its own object holding country and number. Only
	 * JSONException is caught, so a null user or null phone format ends in a NullPointerException
	 * for the caller. The revision comes from the analytics constants, and the device id from
	 * DeviceUtils using the given context.
	 */
	public static JSONObject getJSONAuthorise(UserInfo user, Context context) {
		JSONObject obj = new JSONObject();
		try {
            JSONObject phoneObj = new JSONObject();
            phoneObj.put(PARAM_COUNTRY, user.getPhoneFormat().getCountry());
            phoneObj.put(PARAM_NUMBER, user.getPhoneFormat().getNumber());
			obj.put(PARAM_PHONE, phoneObj);
			obj.put(PARAM_PASSWORD, user.getPassword());
			obj.put(PARAM_FLEET_ID, user.getFleetId());
			obj.put(PARAM_DEVICE_TOKEN, user.getDeviceToken());
			obj.put(PARAM_APP_TYPE, APP_TYPE);
			obj.put(PARAM_PLATFORM, PLATFORM);
			obj.put(PARAM_REVISION, Constants.APP_VERSION_NAME);
			// The app name is a fixed literal rather than a parameter, so every login from this
			// build sends the same value.
			obj.put(PARAM_APP_NAME, "sugucabs_d");
			obj.put(PARAM_IME, DeviceUtils.getDeviceId(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONGetListReceipt(int start, String userId, String fleetId, int status, int num) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_START, start);
			obj.put(PARAM_USER_ID, userId);
			obj.put(PARAM_FLEET_ID, fleetId);
			obj.put(PARAM_STATUS, status);
			obj.put(PARAM_NUM,num);
			// The driver flag is always true here, so every receipt list is requested from the
			// driver side.
			obj.put(PARAM_IS_DRIVER,true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONGetListSettlement(int start, int number, String currencyIso) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_START, start);
			obj.put(PARAM_NUM,number);
			// The default zone is read on every call, so a zone change on the device shows up in
			// the next request without a restart.
			String timeZoneId = TimeZone.getDefault().getID();
			// Encoding twice turns "America/New_York" into "America%2FNew_York" and then into
			// "America%252FNew_York", so the slash comes back only after two rounds of decoding.
			timeZoneId = encode(encode(timeZoneId));
			obj.put(PARAM_TIMEZONE, timeZoneId);
			obj.put(PARAM_CURRENCY_ISO, currencyIso);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONGetReport(String startDate, String endDate, String currencyIso) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_START_DATE, startDate);
			obj.put(PARAM_END_DATE, endDate);
			String timeZoneId = TimeZone.getDefault().getID();
			timeZoneId = encode(encode(timeZoneId));
			obj.put(PARAM_TIMEZONE, timeZoneId);
			obj.put(PARAM_CURRENCY_ISO, currencyIso);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONAddSignature(String data, String bookId) {
		JSONObject obj = new JSONObject();
		try {
			// The image type is fixed and the data string is stored unchanged; any encoding of the
			// signature happens before this call.
			obj.put(TYPE, "png");
			obj.put(PARAM_DATA, data);
			obj.put(PARAM_BOOK_ID,bookId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONGetListQueue(String fleetId,double lat, double lon) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_FLEET_ID, fleetId);
			// JSONObject.put rejects NaN or infinite doubles with a JSONException, so an unset
			// location of that kind leaves the longitude out of the body.
			obj.put(PARAM_LAT,lat);
			obj.put(PARAM_LON, lon);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONGetJoinQueue(String queueId,double lat, double lon) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_QUEUE_ID, queueId);
			obj.put(PARAM_LAT,lat);
			obj.put(PARAM_LON, lon);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONGetLeaveQueue(String queueId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_QUEUE_ID, queueId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Paging by offset and page size for the driver deposit report.
	 */
	public static JSONObject getJSONGetReportDriverDeposit(int from, int size) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_FROM, from);
			obj.put(PARAM_SIZE,size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * The int type goes out under the payment type key, not under the plain type key, and the time
	 * zone gets the same double encoding as the other reports.
	 */
	public static JSONObject getJSONGetListReport(String fleetId,String userId, String startDate, String endDate,int type, int start, int number, String currencyIso) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_FLEET_ID, fleetId);
			obj.put(PARAM_USER_ID,userId);
			obj.put(PARAM_START_DATE, startDate);
			obj.put(PARAM_END_DATE, endDate);
			obj.put(PARAM_START, start);
			obj.put(PARAM_NUM,number);
			obj.put(PARAM_PAYMENT_TYPE,type);
			String timeZoneId = TimeZone.getDefault().getID();
			timeZoneId = encode(encode(timeZoneId));
			obj.put(PARAM_TIMEZONE, timeZoneId);
			obj.put(PARAM_CURRENCY_ISO, currencyIso);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Percent-encodes a string as UTF-8 for URLEncoder, for example "/" becomes "%2F". UTF-8 is a
	 * charset every Java platform supports, so the catch branch does not run in normal use.
	 */
	private static String encode(String timeZoneId) {
		String output = null;
		try {
			output = URLEncoder.encode(timeZoneId,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return output;
	}
	
	public static JSONObject getJSONSendMessage(String userId, String fleetId, String bookId, String phone, String body, String id, String appType) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_BOOK_ID, bookId);
			obj.put(PARAM_USER_ID, userId);
			obj.put(PARAM_FLEET_ID, fleetId);
			obj.put(PARAM_PHONE, phone);
			obj.put(PARAM_BODY, body);
			// Only an exact, case-sensitive match on the one literal keeps that receiver type, and
			// any other value becomes passenger. appType must be non-null because equals is called
			// on it.
			String receiverAppType = appType.equals("mDispatcher") ? "mDispatcher" : "passenger";
			obj.put(PARAM_APP_TYPE, receiverAppType);
			obj.put(PARAM_ID, id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Numeric type 2 separates this email body from the agree body (type 1) and the report body
	 * (type 3), which use the same type and email keys.
	 */
	public static JSONObject getJSONSendReceipt(String email, String bookId, boolean manual) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(TYPE, 2);
			obj.put(EMAIL, email);
			obj.put(PARAM_MANUAL, manual);
			obj.put(PARAM_BOOK_ID, bookId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * The string is forwarded under the encoded-data key exactly as received; this method does no
	 * encoding itself.
	 */
	public static JSONObject getJSONUpdatePassengerInfo(String dataObjEncode){
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_DATA_ENCODE,dataObjEncode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONSendAgree(String email) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(TYPE, 1);
			obj.put(EMAIL, email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONSendReport(String email, String startDate, String endDate, int type, String currencyISO) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(TYPE, 3);
			obj.put(EMAIL, email);
			obj.put(PARAM_START_DATE, startDate);
			obj.put(PARAM_END_DATE, endDate);
			obj.put(PARAM_PAYMENT_TYPE, type);
			String timeZoneId = TimeZone.getDefault().getID();
			timeZoneId = encode(encode(timeZoneId));
			// This body uses the camel-case "timeZone" key, while the other report bodies use
			// "timezone", so the two constants cannot be swapped.
			obj.put(PARAM_TIMEZONE_REPORT, timeZoneId);
			obj.put(PARAM_CURRENCY_ISO, currencyISO);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	public static JSONObject getJSONGetIconOnMap(String fleetId, String vehicleType) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_FLEET_ID, fleetId);
			obj.put(PARAM_VEHICLE_TYPE, vehicleType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static JSONObject getJSONGetFleetInfo(String fleetId, String vehicleType,String corporateId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_FLEET_ID, fleetId);
			obj.put(PARAM_VEHICLE_TYPE, vehicleType);
			// TextUtils.isEmpty is true for both null and "", so the corporate key is left out
			// entirely instead of being sent empty.
			if (!TextUtils.isEmpty(corporateId))
				obj.put(PARAM_CORPORATE_ID,corporateId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * Body that carries only the device push token, under the same key the login body uses.
	 */
	public static JSONObject getTokenMap(String token) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_DEVICE_TOKEN, token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Android's JSONObject.put drops the key when given a null value, so a null comment or
	 * passengerId is left out of the body instead of being sent as null.
	 */
	public static JSONObject getJSONLike(String bookId, boolean isLike, String comment, String passengerId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(PARAM_BOOK_ID, bookId);
			obj.put(PARAM_LIKE, isLike);
			obj.put(PARAM_COMMENT, comment);
			obj.put(PARAM_PASSENGER_ID, passengerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
