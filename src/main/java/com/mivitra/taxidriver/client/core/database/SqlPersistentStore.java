/*
 * Implements PersistentStore as one process-wide object that owns a single QUpDB helper and
 * forwards each interface method to a static method on a per-area class: UserInfoDB, BannerDB,
 * BookDB, OperationDB, ReceiptDB, RVSSettingDB, FleetInfoDB or AutoConfigDB. Each forwarding
 * method asks the helper for a database handle at call time and passes it as the first argument.
 * The method's own arguments follow in the same order, and any result comes back unchanged, so the
 * store caches no rows of its own. The state it shares is the helper, the static instance and a
 * lock object that only getBook takes. Callers reach it through getInstance, and reset deletes the
 * database file while leaving this object in place as the instance.
 */
package com.mivitra.taxidriver.client.core.database;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.Context;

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

/**
 * Writes always use the writable handle. Reads use the readable handle except isCancelTripOnWay,
 * getReceipt and getDriverInfo, which ask the helper for the writable one. Which handle a method
 * passes is the only logic in most of the methods below.
 */
public class SqlPersistentStore implements PersistentStore {

    /**
     * Created once in the constructor and used by every method. reset closes it, but the field
     * keeps pointing at the same helper object afterwards.
     */
    private final QUpDB dbHelper;
    /**
     * Assigned from inside the constructor, not by getInstance. If the constructor throws before
     * its last line, this stays null, and the next getInstance call builds a fresh store.
     */
    private static SqlPersistentStore instance;
    /**
     * Only getBook synchronizes on this object. It therefore serializes concurrent getBook calls
     * against each other, but no write method waits on it, so a getBook can still run alongside an
     * updateBook or clearBook.
     */
    private final Object lock = new Object();
    /**
     * Private, so getInstance is the only way to obtain a store and the helper is built at most
     * once per successful construction.
     */
    private SqlPersistentStore(Context context) {
        dbHelper = new QUpDB(context);
        // The returned handle is discarded. The call only makes the helper open its database while
        // the singleton is being built, so opening work or failure happens here rather than on the
        // first store call.
        dbHelper.getWritableDatabase();
        instance = this;
    }

    /**
     * Singleton pattern
     */
    public synchronized static SqlPersistentStore getInstance(Context context) {
        // Synchronized on the class, so two threads racing on first use cannot each build a
        // helper. The context matters only on the call that constructs; later calls return the
        // stored instance and ignore the argument, whatever context it carries.
        return instance == null? new SqlPersistentStore(context): instance;
    }

    /**
     * Delete database file
     */
    public void reset(Context context) {
        // Closing comes before deleting, so the helper's open handle is released before its file
        // is removed. The helper and the singleton are both kept, so any store call after reset
        // goes back to the same helper for a database.
        dbHelper.close();
        dbHelper.deleteDatabaseFile(context);
    }

    @Override
    public UserInfo getUserInfo() {
        // Each read asks the helper for a handle per call rather than keeping a database object in
        // a field. That lets calls made after reset reach the helper again instead of a closed
        // handle.
        return UserInfoDB.getUserInfo(dbHelper.getReadableDatabase());
    }

    @Override
    public boolean isForceMeter() {
        return UserInfoDB.isForceMeter(dbHelper.getReadableDatabase());
    }

    @Override
    public boolean isHaveUserData() {
        return UserInfoDB.isHaveUserData(dbHelper.getReadableDatabase());
    }

    @Override
    public HashMap<String, String> getUserIdAndFleetId() {
        return UserInfoDB.getUserIdAndFleetId(dbHelper.getReadableDatabase());
    }

    @Override
    public void addDriverInfo(UserInfo userInfo) {
        // Passes the UserInfo unchanged; how an existing row is replaced or merged is decided
        // inside UserInfoDB.
        UserInfoDB.addDriverInfo(dbHelper.getWritableDatabase(), userInfo);
    }

    @Override
    public void updateAvatar(String avatar) {
        UserInfoDB.updateAvatar(dbHelper.getWritableDatabase(), avatar);
    }

    @Override
    public String getUserId() {
        return UserInfoDB.getUserId(dbHelper.getReadableDatabase());
    }

    @Override
    public String getFullPhone() {
        return UserInfoDB.getFullPhone(dbHelper.getReadableDatabase());
    }

