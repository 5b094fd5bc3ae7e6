package com.britebex.swiper;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.britebex.models.BillingAddress;
import com.britebex.models.BritebexCard;
import com.britebex.models.SwipedCard;
import com.britebex.swiper.unimag.CardData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class UniMagSwiper extends BritebexSwiper implements uniMagReaderMsg {

    private static final String ID = "idt_unimagcfg_default";

    private static final String CONFIG_PATH = ID + ".xml";

    private uniMagReader mReader;

    private Handler mHandler;

    UniMagSwiper(){
        // Handler on the main looper so the delayed registerListen runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Needs mContext, so onCreate must follow with(); every other method here dereferences
        // mReader and fails with a NullPointerException before onCreate or after onDestroy.
        mReader = new uniMagReader(this, mContext);
        loadConfig();
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerListen runs 500 ms after resume; a pause or destroy within that delay cancels it.
        mHandler.postDelayed(new Runnable() {
            @Override public void run() {
                mReader.registerListen();
            }
        }, 500);

    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacksAndMessages(null);
        mReader.unregisterListen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        mReader.release();
        mReader = null;
    }

    private void loadConfig() {
        File outputDir = mContext.getCacheDir();
        File cfg = new File(outputDir, CONFIG_PATH);
        // A config already in the cache directory is reused; otherwise it is copied from res/raw.
        if (cfg.exists() || loadFromRaw(cfg)) {
            try {
                Log.d("UniMagSwiper", "Opening " + cfg.getCanonicalPath());
                final String path = cfg.getCanonicalPath();
                final uniMagReader reader = mReader;
                // The XML is loaded on a background thread, so beginSwipe can be called before
                // loading completes.
                Thread t = new Thread(new Runnable() {
                    @Override public void run() {
                        reader.setXMLFileNameWithPath(path);
                        reader.loadingConfigurationXMLFile(true);
                    }
                });
                t.start();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UniMagSwiper", "Couldn't locate a config.  Place the default at res/raw/" + CONFIG_PATH);
                setStatus(Status.ERROR);
            }
        } else {
            Log.e("UniMagSwiper", "Couldn't locate a config.  Place the default at res/raw/" + CONFIG_PATH);
            setStatus(Status.ERROR);
        }

    }

    private boolean loadFromRaw(File aFile) {
        boolean result = false;
        int id = mContext.getResources().getIdentifier(ID, "raw", mContext.getPackageName());
        if (id !=0 ){
            try {
                InputStream in = mContext.getResources().openRawResource(id);
                // available() is taken as the whole resource length and one read() fills the
                // buffer, so a partial read would write a short file.
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                in.close();
                FileOutputStream fout = new FileOutputStream(aFile);
                fout.write(buffer);
                fout.close();
                // Set only after the copy succeeds; any exception leaves false and onCreate sets
                // ERROR.
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public Type getType() {
        return Type.UNI_MAG;
    }


    @Override
    public void beginSwipe() {
        mReader.startSwipeCard();
    }

    @Override
    public void endSwipe() {
        mReader.stopSwipeCard();
    }

    /**
     * This method is used to start the request to connect to the reader.
     */
    @Override
    public void onReceiveMsgToConnect() {
        setStatus(Status.CONNECTING);
    }

    /**
     * Is called when the device has successfully connected to the iDevice/Android phone
     */
    @Override
    public void onReceiveMsgConnected() {
        setStatus(Status.CONNECTED);
    }

    /**
     * This method is called in response to the device failing to calibrate.
     */
    @Override
    public void onReceiveMsgToCalibrateReader() {

    }

    /**
     * Is called when the device has been disconnected from the iDevice/Android phone
     */
    @Override
    public void onReceiveMsgDisconnected() {
        setStatus(Status.DISCONNECTED);
    }

    /**
     * Is called when the if the sending a command to the device failed.
     *
     * @param strTimeoutMsg
     */
    @Override
    public void onReceiveMsgTimeout(String strTimeoutMsg) {
        // A timeout is not an error here; the reader goes back to CONNECTED.
        setStatus(Status.CONNECTED);
    }

    /**
     * This method is called to indicate that the reader is waiting for a card to be swiped.
     */
    @Override
    public void onReceiveMsgToSwipeCard() {
        setStatus(Status.READY_FOR_CARD);
    }

    /**
     * This method is called in response to sending a specific command to get the response.
     *
     * @param commandID do not used
     * @param cmdReturn response data
     */
    @Override
    public void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn) {
    }

    /**
     * Card data has been read and is available, with the flag how the information in the card is being.
     * received
     *
     * @param flagOfCardData see the flag description from the manual doc
     * @param cardData       card data
     */
    @Override
    public void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData) {
        setStatus(Status.CONNECTED);
        if (mCallbacks != null) {
            // Called for every read, whether or not the data is encrypted.
            mCallbacks.onCardData(from(new CardData(cardData)));
        }
    }

    /**
     * Asks whether the app may use the audio jack.
     *
     * @param nType      Grant Type
     * @param strMessage Message for user
     * @return always true, so the audio jack is always granted
     */
    @Override
    public boolean getUserGrant(int nType, String strMessage) {
        return true;
    }

    @SuppressWarnings("unused")
    @Override
    public void onReceiveMsgSDCardDFailed(String strMSRData) {

        setStatus(Status.ERROR);
    }

    @Override
    public void onReceiveMsgProcessingCardData() {
        setStatus(Status.PROCESSING);
    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int progressValue) {

    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int current, double progress, String message) {

    }

    @Override
    public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) {

    }

    @Override
    public void onReceiveMsgFailureInfo(int errorType, String ErrorMessage) {
        Log.e("UniMagSwiper", "Error(" + errorType + "): " + ErrorMessage);
        setStatus(Status.ERROR);
    }

    public static BritebexCard from(CardData aData) {
        BritebexCard c;
        if (aData.isDataEncrypted()) {
            c = new SwipedCard();
            StringBuffer sf = new StringBuffer();
            // Encrypted bytes become lowercase hex after the "Shuttle:MagSwipe:" prefix.
            for (int i = 0; i < aData.getByteData().length; i++) {
                sf.append(String.format("%02x", aData.getByteData()[i]));
            }
            ((SwipedCard) c).setTrackData("Shuttle:MagSwipe:" + sf.toString());
        } else {
            c = new BritebexCard();
        }

        // Track 1 looks like "%B<PAN>^<LAST>/<FIRST>^<YYMM>..."; the PAN starts at index 2, after
        // "%B".
        String track1 = aData.getT1DataAscii();
        if (track1 != null) {
            int index = track1.indexOf("^");
            // A track without "^" gives index -1 and substring throws.
            c.setCardNumber(track1.substring(2, index));

            // The name runs to the second "^", or to the end without it. "/" splits it into last
            // and first name; a name without "/" is all last name.
            BillingAddress ba = new BillingAddress();
            int end = track1.indexOf("^", index + 1);
            if (end < 0) end = track1.length();
            int next = track1.indexOf("/", index);
            if (next < 0 || next > end) next = end;
            ba.setLastName(track1.substring(index + 1, next).trim());
            index = next;
            next = end;
            ba.setFirstName(track1.substring(Math.min(index + 1, next), next).trim());
            index = next;
            c.setAddress(ba);

            // Expiration runs to the first "*" after the name; with no "*" it is the four
            // characters after the name, and none when the track ends with the name.
            next = track1.indexOf("*", index);
            if (next < 0) next = Math.min(index + 5, track1.length());
            String expiration = track1.substring(Math.min(index + 1, next), next);
            if (expiration.length() == 4) {
                // YYMM becomes MMYY, so "2512" gives "1225"; any other length leaves the
                // expiration unset.
                c.setCardExpiration(expiration.substring(2) + expiration.substring(0, 2));
            }
        }
        return c;
    }
}
