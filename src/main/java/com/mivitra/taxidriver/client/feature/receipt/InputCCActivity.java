/*
 * Collects card details to pay for a booking or to top up the driver balance, checks them, and
 * sends the payment as a socket request; for the Stripe gateway it first turns the card into a
 * token. Card data can also come from a card.io scan or, when the stored credit gateway is
 * Britebex, from a UniMag swipe reader that needs microphone permission. Replies arrive through
 * onSocketResponse or a bus PaymentCompleteEvent and all go through paymentComplete. That method
 * either finishes the screen, opens a 3DS or SMS-code dialog that resubmits through onSubmitClick,
 * or shows an error. paymentObject, read from the launching intent, is the shared JSON payload
 * that every step adds to before it is sent.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.britebex.models.SwipedCard;
import com.britebex.models.Tender;
import com.google.gson.Gson;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.constants.Constants;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;
import com.mivitra.taxidriver.client.core.payment.CardEditText;
import com.mivitra.taxidriver.client.core.payment.CardHolderEditText;
import com.mivitra.taxidriver.client.core.payment.CardListener;
import com.mivitra.taxidriver.client.core.payment.CardType;
import com.mivitra.taxidriver.client.core.payment.CvvEditText;
import com.mivitra.taxidriver.client.core.payment.ErrorCode;
import com.mivitra.taxidriver.client.core.payment.MonthYearEditText;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.receipt.event.PaymentCompleteEvent;
import com.mivitra.taxidriver.client.feature.report.CustomReportAdapter;
import com.squareup.otto.Subscribe;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import io.reactivex.Observable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own form and reader. CardListener moves focus as each field fills,
 * OnCardTypeChangedListener passes the detected card type on to the CVV field, and
 * UniMagSwipe.Callbacks drives the swipe status label and the download dialog.
 */
public class InputCCActivity extends DriverActivity implements CardListener, CardEditText.OnCardTypeChangedListener, UniMagSwipe.Callbacks {
    //================
    // CONST
    //================
    public static final String PRICING_TYPE = "pricingType";
    /**
     * The four keys below are intent extras that onCreate reads back; PAYMENT_OBJECT must hold
     * JSON text.
     */
    public static final String PAYMENT_OBJECT = "paymentObject";
    public static final String BOOK_ID = "bookId";
    public static final String IS_SHOW_ZIP = "isShowZip";
    public static final String TYPE = "type";
    /**
     * Request code for the card.io scan, matched in onActivityResult.
     */
    public static final int SCAN_CARD = 100;

    //================
    // FIELDS
    //================
    @Inject
    ActionBar mActionBar;

    @BindView(R.id.edtCardHolder)
    CardHolderEditText mHolderEt;
    @BindView(R.id.edtCardNumber)
    CardEditText mCardEt;
    @BindView(R.id.edtExpDate)
    MonthYearEditText mMonthYearEt;
    @BindView(R.id.edtCVV)
    CvvEditText mCvvEt;
    @BindView(R.id.edtAddress)
    EditText mAddressEt;
    @BindView(R.id.edtPostalCode)
    EditText mZipEt;
    @BindView(R.id.editCity)
    EditText mCityEt;
    @BindView(R.id.editState)
    EditText mStateEt;

    @BindView(R.id.containZipCode)
    View mContainZipCode;

    @BindView(R.id.spnCountry)
    AutoCompleteTextView mCountrySpin;
    /**
     * True when the PRICING_TYPE extra equals 1; it picks which stored public key the Stripe path
     * loads.
     */
    private boolean isCrossZone;
    /**
     * The intent extra overwrites this in onCreate, defaulting to false, and the isShowZipCode
     * reply can only turn it off. It gates the billing-address checks, the payload fields and the
     * Stripe address data.
     */
    private boolean isShowZip = true;
    /**
     * Localized ID-document labels, filled in onCreate. For UnionPay cards the label at the
     * spinner's selected index is sent as creditType, so the order must match the adapter.
     */
    private String[] items;
    @BindView(R.id.spnCreditType)
    Spinner spnCreditType;
    @BindView(R.id.edtCreditCode)
    EditText edtCreditCode;
    @BindView(R.id.llForUnion)
    LinearLayout llForUnion;
    @BindView(R.id.tvStatus)
    TextView tvStatus;

