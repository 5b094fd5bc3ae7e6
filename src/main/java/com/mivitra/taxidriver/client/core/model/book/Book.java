/*
 * Holds one taxi booking as the driver client sees it. Most instances are built by the nested Gson
 * adapter from a server JSON object, which reads top-level fields and the nested request,
 * offeredInfo, engagedInfo, psgInfo, drvCancel or drvConfirm, time and corporateInfo blocks.
 * Server status words go through setStatus(String). That method turns them into int constants and
 * sets the arrived and start-trip flags, which getStatusString later reads to pick a display
 * string resource. Serialization writes only the pickup, the destination and a platform tag.
 * Equality and hashing depend on bookId alone.
 */
package com.mivitra.taxidriver.client.core.model.book;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxidriver.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Java serialization of a Book also needs each non-transient field type, including
 * BookingLocation, to be serializable, or writing throws NotSerializableException.
 */
public class Book implements Serializable {

    /**
     * Trip states kept in status. setStatus(String) maps server words onto them, while STOPPED can
     * only be set through setStatus(int).
     */
    public static final int NONE = 0;
    public static final int OFFERED = 1;
    public static final int BOOKED = 2;
    public static final int ENGAGED = 3;
    public static final int DROPPED_OFF = 4;
    public static final int CONFIRM = 5;
    public static final int STOPPED = 6;

    /**
     * Values for updateStatus, where 0 means none as noted beside that field. They share numbers
     * with the status constants but are stored in a separate field.
     */
    public static final int REMOVE = -1;
    public static final int REMOVE_ADD = 1;
    public static final int ADD = 2;

    /**
     * The identity of a booking, used by both equals and hashCode.
     */
    private String bookId;
    private String fleetId;
    private String psgAvatar;
    private boolean isStartTrip;
    /**
     * One of the state constants above, starting at NONE (0) on a new Book.
     */
    private int status;
    private BookingLocation pickup;
    private BookingLocation destination;
    private String note;
    private String offerInterval;
    private String psgName;
    private String vehicleType;
    private String psgFleetId;
    private double tip;
    private double fare;
    private String pickUpTime;
    private String psgPhone;
    private String psgUserId;
    private String bookFrom;
    private float estimate;
    private double distance;
    private long duration;
    /**
     * 0 means not canceled. The deserializer sets it to 1 when drvCancel carries a status key.
     */
    private int canceled = 0;
    private boolean isAssignedJob;

    private String airline;
    private String flightNumber;
    /**
     * Stays -1 until moreInfo.flightInfo.type is read.
     */
    private int type = -1;
    private String ident;
    private long departureTime;
    private long arrivalTime;
    private boolean isArrived;
    private int updateStatus;
    // 0: none,
    // 1-remove/add,
    // 2-add,
    // -1-remove

    private boolean isReservation;

    private int hourly;
    private int pricingType;
    private String packageRateName;
    private String packageRateId;

    private String corporateId;

    /**
     * Filled from request.type, which is a different key from the flight type kept in type.
     */
    private int typeMode;


    private String promoValue;

    private int rank;
    private String currencyISO;

    public String getPromoValue() {
        return promoValue;
    }

    public void setPromoValue(String promoValue) {
        this.promoValue = promoValue;
    }

    public String getCorporateId() {
        return corporateId;
    }

    public void setCorporateId(String corporateId) {
        this.corporateId = corporateId;
    }

    public int getCanceled() {
        return canceled;
    }

    public void setCanceled(int canceled) {
        this.canceled = canceled;
    }

    public boolean isStartTrip() {
        return isStartTrip;
    }

    public void setIsStartTrip(boolean isStartTrip) {
        this.isStartTrip = isStartTrip;
    }

    public boolean isArrived() {
        return isArrived;
    }
    public void setIsArrived(boolean isArrived) {
        this.isArrived = isArrived;
    }

    public boolean isAssignedJob() {
        return isAssignedJob;
    }

    public void setAssignedJob(boolean assignedJob) {
        isAssignedJob = assignedJob;
    }

    public String getPsgAvatar() {
        return psgAvatar;
    }

