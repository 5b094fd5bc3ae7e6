package com.britebex.swiper;

import android.content.Context;

import com.britebex.models.Tender;

/**
 * This class will be used to access card data
 */
public abstract class BritebexSwiper {

    /**
     * Create an instance of the specified BritebexSwiper type.
     * @param aContext A Context that will be used to access other services.
     * @param aType Used to determine which BritebexSwiper type should be instantiated.
     * @return A configured {@link BritebexSwiper} instance; ready to setup.
     */
    public static BritebexSwiper with(Context aContext, Type aType) {
        // Any type other than PRIMA_M, including UNKNOWN and UNI_MAG, gets a UniMagSwiper.
        BritebexSwiper result;
        switch (aType) {
            case PRIMA_M:
                result = new PrimaMSwiper();
                break;
            default:
                result = new UniMagSwiper();
                break;
        }
        if (result != null) {
            // The application context is kept rather than the caller's, so the swiper does not
            // hold on to a short-lived context; a null aContext throws here.
            result.mContext = aContext.getApplicationContext();
        }
        return result;
    }

    /**
     * List of the various states the swiper can be in. Note that {@link com.britebex.swiper.BritebexSwiper.Status#ERROR}
     * may be the result of many errors.
     */
    public enum Status {
        DISCONNECTED, CONNECTING, CONNECTED, READY_FOR_CARD, PROCESSING, ERROR
    }

    public static enum Type {
        UNKNOWN, UNI_MAG, PRIMA_M
    }

    /**
     * Clients may register to recieve card data and status by regestering as a callback with the {@link BritebexSwiper}
     */
    public interface Callbacks {

        public void onStatusChange(Status aStatus);

        public void onCardData(Tender aCard);
    }

    protected Callbacks mCallbacks;

    protected Context mContext;

    protected Status mStatus = Status.DISCONNECTED;

    /**
     * Throws unless the instance came through with(), which is the only place mContext is set.
     */
    private void checkSetup() {
        if (mContext == null) {
            throw new RuntimeException("Application Context must be supplied to before the swiper maybe used");
        }
    }

    public abstract Type getType();

    public void onCreate() {
        checkSetup();
    }

    public void setCallbacks(Callbacks aCallbacks) {
        mCallbacks = aCallbacks;
    }

    public void onPause() {
        checkSetup();
    }

    public void onResume() {
        checkSetup();
    }

    /**
     * Only resets the stored status; no callback is told of the change.
     */
    public void onDestroy() {
        mStatus = Status.DISCONNECTED;
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * Callbacks run on whatever thread calls this; the subclasses call it from the main thread or
     * from AsyncTask progress and result methods.
     */
    protected void setStatus(Status aStatus) {
        mStatus = aStatus;
        if (mCallbacks != null) {
            mCallbacks.onStatusChange(aStatus);
        }
    }

    /**
     * Start listening the swiper for data.
     */
    abstract public void beginSwipe();

    /**
     * Stop listening the swiper for data.
     */
    abstract public void endSwipe();

}