    /**
     * Payload built from the PAYMENT_OBJECT extra; card fields, data3ds, token or swipe tracks are
     * added to it, and it is resent unchanged on each retry.
     */
    private JSONObject paymentObject;
    private PaymentMethod methods;
    /**
     * SMS-code dialog; it is kept so that success and known decline codes can close it through
     * cancelDialog.
     */
    private AlertDialog dialog;

    /**
     * Set to 1 by the top-up intent, which makes callSocketPay use topupDriverBalance and makes
     * errors close the screen; 0 otherwise.
     */
    private int type = 0;

    //================
    // IMPLEMENT
    //================
    @Override
    protected int getLayoutResource() {
        return R.layout.input_cc_activity;
    }

    /**
     * Booking variant: TYPE is left out, so onCreate reads type as 0. A pricingType of 1 marks the
     * booking as cross-zone.
     */
    public static Intent getIntent(Context context, String bookId, boolean isShowZip, int pricingType, String paymentObject) {
        Intent intent = new Intent(context, InputCCActivity.class);
        intent.putExtra(PAYMENT_OBJECT, paymentObject);
        intent.putExtra(BOOK_ID, bookId);
        intent.putExtra(PRICING_TYPE, pricingType);
        intent.putExtra(IS_SHOW_ZIP, isShowZip);
        return intent;
    }

    /**
     * Top-up variant: without BOOK_ID the title falls back to credit_card, and billing fields are
     * requested unless the server turns them off.
     */
    public static Intent getIntent(Context context, int type, String paymentObject) {
        Intent intent = new Intent(context, InputCCActivity.class);
        intent.putExtra(TYPE, type);
        intent.putExtra(IS_SHOW_ZIP, true);
        intent.putExtra(PAYMENT_OBJECT, paymentObject);
        return intent;
    }