    public void setPsgAvatar(String psgAvatar) {
        this.psgAvatar = psgAvatar;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public float getEstimate() {
        return estimate;
    }

    public void setEstimate(float estimate) {
        this.estimate = estimate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getPsgFleetId() {
        return psgFleetId;
    }

    public void setPsgFleetId(String psgFleetId) {
        this.psgFleetId = psgFleetId;
    }

    /**
     * "Now" marks an immediate booking and is returned as null, so callers can treat null as
     * having no scheduled time. Any other stored value, including null, is returned unchanged.
     */
    public String getPickUpTime() {
        return "Now".equals(pickUpTime) ? null : pickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    public BookingLocation getPickup() {
        return pickup;
    }

    public void setPickup(BookingLocation pickup) {
        this.pickup = pickup;
    }

    public BookingLocation getDestination() {
        return destination;
    }

    public void setDestination(BookingLocation destination) {
        this.destination = destination;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getOfferInterval() {
        return offerInterval;
    }

    public void setOfferInterval(String offerInterval) {
        this.offerInterval = offerInterval;
    }

    public String getPsgName() {
        return psgName;
    }

    public void setPsgName(String psgName) {
        this.psgName = psgName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Maps a server status word onto the int constants. "arrived" has no state of its own and
     * becomes BOOKED plus the arrived flag, so getStatusString can tell waiting apart from on the
     * way. Unknown words fall to NONE. orderStatus must not be null, because a switch on a null
     * String throws NullPointerException.
     */
    public void setStatus(String orderStatus) {
        switch (orderStatus) {
            case "offered":
                setStatus(OFFERED);
                break;
            case "booked":
                setStatus(BOOKED);
                break;
            case "arrived":
                setIsArrived(true);
                setStatus(BOOKED);
                break;
            case "engaged":
                setStatus(ENGAGED);
                break;
            case "droppedOff":
                setStatus(DROPPED_OFF);
                break;
            case "confirmed":
                setStatus(CONFIRM);
                break;
            default:
                setStatus(NONE);
                break;
        }
        // An active state (BOOKED, ENGAGED or DROPPED_OFF) marks the trip as started. The flag is
        // only ever set to true here and is not cleared, so a later call with "offered" keeps an
        // earlier true.
        if (this.status != OFFERED &&
                this.status != NONE &&
                this.status != CONFIRM)
            this.setIsStartTrip(true);
    }

    /**
     * Returns a string resource id, not text. NONE and any unlisted value keep the pending
     * default. BOOKED splits on isArrived, and STOPPED shows the same dropped-off text as
     * DROPPED_OFF.
     */
    public int getStatusString() {
        int msgId = R.string.pending;
        switch (status) {
            case OFFERED:
                msgId = R.string.pending;
                break;
            case BOOKED:
                if (isArrived)
                    msgId = R.string.arrived_waiting;
                else
                    msgId = R.string.driver_on_way;
                break;

            case ENGAGED:
                msgId = R.string.psg_on_board;
                break;

            case DROPPED_OFF:
                msgId = R.string.dropped_off;
                break;
            case STOPPED:
                msgId = R.string.dropped_off;
                break;
            case CONFIRM:
                msgId = R.string.confirm_reservation;
                break;
        }
        return msgId;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getPsgPhone() {
        return psgPhone;
    }

    public void setPsgPhone(String psgPhone) {
        this.psgPhone = psgPhone;
    }

    public String getPsgUserId() {
        return psgUserId;
    }

    public void setPsgUserId(String psgUserId) {
        this.psgUserId = psgUserId;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public long getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(long departureTime) {
        this.departureTime = departureTime;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getAirline() {
        return airline;
    }

    public void setAirline(String airline) {
        this.airline = airline;
    }

    /**
     * Example: airline "XY" with flight "123" gives "XY - 123". An empty or null airline returns
     * the flight number alone, which may itself be null.
     */
    public String getAirlineAndFlight() {
        return TextUtils.isEmpty(airline) ? flightNumber : String.format("%s - %s", airline, flightNumber);
    }

    /**
     * True when either part is non-empty, so a flight number alone or an airline alone counts as
     * flight info.
     */
    public boolean hasFlightInfo() {
        return !TextUtils.isEmpty(flightNumber) ||
                !TextUtils.isEmpty(airline);
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public boolean isReservation()
    {
        return isReservation;
    }

    public void setIsReservation(boolean isReservation)
    {
        this.isReservation = isReservation;
    }

    public int getHourly() {
        return hourly;
    }

    public void setHourly(int hourly) {
        this.hourly = hourly;
    }

    public int getPricingType() {
        return pricingType;
    }

    public void setPricingType(int pricingType) {
        this.pricingType = pricingType;
    }

    public String getPackageRateName() {
        return packageRateName;
    }

    public void setPackageRateName(String packageRateName) {
        this.packageRateName = packageRateName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeMode() {
        return typeMode;
    }

    public void setTypeMode(int typeMode) {
        this.typeMode = typeMode;
    }

    /**
     * Two bookings are equal when their bookId values match, whatever their other fields hold.
     * bookId must be set on this object before the call.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Book && bookId.equals(((Book) o).bookId);
    }

    /**
     * Hashes by parsing bookId as an int, which keeps it consistent with equals. bookId must be a
     * decimal integer string within int range, or parseInt throws NumberFormatException. Example:
     * "1042" hashes to 1042.
     */
    @Override
    public int hashCode() {
        return Integer.parseInt(bookId);
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    /**
     * Gson adapter for Book. It reads the full booking shape sent by the server and writes back
     * only the location part.
     */
    public static class BookTypeAdapter implements JsonDeserializer<Book>, JsonSerializer<Book> {

        /**
         * Pickup is always written, as a JSON null when it is null. Destination is written only
         * when present, followed by the fixed platform tag "Android". No other Book field is
         * written.
         */
        @Override
        public JsonElement serialize(Book src, Type typeOfSrc, JsonSerializationContext context) {
            Gson gson = new Gson();
            JsonObject data = new JsonObject();
            JsonElement pickupData = gson.toJsonTree(src.pickup);
            data.add("pickup", pickupData);
            if (src.destination != null) {
                JsonElement destinationData = gson.toJsonTree(src.destination);
                data.add("destination", destinationData);
            }
            data.addProperty("platform", "Android");
            return data;
        }

        /**
         * Builds a Book field by field from a JSON object. Every key is optional, and an absent
         * key leaves the Book default. Order matters in two places: status is set before
         * drvConfirm may replace it, and the dropped-off duration is computed only once the final
         * status is known. A present key of the wrong JSON type throws from the getAs calls,
         * except inside psgInfo and the time block, which catch their errors.
         */
        @Override
        public Book deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {
            Book book = new Book();
            JsonObject data = json.getAsJsonObject();
            if (data.has("bookId")) {
                book.setBookId(data.get("bookId").getAsString());
            }

            if(data.has("pricingType"))
                book.setPricingType(data.get("pricingType").getAsInt());

            if (data.has("fleetId")) {
                book.setFleetId(data.get("fleetId").getAsString());
            }
            // Goes through setStatus(String), so isArrived and isStartTrip may also change here.
            if (data.has("status")) {
                book.setStatus(data.get("status").getAsString());
            }
            if (data.has("offerInterval")) {
                book.setOfferInterval(data.get("offerInterval").getAsString());
            }
            if (data.has("bookFrom")) {
                book.setBookFrom(data.get("bookFrom").getAsString());
            }
            if (data.has("currencyISO")) {
                book.setCurrencyISO(data.get("currencyISO").getAsString());
            }
            // Most booking details sit under request. None of them are read when request is
            // missing.
            if (data.has("request")) {
                JsonObject request = data.getAsJsonObject("request");
                if (request.has("note")) {
                    book.setNote(request.get("note").getAsString());
                }
                //check promo value
                if (request.has("promoValue")) {
                    book.setPromoValue(request.get("promoValue").getAsString());
                }

                if (request.has("tip")) {
                    book.setTip(request.get("tip").getAsDouble());
                }
                if (request.has("psgFleetId")) {
                    book.setPsgFleetId(request.get("psgFleetId").getAsString());
                }
                if (request.has("pickUpTime")) {
                    book.setPickUpTime(request.get("pickUpTime").getAsString());
                }
                // Each location is turned back into JSON text and parsed into a BookingLocation
                // with a new Gson instance.
                if (request.has("pickup")) {
                    book.setPickup(new Gson().fromJson(request.get("pickup").getAsJsonObject().toString(), BookingLocation.class));
                }
                if (request.has("destination")) {
                    book.setDestination(new Gson().fromJson(request.get("destination").getAsJsonObject().toString(), BookingLocation.class));
                }
                // Only the first element of the vehicleType array is used. An empty array throws
                // IndexOutOfBoundsException.
                if (request.has("vehicleType")) {
                    JsonArray vehicleTypeArray = request.get("vehicleType").getAsJsonArray();
                    book.setVehicleType(vehicleTypeArray.get(0).getAsString());
                }
                // Read after the array, so when both keys are present vehicleTypeRequest wins.
                if (request.has("vehicleTypeRequest")) {
                    book.setVehicleType(request.get("vehicleTypeRequest").getAsString());
                }

                //get airline info
                if(request.has("moreInfo"))
                {
                    JsonObject moreInfoData = request.getAsJsonObject("moreInfo");
                    if(moreInfoData.has("flightInfo"))
                    {
                        JsonObject flightInfoData = moreInfoData.getAsJsonObject("flightInfo");
                        // Flight fields skip explicit JSON nulls as well as absent keys, so
                        // missing data keeps the defaults, such as type -1 and times of 0.
                        if (flightInfoData.has("flightNumber") && !flightInfoData.get("flightNumber").isJsonNull()) {
                            book.setFlightNumber(flightInfoData.get("flightNumber").getAsString());
                        }
                        if (flightInfoData.has("airline") && !flightInfoData.get("airline").isJsonNull()) {
                            book.setAirline(flightInfoData.get("airline").getAsString());
                        }
                        if (flightInfoData.has("type") && !flightInfoData.get("type").isJsonNull()) {
                            book.setType(flightInfoData.get("type").getAsInt());
                        }
                        if (flightInfoData.has("ident") && !flightInfoData.get("ident").isJsonNull()) {
                            book.setIdent(flightInfoData.get("ident").getAsString());
                        }
                        if (flightInfoData.has("departuretime") && !flightInfoData.get("departuretime").isJsonNull()) {
                            book.setDepartureTime(flightInfoData.get("departuretime").getAsLong());
                        }
                        if (flightInfoData.has("arrivaltime") && !flightInfoData.get("arrivaltime").isJsonNull()) {
                            book.setArrivalTime(flightInfoData.get("arrivaltime").getAsLong());
                        }
                    }
                }
                if (request.has("hourly") && !request.get("hourly").isJsonNull()) {
                    book.setHourly(request.get("hourly").getAsInt());
                }
                if(request.has("packageRateName") && !request.get("packageRateName").isJsonNull())
                {
                    book.setPackageRateName(request.get("packageRateName").getAsString());
                }
                if (request.has("type") && !request.get("type").isJsonNull()) {
                    book.setTypeMode(request.get("type").getAsInt());
                }
                // The fare comes from request.estimate.fare.etaFare. When estimate is present it
                // must be a JSON object, because getAsJsonObject is called on it without a null
                // check.
                if(request.has("estimate")) {
                    JsonObject estimate = request.getAsJsonObject("estimate");
                    if (estimate.has("fare") && !estimate.get("fare").isJsonNull()) {
                        JsonObject fare = estimate.getAsJsonObject("fare");
                        if (fare.has("etaFare") && !fare.get("etaFare").isJsonNull()) {
                            book.setFare(fare.get("etaFare").getAsDouble());
                        }
                    }
                }
            }
            // estimateValue and distanceValue are both read as float, and setDistance widens the
            // distance to double.
            if (data.has("offeredInfo")) {
                JsonObject offeredInfo = data.getAsJsonObject("offeredInfo");
                if (offeredInfo.has("estimateValue")) {
                    book.setEstimate(offeredInfo.get("estimateValue").getAsFloat());
                }
                if (offeredInfo.has("distanceValue")) {
                    book.setDistance(offeredInfo.get("distanceValue").getAsFloat());
                }
            }
            // The engagedInfo duration is read as an int and widened to long. For a dropped-off
            // booking the time block below may replace it.
            if (data.has("engagedInfo")) {
                JsonObject engagedInfo = data.getAsJsonObject("engagedInfo");
                if (engagedInfo.has("duration")) {
                    book.setDuration(engagedInfo.get("duration").getAsInt());
                }
            }
            // Errors inside psgInfo are caught and printed. A malformed block keeps whichever psg
            // fields were set before the failure, and parsing of the later blocks goes on.
            if (data.has("psgInfo")) {
                try {
                    //get passenger Info
                    JsonObject psgInfo = data.getAsJsonObject("psgInfo");
                    // The name is "first last" when both parts exist, so firstName "A" and
                    // lastName "B" give "A B". Otherwise whichever part is present is used alone.
                    if (psgInfo.has("lastName") && psgInfo.has("firstName")) {
                        book.setPsgName(String.format("%s %s", psgInfo.get("firstName").getAsString(), psgInfo.get("lastName").getAsString()));
                    } else if (psgInfo.has("lastName")) {
                        book.setPsgName(psgInfo.get("lastName").getAsString());
                    } else if (psgInfo.has("firstName")) {
                        book.setPsgName(psgInfo.get("firstName").getAsString());
                    }
                    //get passenger phone number
                    if (psgInfo.has("phone"))
                        book.setPsgPhone(psgInfo.get("phone").getAsString());
                    if (psgInfo.has("userId"))
                        book.setPsgUserId(psgInfo.get("userId").getAsString());

                    if (psgInfo.has("avatar"))
                        book.setPsgAvatar(psgInfo.get("avatar").getAsString());
                    if (psgInfo.has("rank"))
                        book.setRank(psgInfo.get("rank").getAsInt());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // drvCancel and drvConfirm are handled one or the other. drvConfirm is read only when
            // the drvCancel key is absent, and a drvCancel key holding JSON null still blocks it.
            if (data.has("drvCancel")) {
                JsonElement drvCancel = data.get("drvCancel");
                if (!drvCancel.isJsonNull()) {
                    if (drvCancel.getAsJsonObject().has("status")) {
                        book.setCanceled(1);

                    }
                }
            } else if (data.has("drvConfirm")) {
                // The confirm status goes through setStatus(String) again. It replaces the
                // top-level status and may turn isStartTrip on.
                if (!data.get("drvConfirm").isJsonNull()) {
                    JsonObject drvConfirm = data.getAsJsonObject("drvConfirm");
                    if (drvConfirm.has("status")) {
                        book.setStatus(drvConfirm.get("status").getAsString());
                    }
                }
            }
            // For a dropped-off booking, duration becomes the number of milliseconds from
            // time.pickUpTime to time.droppedOff. Both are parsed with one pattern that ends in a
            // literal Z. Example: 10:00:00.000 to 10:15:00.000 gives 900000. A missing key or a
            // parse failure is swallowed and leaves the earlier duration in place.
            if (book.status == DROPPED_OFF) {
                try {
                    SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                    JsonObject time = data.getAsJsonObject("time");
                    String peekUp = time.get("pickUpTime").getAsString();
                    String dropOff = time.get("droppedOff").getAsString();
                    Date pickUpDate = parser.parse(peekUp);
                    Date dropOffDate = parser.parse(dropOff);
                    long second = dropOffDate.getTime() - pickUpDate.getTime();
                    book.setDuration(second);
                } catch (Exception e) {

                }
            }

            // The corporate id is read only from corporateInfo.corporateId. An absent block leaves
            // it null.
            if (data.has("corporateInfo")) {
                JsonObject corporateInfo = data.getAsJsonObject("corporateInfo");
                if (corporateInfo.has("corporateId")) {
                    book.setCorporateId(corporateInfo.get("corporateId").getAsString());
                }
            }

            // An absent reservation key means false. A present key must hold a value Gson can read
            // as a boolean.
            book.setIsReservation(data.has("reservation") && data.get("reservation").getAsBoolean());

            return book;
        }
    }
}
