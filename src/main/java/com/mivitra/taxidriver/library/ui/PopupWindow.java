package com.mivitra.taxidriver.library.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A popup that drops down from an anchor view, as a menu does from its button: it takes its
 * content's size and is closed by a touch outside it or by Back.
 */
public class PopupWindow {

    private final View mAnchor;
    private final android.widget.PopupWindow mWindow;

    public PopupWindow(View anchor) {
        mAnchor = anchor;
        mWindow = new android.widget.PopupWindow(anchor.getContext());
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        // A background is needed for the outside touch to close the popup.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setContentView(View content) {
        mWindow.setContentView(content);
    }

    /**
     * Shows the popup below the anchor, right edges lined up, like an action bar's overflow menu.
     */
    public void showLikePopDownMenu() {
        mWindow.showAsDropDown(mAnchor, 0, 0, Gravity.END);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
