/*
 * Declares the contract for the driver client's local store, through which it reads and writes
 * bookings and their chat messages, driver, fleet and vehicle settings, queue operation state,
 * payment methods, currencies, banners, receipts, trip tracking points and revision settings.
 * Writers take model objects or single field values, and readers hand back models, flags or
 * scalars, so callers work with these types and never with SQL. Many lookups are keyed by a
 * booking id string. Some values exist both globally and per booking, as the overloaded status and
 * duration methods show.
 */
package com.mivitra.taxidriver.client.core.database;

import IDTech.MSR.XMLManager.StructConfigParameters;

import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxidriver.client.core.model.AdsBanner;
import com.mivitra.taxidriver.client.core.model.Banner;
import com.mivitra.taxidriver.client.core.model.Currency;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.book.Message;
import com.mivitra.taxidriver.client.core.model.fleet.FleetInfo;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.PlateNumber;
import com.mivitra.taxidriver.client.core.model.setting.RVSSetting;
import com.mivitra.taxidriver.client.core.model.setting.Shift;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.model.setting.VehicleType;
import com.mivitra.taxidriver.client.core.model.user.DriverInfo;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.payment.TripTrackingLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

interface PersistentStore {
    /**
     * Plate numbers are written as a whole list here and read back through getPlateNumbers, while
     * the selected one is changed by its plate string through updatePlateNumber.
     */
    void addPlateNumbers(List<PlateNumber> plateNumbers);
    void addDriverInfo(UserInfo driverInfo);
    void addFleetInfo(FleetInfo fleetInfo);
    void addBook(Book book);
    void updateBook(Book book);
    boolean hasBook(String bookId);
    void addListBooking(List<Book> books);
    /**
     * Takes a paging window of offset and limit instead of returning every stored booking at once.
     */
    List<Book> getListBooking(int offset, int limit);
    void updatePlateNumber(String plateNumber);
    void updateStatus(int status);
    void updateStatusDriver(int status);
    void updatePickUpLocation(double lat, double lon);
    void updateDestination(String bookId, BookingLocation destination);
    List<PlateNumber> getPlateNumbers();
    DriverInfo getDriverInfo();
    String getVehicleType();
    String getVehicleTypeOperation();
    String getDeviceToken();
    String getQueueId();
    String getPosition();
    void addPosition(String position);
    int getInboxNumber();
    /**
     * The RVSSettingDB helper with this name treats true as add one and false as subtract one, and
     * the subtraction stops at zero.
     */
    void updateInboxNumber(boolean isCrease);
    Operation getOperation();
    void addOperation(Operation operation);
    BookingLocation getDestination();
    Book getBook();
    Book getBooking(String bookingId);
    int getStatusDriver();
    void updateHardwareMeter(boolean active);
    boolean is24h();
    boolean isSwitchMap();
    boolean getStandInQueue();
    boolean getCarHailing();
    boolean getAvatarEditable();
    boolean getHardwareMeter();
    boolean getConfigEnterCard();
    int getGoogleAddressFormat();
    int getArriveValue();
    boolean isArriveLimit();
    int checkMultiNavigation(); //for multiple navigation
    /**
     * Reader and writer pair keyed by the same mac string; the reader is declared as
     * geConfigParameters, so implementations must use that exact name.
     */
    StructConfigParameters geConfigParameters(String mac);
    void addConfigParameter(String mac, StructConfigParameters config);
    void deleteBook(String bookId);
    String getBookId();
    /**
     * Replaces many fleet-driven driver flags in one call, so callers must pass every value
     * together, including the ones that have not changed.
     */
    void updateConfigDrv( boolean carHailing,
                          boolean hardwareMeter,
                          boolean standInQueue,
                          boolean avatarEditable,
                          int arriveValue, int googleAddressFormat, boolean isSwitchMap, int status, boolean isShowPromo, boolean isShowTransactionFee);
    void updateToken(String newToken);
    void updateAvatar(String avatar);
    ArrayList<Message> getMessages(String bookId);
    void addMessageSend(Message data,String bookId);
    void addMessageReceiver(Message data,String bookId);
    String getUserId();
    String getPlateNumber();
    String getPhone();
    String getFullPhone();
    void updateMessageStatus(String messageId, int status);
    void updateLike(boolean isLiked);
    void addVehicle(Vehicle data);
    void addVehicleType(List<VehicleType> data);
    Vehicle getVehicle();
    boolean isCancelTripOnWay();
    boolean isVehicleHw();
    long getTime();
    void addTime(long time);
    /**
     * The second overload adds a queueId, which matches getDuration reading a duration back by
     * queue id.
     */
    void updateDuration(long duration, long timeUpdateDuration);
    void updateDuration(long duration, long timeUpdateDuration, String queueId);
    long getDuration(String queueId);
    void cleanTrackingAndMessage();
    /**
     * Returns a boolean that callers can check after recording a latitude and longitude point
     * against a booking id.
     */
    boolean addTrackingLocation(double lat, double lon, String bookId);
    UserInfo getUserInfo();
    HashMap<String, String> getUserIdAndFleetId();
    /**
     * Matches RVSSettingDB.addRVSSetting and getRVSSetting, which keep one user settings row and
     * one fleet row per fleet id.
     */
    void addRVSSetting(RVSSetting rvsSetting);
    RVSSetting getRVSSetting();
    boolean isEa(String vehicleType);
    boolean isEb(String vehicleType);
    void addPaymentMethods(List<PaymentMethod> paymentMethods);
    boolean isHideDesOD(String vehicleType);
    boolean isHideDesRV(String vehicleType);
    PaymentMethod getPaymentMethods(String payment);
    List<PaymentMethod> getListPaymentMethod();
    List<Currency> getCurrencies();
    void addBanners(AdsBanner adsBanner);
    boolean isRequireHardwareMeter();
    boolean isNotEmpty();
    boolean isHaveUserData();
    /**
     * One of several status writers: updateStatus(int) carries no booking id, while this overload,
     * updateStatusAndStartTrip, updateStatus(String, boolean) and updateStatusAndCancel each
     * target a single booking by its id.
     */
    void updateStatus(String bookId, int status);
    String getApplyTo();
    boolean getPlateNumberClickable();
    boolean isJoinedQueue();
    void setJoinQueue(boolean isJoin);
    boolean isForceMeter();
    double getTip(String bookId);
    List<Banner> getBanners();
    Book getBookingForPayment();
    void clearBook();
    void clearBookAll();
    Shift getShift();
    void updateStatusAndStartTrip(String bookId, int status);
    void updateStatus(String bookId, boolean isStartTrip);
    void addReceipt(Receipt receipt);
    Receipt getReceipt();
    void clearReceipt();
    void addQueueId(String queueId);
    void updateOperation(boolean isQueue, String queueId, String position);
    boolean isShowPromo();
    boolean isShowTransactionFee();
    void updateStatusAndCancel(String bookId, int status, int typeCancel);
    boolean isHidePrice();
    boolean isHidePrice(String vehicleType);
    String getUnitDistance();
    double getDriverAppAlert();
    boolean isShowDriverDeduc();
    boolean isShowSettlementHistory();
    String getPublicKey(boolean isProduction);
    void updateNote(String bookId, String mNote);
    void updateDestinationAndDistanceHardware(BookingLocation destination);
    TripTrackingLocation getListWayPoints1(String bookId);
    long getLastTimeDuration(String bookId);
}
