package com.britebex.swiper.unimag;

import java.nio.charset.StandardCharsets;

/**
 * The bytes a card reader hands on for one swipe. A clear swipe is the tracks' ASCII text
 * ("%B...^...?;...=...?"); anything else (bytes outside printable ASCII) is an encrypted packet,
 * which may still carry the masked track 1 in clear.
 */
public class CardData {

    private final byte[] mData;

    public CardData(byte[] aData) {
        mData = aData != null ? aData : new byte[0];
    }

    public byte[] getByteData() {
        return mData;
    }

    public boolean isDataEncrypted() {
        for (byte b : mData) {
            if (!isPrintable(b) && b != '\r' && b != '\n') {
                return true;
            }
        }
        return false;
    }

    /**
     * Track 1 from its start sentinel '%' to its end sentinel '?', or null when the data holds none.
     */
    public String getT1DataAscii() {
        for (int start = 0; start < mData.length; start++) {
            if (mData[start] != '%') {
                continue;
            }
            int end = start + 1;
            while (end < mData.length && isPrintable(mData[end]) && mData[end] != '?') {
                end++;
            }
            if (end < mData.length && mData[end] == '?') {
                return new String(mData, start, end - start + 1, StandardCharsets.US_ASCII);
            }
            start = end;
        }
        return null;
    }

    /**
     * The bytes as lowercase hex, two digits each.
     */
    public String getStringData() {
        StringBuilder sb = new StringBuilder(mData.length * 2);
        for (byte b : mData) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static boolean isPrintable(byte b) {
        return b >= 0x20 && b < 0x7f;
    }
}
