/*
 * Drives an audio-jack card reader through the AudioReader library and reports cards as
 * XML-wrapped track data. onResume registers for headset-plug broadcasts; a plug with a microphone
 * runs PrimaInfoTask, which reads the device identity into mPrimaDevice and sets CONNECTED or
 * ERROR. beginSwipe starts a PrimaReadTask only once mPrimaDevice is set; that task powers the
 * reader, waits for a swipe, builds a Card fragment and wraps it with the device fragment. Status
 * moves through setStatus on the main thread, and each task powers the reader off when it
 * finishes.
 */
package com.britebex.swiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.britebex.swiper.prima.PrimaCard;
import com.britebex.swiper.unimag.CardData;
import com.datecs.audioreader.AudioReader;
import com.datecs.audioreader.AudioReaderManager;

import java.io.IOException;

public class PrimaMSwiper extends BritebexSwiper {

    private static final String TAG = PrimaMSwiper.class.getSimpleName();

    /**
     * Outer wrapper: the first %s takes the Dvc fragment, the second takes the Card fragment.
     */
    private static final String DATACS_FMT = "<datacs Ver=\"1.0\">%s%s</datacs>";
    private static final String DVC_FMT = "<Dvc DvcType=\"%s\" DvcHV=\"%s\" DvcSN=\"%s\" DvcFV=\"%.2f\"></Dvc>";
    /**
     * The last %s takes the optional CHolder, MskPAN and Exp attributes, each with its own leading
     * space, or nothing.
     */
    private static final String CARD_FMT = "<Card ECData=\"%s\" EFormat=\"%d\"%s></Card>";

    private static final String MASK_PAN_FMT = " MskPAN=\"%s\"";
    private static final String HOLDER_FMT = " CHolder=\"%s\"";
    /**
     * Filled with year then month, two digits each, so year 27 and month 3 give Exp="2703".
     */
    private static final String EXP_FMT = " Exp=\"%02d%02d\"";

    /**
     * The Dvc fragment built by PrimaInfoTask; null until that succeeds and again after an unplug,
     * and beginSwipe does nothing while it is null.
     */
    private String mPrimaDevice;

    private PrimaReadTask mReadTask;

    private final HeadsetReceiver mHeadsetReceiver = new HeadsetReceiver();

    PrimaMSwiper() {
    }

