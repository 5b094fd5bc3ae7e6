/*
 * A button that replaces its background with a code-built rounded rectangle, inset by dimension
 * resources, in a default colour, with a highlight colour for touch feedback. Every constructor
 * calls init, which loads both colours before setupBackground reads them. On Lollipop and later
 * the feedback is a ripple tinted with the highlight colour. On older versions, a state list shows
 * a highlight layer when the button is pressed or focused. A border stroke is drawn only when
 * mBorderColor is non-zero.
 */
package com.mivitra.taxidriver.library.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.mivitra.taxidriver.R;

public class QUpButton extends AppCompatButton {

    private int mDefaultBackgroundColor;
    /**
     * 0 (fully transparent) counts as no highlight: below Lollipop, pressed and focused states are
     * then left out.
     */
    private int mFocusBackgroundColor = 0;
    /**
     * 0 means no border; mBorderWidth is the stroke width in pixels.
     */
    private int mBorderColor = 0;
    private int mBorderWidth = 0;

    public QUpButton(Context context) {
        super(context);
        init(context);
    }

    public QUpButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public QUpButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        // Both colours must be set before setupBackground, which builds every drawable from them.
        mDefaultBackgroundColor = ContextCompat.getColor(context, R.color.blue);
        mFocusBackgroundColor = ContextCompat.getColor(context, R.color.colorControlHigh);

        // Set background custom with color
        setupBackground();
    }

    private void setupBackground() {

        GradientDrawable drawable = new GradientDrawable();
        // GradientDrawable takes the corner radius in pixels, so corners stay 2px regardless of
        // screen density.
        drawable.setCornerRadius(2);
        drawable.setColor(mDefaultBackgroundColor);
        if (mBorderColor != 0) {
            drawable.setStroke(mBorderWidth, mBorderColor);
        }

        // getDimension returns pixels as a float, truncated here, e.g. 4.5 becomes 4.
        int horizontal = (int) getResources().getDimension(R.dimen.inset_horizontal);
        int vertical = (int) getResources().getDimension(R.dimen.inset_vertical);

        GradientDrawable drawablePressed = new GradientDrawable();
        drawablePressed.setCornerRadius(2);
        drawablePressed.setColor(mFocusBackgroundColor);

        // The insets draw the shape inside the view bounds, leaving that margin clear on each
        // side.
        InsetDrawable insetDrawable = new InsetDrawable(drawable, horizontal, vertical, horizontal, vertical);
        InsetDrawable insetDrawablePressed = new InsetDrawable(drawablePressed, horizontal, vertical, horizontal, vertical);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackground(getRippleDrawable(insetDrawable, insetDrawablePressed));
        } else {

            StateListDrawable drawableSelector = new StateListDrawable();
            GradientDrawable drawableDefault = new GradientDrawable();
            drawableDefault.setCornerRadius(2);
            drawableDefault.setColor(mFocusBackgroundColor);
            if (mBorderColor != 0) {
                drawableDefault.setStroke(mBorderWidth, mBorderColor);
            }

            Drawable[] layers = new Drawable[2];
            layers[0] = insetDrawable;
            // This top layer is not inset, so when pressed or focused the highlight colour covers
            // the full view bounds over the inset default shape.
            layers[1] = drawableDefault;
            LayerDrawable layerDrawable = new LayerDrawable(layers);

            if (mFocusBackgroundColor != 0) {
                drawableSelector.addState(new int[]{android.R.attr.state_pressed}, layerDrawable);
                drawableSelector.addState(new int[]{android.R.attr.state_focused}, layerDrawable);
            }
            // The empty state set matches every state, and StateListDrawable uses the first match,
            // so it must be added last or pressed and focused would never show.
            drawableSelector.addState(new int[]{}, insetDrawable);

            // setBackground exists only from API 16; older versions need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundDrawable(drawableSelector);
            } else {
                setBackground(drawableSelector);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Drawable getRippleDrawable(Drawable drawableDefault, Drawable drawablePressed) {
        // The second drawable is the ripple's content, the normal background. The third is its
        // mask, whose shape limits the ripple to the inset rounded rectangle; its colour is not
        // shown.
        return new RippleDrawable(
                ColorStateList.valueOf(mFocusBackgroundColor),
                drawableDefault,
                drawablePressed);
    }
}