    @Override
    public String getDeviceToken() {
        return UserInfoDB.getDeviceToken(dbHelper.getReadableDatabase());
    }

    @Override
    public void updateToken(String newToken) {
        UserInfoDB.updateToken(dbHelper.getWritableDatabase(), newToken);
    }

    @Override
    public void addBanners(AdsBanner adsResponse) {
        BannerDB.addBanners(dbHelper.getWritableDatabase(), adsResponse);
    }

    @Override
    public List<Banner> getBanners() {
        return BannerDB.getBanners(dbHelper.getReadableDatabase());
    }

    @Override
    public String getApplyTo() {
        return BannerDB.getApplyTo(dbHelper.getReadableDatabase());
    }

    @Override
    public void updateStatusAndCancel(String bookId, int status, int cancel) {
        BookDB.updateStatusAndCancel(dbHelper.getWritableDatabase(), bookId, status, cancel);
    }

    @Override
    public Book getBook() {
        // Taken only around this read, so two threads calling getBook at the same time run one
        // after the other; the Book is returned after the lock is released.
        synchronized (lock) {
            return BookDB.getBook(dbHelper.getReadableDatabase());
        }
    }

    @Override
    public Book getBookingForPayment() {
        return BookDB.getBookingForPayment(dbHelper.getReadableDatabase());
    }

    @Override
    public void deleteBook(String bookId) {
        BookDB.deleteBook(dbHelper.getWritableDatabase(), bookId);
    }

    @Override
    public String getVehicleType() {
        // Reads the vehicle type from the booking data in BookDB. getVehicleTypeOperation reads
        // OperationDB's value instead, and the two can differ.
        return BookDB.getVehicleType(dbHelper.getReadableDatabase());
    }

    @Override
    public String getBookId() {
        return BookDB.getBookId(dbHelper.getReadableDatabase());
    }

    @Override
    public long getLastTimeDuration(String bookId) {
        return BookDB.getLastTimeDuration(dbHelper.getReadableDatabase(), bookId);
    }

    @Override
    public long getDuration(String bookId) {
        return BookDB.getDuration(dbHelper.getReadableDatabase(), bookId);
    }

    @Override
    public Book getBooking(String bookingId) {
        return BookDB.getBooking(dbHelper.getReadableDatabase(), bookingId);
    }

    @Override
    public double getTip(String bookId) {
        return BookDB.getTip(dbHelper.getReadableDatabase(), bookId);
    }

    @Override
    public void addListBooking(List<Book> bookList) {
        BookDB.addListBooking(dbHelper.getWritableDatabase(), bookList);
    }

    @Override
    public List<Book> getListBooking(int offset, int limit) {
        // offset and limit go to BookDB untouched, so paging rules and what an out-of-range offset
        // returns are BookDB's. For example, offset 20 with limit 10 asks for the third page of
        // ten.
        return BookDB.getListBooking(dbHelper.getReadableDatabase(), offset, limit);
    }

    @Override
    public boolean isNotEmpty() {
        return BookDB.isNotEmpty(dbHelper.getReadableDatabase());
    }

    @Override
    public boolean hasBook(String bookId) {
        return BookDB.hasBook(dbHelper.getReadableDatabase(), bookId);
    }

    @Override
    public void addBook(Book book) {
        BookDB.addBook(dbHelper.getWritableDatabase(), book);
    }

    @Override
    public void updateDestination(String bookId, BookingLocation destination) {
        BookDB.updateDestination(dbHelper.getWritableDatabase(), bookId, destination);
    }

    @Override
    public void updateDestinationAndDistanceHardware(BookingLocation destination) {
        BookDB.updateDestinationAndDistanceHardware(dbHelper.getWritableDatabase(), destination);
    }

    @Override
    public void updateBook(Book book) {
        BookDB.updateBook(dbHelper.getWritableDatabase(), book);
    }

    /**
     * One of three updateStatus overloads. This one takes no booking id, so BookDB picks which
     * rows it changes. The overloads below add a booking id with either an int status or an
     * isArrived flag.
     */
    @Override
    public void updateStatus(int status) {
        BookDB.updateStatus(dbHelper.getWritableDatabase(), status);
    }

