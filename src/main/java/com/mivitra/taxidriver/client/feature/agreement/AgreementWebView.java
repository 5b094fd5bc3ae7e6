package com.mivitra.taxidriver.client.feature.agreement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * The licence agreement page. AgreementActivity hands it the Agree/Decline bar as its tag; the bar
 * is made visible once the driver has scrolled to the end of the agreement, so a layout that starts
 * the bar hidden asks for the whole text to be read first.
 */
public class AgreementWebView extends WebView {

    public AgreementWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getTag() instanceof View && t + getHeight() >= computeVerticalScrollRange()) {
            ((View) getTag()).setVisibility(View.VISIBLE);
        }
    }
}
