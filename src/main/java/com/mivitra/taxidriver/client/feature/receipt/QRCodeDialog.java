/*
 * Builds the alert dialog for QR code payment on a pending receipt. It shows the receipt's QR name
 * and loads the QR image from its URL. Completing shows a progress indicator and asks the fragment
 * to run payment with code 9. Cancelling calls the fragment's enableQRcode().
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.utils.Messages;

/**
 * Only configures the builder. The caller still has to create or show the dialog.
 */
public class QRCodeDialog extends AlertDialog.Builder {

    @BindView(R.id.tvQrName)
    TextView tvQrName;
    @BindView(R.id.imvQRcode)
    ImageView imvQRcode;
    @BindView(R.id.prg)
    View prg;
    /**
     * Taken from the fragment when the builder is made. It is used for inflation, injection, the
     * progress message and Glide's lifecycle.
     */
    private Activity activity;

    /**
     * The fragment must be attached, so getActivity() is non-null, and its activity must be a
     * DriverActivity, or the cast in the injection call fails.
     */
    public QRCodeDialog( final PendingReceiptFragment receiptFragment) {
        super(receiptFragment.getActivity(), R.style.AppCompat_AlertDialog);
        this.activity = receiptFragment.getActivity();

        // Inflated without a parent because the alert dialog supplies its own container once
        // setView attaches it.
        @SuppressLint("InflateParams") View rootView = activity.getLayoutInflater().inflate(R.layout.qrcode_dialog, null, false);
        // Must come before any use of tvQrName, imvQRcode or prg, which stay null until bound.
        ButterKnife.bind(this, rootView);
        ((DriverActivity) activity).inject(this);

        setView(rootView);
        Receipt receipt = receiptFragment.getReceipt();
        // The name is shown in square brackets, e.g. a QR name "Pay" is displayed as "[Pay]".
        tvQrName.setText("[" + receipt.getQrName() + "]");
        setPositiveButton(R.string.text_complete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress indicator is shown before payment starts. Hiding it is left to the
                // code that handles the payment result.
                Messages.showProgress(activity);
                receiptFragment.payment(9);
            }
        });

        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                receiptFragment.enableQRcode();
            }
        });
        // Back presses and touches outside cannot dismiss the dialog. Only the two buttons close
        // it, so one of the two fragment callbacks always runs.
        setCancelable(false);

        String url = receipt.getQrImage();
        // With no image URL, the progress view is hidden at once. Otherwise it stays visible
        // while Glide loads the image and is hidden when the load succeeds or fails.
        if (!TextUtils.isEmpty(url)) {
            // Both callbacks return false, so Glide still handles the result as it normally would,
            // for example setting the loaded image into imvQRcode.
            Glide.with(activity).load(url).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    prg.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    prg.setVisibility(View.GONE);
                    return false;
                }
            }).into(imvQRcode);
        }else{
            prg.setVisibility(View.GONE);
        }
    }
}
