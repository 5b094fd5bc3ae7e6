// Stand-in for the CropIwa library (com.steelkiwi.cropiwa.CropIwaView): a small crop view. It
// shows the image at the given uri with a square crop frame centred on it, and crop() cuts that
// region, scales it to the save config's size, saves it to the config's destination and tells
// its listener (or its error listener when loading or saving fails).
package com.steelkiwi.cropiwa;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropIwaView extends ImageView {

    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Paint mFramePaint = new Paint();
    private Bitmap mBitmap;
    private CropSaveCompleteListener mSaveListener;
    private ErrorListener mErrorListener;

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        mSaveListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        mErrorListener = listener;
    }

    /** Loads the image after the caller has set its listeners, on the main thread. */
    public void setImageUri(final Uri uri) {
        mMain.post(() -> {
            try (InputStream in = open(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("Not an image: " + uri);
                }
                mBitmap = bitmap;
                setImageBitmap(bitmap);
            } catch (Exception e) {
                error(e);
            }
        });
    }

    /**
     * Cuts, scales and writes the file on the calling thread, so the save or error listener runs
     * before this returns; the real view crops in the background.
     */
    public void crop(CropIwaSaveConfig config) {
        if (mBitmap == null) {
            error(new IllegalStateException("No image to crop"));
            return;
        }
        RectF frame = cropRegion();
        Bitmap region = Bitmap.createBitmap(mBitmap, (int) frame.left, (int) frame.top,
                (int) frame.width(), (int) frame.height());
        if (config.getWidth() > 0 && config.getHeight() > 0) {
            region = Bitmap.createScaledBitmap(region, config.getWidth(), config.getHeight(), true);
        }
        try (OutputStream out = save(config.getDestination())) {
            region.compress(config.getCompressFormat(), config.getQuality(), out);
        } catch (Exception e) {
            error(e);
            return;
        }
        if (mSaveListener != null) {
            mSaveListener.onCroppedRegionSaved(config.getDestination());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            RectF frame = cropRegion();
            getImageMatrix().mapRect(frame);
            frame.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(frame, mFramePaint);
        }
    }

    /** The largest square centred on the image, in the image's pixels. */
    private RectF cropRegion() {
        int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        float left = (mBitmap.getWidth() - side) / 2f;
        float top = (mBitmap.getHeight() - side) / 2f;
        return new RectF(left, top, left + side, top + side);
    }

    private InputStream open(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return getContext().getContentResolver().openInputStream(uri);
    }

    private OutputStream save(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileOutputStream(uri.getPath());
        }
        return getContext().getContentResolver().openOutputStream(uri);
    }

    private void error(Throwable e) {
        if (mErrorListener != null) {
            mErrorListener.onError(e);
        }
    }
}
