/*
 * Shows the outcome of a completed payment. onCreate parses the JSON passed under RECEIPT_PAYMENT,
 * fills the payment method, total and button visibility from its ticket, and at once asks the
 * socket to send the receipt email. The like/dislike radio group writes into checkedId, which
 * onDoneClick reads to send a rating before returning to QUpMainActivity; back runs the same path.
 * The signature and print buttons hand bookId or the parsed payment object to SignatureActivity
 * and PrintUtils.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.PrintUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCompletedActivity extends DriverActivity {

    public static final String RECEIPT_COMPLETE_FROM = "completeFrom";
    public static final String PAX_ID = "passengerId";
    /**
     * Intent extra holding the payment result as a JSON string, either the object with the ticket
     * itself or one wrapping it under a response key.
     */
    public static final String RECEIPT_PAYMENT = "receipt_payment";
    public static final String CORPORATE_SIGNATURE = "corporate_signature";
    public static final String CORPORATE_RATING = "corporate_rating";

    @Inject
    ActionBar mActionBar;

    @BindView(R.id.tvPaymentMethod)
    TextView tvPaymentMethod;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.btnPrint)
    Button btnPrint;
    @BindView(R.id.btnTravelerSignature)
    Button btnTravelerSignature;
    @BindView(R.id.edtComment)
    EditText edtComment;

    @BindView(R.id.llRateDriver)
    LinearLayout llRateDriver;
    @BindView(R.id.rgLike)
    RadioGroup mRadioGroup;

    /**
     * Kept after onCreate so onPrintClick can pass it on; it is the inner object when a response
     * key was present.
     */
    JSONObject paymentObject;
    /**
     * Taken from ticket.rating; it decides both whether the rating panel can show and whether
     * onDoneClick sends a rating.
     */
    private boolean isRating;
    /**
     * current book id
     */
    String bookId;

    private String customerId;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startServiceNotRunning();
        mActionBar.setTitle(getString(R.string.complete));
        mActionBar.setDisplayHomeAsUpEnabled(false);
        Intent intent = getIntent();
        String paymentStr = intent.getStringExtra(RECEIPT_PAYMENT);
        try {
            paymentObject = new JSONObject(paymentStr);
            // Accepts both a full socket reply and its inner response object, so either form can
            // be put in the extra.
            if (paymentObject.has("response")) {
                paymentObject = paymentObject.getJSONObject("response");
            }
            JSONObject ticket = paymentObject.getJSONObject("ticket");
            String paymentType = ticket.getString("paidBy");
            // Several paidBy values share a label, for example Prepaid and Corporate prepaid; any
            // value not listed, including one in different case, falls to the generic card text.
            switch(paymentType){
                case "Corporate prepaid":
                case "Prepaid":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_pre_paid);
                    break;
                case "Personal card":
                case "Credit":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_personal_card);
                    break;
                case "Corporate card":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_corporate_card);
                    break;
                case "mDispatcher card":
                    tvPaymentMethod.setText(getString(R.string.you_get_paid_by_dispatcher_card));
                    break;
                case "Cash":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_cash);
                    break;
                case "Direct invoicing":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_direct_billing);
                    break;
                case "Fleet card":
                case "External card":
                case "B2BTerminal":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_fleet_card);
                    break;
                case "QR Code":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_qr_code);
                    break;
                default:
                    tvPaymentMethod.setText(String.format(getString(R.string.you_get_paid_by), getString(R.string.text_card)));
                    break;
            }
            isRating = ticket.getBoolean("rating");
            customerId = ticket.getString("customerId");
            int pricingType = ticket.getInt("pricingType");
            boolean isSign = ticket.getBoolean("travellerSignature");
            // Hiding the price also hides the rating panel, so with hide-price set or pricingType
            // 1 nothing can be picked, and onDoneClick sends the default like with an empty
            // comment when rating is true.
            if (SqlPersistentStore.getInstance(this).isHidePrice() || pricingType == 1) {
                tvTotal.setVisibility(View.GONE);
                llRateDriver.setVisibility(View.GONE);
            } else {
                String currency = ticket.getString("currencyISO");
                tvTotal.setText(NumberUtils.roundNumber(currency, ticket.getDouble("total")));
                llRateDriver.setVisibility(isRating ? View.VISIBLE : View.GONE);
            }
            btnTravelerSignature.setVisibility(isSign ? View.VISIBLE : View.GONE);

            boolean isCompleteFrom = intent.getBooleanExtra(RECEIPT_COMPLETE_FROM, false);
            if(isCompleteFrom){
                Messages.showToast(PaymentCompletedActivity.this,getString(R.string.cc_completed),true);
            }else{
                Messages.showToast(PaymentCompletedActivity.this,getString(R.string.payment_completed),true);
            }

            String email = ticket.getString("psgEmail");
            bookId = ticket.getString("bookId");
            // Sent as soon as the screen is built, before the driver presses anything.
            JSONObject object = ServiceUtils.getJSONSendReceipt(email, bookId, false);
            RequestEvent event = new RequestEvent(object, "sendMailApp", this);
            callSocket(event);

            btnPrint.setVisibility(SqlPersistentStore.getInstance(this).isRequireHardwareMeter()?View.VISIBLE:View.GONE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set outside the try so the selection is tracked even when parsing failed.
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> PaymentCompletedActivity.this.checkedId = checkedId);
    }

    @Override
    public void onBackPressed() {
        // The done logic runs first and the default back handling follows only when it did not
        // stop for a missing comment, so leaving by back still sends the rating or shows the toast.
        onDoneClick();
        if (!isRating || checkedId != R.id.rbDislike || !TextUtils.isEmpty(edtComment.getText())) {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.payment_completed_activity;
    }

    @Override
    protected void onSocketResponse(String action, AppResponse response) {


    }

    /**
     * Starts as like, so pressing Done without touching the radio group sends a like.
     */
    private int checkedId = R.id.rbLike;

    @OnClick(R.id.btnDone)
    protected void onDoneClick() {
        if (isRating) {
            // A dislike needs a comment; without one nothing is sent and the screen is not left.
            if (checkedId == R.id.rbDislike && TextUtils.isEmpty(edtComment.getText())) {
                Messages.showToast(this, R.string.error_input_feed_back, true);
                return;
            }
            // The like flag is true only for rbLike, so any other checked id counts as a dislike.
            JSONObject jsonObject = ServiceUtils.getJSONLike(bookId, checkedId == R.id.rbLike, edtComment.getText().toString(), customerId);
            RequestEvent event = new RequestEvent(jsonObject, "rating", this);
            event.setMode(RequestEvent.WITH_OUT_ON);
            callSocket(event);
        }
        startActivity(QUpMainActivity.class, new FragmentEvent(1));
    }

    @OnClick(R.id.btnTravelerSignature)
    protected void onSignatureClick() {
        Intent intent = new Intent(this, SignatureActivity.class);
        // The key is spelled bookID, and the receiving screen must read that same spelling.
        intent.putExtra("bookID", bookId);
        startActivity(intent);
    }

    @OnClick(R.id.btnPrint)
    protected void onPrintClick() {
        // Passes the whole parsed payment object and the event bus; the PrintUtils instance is not
        // kept.
        new PrintUtils(this, paymentObject, null, mBus);
    }
}