    @Override
    public void updateStatusAndStartTrip(String bookId, int status) {
        BookDB.updateStatusAndStartTrip(dbHelper.getWritableDatabase(), bookId, status);
    }

    /**
     * Same name as the overload above. Java picks it by its (String, int) signature, so passing a
     * booking id changes which BookDB method runs.
     */
    @Override
    public void updateStatus(String bookId, int status) {
        BookDB.updateStatus(dbHelper.getWritableDatabase(), bookId, status);
    }

    /**
     * Overloaded on (String, boolean). Passing a boolean where an int status was meant still
     * compiles and lands here, so check argument types when calling.
     */
    @Override
    public void updateStatus(String bookedId,boolean isArrived ) {
        BookDB.updateStatus(dbHelper.getWritableDatabase(), bookedId, isArrived);
    }

    @Override
    public boolean isCancelTripOnWay() {
        // Although this only returns a flag, it takes the writable handle, like getReceipt and
        // getDriverInfo.
        return BookDB.isCancelTripOnWay(dbHelper.getWritableDatabase());
    }

    @Override
    public void updateDuration(long duration, long lastTimePause, String bookId) {
        // Not the same as updateDuration(long, long) further down. This three-argument form writes
        // to BookDB for one booking id; the two-argument form writes to OperationDB. Argument
        // order is duration, then lastTimePause, then bookId.
        BookDB.updateDuration(dbHelper.getWritableDatabase(), duration, lastTimePause, bookId);
    }

    @Override
    public BookingLocation getDestination() {
        return BookDB.getDestination(dbHelper.getReadableDatabase());
    }

    @Override
    public void clearBook() {
        // Calls BookDB.clearBook. clearBookAll further down calls a different method,
        // BookDB.clear, so the two are not interchangeable.
        BookDB.clearBook(dbHelper.getWritableDatabase());
    }

    @Override
    public void cleanTrackingAndMessage() {
        BookDB.cleanTrackingAndMessage(dbHelper.getWritableDatabase());
    }

    @Override
    public boolean addTrackingLocation(final double lat, final double lng, final String lastQueryBookID) {
        // The boolean is BookDB's result returned unchanged. The store adds no check of its own on
        // the coordinates or on lastQueryBookID before passing them on.
        return BookDB.addTrackingLocation(dbHelper.getWritableDatabase(), lat, lng, lastQueryBookID);
    }

    @Override
    public TripTrackingLocation getListWayPoints1(String bookId) {
        return BookDB.getListWayPoints1(dbHelper.getReadableDatabase(), bookId);
    }

    @Override
    public void updatePickUpLocation(double startingLat, double startingLng) {
        BookDB.updatePickUpLocation(dbHelper.getWritableDatabase(), startingLat, startingLng);
    }

    @Override
    public ArrayList<Message> getMessages(String bookId) {
        // The list comes straight from BookDB for the given booking id. Messages are written
        // through addMessageReceiver and addMessageSend, and their status changes through
        // updateMessageStatus.
        return BookDB.getMessages(dbHelper.getReadableDatabase(), bookId);
    }

    @Override
    public void addMessageReceiver(Message message, String bookId) {
        BookDB.addMessageReceiver(dbHelper.getWritableDatabase(), message, bookId);
    }

    @Override
    public void addMessageSend(Message message, String bookId) {
        BookDB.addMessageSend(dbHelper.getWritableDatabase(), message, bookId);
    }

    @Override
    public void updateMessageStatus(String msgId, int status) {
        BookDB.updateMessageStatus(dbHelper.getWritableDatabase(), msgId, status);
    }

    @Override
    public void updateNote(String bookId, String note) {
        BookDB.updateNote(dbHelper.getWritableDatabase(), bookId, note);
    }

    @Override
    public Operation getOperation() {
        return OperationDB.getOperation(dbHelper.getReadableDatabase());
    }

    @Override
    public int getStatusDriver() {
        return OperationDB.getStatusDriver(dbHelper.getReadableDatabase());
    }

    @Override
    public void updateStatusDriver(int statusDriver) {
        OperationDB.updateStatusDriver(dbHelper.getWritableDatabase(), statusDriver);
    }

    @Override
    public List<PlateNumber> getPlateNumbers() {
        return OperationDB.getPlateNumbers(dbHelper.getReadableDatabase());
    }

