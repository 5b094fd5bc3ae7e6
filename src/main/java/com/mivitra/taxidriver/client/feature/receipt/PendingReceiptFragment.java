/*
 * Shows the receipt for a dropped-off trip, lets the driver edit the fare, tip and tax, and sends
 * the chosen payment over the socket. onViewCreated restores the Receipt from saved state or
 * arguments, hides rows that the receipt's flags turn off, picks the detail or payment layout, and
 * shows the payment buttons for the payment type or the stored payment methods. The three text
 * watchers strip each edited amount to digits, reformat it, write it into the receipt and call
 * resetTotalReceipt to recompute the subtotal and total. Each payment button confirms, then
 * payment builds the payload in getPaymentObject and sends it; the reply arrives as a
 * PaymentCompleteEvent, which either finishes the booking or re-enables the buttons. The fields
 * other, tollFee, isHeavyTraffic, divider, isMinimum and otherFeeDetail are shared between the
 * recalculation and the payload.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.constants.Constants;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;
import com.mivitra.taxidriver.client.core.payment.ErrorCode;
import com.mivitra.taxidriver.client.core.service.event.SocketEvent;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.receipt.event.PaymentCompleteEvent;
import com.mivitra.taxidriver.library.ui.PopupWindow;
import com.squareup.otto.Subscribe;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingReceiptFragment extends DriverFragment {
    /**
     * Bundle key used both for the fragment arguments and for the saved instance state that holds
     * the serialized Receipt.
     */
    public static final String RECEIPT = "receipt";

    @BindView(R.id.tvPromotion)
    TextView tvPromotion;
    @BindView(R.id.tvTax)
    EditText edtTax;
    @BindView(R.id.btnCustomerPay)
    Button mButtonCustomerPay;
    @BindView(R.id.tvBookingFee)
    TextView tvBookingFee;
    @BindView(R.id.tvSubTotal)
    TextView tvSubTotal;
    @BindView(R.id.tvTechFee)
    TextView tvTechFee;
    @BindView(R.id.tvTotalReceipt)
    TextView tvTotalReceipt;
    @BindView(R.id.btnCash)
    Button mButtonPayCash;
    @BindView(R.id.btnInput)
    Button mButtonPayInput;
    @BindView(R.id.btnQRcode)
    Button mButtonQRCode;
    @BindView(R.id.viewTip)
    View viewTip;
    @BindView(R.id.rlTip)
    LinearLayout rlTip;
    @BindView(R.id.viewTax)
    View viewTax;
    @BindView(R.id.rlTax)
    LinearLayout rlTax;
    @BindView(R.id.viewBelowTF)
    View viewBelowTF;
    @BindView(R.id.rlTechFee)
    LinearLayout rlTechFee;
    @BindView(R.id.rlBookingFee)
    LinearLayout rlBookingFee;
    @BindView(R.id.viewBF)
    View viewBF;
    @BindView(R.id.editTip)
    EditText editTip;
    @BindView(R.id.imEdiTip)
    View imEdiTip;
    @BindView(R.id.imvEditTax)
    View imvEditTax;
    @BindView(R.id.editBasicFare)
    EditText editBasicFare;
    @BindView(R.id.btnB2B)
    Button mButtonB2BTerminal;
    @BindView(R.id.btnFleetCard)
    Button btnFleetCard;
    @BindView(R.id.btnDirectBilling)
    Button btnDirectBilling;
    @BindView(R.id.btnPrePaid)
    Button btnPrePaid;
    @BindView(R.id.tvDestinationDO)
    TextView tvDestinationDO;
    @BindView(R.id.tvPickupDO)
    TextView tvPickupDO;
    @BindView(R.id.tvNoteDO)
    TextView tvNoteDO;
    @BindView(R.id.tvDurationDO)
    TextView tvDurationDO;
    @BindView(R.id.tvSubTotalMinimum)
    TextView tvSubTotalMinimum;
    @BindView(R.id.llBookDetail)
    LinearLayout llBookDetail;
    @BindView(R.id.llPaymentDetail)
    LinearLayout llPaymentDetail;
    @BindView(R.id.llTwoButtonAbove)
    LinearLayout llTwoButtonAbove;
    @BindView(R.id.llTwoButtonBelow)
    LinearLayout llTwoButtonBelow;

    // track log
    private PopupWindow pw;

    /**
     * Re-entry guard for the fare watcher: the watcher calls setText on its own field, which fires
     * it again, and this flag makes that nested call only clear the flag and return.
     */
    private boolean mIgnoreIteration;
    /**
     * Re-entry guard for the tip watcher; the fare watcher also sets it before writing the tip, so
     * the tip watcher skips that programmatic update once.
     */
    private boolean mIgnoreIterationTip;
    /**
     * Re-entry guard for the tax watcher, used the same way as the tip guard.
     */
    private boolean mIgnoreIterationTax;
    /**
     * Last formatted fare text, put back into the field when NumberUtils.formatText rejects the
     * input with IllegalArgumentException.
     */
    private String mLastGoodInput;
    private String mLastGoodInputTip;
    private String mLastGoodInputTax;

    /**
     * Whether the airport surcharge counts in the subtotal; it is taken from the receipt on first
     * creation and restored from saved state afterwards.
     */
    private boolean isAirportSurcharge;
    private boolean isHeavyTraffic;
    /**
     * Receipt being settled; the watchers mutate it in place, so the values it sends always follow
     * the latest edits.
     */
    private Receipt receipt;
    /**
     * Other fees added into the subtotal and sent as "otherFees"; it is rounded to 2 decimals when
     * set through setSubFare.
     */
    private double other;
    private String otherFeeDetail = "";
    private double tollFee;
    /**
     * Power of ten for the supported locale's currency fraction digits, computed in the fare
     * watcher and sent in the payload; it stays 0 until that watcher has run.
     */
    private double divider;
    /**
     * 1 when the last recalculation clamped the subtotal to the receipt minimum, else 0; it is
     * sent as "isMinimum".
     */
    private int isMinimum;

    public double getOther() {
        return other;
    }

    public void setOther(double other) {
        this.other = other;
    }

    public double getTollFee() {
        return tollFee;
    }

    public void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    private boolean isAirportSurcharge() {
        return isAirportSurcharge;
    }

    private void setIsAirportSurcharge(boolean isAirportSurcharge) {
        this.isAirportSurcharge = isAirportSurcharge;
    }

    boolean isHeavyTraffic() {
        return isHeavyTraffic;
    }

    private void setIsHeavyTraffic(boolean isHeavyTraffic) {
        this.isHeavyTraffic = isHeavyTraffic;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // After a rotation the receipt and flags come from saved state; only a fresh creation
        // reads the arguments and takes the airport flag from the receipt.
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        if (savedInstanceState != null) {
            receipt = (Receipt) savedInstanceState.getSerializable(RECEIPT);
            isAirportSurcharge = savedInstanceState.getBoolean("isAirportSurcharge");
            isHeavyTraffic = savedInstanceState.getBoolean("isHeavyTraffic");
        } else {
            Bundle bundle = this.getArguments();
            receipt = (Receipt) bundle.getSerializable(RECEIPT);
            if (receipt != null) {
                setIsAirportSurcharge(receipt.isAirportActive());
            }
        }

        setHasOptionsMenu(true);
        String title = WordUtils.capitalize(getString(R.string.dropped_off));
        setTitle(title);
        Book book = SqlPersistentStore.getInstance(activity).getBook();

        // initReceiptInfo copies the active other and toll fees from the receipt, so the saved
        // values are restored after it and win over the receipt's defaults.
        initReceiptInfo();
        if (savedInstanceState != null) {
            other = savedInstanceState.getDouble("other", other);
            tollFee = savedInstanceState.getDouble("tollFee", tollFee);
        }
        // A hidden price setting or pricing type 1 replaces the payment breakdown with the trip
        // details (pickup, destination, note, duration).
        if ((SqlPersistentStore.getInstance(activity).isHidePrice()) ||
                (book.getPricingType() == 1)) {
            llBookDetail.setVisibility(View.VISIBLE);
            llPaymentDetail.setVisibility(View.GONE);
            initHidePrice(book);
        } else {
            llPaymentDetail.setVisibility(View.VISIBLE);
            llBookDetail.setVisibility(View.GONE);
        }
        // All payment buttons are hidden first, so the branches below only turn on the ones that
        // apply.
        goneButton();
        try {
            // Payment type 5 shows only direct billing, 7 shows only pre-paid, and any other type
            // falls through to the pricing-type rules.
            switch (receipt.getPaymentType()) {
                case 5:
                    btnDirectBilling.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    btnPrePaid.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Pricing type 1 offers customer pay and card input directly, without
                    // consulting the stored payment methods; customer pay is removed again when
                    // the receipt has no token.
                    if (receipt.getPricingType() == 1) {
                        mButtonCustomerPay.setVisibility(View.VISIBLE);
                        mButtonPayInput.setVisibility(View.VISIBLE);
                        // no remote pay
                        if (TextUtils.isEmpty(receipt.getToken()))
                            mButtonCustomerPay.setVisibility(View.GONE);
                    } else {
                        initPaymentMethod();
                    }
                    break;
            }
            // Switch status 1 shows the GPS tour distance in a message.
            if (DeviceDB.getInstance(activity).getSwitchStt() == 1) {
                Messages.showMessage(activity, "Distance by GPS: " + receipt.getDistanceTour());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the trip detail panel from the stored book; a null or empty note becomes an empty
     * string after the "Notes:" label.
     */
    private void initHidePrice(Book book) {
        tvPickupDO.setText(book.getPickup().getAddress());
        tvDestinationDO.setText(book.getDestination().getAddress());
        String notes = "";
        if (!TextUtils.isEmpty(book.getNote())) {
            notes = book.getNote();
        }
        tvNoteDO.setText(getString(R.string.notes) + ": " + notes);
        // Duration is looked up by book id in the persistent store and formatted as minutes by
        // DateUtils.getMin.
        long duration = SqlPersistentStore.getInstance(getActivity()).getDuration(book.getBookId());
        tvDurationDO.setText(DateUtils.getMin(duration));

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The no-show menu is inflated only when the receipt has tracking log enabled, so
        // actionNoShow can only be selected in that case.
        if (receipt != null && receipt.isTrackingLog()) {
            inflater.inflate(R.menu.noshow_cancel, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.actionNoShow:
                // The popup is anchored to the toolbar view of the menu item, looked up in the
                // activity because the menu item view is not part of this fragment's layout.
                final View anchor = findViewByIdInActivity(R.id.actionNoShow);
                pw = new PopupWindow(anchor);
                // The activity is captured before the listener is created; the listener checks it
                // for null before it reads the stored book and opens navigation with the third
                // argument true.
                Activity activity = getActivity();
                TrackLogView view = new TrackLogView(activity);
                view.setListener(() -> {
                    pw.dismiss();
                    if (activity != null) {
                        Book book = SqlPersistentStore.getInstance(activity).getBook();
                        Intent intent = NavigationActivity.getIntent(activity, book, true);
                        startActivity(intent);
                    }
                });
                pw.setContentView(view);
                pw.showLikePopDownMenu();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Hides all eight payment buttons; both onViewCreated and the pre-paid failure handler call it
     * before showing a new set.
     */
    private void goneButton() {
        mButtonQRCode.setVisibility(View.GONE);
        mButtonPayCash.setVisibility(View.GONE);
        mButtonCustomerPay.setVisibility(View.GONE);
        mButtonPayInput.setVisibility(View.GONE);
        btnFleetCard.setVisibility(View.GONE);
        btnDirectBilling.setVisibility(View.GONE);
        mButtonB2BTerminal.setVisibility(View.GONE);
        btnPrePaid.setVisibility(View.GONE);
    }

    /**
     * Shows one button per stored payment method and counts the methods to choose the row
     * orientation. size counts every entry in the list, including types not matched below.
     */
    private void initPaymentMethod() {
        List<PaymentMethod> listPayment = SqlPersistentStore.getInstance(getActivity()).getListPaymentMethod();
        int size = 0;
        if (listPayment != null) {
            size = listPayment.size();
            for (PaymentMethod p : listPayment) {
                String type = p.getType();
                switch (type) {
                    case "cash":
                        mButtonPayCash.setVisibility(View.VISIBLE);
                        break;
                    case "credit":
                        mButtonCustomerPay.setVisibility(View.VISIBLE);
                        // Card input is shown next to customer pay only when the enter-card
                        // setting is on.
                        boolean configEnterCard = SqlPersistentStore.getInstance(getActivity()).getConfigEnterCard();
                        if (configEnterCard)
                            mButtonPayInput.setVisibility(View.VISIBLE);
                        break;
                    case "fleetCard":
                        btnFleetCard.setVisibility(View.VISIBLE);
                        break;
                    case "B2BTerminal":
                        mButtonB2BTerminal.setVisibility(View.VISIBLE);
                        break;
                    case "QRCode":
                        mButtonQRCode.setVisibility(View.VISIBLE);
                        break;
                }

            }
        }

        // no remote pay
        if (TextUtils.isEmpty(receipt.getToken())) {
            if (mButtonCustomerPay.getVisibility() == View.VISIBLE) {
                size--;
            }
            mButtonCustomerPay.setVisibility(View.GONE);
        }

        // With three or more methods both button rows turn horizontal; for example cash, credit
        // and fleetCard with a token give 3, but without a token give 2 and the orientation is
        // left unchanged.
        if (size >= 3) {
            llTwoButtonAbove.setOrientation(LinearLayout.HORIZONTAL);
            llTwoButtonBelow.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.receipt_pending_activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The edited amounts live inside the receipt, so serializing it keeps the fare, tip and
        // tax edits across recreation; other and tollFee are saved on their own because they are
        // fields here.
        outState.putSerializable(RECEIPT, receipt);
        outState.putBoolean("isAirportSurcharge", isAirportSurcharge);
        outState.putBoolean("isHeavyTraffic", isHeavyTraffic);
        outState.putDouble("other", other);
        outState.putDouble("tollFee", tollFee);
        super.onSaveInstanceState(outState);
    }

    /**
     * init receipt
     */
    private void initReceiptInfo() {
        try {
            // other and tollFee are taken from the receipt only when their fees are active,
            // otherwise they keep their current values.
            if (receipt.isOtherFeeActive()) {
                setOther(receipt.getOtherFees());
            }
            if (receipt.isTollFeeActive()) {
                setTollFee(receipt.getTollFee());
            }

            String currency = receipt.getCurrencyISO();
            /*
             * hide BF if setting is disabled and book is not from partner/mDispatcher
             */
            boolean showBookingFee = (receipt.isBookingFeeActive() ||
                    (receipt.getBookFrom().equalsIgnoreCase("Partner") || receipt.getBookFrom().equalsIgnoreCase("mDispatcher")));
            // The booking fee row is shown when the setting is on or the booking came from
            // "Partner" or "mDispatcher", compared without case.
            if (!showBookingFee) {
                rlBookingFee.setVisibility(View.GONE);
                viewBF.setVisibility(View.GONE);
            } else {
                tvBookingFee.setText(NumberUtils.roundNumber(currency, receipt.getCommissionValue()));
            }
            if (receipt.isTechFeeActive()) {
                tvTechFee.setText(NumberUtils.roundNumber(currency, receipt.getTechFeeValue()));
            } else {
                rlTechFee.setVisibility(View.GONE);
                viewBelowTF.setVisibility(View.GONE);
            }
            // Setting the fare text can fire the fare watcher, which recomputes and displays
            // subtotal, total, tip, tax and promotion from the receipt.
            editBasicFare.setText(NumberUtils.roundNumber(currency, receipt.getFare()));
            // When the fare is not editable the field loses focus and cannot regain it by touch;
            // otherwise it takes focus so the driver can type at once.
            if (!receipt.isEditBasicFare()) {
                editBasicFare.clearFocus();
                editBasicFare.setFocusable(false);
                editBasicFare.setFocusableInTouchMode(false);
            } else {
                editBasicFare.requestFocus();
            }
            // A non-editable tip keeps its value visible but loses the edit icon, focus and field
            // background, so it reads as plain text.
            if (!receipt.isEditTip()) {
                imEdiTip.setVisibility(View.GONE);
                editTip.clearFocus();
                editTip.setFocusable(false);
                editTip.setBackgroundColor(Color.TRANSPARENT);
                editTip.setFocusableInTouchMode(false);
            }
            // An inactive tip hides the whole row and its divider, whatever the edit flag is.
            if (!receipt.isTipActive()) {
                rlTip.setVisibility(View.GONE);
                viewTip.setVisibility(View.GONE);
            }
            if (!receipt.isEditTax()) {
                imvEditTax.setVisibility(View.GONE);
                edtTax.clearFocus();
                edtTax.setFocusable(false);
                edtTax.setBackgroundColor(Color.TRANSPARENT);
                edtTax.setFocusableInTouchMode(false);
            }
            if (!receipt.isTaxActive()) {
                rlTax.setVisibility(View.GONE);
                viewTax.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * init all handles change receipt info - sub fare
     */
    void setSubFare(boolean isHeavyTraffic, double fare, double other, double tollFee) {
        String currency = receipt.getCurrencyISO();
        setIsHeavyTraffic(isHeavyTraffic);
        setOther(NumberUtils.round(other, 2));
        setTollFee(NumberUtils.round(tollFee, 2));
        editBasicFare.setText(NumberUtils.roundNumber(currency, fare));
    }

    String getOtherFeeDetail() {
        return otherFeeDetail;
    }

    void setOtherFeeDetail(String otherFeeDetail) {
        this.otherFeeDetail = otherFeeDetail;
    }

    @SuppressWarnings("unused")
    @OnTextChanged(R.id.editBasicFare)
    void onBasicFareTextChanged(CharSequence s) {
        // The first call formats and recalculates; the nested call fired by the setText below only
        // clears the flag.
        if (!mIgnoreIteration) {
            mIgnoreIteration = true;
            String current = s.toString();
            // Digits are normalized by NumberUtils.replaceSaudi, then everything but 0-9 is
            // stripped, so the value is read as a whole number of minor units.
            current = NumberUtils.replaceSaudi(current);
            String currency = receipt.getCurrencyISO();
            current = current.replaceAll("[^0-9]", "");
            String result;
            try {
                result = NumberUtils.formatText(current, currency);

            } catch (IllegalArgumentException e) {
                result = mLastGoodInput;
            }
            editBasicFare.setText(result);
            mLastGoodInput = result;

            int position = editBasicFare.getText().length();
            // When the formatted text starts with a digit the cursor goes to
            // NumberUtils.indexOfDigit's position instead of the end of the text.
            if (result.length() > 0 && Character.isDigit(result.charAt(0))) {
                position = NumberUtils.indexOfDigit(result);
            }
            editBasicFare.setSelection(position);

            // The divider comes from the currency of Constants.getSupportLocale(), not from the
            // receipt's ISO code; with 2 default fraction digits it is 100, so typing "1,250"
            // leaves "1250" and a fare of 12.50.
            Locale locale = Constants.getSupportLocale();
            NumberFormat format = NumberFormat.getCurrencyInstance(locale);
            Currency c = format.getCurrency();
            divider = (int) Math.pow(10, c.getDefaultFractionDigits());

            // An emptied field counts as 0 so the parse below cannot fail.
            if (TextUtils.isEmpty(current)) current = "0";

            double fareNew = Double.parseDouble(current) / divider;
            receipt.setFare(fareNew);
            resetTotalReceipt();
            // Update display Tax, Tip, Tech Fee, Partner fee and Promotion
            mIgnoreIterationTip = true;
            mIgnoreIterationTax = true;
            editTip.setText(NumberUtils.roundNumber(currency, receipt.getTipValue()));
            tvTechFee.setText(NumberUtils.roundNumber(currency, receipt.getTechFeeValue()));
            tvBookingFee.setText(NumberUtils.roundNumber(currency, receipt.getCommissionValue()));
            // Tax and promotion are shown as values computed on the subtotal, so they change with
            // every fare edit.
            edtTax.setText(NumberUtils.roundNumber(currency, receipt.getTaxValueBaseOnSubTotal()));
            tvPromotion.setText(NumberUtils.roundNumber(currency, receipt.getPromoValueBaseOnSubTotal()));
        } else {
            mIgnoreIteration = false;
        }
    }

    @SuppressWarnings("unused")
    @OnTextChanged(R.id.editTip)
    void onTipTextChanged(CharSequence s) {
        // Same formatting and re-entry handling as the fare watcher; the typed value is stored as
        // the edited tip and the total is recomputed.
        if (!mIgnoreIterationTip) {
            mIgnoreIterationTip = true;
            String current = s.toString();
            current = NumberUtils.replaceSaudi(current);
            String currency = receipt.getCurrencyISO();
            current = current.replaceAll("[^0-9]", "");
            String result;
            try {
                result = NumberUtils.formatText(current, currency);

            } catch (IllegalArgumentException e) {
                result = mLastGoodInputTip;
            }
            editTip.setText(result);
            mLastGoodInputTip = result;

            int position = editTip.getText().length();
            if (result.length() > 0 && Character.isDigit(result.charAt(0))) {
                position = NumberUtils.indexOfDigit(result);
            }
            editTip.setSelection(position);

            Locale locale = Constants.getSupportLocale();
            NumberFormat format = NumberFormat.getCurrencyInstance(locale);
            Currency c = format.getCurrency();
            // A local divider is used here, so a tip edit does not change the divider field that
            // the payload sends.
            double divider = (int) Math.pow(10, c.getDefaultFractionDigits());

            if (TextUtils.isEmpty(current)) current = "0";

            double tipEdit = Double.parseDouble(current) / divider;
            receipt.setTipEdit(tipEdit);
            resetTotalReceipt();
        } else {
            mIgnoreIterationTip = false;
        }
    }

    @SuppressWarnings("unused")
    @OnTextChanged(R.id.tvTax)
    void onTaxTextChanged(CharSequence s) {
        // Same handling as the tip watcher, storing the typed value as the edited tax.
        if (!mIgnoreIterationTax) {
            mIgnoreIterationTax = true;
            String current = s.toString();
            current = NumberUtils.replaceSaudi(current);
            String currency = receipt.getCurrencyISO();
            current = current.replaceAll("[^0-9]", "");
            String result;
            try {
                result = NumberUtils.formatText(current, currency);

            } catch (IllegalArgumentException e) {
                result = mLastGoodInputTax;
            }
            edtTax.setText(result);
            mLastGoodInputTax = result;

            int position = edtTax.getText().length();
            if (result.length() > 0 && Character.isDigit(result.charAt(0))) {
                position = NumberUtils.indexOfDigit(result);
            }
            edtTax.setSelection(position);

            Locale locale = Constants.getSupportLocale();
            NumberFormat format = NumberFormat.getCurrencyInstance(locale);
            Currency c = format.getCurrency();
            double divider = (int) Math.pow(10, c.getDefaultFractionDigits());

            if (TextUtils.isEmpty(current)) current = "0";

            double taxEdit = Double.parseDouble(current) / divider;
            receipt.setTaxEdit(taxEdit);
            resetTotalReceipt();
        } else {
            mIgnoreIterationTax = false;
        }
    }

    /**
     * Recomputes the subtotal from the receipt with the surcharge and traffic flags, other fees
     * and toll, then clamps it to the receipt minimum. A computed 4.20 with a minimum of 5.00
     * shows 5.00, reveals the minimum label and sets isMinimum to 1; a value equal to the minimum
     * also counts as clamped.
     */
    private void resetTotalReceipt() {
        double subFare = receipt.getSubTotal(isAirportSurcharge(), isHeavyTraffic(), other, tollFee);
        if (subFare <= receipt.getMinimum()) {
            subFare = receipt.getMinimum();
            subFare = NumberUtils.round(subFare, 2);
            tvSubTotalMinimum.setVisibility(View.VISIBLE);
            isMinimum = 1;
        } else {
            subFare = NumberUtils.round(subFare, 2);
            tvSubTotalMinimum.setVisibility(View.GONE);
            isMinimum = 0;
        }
        tvSubTotal.setText(NumberUtils.roundNumber(receipt.getCurrencyISO(), subFare));
        // The clamped subtotal is stored in the receipt, and getPaymentObject later builds the
        // total and the "subTotal" field from it.
        receipt.setSubTotal(subFare);
        double totalReceipt = receipt.getTotal(subFare);
        tvTotalReceipt.setText(NumberUtils.roundNumber(receipt.getCurrencyISO(), totalReceipt));
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnQRcode)
    void onQRCodeClick() {
        // The QR button stays unclickable while the dialog is open until enableQRcode is called.
        mButtonQRCode.setClickable(false);
        QRCodeDialog dialog = new QRCodeDialog(this);
        dialog.show();
    }

    protected void enableQRcode() {
        mButtonQRCode.setClickable(true);
    }

    /**
     * Each confirm-then-pay handler disables its button before calling payment with its own code:
     * 1 customer pay, 6 direct billing, 3 fleet card, 0 cash, 7 B2B terminal, 8 pre-paid.
     */
    @SuppressWarnings("unused")
    @OnClick(R.id.btnCustomerPay)
    void onCustomerPay() {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_store_card, () -> {
            Messages.showProgress(getActivity());
            mButtonCustomerPay.setClickable(false);
            payment(1);
        });

    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnDirectBilling)
    void onDirectBillingPay() {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_direct, () -> {
            Messages.showProgress(getActivity());
            btnDirectBilling.setClickable(false);
            payment(6);
        });
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnFleetCard)
    void onFleetCardPay() {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_fleet_card, () -> {
            Messages.showProgress(getActivity());
            btnFleetCard.setClickable(false);
            payment(3);
        });
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnCash)
    void onCashClick() {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_cash, () -> {
            Messages.showProgress(getActivity());
            mButtonPayCash.setClickable(false);
            payment(0);
        });
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnInput)
    void onInputClick() {
        try {
            // Card input does not go through payment: it opens InputCCActivity with the payload
            // for code 2 as a JSON string, and the boolean argument is true when pricing type is
            // not 1.
            Intent intent = InputCCActivity.getIntent(getActivity(), receipt.getBookId(),
                    receipt.getPricingType() != 1, receipt.getPricingType(), getPaymentObject(2).toString());
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnB2B)
    void onB2BClick() {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_b2b_terminal, () -> {
            // B2B shows its own progress text for the terminal step; payment then calls
            // showProgress again with the default text.
            Messages.showProgress(getActivity(), R.string.process_terminal);
            mButtonB2BTerminal.setClickable(false);
            payment(7);
        });
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnPrePaid)
    void onPrePaidClick() {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_pre_paid, () -> {
            Messages.showProgress(getActivity());
            btnPrePaid.setClickable(false);
            payment(8);
        });
    }

    private void showKeyboard(View editText) {
        editText.requestFocus();
        // Showing the keyboard is posted to the view so it runs after the focus request has taken
        // effect.
        editText.post(mShowImeRunnable);
    }

    private Runnable mShowImeRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                View focused = getActivity().getCurrentFocus();
                // If nothing has focus when the runnable runs, the keyboard is requested for the
                // tip field.
                imm.showSoftInput(focused != null ? focused : editTip, 0);
            }
        }
    };

    @SuppressWarnings("unused")
    @OnClick(R.id.imEdiTip)
    void onEditTipClick() {
        // The cursor goes to the end of the current text so the driver edits from the right.
        editTip.requestFocus();
        editTip.setSelection(editTip.length());
        showKeyboard(editTip);
    }


    @SuppressWarnings("unused")
    @OnClick(R.id.imvEditTax)
    void onEditTaxClick() {
        edtTax.requestFocus();
        edtTax.setSelection(edtTax.length());
        showKeyboard(edtTax);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.tvSubTotal)
    void onSubTotalClick() {
        // Tapping the subtotal opens ReceiptPendingDialog with this fragment, which can feed
        // values back through setSubFare and setOtherFeeDetail.
        ReceiptPendingDialog dialog = new ReceiptPendingDialog(this);
        dialog.show();
    }

    /**
     * handle payment process
     */
    protected void payment(int paymentType) {
        try {
            Messages.showProgress(getActivity());
            JSONObject data = getPaymentObject(paymentType);
            double fareNew = data.getDouble("fare");
            if (fareNew != 0) {
                String action;
                if (data.has("destination")) {
                    action = "payForHardWare";
                } else {
                    action = "complete";
                }
                RequestEvent requestEvent = new RequestEvent(data, action, this);
                // The request is sent in RequestEvent.WITH_OUT_ON mode; onSocketResponse
                // re-enables the buttons for any reply.
                requestEvent.setMode(RequestEvent.WITH_OUT_ON);
                callSocket(requestEvent);
            } else {
                Messages.showToast(getActivity(), getString(R.string.error_total_less_than), true);
                setButtonClickable();
            }

        } catch (NumberFormatException e) {
            Messages.showToast(getActivity(), getString(R.string.input_correct_fare), false);
            setButtonClickable();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // turn on button click
    private void setButtonClickable() {
        mButtonCustomerPay.setClickable(true);
        mButtonQRCode.setClickable(true);
        btnDirectBilling.setClickable(true);
        mButtonPayCash.setClickable(true);
        mButtonB2BTerminal.setClickable(true);
        btnFleetCard.setClickable(true);
        btnPrePaid.setClickable(true);
    }

    private JSONObject getPaymentObject(int paymentType) throws JSONException, NumberFormatException {
        // The total is computed from the receipt's stored subtotal, that is the value
        // resetTotalReceipt last clamped and rounded, and then rounded to 2 decimals.
        double totalReceipt = receipt.getTotal(receipt.getSubTotal());
        totalReceipt = NumberUtils.round(totalReceipt, 2);
        JSONObject data = new JSONObject();
        data.put("paymentType", paymentType);
        data.put("total", totalReceipt);
        data.put("fare", receipt.getFare());
        // divider and the raw fare text are added on their own guard, so a failure there is only
        // logged and the rest of the payload is still built.
        try {
            data.put("divider", divider);
            data.put("fareText", editBasicFare.getText().toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The heavy traffic amount is sent only when the flag is set, and tax only when tax is
        // active; otherwise both are sent as 0.0.
        data.put("heavyTraffic", (isHeavyTraffic) ? receipt.getHeavyTraffic() : 0.0);
        data.put("airportSurcharge", receipt.getAirportSurcharge());
        data.put("promoCode", receipt.getPromoCode());
        data.put("promoAmount", NumberUtils.round(receipt.getPromoValueBaseOnSubTotal(), 2));
        data.put("tip", NumberUtils.round(receipt.getTipValue(), 2));
        data.put("techFee", NumberUtils.round(receipt.getTechFeeValue(), 2));
        data.put("rushHour", receipt.getRushHour());
        data.put("partnerCommission", NumberUtils.round(receipt.getCommissionValue(), 2));
        data.put("tax", (receipt.isTaxActive()) ? NumberUtils.round(receipt.getTaxValueBaseOnSubTotal(), 2) : 0.0);
        data.put("otherFees", other);
        data.put("subTotal", NumberUtils.round(receipt.getSubTotal(), 2));
        data.put("isMinimum", isMinimum);
        data.put("otherFeesDetails", otherFeeDetail);
        data.put("tollFee", tollFee);
        data.put("pricingType", receipt.getPricingType());

        // The booking for payment decides the target: a stopped booking sends its own id plus its
        // destination, converted with Gson into a nested JSON object, while any other status sends
        // the receipt's book id.
        Book book = SqlPersistentStore.getInstance(getActivity()).getBookingForPayment();
        if (book.getStatus() != Book.STOPPED) {
            data.put("bookId", receipt.getBookId());
        } else {
            data.put("destination", new JSONObject(new Gson().toJson(book.getDestination())));
            data.put("bookId", book.getBookId());
        }
        return data;
    }

    @Subscribe
    public void onSocket(SocketEvent socketEvent) {
        // On a disconnect while a message is shown, a local "disconnect" error is passed to the
        // response handler and a cancel request with CANCEL_TIMEOUT is sent.
        switch (socketEvent.status) {
            case "disconnect":
                if (Messages.isShowing()) {
                    AppResponse appResponse = AppResponse.error("disconnect", null);
                    onSocketAbstractResponse(null, appResponse);
                    RequestEvent requestEvent = new RequestEvent("cancel", RequestEvent.CANCEL_TIMEOUT, null);
                    callSocket(requestEvent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSocketResponse(String message, AppResponse response) {
        setButtonClickable();
    }

    @Subscribe
    public void paymentComplete(PaymentCompleteEvent event) {
        // Action 2 carries the server reply and is decoded below; action 3 goes straight to the
        // completion screen with the event object.
        switch (event.getAction()) {
            case 2:
                Messages.closeMessage();
                JSONObject jsonReturn = (JSONObject) event.getObject();
                // If the reply has no readable returnCode the code stays 404 and is reported
                // through the error table.
                int returnCode = 404;
                try {
                    returnCode = jsonReturn.getInt("returnCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String errorMsg = null;
                switch (returnCode) {
                    // Codes 200 and 425 both finish the payment: an "onShift" false in the
                    // response sets the driver status to 2 at once and posts Operation(2), then
                    // the booking and receipt are removed from the store before the completion
                    // screen opens.
                    case 200:
                    case 425:
                        Activity activity = getActivity();
                        // update status available of driver immediately
                        try {
                            JSONObject response = jsonReturn.getJSONObject("response");
                            if (response != null && response.has("onShift")) {
                                if (!response.getBoolean("onShift")) {
                                    SqlPersistentStore.getInstance(activity).updateStatusDriver(2);
                                    mBus.post(new Operation(2));
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        SqlPersistentStore.getInstance(activity).deleteBook(receipt.getBookId());
                        SqlPersistentStore.getInstance(activity).clearReceipt();
                        goToPaymentComplete(event.getObject());
                        break;
                    // 450 and 451 both report a failed pre-paid payment; 450 offers direct billing
                    // next, 451 rebuilds the stored payment methods.
                    case 450:
                        showMessagePrePaidFailed(true);
                        break;
                    case 451:
                        showMessagePrePaidFailed(false);
                        break;
                    default:
                        // error, display message
                        errorMsg = getString(ErrorCode.getErrorCode(returnCode));
                }

                // Only the error path re-enables the buttons, and the server's "message", when
                // present and not empty, is appended in parentheses, for example "Declined (card
                // expired)".
                if (!TextUtils.isEmpty(errorMsg)) {
                    setButtonClickable();
                    // show detail message
                    try {
                        JSONObject jsonResponse = jsonReturn.getJSONObject("response");
                        if (jsonResponse != null && jsonResponse.has("message")) {
                            String messageError = jsonResponse.getString("message");
                            if (!TextUtils.isEmpty(messageError)) {
                                errorMsg = String.format(Locale.getDefault(), "%s (%s)", errorMsg, jsonResponse.getString("message"));
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    Messages.showMessage(getActivity(), errorMsg);
                }
                break;
            case 3:
                goToPaymentComplete(event.getObject());
                break;
        }
    }

    /**
     * After the driver confirms, all buttons are hidden and either direct billing alone or the
     * stored payment methods are shown again.
     */
    private void showMessagePrePaidFailed(boolean isDirectBilling) {
        Messages.showMessageConfirm(getActivity(), R.string.pre_paid_not_enough, () -> {
            goneButton();
            if (isDirectBilling) {
                btnDirectBilling.setVisibility(View.VISIBLE);
            } else {
                initPaymentMethod();
            }
        });
    }

    private void goToPaymentComplete(Object object) {
        // prepare data
        Intent intent = new Intent(getActivity(), PaymentCompletedActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP is set, and the event object is passed as its string form under
        // "receipt_payment".
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("receipt_payment", object.toString());
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // The popup is dismissed before the view goes away so it does not outlive its anchor.
        if (pw != null) {
            pw.dismiss();
        }
        super.onDestroyView();
    }
}
