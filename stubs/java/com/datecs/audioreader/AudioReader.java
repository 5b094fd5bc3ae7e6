// Stand-in for Datecs' audioreader SDK (com.datecs.audioreader.AudioReader): the audio-jack card
// reader (a device). It powers on only while a reader (a plug with a microphone line) sits in the
// headset jack, answers its identity and serial, and returns the financial card that a run swipes
// through it with swipe(FinancialCard), its number masked as setMagneticCardMaskMode asks.
package com.datecs.audioreader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AudioReader {

    public static class Identification {
        public final String name;
        public final String version;

        Identification(String name, String version) {
            this.name = name;
            this.version = version;
        }
    }

    public static class EMSRInformation {
        public final String name;
        public final String serial;
        public final String version;

        EMSRInformation(String name, String serial, String version) {
            this.name = name;
            this.serial = serial;
            this.version = version;
        }
    }

    public static class CardInfo {
        public static final int FINANCIAL = 0;

        public final int cardType;

        CardInfo(int cardType) {
            this.cardType = cardType;
        }
    }

    public static class FinancialCard {
        /** "LAST/FIRST" as on track 1. */
        public final String holder;
        public final String number;
        public final int month;
        public final int year;
        /** Encryption format in the top five bits of the first byte, then the encrypted tracks. */
        public final byte[] data;

        public FinancialCard(String holder, String number, int month, int year, byte[] data) {
            this.holder = holder;
            this.number = number;
            this.month = month;
            this.year = year;
            this.data = data;
        }
    }

    private static final String NAME = "Audio card reader";
    private static final String VERSION = "1.00";
    private static final String SERIAL = "0000000001";
    private static final String EMSR_NAME = "EMSR";
    private static final String EMSR_VERSION = "1.05";

    private static final BlockingQueue<FinancialCard> sSwipes = new LinkedBlockingQueue<>();

    private final Context mContext;
    private boolean mPowered, mClosed;
    private boolean mMask;
    private int mUnmaskedLeading, mUnmaskedTrailing;
    private FinancialCard mCard;

    AudioReader(Context context) {
        mContext = context;
    }

    /** A card goes through the reader; a powered reader waiting in waitForCard reads it. */
    public static void swipe(FinancialCard card) {
        sSwipes.add(card);
    }

    public void powerOn() throws IOException {
        if (mClosed) {
            throw new IOException("Reader is closed");
        }
        Intent jack = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        if (jack == null || jack.getIntExtra("state", 0) != 1 || jack.getIntExtra("microphone", 0) != 1) {
            throw new IOException("No reader in the audio jack");
        }
        // Swipes made while the reader was off were never read.
        sSwipes.clear();
        mPowered = true;
    }

    public void powerOff() throws IOException {
        mPowered = false;
    }

    public void close() throws IOException {
        mPowered = false;
        mClosed = true;
    }

    public Identification getIdent() throws IOException {
        checkPowered();
        return new Identification(NAME, VERSION);
    }

    public String getSerialNumber() throws IOException {
        checkPowered();
        return SERIAL;
    }

    public EMSRInformation emsrGetInformation() throws IOException {
        checkPowered();
        return new EMSRInformation(EMSR_NAME, SERIAL, EMSR_VERSION);
    }

    /** Tracks to read and how; this reader reads and encrypts all of them whatever is asked. */
    public void setMagneticCardMode(int mode, int track1, int track2, int track3) throws IOException {
        checkPowered();
    }

    public void setMagneticCardMaskMode(boolean mask, int unmaskedLeading, int unmaskedTrailing) throws IOException {
        checkPowered();
        mMask = mask;
        mUnmaskedLeading = unmaskedLeading;
        mUnmaskedTrailing = unmaskedTrailing;
    }

    public CardInfo waitForCard(int timeoutMs) throws IOException {
        checkPowered();
        try {
            mCard = sSwipes.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new IOException("Interrupted", e);
        }
        if (mCard == null) {
            throw new IOException("Timeout");
        }
        return new CardInfo(CardInfo.FINANCIAL);
    }

    public FinancialCard getFinancialCardData() throws IOException {
        checkPowered();
        if (mCard == null) {
            throw new IOException("No card read");
        }
        String number = mCard.number;
        if (mMask && number != null) {
            StringBuilder sb = new StringBuilder(number);
            for (int i = mUnmaskedLeading; i < number.length() - mUnmaskedTrailing; i++) {
                sb.setCharAt(i, '*');
            }
            number = sb.toString();
        }
        return new FinancialCard(mCard.holder, number, mCard.month, mCard.year, mCard.data);
    }

    private void checkPowered() throws IOException {
        if (!mPowered) {
            throw new IOException("Reader is off");
        }
    }
}