    @Override
    public void addPlateNumbers(List<PlateNumber> listPlateNumber) {
        OperationDB.addPlateNumbers(dbHelper.getWritableDatabase(), listPlateNumber);
    }

    @Override
    public void addVehicleType(List<VehicleType> vehicleTypes) {
        OperationDB.addVehicleType(dbHelper.getWritableDatabase(), vehicleTypes);
    }
    @Override
    public boolean isHideDesRV(String vehicleType) {
        // The vehicle-type checks from here down to isHidePrice each pass the caller's vehicleType
        // string to OperationDB as given; the store does no trimming or case folding.
        return OperationDB.isHideDesRV(dbHelper.getReadableDatabase(), vehicleType);
    }
    @Override
    public boolean isEa(String vehicleType) {
        return OperationDB.isEa(dbHelper.getReadableDatabase(), vehicleType);
    }
    @Override
    public boolean isEb(String vehicleType) {
        return OperationDB.isEb(dbHelper.getReadableDatabase(), vehicleType);
    }

    @Override
    public boolean isHideDesOD(String vehicleType) {
        return OperationDB.isHideDesOD(dbHelper.getReadableDatabase(), vehicleType);
    }
    @Override
    public boolean isHidePrice(String vehicleType) {
        return OperationDB.isHidePrice(dbHelper.getReadableDatabase(), vehicleType);
    }
    /**
     * The no-argument overload of isHidePrice. It calls a different OperationDB method that takes
     * no vehicle type, so its answer need not match isHidePrice for any particular type.
     */
    @Override
    public boolean isHidePrice() {
        return OperationDB.isHidePrice(dbHelper.getReadableDatabase());
    }

    @Override
    public void updatePlateNumber(String plateNumber) {
        OperationDB.updatePlateNumber(dbHelper.getWritableDatabase(), plateNumber);
    }

    @Override
    public void updateLike(boolean isLike) {
        OperationDB.updateLike(dbHelper.getWritableDatabase(), isLike);
    }

    @Override
    public Vehicle getVehicle() {
        return OperationDB.getVehicle(dbHelper.getReadableDatabase());
    }

    @Override
    public boolean getCarHailing() {
        return OperationDB.getCarHailing(dbHelper.getReadableDatabase());
    }

    @Override
    public String getPlateNumber() {
        return OperationDB.getPlateNumber(dbHelper.getReadableDatabase());
    }

    @Override
    public String getVehicleTypeOperation() {
        // Despite the interface name, this goes to OperationDB.getVehicleType, not to the booking
        // table that getVehicleType above reads.
        return OperationDB.getVehicleType(dbHelper.getReadableDatabase());
    }

    @Override
    public Shift getShift() {
        return OperationDB.getShift(dbHelper.getReadableDatabase());
    }

    @Override
    public void addOperation(Operation operation) {
        OperationDB.addOperation(dbHelper.getWritableDatabase(), operation);
    }

    @Override
    public void addVehicle(Vehicle vehicle) {
        OperationDB.addVehicle(dbHelper.getWritableDatabase(), vehicle);
    }

    @Override
    public void addQueueId(String queueId) {
        OperationDB.addQueueId(dbHelper.getWritableDatabase(), queueId);
    }

    @Override
    public String getQueueId() {
        return OperationDB.getQueueId(dbHelper.getReadableDatabase());
    }

    @Override
    public boolean isJoinedQueue() {
        return OperationDB.isJoinedQueue(dbHelper.getReadableDatabase());
    }
    @Override
    public boolean isVehicleHw() {
        return OperationDB.isVehicleHw(dbHelper.getReadableDatabase());
    }
    @Override
    public void setJoinQueue(boolean newValue) {
        // Writes only the join flag. updateOperation further down writes the flag, queue id and
        // position together in one OperationDB call.
        OperationDB.setJoinQueue(dbHelper.getWritableDatabase(), newValue);
    }

    @Override
    public void addTime(long time) {
        OperationDB.addTime(dbHelper.getWritableDatabase(), time);
    }

    @Override
    public long getTime() {
        return OperationDB.getTime(dbHelper.getReadableDatabase());
    }

