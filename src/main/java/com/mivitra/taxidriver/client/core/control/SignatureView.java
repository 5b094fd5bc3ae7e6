package com.mivitra.taxidriver.client.core.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signing pad: the strokes of a finger are drawn in black onto a white bitmap the size of the
 * view, which onDraw shows, so drawing the view onto a canvas gives the signature as an image.
 */
public class SignatureView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The stroke being drawn; it is put onto the bitmap when the finger lifts.
     */
    private final Path mPath = new Path();
    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * A signature handed in by setBitmap before the view had a size; it is drawn once it has one.
     */
    private Bitmap mRestored;
    private float mX;
    private float mY;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows a signature saved earlier, at the top left, in place of what was drawn; null leaves
     * the pad as it is.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (mCanvas == null) {
            mRestored = bitmap;
        } else {
            mBitmap.eraseColor(Color.WHITE);
            mCanvas.drawBitmap(bitmap, 0, 0, null);
            invalidate();
        }
    }

    public void clear() {
        mRestored = null;
        mPath.reset();
        if (mBitmap != null) {
            mBitmap.eraseColor(Color.WHITE);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // What was drawn so far, or the restored signature, is carried onto the new bitmap.
        Bitmap old = (mBitmap != null) ? mBitmap : mRestored;
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mBitmap.eraseColor(Color.WHITE);
        mCanvas = new Canvas(mBitmap);
        if (old != null) {
            mCanvas.drawBitmap(old, 0, 0, null);
        }
        mRestored = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Smoothed through the midpoints of the touch positions.
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_UP:
                // A tap without moving leaves a dot, through the round cap.
                mPath.lineTo(x, y);
                if (mCanvas != null) {
                    mCanvas.drawPath(mPath, mPaint);
                }
                mPath.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