    @Override
    public Type getType() {
        return Type.PRIMA_M;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must be paired with onPause; Android rejects a second registration of the same receiver
        // only by duplicating deliveries, so resume and pause should alternate.
        mContext.registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, for
            // example on a pause without a prior resume, so the failure is only logged.
            mContext.unregisterReceiver(mHeadsetReceiver);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    @Override
    public void beginSwipe() {
        if (mPrimaDevice != null) {
            // Each call makes a new task; an earlier task is no longer referenced here, so
            // endSwipe can cancel only the latest one.
            mReadTask = new PrimaReadTask();
            mReadTask.execute();
        }
    }

    @Override
    public void endSwipe() {
        if (mReadTask != null) {
            // cancel(false) does not interrupt waitForCard; the task keeps waiting, then discards
            // its card and finishes through onCancelled.
            mReadTask.cancel(false);
        }
    }

    private void log(String log) {
        Log.d(TAG, log);
    }

    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean headsetAvailable = intent.getIntExtra("state", 0) == 1;
            boolean microphoneAvailable = intent.getIntExtra("microphone", 0) == 1;
            // Both extras must be 1, so a headset without a microphone counts as disconnected.
            boolean isConnected = headsetAvailable && microphoneAvailable;
            setStatus(isConnected ? Status.CONNECTING : Status.DISCONNECTED);
            Log.d(TAG, "Swiper Status: " + mStatus);
            if (isConnected) {
                new PrimaInfoTask().execute();
            } else {
                mPrimaDevice = null;
            }
        }
    }

    private class PrimaInfoTask extends AsyncTask<Void, BritebexSwiper.Status, String> {
        private AudioReader mAudioReader;

        @Override
        protected String doInBackground(Void... params) {
            String deviceString = null;
            try {
                mAudioReader = AudioReaderManager.getReader(mContext);
                log("Power on swiper…");
                mAudioReader.powerOn();
                AudioReader.Identification id = mAudioReader.getIdent();
                log("device.name: '" + id.name + "'");
                log("device.version: " + id.version);
                String serial = mAudioReader.getSerialNumber();
                log("device.serial: " + serial);
                AudioReader.EMSRInformation info = mAudioReader.emsrGetInformation();
                log("info.name: " + info.name);
                log("info.serial: " + info.serial);
                log("info.version: " + info.version);
                // Throws NumberFormatException if the version is not numeric; it is caught with
                // IOException, so such a failure leaves the device string null.
                float fv = Float.parseFloat(info.version);
                // The %.2f in DVC_FMT shows the firmware version with two decimals, so "1.5"
                // becomes DvcFV="1.50".
                deviceString = String.format(DVC_FMT, id.name.trim(), id.version, serial, fv);
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure, so the reader is powered off and closed before
                // the task returns.
                if (mAudioReader != null) {
                    try {
                        Log.d(TAG, "Power off reader");
                        mAudioReader.powerOff();
                        mAudioReader.close();
                        mAudioReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return deviceString;
        }

        @Override
        protected void onPostExecute(String deviceString) {
            log("Device: " + deviceString);
            mPrimaDevice = deviceString;
            // CONNECTED only when the whole device string was built; any caught failure leaves it
            // null and gives ERROR.
            setStatus(mPrimaDevice != null ? BritebexSwiper.Status.CONNECTED : BritebexSwiper.Status.ERROR);
        }
    }

    private class PrimaReadTask extends AsyncTask<Void, BritebexSwiper.Status, PrimaCard> {
        private AudioReader mAudioReader;

        @Override
        protected PrimaCard doInBackground(Void... params) {
            // Progress values are delivered to onProgressUpdate on the main thread, so status
            // callbacks never come from the worker thread.
            publishProgress(BritebexSwiper.Status.CONNECTED);
            PrimaCard card = null;
            try {
                mAudioReader = AudioReaderManager.getReader(mContext);
                log("Power on swiper…");
                mAudioReader.powerOn();
                mAudioReader.setMagneticCardMode(3, 1, 1, 1);
                mAudioReader.setMagneticCardMaskMode(true, 4, 4);
                log("Wait for card swipe…");
                publishProgress(BritebexSwiper.Status.READY_FOR_CARD);
                AudioReader.CardInfo cardInfo = mAudioReader.waitForCard(10000);
                publishProgress(BritebexSwiper.Status.PROCESSING);
                // Only cardType 0 is turned into a card; any other type leaves card null, which
                // ends in ERROR.
                if (cardInfo.cardType == 0) {
                    AudioReader.FinancialCard fc = mAudioReader.getFinancialCardData();
                    card = new PrimaCard();
                    StringBuilder opt = new StringBuilder();
                    if (fc.holder != null) {
                        String holder = fc.holder;
                        // A name in "LAST/FIRST" form is swapped, so "DOE/JOHN" becomes "JOHN
                        // DOE"; a name without "/" is kept as is.
                        String[] parts = fc.holder.split("/");
                        if (parts.length > 1) {
                            holder = String.format("%s %s", parts[1], parts[0]);
                        }
                        opt.append(String.format(HOLDER_FMT, holder));
                    }
                    if (fc.number != null) {
                        opt.append(String.format(MASK_PAN_FMT, fc.number));
                        card.setCardNumber(fc.number);
                    }
                    if (fc.month != 0 && fc.year != 0) {
                        opt.append(String.format(EXP_FMT, fc.year, fc.month));
                        // Stored MMYY as UniMagSwiper does, so month 3 and year 27 give "0327",
                        // while the Exp attribute is year first.
                        card.setCardExpiration(String.format("%02d%02d", fc.month, fc.year));
                    }
                    // The top five bits of the first byte give the EFormat value; a first byte of
                    // 0x2A (42) gives 42 >>> 3 = 5. The remaining bytes are the encrypted data.
                    int encryptionType = (fc.data[0] & 0xFF) >>> 3;
                    byte[] encryptedData = new byte[fc.data.length - 1];
                    System.arraycopy(fc.data, 1, encryptedData, 0, encryptedData.length);
                    String cardData = String.format(CARD_FMT,
                            byteStringFromData(encryptedData), encryptionType, opt.toString()
                    );
                    CardData cd = new CardData(encryptedData);
                    if (cd.getStringData().equals(byteStringFromData(encryptedData))){
                        Log.i(TAG, "Conversion methods result the same.");
                    } else {
                        Log.w(TAG, "Conversion methods result in DIFFERENT strings!");
                    }
                    // Track data is only built when someone is listening; with no callbacks, or
                    // after cancellation, the card is dropped.
                    if (mCallbacks != null) {
                        String trackData = String.format(DATACS_FMT, mPrimaDevice, cardData);
                        card.setTrackData(trackData);
                        if (isCancelled()) {
                            card = null;
                        }
                    } else {
                        card = null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                card = null;
            } finally {
                if (mAudioReader != null) {
                    try {
                        Log.d(TAG, "Power off reader");
                        mAudioReader.powerOff();
                        mAudioReader.close();
                        mAudioReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
            return card;
        }

        @Override
        protected void onProgressUpdate(BritebexSwiper.Status... values) {
            if (values != null) {
                // Several values may arrive in one update; only the latest is applied.
                setStatus(values[values.length - 1]);
            }
        }

        @Override
        protected void onCancelled(PrimaCard primaCard) {
            // Routes cancellation through onPostExecute so mReadTask is cleared; since
            // isCancelled() is true there, the status returns to CONNECTED rather than ERROR.
            onPostExecute(null);
        }

        @Override
        protected void onPostExecute(PrimaCard primaCard) {
            if (primaCard != null) {
                setStatus(BritebexSwiper.Status.CONNECTED);
                if (mCallbacks != null) {
                    mCallbacks.onCardData(primaCard);
                }
            } else {
                // A null card that was not cancelled covers an IOException, a card type other than
                // 0 and a missing callback.
                setStatus(isCancelled() ? BritebexSwiper.Status.CONNECTED : BritebexSwiper.Status.ERROR);
            }
            mReadTask = null;
        }
    }

    /**
     * Writes each byte as two lowercase hex digits, negative bytes included, so {0x0A, (byte)
     * 0xFF} gives "0aff" and an empty array gives "".
     */
    public static final String byteStringFromData(byte[] scr) {
        StringBuilder bldr = new StringBuilder();
        for (byte b : scr) {
            bldr.append(String.format("%02x", b));
        }
        return bldr.toString();
    }
}