    @Override
    public void updateDuration(long totalTime, long startTime) {
        // The two-argument updateDuration goes to OperationDB with totalTime and startTime; the
        // three-argument overload above goes to BookDB.
        OperationDB.updateDuration(dbHelper.getWritableDatabase(), totalTime, startTime);
    }

    @Override
    public void addPosition(String position) {
        OperationDB.addPosition(dbHelper.getWritableDatabase(), position);
    }

    @Override
    public String getPosition() {
        return OperationDB.getPosition(dbHelper.getReadableDatabase());
    }

    @Override
    public void updateOperation(boolean newValueJoined, String newValueQueueId, String newValuePosition) {
        // Sets three values in one call instead of calling setJoinQueue, addQueueId and
        // addPosition one after another.
        OperationDB.updateOperation(dbHelper.getWritableDatabase(), newValueJoined, newValueQueueId, newValuePosition);
    }

    @Override
    public Receipt getReceipt() {
        // A read that nonetheless takes the writable handle; addReceipt and clearReceipt write the
        // same ReceiptDB data.
        return ReceiptDB.getReceipt(dbHelper.getWritableDatabase());
    }

    @Override
    public void addReceipt(Receipt receipt) {
        ReceiptDB.addReceipt(dbHelper.getWritableDatabase(), receipt);
    }


    @Override
    public RVSSetting getRVSSetting() {
        return RVSSettingDB.getRVSSetting(dbHelper.getReadableDatabase());
    }

    @Override
    public int getInboxNumber() {
        return RVSSettingDB.getInboxNumber(dbHelper.getReadableDatabase());
    }

    @Override
    public void updateInboxNumber(boolean isAddNewInbox) {
        // The boolean goes straight to RVSSettingDB, which decides how the stored count changes.
        // getInboxNumber reads that count back.
        RVSSettingDB.updateInboxNumber(dbHelper.getWritableDatabase(), isAddNewInbox);
    }

    @Override
    public void addRVSSetting(RVSSetting rvsSetting) {
        RVSSettingDB.addRVSSetting(dbHelper.getWritableDatabase(), rvsSetting);
    }

    @Override
    public String getPhone() {
        return FleetInfoDB.getPhone(dbHelper.getReadableDatabase());
    }

    @Override
    public String getUnitDistance() {
        return FleetInfoDB.getUnitDistance(dbHelper.getReadableDatabase());
    }

    @Override
    public double getDriverAppAlert() {
        return FleetInfoDB.getDriverAppAlert(dbHelper.getReadableDatabase());
    }

    @Override
    public boolean isSwitchMap() {
        return FleetInfoDB.isSwitchMap(dbHelper.getReadableDatabase());
    }

    @Override
    public boolean getAvatarEditable() {
        return FleetInfoDB.getAvatarEditable(dbHelper.getReadableDatabase());
    }

    @Override
    public boolean getPlateNumberClickable() {
        return FleetInfoDB.getPlateNumberClickable(dbHelper.getReadableDatabase());
    }

    @Override
    public boolean getStandInQueue() {
        return FleetInfoDB.getStandInQueue(dbHelper.getReadableDatabase());
    }

    @Override
    public int getGoogleAddressFormat() {
        return FleetInfoDB.getGoogleAddressFormat(dbHelper.getReadableDatabase());
    }

    @Override
    public boolean getHardwareMeter() {
        return FleetInfoDB.getHardwareMeter(dbHelper.getReadableDatabase());
    }

    @Override
    public boolean getConfigEnterCard() {
        return FleetInfoDB.getConfigEnterCard(dbHelper.getReadableDatabase());
    }

    @Override
    public boolean isShowSettlementHistory() {
        return FleetInfoDB.isShowSettlementHistory(dbHelper.getReadableDatabase());
    }

    @Override
    public boolean isShowTransactionFee() {
        return FleetInfoDB.isShowTransactionFee(dbHelper.getReadableDatabase());
    }

    @Override
    public boolean isShowDriverDeduc() {
        return FleetInfoDB.isShowDriverDeduc(dbHelper.getReadableDatabase());
    }

    @Override
    public void updateHardwareMeter(boolean requireMeter) {
        FleetInfoDB.updateHardwareMeter(dbHelper.getWritableDatabase(), requireMeter);
    }

    @Override
    public boolean isRequireHardwareMeter() {
        return FleetInfoDB.isRequireHardwareMeter(dbHelper.getReadableDatabase());
    }

