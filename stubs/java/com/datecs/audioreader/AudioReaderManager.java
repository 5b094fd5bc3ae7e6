// Stand-in for Datecs' audioreader SDK (com.datecs.audioreader.AudioReaderManager): opens the
// audio-jack card reader.
package com.datecs.audioreader;

import android.content.Context;

public class AudioReaderManager {

    public static AudioReader getReader(Context context) {
        return new AudioReader(context.getApplicationContext());
    }
}
