package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.IOException;

public class SoundUtils {

    private static final long[] VIBRATION_PATTERN = {0, 500, 3000};

    private static Vibrator vibrator;

    private static MediaPlayer mMediaPlayer;

    /**
     * sound when new request coming
     */
    public static void soundRequest(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Nothing plays when the music stream is muted, and any earlier player is then left
        // untouched.
        if (currentVolume > 0) {
            // Releases a player that is still playing before the field is replaced, so two looping
            // sounds never overlap. A player that has stopped is released here as well.
            stopSound();
            mMediaPlayer = new MediaPlayer();
            try {
                AssetFileDescriptor descriptor = context.getAssets().openFd("request.mp3");
                mMediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                mMediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mMediaPlayer.setVolume(1f, 1f);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        }
    }

    /**
     * Stop the request sound if it is playing
     */
    public static void stopSound() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Vibrate the phone
     */
    public static void vibrate(Context context) {
        try {
            // Stop any previous vibration
            stopVibrate();
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    // Repeat index 0 loops the whole pattern of no delay, 500 ms on and 3000 ms
                    // off until stopVibrate() is called. Vibration is skipped only when the ringer
                    // is silent.
                    vibrator.vibrate(VIBRATION_PATTERN, 0);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stop vibrating the phone
     */
    public static void stopVibrate() {
        // Cancels only the vibrator held from the last vibrate() call.
        if (vibrator != null)
            vibrator.cancel();
    }
}