    @Override
    public int checkMultiNavigation() {
        return FleetInfoDB.checkMultiNavigation(dbHelper.getReadableDatabase());
    }

    /**
     * Ten positional arguments, seven of them boolean and three int, go to FleetInfoDB in exactly
     * this order. Swapping two of the same type still compiles and writes the wrong setting, so
     * keep the order in step with FleetInfoDB.updateConfigDrv.
     */
    @Override
    public void updateConfigDrv(boolean newValueCar, boolean newValuePlateNumber,
                                boolean newValueStand, boolean newValueRequired,
                                int newValueNavigation, int newArriveValue, boolean newArriveIsLimit,
                                int newValueGoogle, boolean newValue24hFormat, boolean newValueConfigEnterCard) {
        FleetInfoDB.updateConfigDrv(dbHelper.getWritableDatabase(), newValueCar, newValuePlateNumber, newValueStand,
                newValueRequired, newValueNavigation, newArriveValue, newArriveIsLimit,
                newValueGoogle, newValue24hFormat, newValueConfigEnterCard);
    }

    @Override
    public List<Currency> getCurrencies() {
        return FleetInfoDB.getCurrencies(dbHelper.getReadableDatabase());
    }

    @Override
    public int getArriveValue() {
        return FleetInfoDB.getArriveValue(dbHelper.getReadableDatabase());
    }

    @Override
    public boolean isArriveLimit() {
        return FleetInfoDB.isArriveLimit(dbHelper.getReadableDatabase());
    }

    @Override
    public boolean is24h() {
        return FleetInfoDB.is24h(dbHelper.getReadableDatabase());
    }

    @Override
    public void addFleetInfo(FleetInfo fleetInfo) {
        FleetInfoDB.addFleetInfo(dbHelper.getWritableDatabase(), fleetInfo);
    }

    @Override
    public void addPaymentMethods(List<PaymentMethod> methods) {
        FleetInfoDB.addPaymentMethods(dbHelper.getWritableDatabase(), methods);
    }

    @Override
    public List<PaymentMethod> getListPaymentMethod() {
        return FleetInfoDB.getListPaymentMethod(dbHelper.getReadableDatabase());
    }

    @Override
    public PaymentMethod getPaymentMethods(String method) {
        return FleetInfoDB.getPaymentMethods(dbHelper.getReadableDatabase(), method);
    }

    @Override
    public String getPublicKey(boolean isVMCP) {
        // The isVMCP flag is passed through so FleetInfoDB can choose between keys; the store
        // itself does not branch on it.
        return FleetInfoDB.getPublicKey(dbHelper.getReadableDatabase(), isVMCP);
    }

    @Override
    public StructConfigParameters geConfigParameters(String deviceName) {
        // Pairs with addConfigParameter below. Both take the same deviceName argument, and
        // AutoConfigDB stores and finds StructConfigParameters by it.
        return AutoConfigDB.geConfigParameters(dbHelper.getReadableDatabase(), deviceName);
    }

    @Override
    public void addConfigParameter(String deviceName, StructConfigParameters configParameters) {
        AutoConfigDB.addConfigParameter(dbHelper.getWritableDatabase(), deviceName, configParameters);
    }

    @Override
    public DriverInfo getDriverInfo() {
        // Comes from UserInfoDB like getUserInfo, but with the writable handle.
        return UserInfoDB.getDriverInfo(dbHelper.getWritableDatabase());
    }
    @Override
    public  void clearBookAll() {
        // Uses BookDB.clear rather than the clearBook used by clearBook above, so the two methods
        // can remove different sets of rows.
        BookDB.clear(dbHelper.getWritableDatabase());

    }
    @Override
    public void clearReceipt(){
        // Passes the writable handle to ReceiptDB.clear; after it runs, getReceipt returns
        // whatever ReceiptDB yields for no stored receipt.
        ReceiptDB.clear(dbHelper.getWritableDatabase());

    }
    @Override
    public boolean isShowPromo() {
        // Like the other fleet flags, this is read from FleetInfoDB on each call with no caching,
        // so a new value written by addFleetInfo is seen on the next call.
        return FleetInfoDB.isShowPromo(dbHelper.getReadableDatabase());
    }
}
