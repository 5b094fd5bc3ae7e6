/*
 * Shows the driver's deposit transactions in pages of `number` rows, requested over socket action
 * "report_driver_deposit" from offset `start`. When the list is scrolled to the end of a full
 * page, `start` moves forward and the next page is requested. `mIsLoadMore` tells the response and
 * retry paths whether to update the main views or the footer views. Each page's JSON text is added
 * to `data`, which is saved with `start` so a recreated activity rebuilds the list without a
 * request. Pull-to-refresh clears the list and starts again at offset 0.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.model.TransactionHistoryModel;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditHistoryActivity extends DriverActivity implements AbsListView.OnScrollListener {
    /**
     * These are the Bundle keys for the saved offset and the saved JSON text of the loaded rows.
     */
    public static final String TRANSACTION_START = "start";
    public static final String TRANSACTION_DATA = "data";

    @BindView(R.id.lvTransaction)
    ListView lvTransaction;
    @BindView(R.id.tvNoResult)
    TextView tvNoResult;
    @BindView(R.id.tvNoResultLM)
    TextView tvNoResultLM;
    @BindView(R.id.llProgress)
    LinearLayout llProgress;
    @BindView(R.id.pbTransaction)
    View pbTransaction;
    @BindView(R.id.pbTransactionLM)
    View pbTransactionLM;
    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;

    /**
     * `start` is the offset of the most recently requested page, and `number` is the page size
     * sent with every request.
     */
    private int start = 0;
    private int number = 20;
    /**
     * True from the moment a footer load starts until a page is added in updateListView or an
     * empty page comes back; a failed load leaves it set.
     */
    private boolean mIsLoadMore;

    private TransactionHistoryAdapter transactionHistoryAdapter;
    private String data;

    @Override
    protected int getLayoutResource() {
        return R.layout.credit_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAdapter();
        // On restore the spinners are hidden and the list is rebuilt from the cached JSON. With
        // none cached, e.g. after a rotation before the first page came back, it is asked for.
        if (savedInstanceState != null && savedInstanceState.getString(TRANSACTION_DATA) != null) {
            pbTransaction.setVisibility(View.GONE);
            llProgress.setVisibility(View.GONE);
            data = savedInstanceState.getString(TRANSACTION_DATA);
            start = savedInstanceState.getInt(TRANSACTION_START);
            List<TransactionHistoryModel> mModel = new Gson().fromJson(data, new TypeToken<List<TransactionHistoryModel>>() {
            }.getType());
            if (mModel != null && !mModel.isEmpty()) {
                tvNoResult.setVisibility(View.GONE);
                updateListView(mModel);
            }
        } else {
            handleGetListView();
        }
        swipe_refresh_list.setOnRefreshListener(() -> {
            if (transactionHistoryAdapter != null) {
                transactionHistoryAdapter.clear();
            }
            start = 0;
            data = null;
            swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
            // This reloads the first page with the same size as the default `number`.
            getTransactionHistory(0, 20);
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(TRANSACTION_DATA, data);
        outState.putInt(TRANSACTION_START, mIsLoadMore ? start - number : start);
        super.onSaveInstanceState(outState);
    }

    private void initAdapter() {
        transactionHistoryAdapter = new TransactionHistoryAdapter(this);
        lvTransaction.setOnScrollListener(this);
        lvTransaction.setAdapter(transactionHistoryAdapter);
        transactionHistoryAdapter.notifyDataSetChanged();
    }

    private void handleGetListView() {
        // The retry listener is removed while a request is in flight, so repeated taps cannot send
        // duplicate requests.
        tvNoResult.setOnClickListener(null);
        tvNoResult.setVisibility(View.GONE);
        pbTransaction.setVisibility(View.VISIBLE);
        getTransactionHistory(start, number);
    }

    private void handleGetMoreListView() {
        llProgress.setVisibility(View.VISIBLE);
        tvNoResultLM.setOnClickListener(null);
        tvNoResultLM.setVisibility(View.GONE);
        pbTransactionLM.setVisibility(View.VISIBLE);
        getTransactionHistory(start, number);
    }

    private void handleNoConnection() {
        pbTransactionLM.setVisibility(View.GONE);
        pbTransaction.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.VISIBLE);
        tvNoResult.setText(R.string.no_connection_try_again);
        // The retry tap goes through clickListener, which repeats either the first-page load or
        // the footer load.
        tvNoResult.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // After a failed footer load, `start` has already moved forward, so a retry asks for
            // the same next page again.
            if (!mIsLoadMore) {
                handleGetListView();
            } else
                handleGetMoreListView();
        }
    };

    private void handleNoConnectionLM() {
        tvNoResultLM.setVisibility(View.VISIBLE);
        tvNoResultLM.setOnClickListener(clickListener);
        pbTransactionLM.setVisibility(View.GONE);
    }

    private void updateListView(List<TransactionHistoryModel> mModel) {
        try {
            transactionHistoryAdapter.addAll(mModel);
            // Setting the adapter again would move the list back to the top, so this happens only
            // for a first-page load.
            if (!mIsLoadMore) {
                lvTransaction.setAdapter(transactionHistoryAdapter);
            }
            // Clearing the flag lets the next scroll to the end of the list request another page.
            mIsLoadMore = false;
            transactionHistoryAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getTransactionHistory(int start, int number) {
        JSONObject jsonObject = ServiceUtils.getJSONGetReportDriverDeposit(start, number);
        RequestEvent event = new RequestEvent(jsonObject, "report_driver_deposit", this);
        callSocket(event);
    }

    @Override
    public void onSocketResponse(String action, AppResponse response) {
        // Any unsuccessful response stops the refresh spinner and is treated as a lost connection,
        // shown either in the main area or in the footer.
        if (!response.isSuccess()) {
            swipe_refresh_list.setRefreshing(false);
            if (!mIsLoadMore) {
                handleNoConnection();
            } else
                handleNoConnectionLM();
        } else
            switch (action) {
                case "report_driver_deposit":
                    handleSocketResponse(response.getModel());
                    break;
            }
    }

    private void handleSocketResponse(Object data) {
        swipe_refresh_list.setRefreshing(false);
        Messages.closeMessage();
        JSONObject object = (JSONObject) data;
        try {
            JSONArray response = object.getJSONArray("list");
            if (response != null && response.length() > 0) {
                pbTransaction.setVisibility(View.GONE);
                llProgress.setVisibility(View.GONE);
                String rspString = response.toString();
                List<TransactionHistoryModel> mModel = new Gson().fromJson(rspString, new TypeToken<List<TransactionHistoryModel>>() {
                }.getType());
                updateListView(mModel);
                // Append the new page to the cached JSON array text
                if (this.data != null) {
                    // The two array texts are joined by dropping the cached closing bracket and
                    // the new opening bracket. For example, "[a,b]" and "[c]" become "[a,b" + ","
                    // + "c]", which is "[a,b,c]".
                    this.data = this.data.substring(0, this.data.length() - 1) + "," + rspString.substring(1, rspString.length());
                } else {
                    this.data = rspString;
                }
            } else if (transactionHistoryAdapter != null && !transactionHistoryAdapter.isEmpty()) {
                llProgress.setVisibility(View.GONE);
                pbTransactionLM.setVisibility(View.GONE);
                mIsLoadMore = false;
            } else {
                tvNoResult.setVisibility(View.VISIBLE);
                pbTransaction.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handleNoConnection();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When lastItem equals totalItemCount, the last row is on screen.
        final int lastItem = firstVisibleItem + visibleItemCount;
        if (transactionHistoryAdapter != null && lastItem == totalItemCount) {
            // The next page is requested only if the previous page came back full. For example,
            // with start 0 and number 20, 20 rows move start to 20. If that page then returns 15
            // rows, the count is 35, not 40, so paging stops.
            if (transactionHistoryAdapter.getCount() == start + number && !mIsLoadMore) {
                start += number;
                mIsLoadMore = true;
                handleGetMoreListView();
            }
        }
    }
}
