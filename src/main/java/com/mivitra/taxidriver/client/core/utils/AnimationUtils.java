/*
 * Runs view animations. Some slide a view in from the left, right or bottom, or out to the bottom,
 * using animation resources. Others move a view vertically by an offset with a TranslateAnimation.
 * A TranslateAnimation only changes where the view is drawn, so the scroll helpers call layout()
 * in an end listener to move the view's real bounds to the final position. While a scroll runs,
 * either the moved view or a separate ImageView is made non-clickable and is re-enabled at the
 * end, which blocks taps on it until the move finishes. scrollView checks the view's current
 * position first and returns whether it started an animation.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.mivitra.taxidriver.R;

public class AnimationUtils {

    /**
     * Listener used by scrollView. It disables ivScroll while running and, at the end, shifts
     * mView's layout bounds vertically by mModifier so the view stays where the animation left it.
     */
    public static class AnimationListeners implements Animation.AnimationListener {

        View mView;
        int mModifier;
        ImageView ivScroll;

        public AnimationListeners(View v, int modifier, ImageView ivScroll) {
            mView = v;
            mModifier = modifier;
            this.ivScroll = ivScroll;
        }

        public void onAnimationEnd(Animation animation) {
            // Example: top 0, bottom 800 and modifier -500 give top -500 and bottom 300; left and
            // right are unchanged.
            int[] pos = new int[] { // new left, top, right, bottom
                    mView.getLeft(),
                    mView.getTop() + mModifier,
                    mView.getRight(),
                    mView.getBottom() + mModifier
            };
            ivScroll.setClickable(true);
            mView.layout(pos[0], pos[1], pos[2], pos[3]);
        }

        public void onAnimationRepeat(Animation animation) {}

        public void onAnimationStart(Animation animation) {
            ivScroll.setClickable(false);
        }

    }

    public static void showFromLeft(Context context, final ViewGroup view) {
        Animation slideIn = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.from_left_to_right);
        view.startAnimation(slideIn);
    }

    public static void showFromRight(Context context, final ViewGroup view) {
        Animation slideIn = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.from_right_to_left);
        view.startAnimation(slideIn);
    }

    /**
     * VISIBLE is set when the animation starts rather than before, so a hidden view appears only
     * as it begins to slide in.
     */
    public static void showFromBottom(Context context, final ViewGroup view) {
        Animation slideIn = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.show_animation);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });
        view.startAnimation(slideIn);
    }

    public static void hideFromBottom(Context context, final ViewGroup view) {
        Animation slideIn = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.hide_animation);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // GONE is applied after the animation ends, so the view stays drawn while it
                // slides out and only then stops taking layout space.
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(slideIn);
    }

    /**
     * Moves view down by mOffsetBetweenItems pixels over 700 ms; a negative offset moves it up.
     * newTop is fixed from the top the view has at call time.
     */
    public static void scrollDown(final View view, int mOffsetBetweenItems) {
        final int newTop = view.getTop() + mOffsetBetweenItems;
        TranslateAnimation scrollUp = new TranslateAnimation(
                0, 0, 0, mOffsetBetweenItems
        );
        scrollUp.setDuration(700);
        scrollUp.setFillEnabled(true);
        scrollUp.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The right and bottom edges come from the measured width and height, so the view
                // keeps its measured size at the new top.
                view.layout(view.getLeft(), newTop, view.getLeft() + view.getMeasuredWidth()
                        , newTop + view.getMeasuredHeight());
                view.setClickable(true);
            }
        });
        view.startAnimation(scrollUp);
    }

    /**
     * The offset is how much taller view is than viewScroll; for example, 1200 and 400 give 800 px
     * down. Only ivScroll, not the moved view, is disabled during the animation.
     */
    public static void scrollDown(final View view, final View viewScroll, final ImageView ivScroll) {
        int mOffsetBetweenItems = view.getMeasuredHeight()
                - viewScroll.getMeasuredHeight();
        final int newTop = view.getTop() + mOffsetBetweenItems;
        TranslateAnimation scrollUp = new TranslateAnimation(
                0, 0, 0, mOffsetBetweenItems
        );
        scrollUp.setDuration(700);
        scrollUp.setFillEnabled(true);
        scrollUp.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                ivScroll.setClickable(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.layout(view.getLeft(), newTop, view.getLeft() + view.getMeasuredWidth()
                        , newTop + view.getMeasuredHeight());
                ivScroll.setClickable(true);
            }
        });
        view.startAnimation(scrollUp);
    }

    /**
     * Moves view by the height difference between view and viewScroll: down when value is true, up
     * when false. It returns false without animating when the view is not at the expected starting
     * position.
     */
    public static boolean scrollView(View view, View viewScroll, ImageView ivScroll, boolean value) {
        int mOffsetBetweenItems = view.getMeasuredHeight()
                - viewScroll.getMeasuredHeight();

        if (!value) {
            // Moving up requires the bottom to equal the measured height, meaning the view is not
            // already shifted. For example, measured height 1200, viewScroll 400 and bottom 1200
            // pass, and the offset becomes -800.
            if (view.getMeasuredHeight() - view.getBottom() != 0) {
                return false;
            }
            mOffsetBetweenItems = -mOffsetBetweenItems;
        } else if (view.getBottom() + mOffsetBetweenItems != view.getMeasuredHeight()) {

            return false;
        }
        TranslateAnimation scrollUp = new TranslateAnimation(
                0, 0, 0, mOffsetBetweenItems
        );
        scrollUp.setDuration(700);
        scrollUp.setFillEnabled(true);

        // The listener applies the same offset to the layout at the end, so the final bounds match
        // the distance animated.
        AnimationListeners listeners = new AnimationListeners(view, mOffsetBetweenItems, ivScroll);

        scrollUp.setAnimationListener(listeners);
        view.startAnimation(scrollUp);
        return true;
    }

}