    //================
    // METHOD
    //================
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status label starts disconnected until the swipe callbacks report progress.
        tvStatus.setText(R.string.disconnect);
        TextView tvTitleSwipe = (TextView)findById(R.id.tvTitleSwipe);
        tvTitleSwipe.setText(Html.fromHtml(getString(R.string.card_swiping)));
        try {
            Intent data = getIntent();
            // Any failure while reading the extras is caught, leaving type, isCrossZone and the
            // title at their defaults.
            paymentObject = new JSONObject(data.getStringExtra(PAYMENT_OBJECT));
            isCrossZone = (data.getIntExtra(PRICING_TYPE, 0) == 1);
            type = data.getIntExtra(TYPE,0);
            String bookId = getIntent().getStringExtra(BOOK_ID);
            if (!TextUtils.isEmpty(bookId)) {
                mActionBar.setTitle(getString(R.string.bookID) + ": " + bookId);
            } else {
                mActionBar.setTitle(R.string.credit_card);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stored credit method decides the gateway; when it is absent, later steps fall back
        // to Braintree for the card field and mercury for submission.
        methods = SqlPersistentStore.getInstance(this).getPaymentMethods("credit");
        if (methods != null) {
            if ("Britebex".equalsIgnoreCase(methods.getGateway())) {
                initSwipe();
            }
            String gateWay = methods.getGateway();
            // These gateways use no form: payment is sent at once, and the method returns before
            // the listeners, zip flag and adapters are set up.
            if (gateWay.equalsIgnoreCase("Expresspay") ||gateWay.equalsIgnoreCase("PayCorp") ) {
                onSubmitClick(null);
                return;
            }

        }
        initListener();

        // The intent flag is read first; the isShowZipCode reply below is combined with it in
        // onSocketResponse.
        isShowZip = getIntent().getBooleanExtra(IS_SHOW_ZIP, false);
        callSocket(new RequestEvent("isShowZipCode", this));

        CountryCardAdapter mAdapter = new CountryCardAdapter(this);
        mAdapter.addAll(Constants.getCountries());
        mCountrySpin.setAdapter(mAdapter);
        // show the country list as soon as the field gets focus
        mCountrySpin.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mCountrySpin.showDropDown();
            }
        });

        // Index order matters because onSubmitClick sends items[selectedPosition] as the
        // creditType.
        items = new String[]{
                getResources().getString(R.string.id_card), getResources().getString(R.string.passport),
                getResources().getString(R.string.officer_pass), getResources().getString(R.string.hm_visiter_pass),
                getResources().getString(R.string.t_visiter_pass), getResources().getString(R.string.other)
        };
        ArrayAdapter<String> mAdapterSpin = new CustomReportAdapter(this, R.layout.item_spinner_cab, items);
        mAdapterSpin.setDropDownViewResource(R.layout.item_spinner_cab);
        spnCreditType.getLayoutParams();
        spnCreditType.setAdapter(mAdapterSpin);
        mAdapterSpin.notifyDataSetChanged();
    }

    /**
     * The reader listens through the audio input, so RECORD_AUDIO is required. Without it, request
     * code 105 is raised and the reader is built in onRequestPermissionsResult instead.
     */
    private void initSwipe() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 105);
        } else {
            mSwipe = UniMagSwipe.with(this);
            mSwipe.setCallbacks(this);
            mSwipe.onCreate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mSwipe stays null unless the gateway is Britebex and permission was granted, so every
        // lifecycle call to it is guarded.
        if (mSwipe != null) mSwipe.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 105) {
            // Only the first result is checked because exactly one permission is requested. A
            // denial leaves mSwipe null and swiping off.
            if (permissions.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mSwipe = UniMagSwipe.with(this);
                mSwipe.setCallbacks(this);
                mSwipe.onCreate();
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSwipe != null) mSwipe.onPause();
    }

    @Override
    public void onDestroy() {
        // The reader is released before the activity's own teardown.
        if (mSwipe != null) mSwipe.onDestroy();
        super.onDestroy();
    }
    //================
    // ACTION
    //================

    private void initListener() {
        // The card field receives this activity as both listeners, plus the gateway name, which is
        // Braintree when no method is stored.
        mCardEt.setFullTextListener(this, this, (methods != null) ? methods.getGateway() : "Braintree");
        mMonthYearEt.setFullTextListener(this);
        mCvvEt.setFullTextListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.actionDone:
                // A plain Done submits with no 3DS or SMS data, so data3ds is stored as null.
                onSubmitClick(null);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }

    @OnClick(R.id.btnCardIO)
    public void onScanCardClick() {
        Intent scanIntent = new Intent(this, CardIOActivity.class);

        // The scan only captures the number; expiry, CVV and postal code are still typed in the
        // form.
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);

        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, false);
        startActivityForResult(scanIntent, SCAN_CARD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SCAN_CARD:
                if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                    CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                    // Only the card number is copied from the scan result.
                    mCardEt.setText(scanResult.cardNumber);
                }
                break;
        }
    }

    /**
     * data3ds is null for a first submit, or the SMS code or 3DS result on a retry. It is written
     * first so that every gateway path, including the early Expresspay/PayCorp exit, carries it.
     */
    private void onSubmitClick(final String data3ds) {
        // Fallback gateway name when no credit method is stored; it goes down the generic socket
        // path at the end.
        String gateWay = "mercury";
        if (methods != null) {
            gateWay = methods.getGateway();
        }

        try {
            paymentObject.put("data3ds",data3ds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("Expresspay".equalsIgnoreCase(gateWay) || "PayCorp".equalsIgnoreCase(gateWay)) {
            Messages.showProgress(this);
            callSocketPay();
            return;
        }

        String cardHolder = mHolderEt.getText().toString();
        String expiredDate = mMonthYearEt.getExpDateYear();
        String cvv = mCvvEt.getText().toString();

        String address = mAddressEt.getText().toString();
        String city = mCityEt.getText().toString();
        String state = mStateEt.getText().toString();
        String postalCode = mZipEt.getText().toString();
        String cardNumber = mCardEt.getCardNumber();
        String country = mCountrySpin.getText().toString();
        String creditCode = edtCreditCode.getText().toString().trim();
        // Payfort skips the number and CVV validity checks but still requires both to be filled
        // in.
        boolean isPayFort = gateWay.equalsIgnoreCase("Payfort");
        // The checks run in order, and the first failure shows a toast, focuses that field and
        // sends nothing. For example, a filled, valid number and date with a blank CVV stops at
        // the CVV check.
        if (TextUtils.isEmpty(cardHolder)) {
            Messages.showToast(this, R.string.error_input_cardholder, false);
            mHolderEt.requestFocus();
        } else if (TextUtils.isEmpty(cardNumber)) {
            Messages.showToast(this, R.string.error_input_card_number, false);
            mCardEt.requestFocus();
        } else if (!isPayFort && !mCardEt.isValid()) {
            Messages.showToast(this, R.string.error_card_number_invalid, false);
            mCardEt.requestFocus();
        } else if (TextUtils.isEmpty(expiredDate)) {
            Messages.showToast(this, R.string.error_input_exp_date, false);
            mMonthYearEt.requestFocus();
        } else if (!mMonthYearEt.isValid()) {
            Messages.showToast(this, R.string.error_exp_date_invalid_format, true);
            mMonthYearEt.requestFocus();
        } else if (TextUtils.isEmpty(cvv)) {
            Messages.showToast(this, R.string.error_input_security_code, false);
            mCvvEt.requestFocus();
        } else if (!isPayFort && !mCvvEt.isValid()) {
            Messages.showToast(this, R.string.cvv_invalid, false);
            mCvvEt.requestFocus();
        } else if (isShowZip && TextUtils.isEmpty(address)) {
            Messages.showToast(this, R.string.error_input_address, false);
            mAddressEt.requestFocus();
        } else if (isShowZip && TextUtils.isEmpty(city)) {
            Messages.showToast(this, R.string.error_input_city, false);
            mCityEt.requestFocus();
        } else if (isShowZip && TextUtils.isEmpty(postalCode)) {
            Messages.showToast(this, R.string.postal_code_input_error, false);
            mZipEt.requestFocus();
        } else if (isShowZip && TextUtils.isEmpty(country)) {
            Messages.showToast(this, R.string.error_input_country, false);
            mCountrySpin.requestFocus();
        } else if (TextUtils.isEmpty(creditCode) && mCardEt.getCardType() == CardType.UNION_PAY) {
            Messages.showToast(this, R.string.null_credit_code, false);
            edtCreditCode.requestFocus();
        } else {
            try {
                // Values only reach the payload once all the checks above have passed.
                paymentObject.put("cardNumber", cardNumber);
                paymentObject.put("expiredDate", expiredDate);
                paymentObject.put("cvv", cvv);
                paymentObject.put("cardHolder", cardHolder);
                if (mCardEt.getCardType() == CardType.UNION_PAY) {
                    paymentObject.put("creditType", items[spnCreditType.getSelectedItemPosition()]);
                    paymentObject.put("creditCode", creditCode);
                }
                if (isShowZip) {
                    paymentObject.put("postalCode", postalCode);
                    paymentObject.put("street", address);
                    paymentObject.put("city", city);
                    paymentObject.put("state", state);
                    paymentObject.put("country", country);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stripe: the card is turned into a token with the stored public key, the token's JSON
            // is added under "token", and then the payload is sent. An empty key shows error_415
            // and sends nothing.
            if (gateWay.equalsIgnoreCase("Stripe")) {
                try {
                    String keyStr = SqlPersistentStore.getInstance(this).getPublicKey(isCrossZone);
                    if (TextUtils.isEmpty(keyStr)) {
                        Messages.showToast(this, R.string.error_415, false);
                    } else {
                        Messages.showProgress(this);
                        // Element 0 is passed as the expiry month and element 1 as the year,
                        // following Stripe's Card.Builder argument order.
                        int[] data = mMonthYearEt.getExpDate();
                        Card.Builder builder = new Card.Builder(cardNumber, data[0], data[1], cvv)
                                .name(cardHolder);
                        if (isShowZip) {
                            builder.addressZip(postalCode)
                                    .addressLine1(address)
                                    .addressCity(city)
                                    .addressState(state)
                                    .addressCountry(country);
                        }
                        Card card = builder.build();
                        Stripe stripe = new Stripe(this, keyStr);
                        stripe.createToken(card, new TokenCallback() {
                            @Override
                            public void onError(Exception error) {
                                // A token failure shows Stripe's message, and nothing is sent.
                                Messages.showMessage(InputCCActivity.this, error.getLocalizedMessage());
                            }

                            @Override
                            public void onSuccess(Token token) {
                                try {
                                    paymentObject.put("token", new Gson().toJson(token));
                                    callSocketPay();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception while building the card or calling Stripe closes the progress
                    // view and shows the error message.
                    Messages.closeMessage();
                    Messages.showMessage(this, e.getLocalizedMessage());
                }
            } else {
                Messages.showProgress(this);
                callSocketPay();
            }
        }
    }

    /**
     * Chooses the socket action: type 1 gives topupDriverBalance with mode 0; otherwise a
     * "destination" key gives payForHardWare, and its absence gives complete, both with mode 1.
     * For example, type 0 with a destination sends payForHardWare in mode 1.
     */
    private void callSocketPay() {
        String actionStr;
        int mode = 1;
        if (type == 1) {
            actionStr = "topupDriverBalance";
            mode = 0;
        }
        else {
            if (paymentObject.has("destination")) {
                actionStr = "payForHardWare";
            } else {
                actionStr = "complete";
            }
        }
        RequestEvent event = new RequestEvent(paymentObject, actionStr, this);
        event.setMode(mode);
        callSocket(event);
    }

    /**
     * The swipe path skips all form checks and sends paymentType 4 with the raw track data,
     * through callSocketPay.
     */
    private void onSubmitSwipeCard(String cardTrack) {
        try {
            paymentObject.put("paymentType", 4);
            paymentObject.put("cardTracks", cardTrack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callSocketPay();
    }

    @Override
    public void onSocketResponse(String action, AppResponse res) {
        if (res.isSuccess()) {
            switch (action) {
                case "isShowZipCode":
                    // The server can only narrow the intent flag: true AND false hides the billing
                    // container.
                    isShowZip = isShowZip && (Boolean) res.getModel();
                    mContainZipCode.setVisibility(isShowZip ? View.VISIBLE : View.GONE);
                    break;
                case "complete":
                    try {
                        JSONObject completeResponse = ((JSONObject) res.getModel()).getJSONObject("response");
                        // When the reply says the driver is no longer on shift, the stored status
                        // is set to 2 and an Operation(2) is posted on the bus.
                        if (completeResponse.has("onShift") && !completeResponse.getBoolean("onShift")) {
                            SqlPersistentStore.getInstance(this).updateStatusDriver(2);
                            mBus.post(new Operation(2));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Messages.closeMessage();
                    // Only complete and topupDriverBalance replies go on to paymentComplete.
                    paymentComplete(action, (JSONObject) res.getModel());
                    break;
                case "topupDriverBalance":
                    Messages.closeMessage();
                    paymentComplete(action, (JSONObject) res.getModel());
                    break;
            }
        }
    }

    @Subscribe
    public void onPaymentComplete(PaymentCompleteEvent pce) {
        switch (pce.getAction()) {
            case 1:
                Messages.closeMessage();
                paymentComplete("complete", (JSONObject) pce.getObject());
                break;
        }
    }

    private void paymentComplete(String action,JSONObject data) {
        // When returnCode is missing it stays 404, which falls to the default branch and its
        // ErrorCode text.
        int returnCode = 404;
        String message = null;
        try {
            returnCode = data.getInt("returnCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (returnCode) {
            // 200 and 425 share the success path. A 3ds_url in the response opens the 3DS dialog.
            // Otherwise a top-up returns RESULT_OK, while a booking clears its stored book and
            // receipt, posts PaymentCompleteEvent action 3, closes the SMS dialog and finishes.
            case 200:
            case 425:
                try {
                    if (((data.get("response")) instanceof JSONObject) && ((JSONObject) data.get("response")).has("3ds_url")) {
                        JSONObject res = data.getJSONObject("response");
                        showCardDialog(res.getString("3ds_url"));
                    } else {
                        if("topupDriverBalance".equals(action)) {
                            setResult(RESULT_OK);
                            finish();
                            return;
                        }
                        JSONObject res = data.getJSONObject("response");
                        if (res.has("onShift") && !res.getBoolean("onShift")) {
                            SqlPersistentStore.getInstance(this).updateStatusDriver(2);
                            mBus.post(new Operation(2));
                        }

                        String bookId = getIntent().getStringExtra(BOOK_ID);
                        SqlPersistentStore.getInstance(this).deleteBook(bookId);
                        SqlPersistentStore.getInstance(this).clearReceipt();

                        mBus.post(new PaymentCompleteEvent(data, 3));
                        cancelDialog();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            // Each known decline code maps to a fixed string and closes any open SMS dialog so the
            // form can be edited.
            case 458:
                message = getString(R.string.author_failed);
                cancelDialog();
                break;
            case 459:
                message = getString(R.string.bank_unsupport);
                cancelDialog();
                break;
            case 461:
                message = getString(R.string.card_unsupport);
                cancelDialog();
                break;
            case 462:
                message = getString(R.string.card_name_invalid);
                cancelDialog();
                break;
            case 464:
                message = getString(R.string.bank_unsupport_code);
                cancelDialog();
                break;
            // 457 asks for an SMS code and shows no message; the dialog resubmits with the code as
            // data3ds.
            case 457:
                showDialogSMSCode();
                return;
            default:
                message = getString(ErrorCode.getErrorCode(returnCode));
                break;
        }

        // The server's response.message is added in parentheses: local text "A" with server text
        // "B" becomes "A (B)". A missing response object is ignored.
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject res = data.getJSONObject("response");
                if (res.has("message") && !TextUtils.isEmpty(res.getString("message"))) {
                    message = String.format(Locale.getDefault(), "%s (%s)", message, res.getString("message"));
                }
            } catch (JSONException e) {}
            Messages.showMessage(this,message, () -> {
                // After the message is dismissed, a top-up screen closes; a booking screen stays
                // open for a retry.
                if(type == 1) {
                    finish();
                }
            });
        }
    }

    private void cancelDialog () {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * The positive button's click is replaced in the show listener so that tapping it resubmits
     * without closing the dialog. The field is cleared and the button stays disabled until a 20000
     * ms timer fires, which limits resends.
     */
    private void showDialogSMSCode() {
        AlertDialog.Builder dialogBuilder = Messages.getBuilder(this);
        View view = getLayoutInflater().inflate(R.layout.sms_verify_dialog, null, false);
        EditText edtSMSCode = (EditText) view.findViewById(R.id.edtSMSCode);
        dialogBuilder.setView(view)
                .setPositiveButton(getString(R.string.done), null)
                .setNegativeButton(getString(R.string.cancel), null);
        dialog = dialogBuilder.create();
        dialog.setOnShowListener((DialogInterface di) -> {
            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(view1 -> {
                onSubmitClick(edtSMSCode.getText().toString().trim());
                edtSMSCode.setText("");
                b.setClickable(false);
                Observable.timer(20000, TimeUnit.MILLISECONDS).subscribe(aLong -> b.post(() -> b.setClickable(true)));
            });
        });
        dialog.show();
    }

    /**
     * Whatever value CardDialog returns is passed back to onSubmitClick as the 3DS data for the
     * resubmit.
     */
    private void showCardDialog(String url) {
        CardDialog cardDialog = new CardDialog(this, url, o -> {
            onSubmitClick((String)o);
        });
        cardDialog.show();
    }

    //================
    // CALLBACK
    //================
    @Override
    public void onFullTextChange(int type) {
        if (type == 0) {
            if (mCardEt.getCardType() == CardType.UNION_PAY) {
                llForUnion.setVisibility(View.VISIBLE);
            } else {
                llForUnion.setVisibility(View.GONE);
            }
            mMonthYearEt.requestFocus();
        } else if (type == 1) {
            mCvvEt.requestFocus();
        } else if (isShowZip) {
            mAddressEt.requestFocus();
        }
    }

    @Override
    public void onCardTypeChanged(CardType cardType) {
        mCvvEt.setCardType(cardType);
    }

    //================
    // SWIPE CALLBACK
    //================
    private UniMagSwipe.Status mStatus;
    private UniMagSwipe mSwipe;
    private TextView mProgressValue;
    /**
     * Firmware download progress dialog; it is created once and closed on COMPLETED.
     */
    AlertDialog mAlertDialog;

    @Override
    public void onStatusChange(UniMagSwipe.Status status) {
        switch (status) {
            case PROCESSING:
                tvStatus.setText(R.string.processing);
                break;
            case CONNECTING:
                tvStatus.setText(R.string.connecting);
                break;
            case CONNECTED:
                tvStatus.setText(R.string.connected);
                // Swiping starts as soon as the reader connects.
                mSwipe.beginSwipe();
                break;
            case ERROR:
                // The error toast depends on the prior status: PROCESSING gives swipe_card_failed,
                // DOWNLOAD gives the auto-detect error, and any other stage is silent.
                if (mStatus != null) {
                    switch (mStatus) {
                        case PROCESSING:
                            Messages.showToast(this, R.string.swipe_card_failed, false);
                            break;
                        case DOWNLOAD:
                            Messages.showToast(this, R.string.error_auto_detect_unimag, false);
                            break;
                    }
                }
                break;
            case READY_FOR_CARD:
                tvStatus.setText(R.string.ready_for_card);
                break;
            case COMPLETED:
                if (mAlertDialog != null && mAlertDialog.isShowing())
                    mAlertDialog.cancel();
                break;
            default:
                tvStatus.setText(R.string.disconnect);
                break;
        }
        // Recorded after handling, so the next ERROR sees this status as the previous one.
        mStatus = status;
    }

    @Override
    public void onDownloading(int progressValue) {
        // Marks the download stage, so a later ERROR reports an auto-detect failure.
        mStatus = UniMagSwipe.Status.DOWNLOAD;
        // On the first call mProgressValue is still null. The dialog built below starts at "0",
        // and later calls update its text.
        if (mProgressValue != null) {
            mProgressValue.setText(getString(R.string.auto_config_unimag, String.valueOf(progressValue)));
        }
        runOnUiThread(() -> {
            if (mAlertDialog == null) {
                View progressView = getLayoutInflater().inflate(R.layout.progress_bar, null, false);
                mProgressValue = (TextView) progressView.findViewById(R.id.tvMess);
                mProgressValue.setText(getString(R.string.auto_config_unimag, "0"));
                AlertDialog.Builder builder = Messages.getBuilder(this).setView(progressView);
                mAlertDialog = builder.show();
            }
        });
    }

    @Override
    public void onTimeOut(String strTimeoutMsg) {
        Messages.showToast(this, strTimeoutMsg, true);
    }

    @Override
    public void onCardData(Tender tender) {
        // Only a SwipedCard tender carries track data to submit; any other tender is reported as a
        // failed swipe.
        if (tender instanceof SwipedCard) {
            Messages.showProgress(this);
            onSubmitSwipeCard(((SwipedCard) tender).getTrackData());
        } else {
            Messages.showMessage(this,R.string.swipe_card_failed);
        }
    }
}
