/*
 * Shows a paged settlement history. The first page and the grand total arrive as a JSON string in
 * the launching intent, while later pages are fetched over the socket with the settlementHistory
 * action. onScroll asks for the next page when the list reaches its end and the last page was
 * full. Pull-to-refresh clears the list and restarts from offset zero, and a failed request
 * exposes a retry view. Responses go through onSocketResponse to processGetSettlement, which fills
 * the single shared adapter, while start, number and mIsLoadMore hold the paging state for all
 * these paths.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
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
import com.mivitra.taxidriver.client.core.model.Settlement;
import com.mivitra.taxidriver.client.core.model.SettlementTotal;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettlementActivity extends DriverActivity implements AbsListView.OnScrollListener {
    /**
     * Intent extra holding a JSON object with a settlement array and a total object.
     */
    public static final String MODEL = "model";
    /**
     * Intent extra holding the currency code used for formatting and sent with every page request.
     */
    public static final String CURRENCY = "currency";

    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;
    @BindView(R.id.tvTitleSettleAmount)
    TextView tvTitleSettleAmount;
    @BindView(R.id.lvAllSettlement)
    ListView lvAllSettlement;
    @BindView(R.id.tvTotalSettlePaid)
    TextView tvTotalSettlePaid;
    @BindView(R.id.tvNoResultSettlement)
    TextView tvNoResultSettlement;
    @BindView(R.id.pbSettlement)
    View pbSettlement;
    /**
     * True while a next-page request is outstanding; onScroll checks it so repeated scroll
     * callbacks at the list end send only one request.
     */
    private boolean mIsLoadMore;

    SettlementDetailAdapter adapter;
    String symbolISO;

    /**
     * Offset of the last page requested, and the page size; an adapter count equal to start +
     * number means the last page was full.
     */
    private int start = 0;
    private int number = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The bound views are used right after super.onCreate, so they must be bound when it
            // returns. A JSONException only prints a trace, which leaves the list empty, but the
            // refresh listener below is still installed.
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra(MODEL));
            Gson gson = new GsonBuilder().registerTypeAdapter(Settlement.class, new Settlement.SettlementModelTypeAdapter()).create();
            List<Settlement> listSettlement = gson.fromJson(jsonObject.getJSONArray("settlement").toString(), new TypeToken<List<Settlement>>(){}.getType());
            // processGetSettlement never reads a total, so the figure shown stays the one from the
            // intent even after a refresh.
            SettlementTotal total = new Gson().fromJson(jsonObject.getJSONObject("total").toString(), SettlementTotal.class);
            // With an empty first page no adapter is created here; the first response with rows
            // creates it.
            symbolISO = getIntent().getStringExtra(CURRENCY);
            if (listSettlement != null && !listSettlement.isEmpty()) {
                tvTitleSettleAmount.setText(String.format(getString(R.string.total_set_amount), NumberUtils.getCurrency(symbolISO).getSymbol()));
                adapter = new SettlementDetailAdapter(this, listSettlement, symbolISO);
                lvAllSettlement.setAdapter(adapter);
                lvAllSettlement.setOnScrollListener(this);
                if (total != null) {
                    tvTotalSettlePaid.setText(NumberUtils.roundNumber(symbolISO, total.getTotalAmount()));
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // set listener + theme for swipe materials
        swipe_refresh_list.setOnRefreshListener(() -> {
            if (adapter != null) {
                adapter.clear();
            }
            start = 0;
            swipe_refresh_list.setColorSchemeResources(
                    R.color.red,
                    R.color.green,
                    R.color.yellow);
            JSONObject requestData = ServiceUtils.getJSONGetListSettlement(start, number, symbolISO);
            callSocket(new RequestEvent(requestData, "settlementHistory", this));
        });
    }

    /**
     * Requests the page at the current start without changing it, so a retry asks again for the
     * same page that failed; the progress view replaces the retry view meanwhile.
     */
    private void handleGetMoreListView() {
        pbSettlement.setVisibility(View.VISIBLE);
        tvNoResultSettlement.setVisibility(View.GONE);
        JSONObject requestData = ServiceUtils.getJSONGetListSettlement(start, number, symbolISO);
        callSocket(new RequestEvent(requestData, "settlementHistory", this));
    }

    @Override
    public void onSocketResponse(String action, AppResponse response) {
        // A failed response clears the loading flag and spinner and shows tvNoResultSettlement,
        // whose click is bound to onRetryLoad.
        if (response.isSuccess()) {
            switch (action) {
                case "settlementHistory":
                    processGetSettlement(response.getModel());
                    break;
            }
        } else {
            mIsLoadMore = false;
            swipe_refresh_list.setRefreshing(false);
            pbSettlement.setVisibility(View.GONE);
            tvNoResultSettlement.setVisibility(View.VISIBLE);
        }
    }

    private void processGetSettlement(Object rawData) {
        try {
            // Flags are reset before parsing, so a malformed response cannot leave paging blocked
            // by mIsLoadMore.
            swipe_refresh_list.setRefreshing(false);
            mIsLoadMore = false;
            String strJSON = rawData.toString();
            JSONObject jsonObject = new JSONObject(strJSON);
            // A response without returnCode is treated as 500 and falls into the connection-error
            // toast.
            String returnCode = "500";
            if (jsonObject.has("returnCode")) {
                returnCode = jsonObject.getString("returnCode");
            }
            switch (Integer.parseInt(returnCode)) {
                case 200:
                    JSONObject response = jsonObject.getJSONObject("response");
                    // This Gson registers the same Settlement adapter used in onCreate.
                    Gson gson = new GsonBuilder().registerTypeAdapter(Settlement.class, new Settlement.SettlementModelTypeAdapter()).create();
                    List<Settlement> listSettlement = gson.fromJson(response.getJSONArray("settlement").toString(), new TypeToken<List<Settlement>>(){}.getType());
                    // An empty page hides the progress view and adds nothing;
                    // adapter.count then stays below start + number, which stops further paging.
                    pbSettlement.setVisibility(View.GONE);
                    if (listSettlement != null && !listSettlement.isEmpty()) {
                        // A refresh or retry after an empty first page reaches here with adapter
                        // null, so the adapter is created from this page.
                        if (adapter == null) {
                            adapter = new SettlementDetailAdapter(this, listSettlement, symbolISO);
                            lvAllSettlement.setAdapter(adapter);
                            lvAllSettlement.setOnScrollListener(this);
                        } else {
                            adapter.addAll(listSettlement);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 405:
                    Messages.showToast(SettlementActivity.this, getString(R.string.no_result_found), false);
                    break;
                default:
                    Messages.showToast(SettlementActivity.this, getString(R.string.error_connection), false);
                    break;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @OnClick(R.id.tvNoResultSettlement)
    void onRetryLoad() {
        handleGetMoreListView();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.settlement_activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 20 rows loaded and rows 12 to 19 visible, lastItem is 12 + 8 = 20, equal
        // to totalItemCount, and the count 20 equals 0 + 20, so start becomes 20 and rows 20 to 39
        // are requested. If that page brings 15 rows the count is 35, not 40, and no further page
        // is requested.
        int lastItem = firstVisibleItem + visibleItemCount;
        if (adapter != null && lastItem == totalItemCount && adapter.getCount() == (start + number) && !mIsLoadMore) {
            start += number;
            mIsLoadMore = true;
            handleGetMoreListView();
        }
    }
}
