package com.mivitra.taxidriver.client.feature.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;

/**
 * Shows the terms or privacy page in a WebView, chosen by the "fromAction" extra.
 */
public class TermOfUseActivity extends DriverActivity {

    @BindView(R.id.wvTermOfUse)
    WebView wvTerm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress dialog shown below is closed only when a page finishes loading.
        wvTerm.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Messages.closeMessage();
            }
        });
        Messages.showProgress(this);
        wvTerm.getSettings().setJavaScriptEnabled(true);
        Intent i = getIntent();
        if(i != null)
        {
            // A value of 1 loads the terms URL. Any other value, including the default 0, loads
            // the privacy URL.
            if(i.getIntExtra("fromAction", 0) == 1)
            {
                String appTemplate = "sugudriver";
                // For this template only, the terms URL is wrapped in the Google Docs viewer so
                // the document renders embedded.
                if ("choferdriver".equalsIgnoreCase(appTemplate)) {
                    wvTerm.loadUrl("http://docs.google.com/gview?embedded=true&url="+getString(R.string.link_term));
                } else wvTerm.loadUrl(getString(R.string.link_term));
            }
            else
            {
                setTitle(getString(R.string.privacy));
                wvTerm.loadUrl(getString(R.string.link_privacy));
            }
        }
    }

    @Override
    protected void onSocketResponse(String eventName, AppResponse response) {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.term_of_use_activity;
    }

    /**
     * Every menu item, including Up, closes the screen with the same exit animation as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
        return true;
    }
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }
}
