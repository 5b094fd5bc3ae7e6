/*
 * Shows a non-cancelable dialog with a JavaScript-enabled WebView that loads the given card page
 * and hands the return URL to the Listener. The constructor wires the WebView client and starts
 * loading. show() opens the dialog, keeps it for later cancelling and shows the shared progress
 * indicator, which the client closes when a page finishes. When a page on the return host starts
 * loading, the listener is called and the dialog cancels itself.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.utils.Messages;

class CardDialog extends AlertDialog.Builder {

    /**
     * Assigned only in show(), which is why onPageStarted checks it for null before cancelling.
     */
    private AlertDialog dialog;
    private Activity activity;
    /**
     * Set true just before the first load, so the first finished page always closes the progress
     * and clears the flag; later pages close it only when they are off the return host.
     */
    private boolean mIgnoreIteration = false;
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    CardDialog(@NonNull final Activity context, String url, final Listener listener) {
        super(context, R.style.AppCompat_AlertDialog);
        final View view = LayoutInflater.from(context).inflate(R.layout.card_dialog, null , false);
        this.setView(view);
        activity = context;
        setCancelable(false);

        WebView wvCardDialog = (WebView)view.findViewById(R.id.wvCardDialog);
        wvCardDialog.getSettings().setJavaScriptEnabled(true);
        wvCardDialog.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mIgnoreIteration || !url.contains("cardreturn.example")) {
                    Messages.closeMessage();
                    mIgnoreIteration = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Redirect back to the return host means the card form is done
                if (url.contains("cardreturn.example")) {
                    listener.onCardResponse(url);
                    if(dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            }
        });
        mIgnoreIteration = true;
        wvCardDialog.loadUrl(url);
    }

    @Override
    public AlertDialog show() {
        dialog = super.show();
        if (dialog.getWindow() != null) {
            // Clearing these flags lets the soft keyboard open for fields inside the web page; the
            // input mode keeps it hidden at first and resizes the window when it appears.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if(activity != null) {
            Messages.showProgress(activity);
        }

        return dialog;
    }
    interface Listener {
        void onCardResponse(Object response);
    }
}
