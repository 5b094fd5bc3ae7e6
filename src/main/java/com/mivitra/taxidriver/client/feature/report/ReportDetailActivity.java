/*
 * Shows a driver's report of tickets for one date range and payment type. onCreate reads the
 * intent's JSON model into a ticket list for the adapter and a totals object for the summary row,
 * and hides every summary column whose fee is inactive or turned off in local settings. Later
 * pages are requested over the socket when the list is scrolled to its end or pulled to refresh,
 * with start and number forming the paging window. Replies come back through onSocketResponse,
 * keyed by method name. The menu's email action sends the same report, built from the intent's
 * dates, type and currency, to an address the driver types.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.constants.Constants;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Report;
import com.mivitra.taxidriver.client.core.model.ReportTotal;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.EmailValidator;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDetailActivity extends DriverActivity implements AbsListView.OnScrollListener {

    /**
     * Intent extra keys; several lookups below use the literal strings "type", "currency",
     * "startDate" and "endDate" directly, so changing a value here does not change those reads.
     */
    public static final String MODEL = "model";
    public static final String TYPE = "type";
    public static final String TIMEZONE = "timezone";
    public static final String CURRENCY = "currency";
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    @Inject
    ActionBar mActionBar;
    @BindView(R.id.tvTotalMoneyFareAll)
    TextView tvTotalFare;
    @BindView(R.id.tvTotalMoneyBookFeeAll)
    TextView tvTotalBookingFee;
    @BindView(R.id.tvTotalPromoAll)
    TextView tvTotalPromo;
    @BindView(R.id.tvTotalNetEarning)
    TextView tvTotalNetEarning;
    @BindView(R.id.tvTotalAll)
    TextView tvTotal;
    @BindView(R.id.tvTotalSubtotalAll)
    TextView tvTotalSubtotalAll;
    @BindView(R.id.tvTotalTipsAll)
    TextView tvTotalTip;
    @BindView(R.id.tvTotalMoneyASurchargeAll)
    TextView tvTotalAirport;
    @BindView(R.id.tvTotalMoneyMeetDriverAll)
    TextView tvTotalMoneyMeetDriverAll;
    @BindView(R.id.tvTotalTaxAll)
    TextView tvTotalTaxAll;
    @BindView(R.id.tvTotalRushHourAll)
    TextView tvTotalRushHour;
    @BindView(R.id.tvTotalHeavyTraficAll)
    TextView tvTotalHeavyTraffic;
    @BindView(R.id.tvTotalOtherAll)
    TextView tvTotalOtherFeesAll;
    @BindView(R.id.tvTotalNumberOfReceiptAll)
    TextView tvNumOfReceipt;
    @BindView(R.id.tvTotalTechFeeAll)
    TextView tvTotalTechFeeAll;
    @BindView(R.id.lvAllReport)
    ListView lvReport;
    @BindView(R.id.pbReport)
    View mProgressBar;
    @BindView(R.id.tvTotalRidePay)
    TextView tvTotalRidePay;
    @BindView(R.id.tvTotalGrossEarning)
    TextView tvTotalGrossEarning;
    @BindView(R.id.tvTotalTransactionFee)
    TextView tvTotalTransactionFee;
    @BindView(R.id.tvTotalTollFeeAll)
    TextView tvTotalTollFeeAll;
    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;
    @BindView(R.id.tvNoResultLM)
    TextView tvNoResultLM;
    @BindView(R.id.tvTotalDeduc)
    TextView tvTotalDeduc;

    /**
     * Stays null when the initial model has no tickets or fails to parse; refresh, paging and
     * processGetReport all check for null and then add nothing.
     */
    ReportDetailAdapter adapter;
    /**
     * Last address entered in the email dialog; it is read again when the sendMailApp reply
     * arrives, to build the success message.
     */
    private String emailSent;
    /**
     * Offset of the next page request; onScroll moves it forward by number and a refresh resets it
     * to 0.
     */
    private int start = 0;
    /**
     * Page size sent with every list request and used by onScroll to decide whether the last page
     * came back full.
     */
    private int number = 20;
    /**
     * True while a scroll-triggered page request is in flight, so repeated onScroll callbacks at
     * the bottom do not send duplicate requests; cleared on any reply or failure.
     */
    private boolean mIsLoadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The supported locale is applied to both this activity's resources and the base context's
        // before any text is set, so every getString and header label below uses it.
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = Constants.getSupportLocale(this);
        res.updateConfiguration(conf, dm);
        getBaseContext().getResources().updateConfiguration(conf,
                getBaseContext().getResources().getDisplayMetrics());

        try {
            // The MODEL extra must be a JSON object holding "ticket" and "total"; if either key is
            // missing or the text is not JSON, the JSONException is caught below and the screen
            // stays empty with adapter null.
            JSONObject object = new JSONObject(getIntent().getStringExtra(MODEL));
            // Tickets go through Report's own type adapter, while the totals further down use a
            // plain Gson.
            Gson gson = new GsonBuilder().registerTypeAdapter(Report.class, new Report.ReportModelTypeAdapter()).create();
            List<Report> lists = gson.fromJson(object.getString("ticket"), new TypeToken<List<Report>>() {
            }.getType());
            ReportTotal reportTotal = new Gson().fromJson(object.getString("total"), ReportTotal.class);
            // With an empty or null ticket list, nothing is set up: no currency labels, no
            // adapter, no scroll listener and no totals, so scrolling never requests more pages.
            if (lists != null && !lists.isEmpty()) {
                String symbolISO = getIntent().getStringExtra(CURRENCY);
                // The currency symbol for the ISO code is wrapped in parentheses and written into
                // every column's currency label.
                setCurrency("(" + NumberUtils.getCurrency(symbolISO).getSymbol() + ")");
                adapter = new ReportDetailAdapter(this, lists);
                adapter.setReportModel(reportTotal);
                lvReport.setAdapter(adapter);
                // Paging only starts once the first page is shown, because onScroll is only
                // registered here.
                lvReport.setOnScrollListener(this);

                // A missing totals object leaves the summary row with its layout defaults.
                if (reportTotal != null) {
                    setValueTotal(symbolISO, reportTotal);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A pull to refresh empties the adapter and resets start to 0, so the next request fetches
        // the first page again and processGetReport appends it to the cleared list.
        swipe_refresh_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (adapter != null)
                    adapter.clear();
                start = 0;
                swipe_refresh_list
                        .setColorSchemeResources(R.color.red,
                                R.color.green, R.color.yellow);
                handleGetMoreListView();
            }
        });
        // The type extra, defaulting to 0, picks the action bar title.
        setTitleActionbar(getIntent().getIntExtra("type", 0));
        // Column headers are set from string resources here rather than left to the layout, so
        // they follow the locale applied at the start of onCreate.
        final TextView tvBID = (TextView)findById(R.id.tvBID);
        tvBID.setText(R.string.bookID);
        TextView tvBC = (TextView)findById(R.id.tvBC);
        tvBC.setText(R.string.bFee);
        TextView tvSTax = (TextView)findById(R.id.tvSTax);
        tvSTax.setText(R.string.sale_tax);
        TextView tvTp = (TextView)findById(R.id.tvTp);
        tvTp.setText(R.string.tips_amt);
        TextView tvBBFF = (TextView)findById(R.id.tvBBFF);
        tvBBFF.setText(R.string.bFare);
        TextView ttDate = (TextView)findById(R.id.ttDate);
        ttDate.setText(R.string.text_Date);
        TextView ttAFee = (TextView)findById(R.id.ttAFee);
        ttAFee.setText(R.string.airport_surcharge);
        TextView ttMeetDriver = (TextView)findById(R.id.ttMeetDriver);
        ttMeetDriver.setText(R.string.meet_driver);
        TextView ttRushHour = (TextView)findById(R.id.ttRushHour);
        ttRushHour.setText(R.string.rhour);
        TextView ttTrafic = (TextView)findById(R.id.ttTrafic);
        ttTrafic.setText(R.string.htraffic);
        TextView ttOtherFee = (TextView)findById(R.id.ttOtherFee);
        ttOtherFee.setText(R.string.other_fee);
        TextView ttSubtotal = (TextView)findById(R.id.ttSubtotal);
        ttSubtotal.setText(R.string.sub_total);
        TextView ttTechFee = (TextView)findById(R.id.ttTechFee);
        ttTechFee.setText(R.string.tech_fe);
        TextView ttPromo = (TextView)findById(R.id.ttPromo);
        ttPromo.setText(R.string.pro_code);
        TextView ttTotalAmount = (TextView)findById(R.id.ttTotalAmount);
        ttTotalAmount.setText(R.string.total_amt);
        TextView ttNet = (TextView)findById(R.id.ttNet);
        ttNet.setText(R.string.net_earning);
        TextView ttPaidBy = (TextView)findById(R.id.ttPaidBy);
        ttPaidBy.setText(R.string.paidBy);
        TextView ttRidePay = (TextView)findById(R.id.ttRidePay);
        ttRidePay.setText(R.string.ride_pay);
        TextView ttGrossEarning = (TextView)findById(R.id.ttGrossEarning);
        ttGrossEarning.setText(R.string.gross);
        TextView ttTransactionFee = (TextView)findById(R.id.ttTransactionFee);
        ttTransactionFee.setText(R.string.transaction_fee);
        TextView ttTollFee = (TextView)findById(R.id.ttTollFee);
        ttTollFee.setText(R.string.toll_fee);
        TextView ttDeduc = (TextView)findById(R.id.ttDeduc);
        ttDeduc.setText(R.string.driver_deduc);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.report_details_activity;
    }

    /**
     * Writes the same currency label into every column's currency view, including columns that
     * setValueTotal may hide later.
     */
    private void setCurrency(String currency) {
        TextView tvCurFare = (TextView)findById(R.id.tvCurFare);
        tvCurFare.setText(currency);
        TextView tvCurAirport = (TextView)findById(R.id.tvCurAirport);
        tvCurAirport.setText(currency);
        TextView tvCurRush = (TextView)findById(R.id.tvCurRush);
        tvCurRush.setText(currency);
        TextView tvCurTraffic = (TextView)findById(R.id.tvCurTraffic);
        tvCurTraffic.setText(currency);
        TextView tvCurBFee = (TextView)findById(R.id.tvCurBFee);
        tvCurBFee.setText(currency);
        TextView tvCurTip = (TextView)findById(R.id.tvCurTip);
        tvCurTip.setText(currency);
        TextView tvCurPromo = (TextView)findById(R.id.tvCurPromo);
        tvCurPromo.setText(currency);
        TextView tvCurTotal = (TextView)findById(R.id.tvCurTotal);
        tvCurTotal.setText(currency);
        TextView tvCurOther = (TextView)findById(R.id.tvCurOther);
        tvCurOther.setText(currency);
        TextView tvCurSubtotal = (TextView)findById(R.id.tvCurSubtotal);
        tvCurSubtotal.setText(currency);
        TextView tvCurTechfee = (TextView)findById(R.id.tvCurTechfee);
        tvCurTechfee.setText(currency);
        TextView tvCurTax = (TextView)findById(R.id.tvCurTax);
        tvCurTax.setText(currency);
        TextView tvCurMeetDriver = (TextView)findById(R.id.tvCurMeetDriver);
        tvCurMeetDriver.setText(currency);
        TextView tvCurNetEarning = (TextView)findById(R.id.tvCurNetEarning);
        tvCurNetEarning.setText(currency);
        TextView tvCurRidePay = (TextView)findById(R.id.tvCurRidePay);
        tvCurRidePay.setText(currency);
        TextView tvCurGrossEarning = (TextView)findById(R.id.tvCurGrossEarning);
        tvCurGrossEarning.setText(currency);
        TextView tvCurTransactionFee = (TextView)findById(R.id.tvCurTransactionFee);
        tvCurTransactionFee.setText(currency);
        TextView tvCurTollFee = (TextView)findById(R.id.tvCurTollFee);
        tvCurTollFee.setText(currency);
        TextView tvCurDeduc = (TextView)findById(R.id.tvCurDeduc);
        tvCurDeduc.setText(currency);
    }

    /**
     * Only calls through to the superclass; no extra cleanup happens here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps the report type to a title: 0 all, 1 to 10 the individual payment or status kinds; any
     * other value leaves the current title as it is.
     */
    private void setTitleActionbar(int type) {
        switch (type) {
            case 0:
                mActionBar.setTitle(getString(R.string.all));
                break;
            case 1:
                mActionBar.setTitle(getString(R.string.personal_card));
                break;
            case 2:
                mActionBar.setTitle(getString(R.string.text_cash));
                break;
            case 3:
                mActionBar.setTitle(getString(R.string.canceled));
                break;
            case 4:
                mActionBar.setTitle(getString(R.string.noshow));
                break;
            case 5:
                mActionBar.setTitle(getString(R.string.incident));
                break;
            case 6:
                mActionBar.setTitle(getString(R.string.fleet_card));
                break;
            case 7:
                mActionBar.setTitle(getString(R.string.mDispatcher_card));
                break;
            case 8:
                mActionBar.setTitle(getString(R.string.corporate_card));
                break;
            case 9:
                mActionBar.setTitle(getString(R.string.direct_billing));
                break;
            case 10:
                mActionBar.setTitle(getString(R.string.corporate_prepaid));
                break;
            default:
                break;
        }
    }

    /**
     * Every amount is formatted by NumberUtils.roundNumberNoISO with the report's ISO code. Each
     * optional column is either filled in or hidden together with its title, separator views and
     * button, so header and total rows stay aligned.
     */
    private void setValueTotal(String symbolISO, ReportTotal reportTotal) {
        // The receipt count is shown as a plain integer, without currency formatting.
        tvNumOfReceipt.setText(String.valueOf(reportTotal.getTotalReceipts()));
        tvTotalFare.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getFare()));
        tvTotalBookingFee.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getPartnerCommission()));
        tvTotalPromo.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getPromoAmount()));
        tvTotal.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getTotal()));
        tvTotalSubtotalAll.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getSubTotal()));
        tvTotalNetEarning.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getNetEarning()));

        tvTotalGrossEarning.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getGrossEarning()));
        tvTotalRidePay.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getRidePayment()));
        // Transaction fee and driver deduction are shown according to settings in the local store;
        // the columns after them follow flags carried on the totals object.
        if (SqlPersistentStore.getInstance(this).isShowTransactionFee()) {
            tvTotalTransactionFee.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getTransactionFee()));
        } else {
            tvTotalTransactionFee.setVisibility(View.GONE);
            findById(R.id.viewTSF).setVisibility(View.GONE);
            findById(R.id.llTTTransaction).setVisibility(View.GONE);
            findById(R.id.btTSF).setVisibility(View.GONE);
        }
        if (SqlPersistentStore.getInstance(this).isShowDriverDeduc()) {
            tvTotalDeduc.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getDriveDeduction()));
        } else {
            tvTotalDeduc.setVisibility(View.GONE);
            findById(R.id.viewDeduc).setVisibility(View.GONE);
            findById(R.id.rltDriverDeduc).setVisibility(View.GONE);
            findById(R.id.btDeduc).setVisibility(View.GONE);
        }
        if (reportTotal.getTechFeeActive()) {
            tvTotalTechFeeAll.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getTechFee()));
        } else {
            findById(R.id.viewTF).setVisibility(View.GONE);
            findById(R.id.rlTitleTechFee).setVisibility(View.GONE);
            findById(R.id.viewTF2).setVisibility(View.GONE);
            tvTotalTechFeeAll.setVisibility(View.GONE);
        }

        if (reportTotal.isRushHourActive()) {
            tvTotalRushHour.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getRushHour()));
        } else {
            tvTotalRushHour.setVisibility(View.GONE);
            findById(R.id.vRH).setVisibility(View.GONE);
            findById(R.id.vRH2).setVisibility(View.GONE);
            findById(R.id.rlTitleRH).setVisibility(View.GONE);
        }
        if (reportTotal.isOtherFeeActive()) {
            tvTotalOtherFeesAll.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getOtherFees()));
        } else {
            tvTotalOtherFeesAll.setVisibility(View.GONE);
            findById(R.id.rlTitleOT).setVisibility(View.GONE);
            findById(R.id.vOT).setVisibility(View.GONE);
            findById(R.id.vOT2).setVisibility(View.GONE);
        }
        if (reportTotal.isHeavyTrafficActive()) {
            tvTotalHeavyTraffic.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getHeavyTraffic()));
        } else {
            tvTotalHeavyTraffic.setVisibility(View.GONE);
            findById(R.id.rlTitleHeavy).setVisibility(View.GONE);
            findById(R.id.vHV).setVisibility(View.GONE);
            findById(R.id.vHV2).setVisibility(View.GONE);
        }
        if (reportTotal.isTaxActive()) {
            tvTotalTaxAll.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getTax()));
        } else {
            tvTotalTaxAll.setVisibility(View.GONE);
            findById(R.id.rlTitleTax).setVisibility(View.GONE);
            findById(R.id.vTA).setVisibility(View.GONE);
            findById(R.id.vTA2).setVisibility(View.GONE);
        }
        if (reportTotal.isAirportActive()) {
            tvTotalAirport.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getAirportSurcharge()));
        } else {
            tvTotalAirport.setVisibility(View.GONE);
            findById(R.id.rlTitleSurcharge).setVisibility(View.GONE);
            findById(R.id.vSC).setVisibility(View.GONE);
            findById(R.id.vSC2).setVisibility(View.GONE);
        }
        if (reportTotal.isMeetDriverActive()) {
            tvTotalMoneyMeetDriverAll.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getMeetDriverFee()));
        } else {
            tvTotalMoneyMeetDriverAll.setVisibility(View.GONE);
            findById(R.id.rlTitleMeetDriver).setVisibility(View.GONE);
            findById(R.id.vMD).setVisibility(View.GONE);
            findById(R.id.vMD2).setVisibility(View.GONE);
        }
        if (reportTotal.isTipActive()) {
            tvTotalTip.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getTip()));
        } else {
            tvTotalTip.setVisibility(View.GONE);
            findById(R.id.rlTip).setVisibility(View.GONE);
            findById(R.id.vTP).setVisibility(View.GONE);
            findById(R.id.vTP2).setVisibility(View.GONE);
        }
        if (reportTotal.isTollFeeActive()) {
            tvTotalTollFeeAll.setText(NumberUtils.roundNumberNoISO(symbolISO, reportTotal.getTollFee()));
        } else {
            tvTotalTollFeeAll.setVisibility(View.GONE);
            findById(R.id.rlTitleTollFee).setVisibility(View.GONE);
            findById(R.id.vTollFee).setVisibility(View.GONE);
            findById(R.id.vTollFee2).setVisibility(View.GONE);
        }
    }

    /**
     * Adds the email action to the action bar from the action_email menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_email, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than email, including the home button, closes the screen. The method
        // returns true in every case.
        switch (item.getItemId()) {
            case R.id.action_email:
                onEmailClick();
                break;
            default:
                finish();
                break;
        }
        return true;
    }

    /**
     * Back always closes the screen directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Only delegates to the superclass; the locale set in onCreate is not applied again here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows a confirm dialog with an address field. On send, an empty address shows the null_email
     * toast, an address that fails EmailValidator shows invalidate_email, and a valid one shows
     * progress and sends a sendMailApp request.
     */
    private void onEmailClick() {
        View view = getLayoutInflater().inflate(R.layout.dialog_send_email, null, false);
        final EditText edtEmailTo = (EditText) view.findViewById(R.id.edtEmailTo);

        Messages.showMessageConfirm(this, view, R.string.cancel, R.string.send, new Messages.Listener() {
            @Override
            public void onClick() {
                // send report
                emailSent = edtEmailTo.getText().toString().trim();

                if (!TextUtils.isEmpty(emailSent)) {
                    if (EmailValidator.validate(emailSent)) {
                        Messages.showProgress(ReportDetailActivity.this);
                        int type = getIntent().getIntExtra("type", 0);
                        String iso = getIntent().getStringExtra("currency");
                        // The email request reuses the same date range, type and currency extras
                        // that the report was opened with, so the mailed report matches the
                        // screen.
                        JSONObject object = ServiceUtils.getJSONSendReport(emailSent, getIntent().getStringExtra("startDate"),
                                getIntent().getStringExtra("endDate"), type, iso);
                        callSocket(new RequestEvent(object, "sendMailApp", ReportDetailActivity.this));
                    } else
                        Messages.showToast(ReportDetailActivity.this,
                                getString(R.string.invalidate_email), false);
                } else
                    Messages.showToast(ReportDetailActivity.this,
                            getString(R.string.null_email), false);
            }
        });
    }

    @Override
    public void onSocketResponse(String method, AppResponse response) {
        // An unsuccessful email request closes its progress dialog; any other unsuccessful response
        // clears the load flag, stops the refresh spinner, hides the progress bar and shows the
        // retry text, so the user can tap to request the same page again.
        if (!response.isSuccess()) {
            if ("sendMailApp".equals(method)) {
                Messages.closeMessage();
            } else {
                mIsLoadMore = false;
                swipe_refresh_list.setRefreshing(false);
                mProgressBar.setVisibility(View.GONE);
                tvNoResultLM.setVisibility(View.VISIBLE);
            }
        } else {
            switch (method) {
                case "listTicketsReport":
                    processGetReport(response.getModel());
                    break;
                case "sendMailApp":
                    Messages.closeMessage();
                    // The sendMailApp model is read as a JSONObject; a returnCode of "200" shows a
                    // success toast with the stored address, and any other code shows the error
                    // toast.
                    JSONObject object = (JSONObject)response.getModel();
                    try {
                        String returnCode = object.getString("returnCode");
                        if ("200".equals(returnCode))
                            Messages.showToast(this, getString(R.string.send_report_ok, emailSent), true);
                        else
                            Messages.showToast(this, getString(R.string.send_report_error), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Retrying re-requests the current window: start is not changed, so the page that failed is
     * fetched again.
     */
    @OnClick(R.id.tvNoResultLM)
    void onRetryLoad() {
        handleGetMoreListView();
    }

    /**
     * Clears the refresh spinner, the load flag and the progress bar before parsing, so another
     * page can be requested even if the reply cannot be parsed.
     */
    private void processGetReport(Object data) {
        try {
            swipe_refresh_list.setRefreshing(false);
            mIsLoadMore = false;
            mProgressBar.setVisibility(View.GONE);
            JSONObject object = new JSONObject(data.toString());
            // A reply without returnCode is treated as 500 and ends in the connection error toast.
            String returnCode = object.has("returnCode") ? object.getString("returnCode"): "500";
            switch (Integer.parseInt(returnCode)) {
                case 200:
                    JSONObject objects = object.getJSONObject("response");
                    Gson gson = new GsonBuilder().registerTypeAdapter(Report.class, new Report.ReportModelTypeAdapter()).create();
                    List<Report> lists = gson.fromJson(objects.getJSONArray("ticket").toString(), new TypeToken<List<Report>>() {
                    }.getType());
                    // New tickets are appended only when an adapter exists and the page is
                    // non-empty. For example, after a refresh, 20 tickets returned for start 0
                    // refill the list.
                    if (adapter != null && lists != null && !lists.isEmpty()) {
                        adapter.addAll(lists);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // 405 is handled as an empty result and shows the no_result_found toast.
                case 405:
                    Messages.showToast(this,
                            getString(R.string.no_result_found), false);
                    break;
                default:
                    Messages.showToast(this,
                            getString(R.string.error_connection), false);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a list request from the intent's date range, type and currency, the user and fleet
     * ids kept in the local store, and the current start and number. The reply arrives in
     * onSocketResponse as listTicketsReport.
     */
    private void handleGetMoreListView() {
        mProgressBar.setVisibility(View.VISIBLE);
        tvNoResultLM.setVisibility(View.GONE);
        String startDate = getIntent().getStringExtra("startDate");
        String endDate = getIntent().getStringExtra("endDate");
        String currencyIso = getIntent().getStringExtra("currency");
        int type = getIntent().getIntExtra("type", 0);

        HashMap<String, String> info = SqlPersistentStore.getInstance(this).getUserIdAndFleetId();
        JSONObject jsonObject = ServiceUtils.getJSONGetListReport(info.get("fleetId"),
                info.get("userId"), startDate, endDate, type, start, number, currencyIso);

        callSocket(new RequestEvent(jsonObject, "listTicketsReport", this));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // lastItem equals totalItemCount when the last row is visible.
        final int lastItem = firstVisibleItem + visibleItemCount;
        if (adapter != null && lastItem == totalItemCount) {
            // Another page is fetched only when the adapter holds exactly start + number rows,
            // meaning the last page came back full. For example, with start 0 and 20 rows, start
            // becomes 20 and the next page is requested; with 35 rows at start 20, 35 is not 40,
            // so no further request is made.
            if (adapter.getCount() == start + number && !mIsLoadMore) {
                start = start + number;
                mIsLoadMore = true;
                handleGetMoreListView();
            }
        }

        // Swipe to refresh only if the scroll view is at the top
        if (firstVisibleItem == 0 && listIsAtTop())
            swipe_refresh_list.setEnabled(true);
        else
            swipe_refresh_list.setEnabled(false);
    }
    /**
     * An empty list counts as being at the top, so refresh stays available when there are no rows.
     */
    private boolean listIsAtTop()   {
        return (lvReport.getChildCount() == 0) || (lvReport.getChildAt(0).getTop() == 0);
    }
}
