/*
 * Shows the driver's receipts as a list that loads twenty at a time over the socket. Each request
 * goes out through getListReceipt. The reply comes back in onSocketResponse, which either shows a
 * retry message or parses the JSON array into Receipt objects and appends them to the adapter.
 * Scrolling to the end of a full page moves start forward and sets mIsLoadMore, which decides
 * whether progress, errors and retries use the top-level views or the load-more footer views. The
 * collected JSON text and the offset are saved with the instance state, so a recreated view
 * rebuilds the list without a new request.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.service.HandleServerAction;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptFragment extends DriverFragment implements ListView.OnScrollListener {
    public static final String RECEIPT = "receipt";
    public static final String RECEIPT_DATA = "data";
    public static final String RECEIPT_START = "start";

    @BindView(R.id.lvReceipts) ListView lvReceipts;
    @BindView(R.id.pbReceipt) View pbReceipt;
    @BindView(R.id.pbReceiptLM) View pbReceiptLM;
    @BindView(R.id.tvNoResult) TextView tvNoResult;
    @BindView(R.id.tvNoResultLM) TextView tvNoResultLM;
    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.swipe_refresh_list) SwipeRefreshLayout swipe_refresh_list;

    private ReceiptAdapter mReceiptAdapter;
    /**
     * True from the moment a next page is requested until its receipts are added; it blocks
     * duplicate requests from onScroll and sends errors and retries to the footer views.
     */
    private boolean mIsLoadMore;
    /**
     * JSON array text of every receipt loaded so far, kept only for saving and restoring instance
     * state; it is null before the first page arrives and after a refresh.
     */
    private String data;
    /**
     * Offset of the most recently requested page; it moves ahead by number before the load-more
     * reply arrives.
     */
    private int start = 0;
    private int number = 20;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.menuReceipts);
        initAdapter();
        // A saved list rebuilds the adapter from JSON without contacting the server; otherwise the
        // first page is requested.
        if (savedInstanceState != null && savedInstanceState.getString(RECEIPT_DATA) != null) {
            pbReceipt.setVisibility(View.GONE);
            llProgress.setVisibility(View.GONE);
            data = savedInstanceState.getString(RECEIPT_DATA);
            start = savedInstanceState.getInt(RECEIPT_START);
            List<Receipt> mReceipts = new Gson().fromJson(data, new TypeToken<List<Receipt>>() {}.getType());
            // When the saved list is empty, tvNoResult keeps whatever visibility the layout gave
            // it.
            if (mReceipts != null && !mReceipts.isEmpty()) {
                tvNoResult.setVisibility(View.GONE);
                updateReceipt(mReceipts);
            }
        } else {
            handleGetListView();
        }
        swipe_refresh_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mReceiptAdapter != null) {
                    mReceiptAdapter.clear();
                }
                // Pull-to-refresh drops the loaded items and the saved JSON, so the first page is
                // fetched again from offset 0.
                start = 0;
                data = null;
                swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
                getListReceipt(0, 20);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the HandleServerAction entry for this id and cancels every notification the app
        // has posted.
        HandleServerAction.clear(8721);
        Activity activity = getActivity();
        if (activity != null) {
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(RECEIPT_DATA, data);
        // While a next page is pending, start is already one page ahead of what data holds, so the
        // saved offset steps back: after one page of 20, scrolling sets start to 20, and a save at
        // that moment stores 0.
        outState.putInt(RECEIPT_START, mIsLoadMore ? start - number : start);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.receipt_fragment;
    }

    private void initAdapter() {
        mReceiptAdapter = new ReceiptAdapter(getActivity());
        lvReceipts.setOnScrollListener(this);
        lvReceipts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnItemClick(position);
            }
        });
        lvReceipts.setAdapter(mReceiptAdapter);
        mReceiptAdapter.notifyDataSetChanged();
    }

    public void getListReceipt(int start, int number) {
        HashMap<String, String> map = SqlPersistentStore.getInstance(getActivity()).getUserIdAndFleetId();
        JSONObject object = ServiceUtils.getJSONGetListReceipt(start, map.get("userId"), map.get("fleetId"), 1, number);
        callSocket(new RequestEvent(object, "listTicketsByUserAndStatus", this));
    }

    private void handleGetListView() {
        tvNoResult.setOnClickListener(null);
        tvNoResult.setVisibility(View.GONE);
        pbReceipt.setVisibility(View.VISIBLE);
        getListReceipt(start, number);
    }

    private void handleGetMoreListView() {
        llProgress.setVisibility(View.VISIBLE);
        tvNoResultLM.setOnClickListener(null);
        tvNoResultLM.setVisibility(View.GONE);
        pbReceiptLM.setVisibility(View.VISIBLE);
        getListReceipt(start, number);
    }

    private void handleNoConnectionReceipt() {
        pbReceipt.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.VISIBLE);
        tvNoResult.setText(R.string.no_connection_try_again);
        tvNoResult.setOnClickListener(clickListener);
    }

    private void handleNoConnectionReceiptLM() {
        tvNoResultLM.setVisibility(View.VISIBLE);
        tvNoResultLM.setOnClickListener(clickListener);

        pbReceiptLM.setVisibility(View.GONE);
    }

    /**
     * Retry handler shared by both error views: it repeats either the full first-page load or the
     * footer load-more, depending on which one failed.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mIsLoadMore) {
                handleGetListView();
            } else {
                handleGetMoreListView();
            }
        }
    };

    @Override
    public void onSocketResponse(String action, AppResponse response) {
        // A failed call stops the pull-to-refresh spinner and shows the retry message in the area
        // that the pending request belongs to.
        if (!response.isSuccess()) {
            swipe_refresh_list.setRefreshing(false);
            if (!mIsLoadMore) {
                handleNoConnectionReceipt();
            } else {
                handleNoConnectionReceiptLM();
            }
        } else {
            switch (action) {
                case "listTicketsByUserAndStatus":
                    handleSocketResponse(response.getModel());
                    break;
            }
        }
    }

    private void handleSocketResponse(Object data) {
        swipe_refresh_list.setRefreshing(false);
        JSONObject object = (JSONObject) data;
        try {
            String code = object.getString("returnCode");
            // A returnCode other than 200 gets the same retry UI as a failed connection.
            if ("200".equals(code)) {
                JSONArray response = object.getJSONArray("response");
                pbReceipt.setVisibility(View.GONE);
                llProgress.setVisibility(View.GONE);
                if (response != null && response.length() > 0) {
                    String rspString = response.toString();
                    List<Receipt> mReceipts = new Gson().fromJson(rspString, new TypeToken<List<Receipt>>() {}.getType());
                    updateReceipt(mReceipts);
                    //update string for saving instance state
                    if (this.data != null) {
                        // Joins two JSON arrays as text by dropping the closing bracket of the old
                        // one and the opening bracket of the new one: "[a,b]" and "[c]" become
                        // "[a,b" + "," + "c]" = "[a,b,c]".
                        this.data = this.data.substring(0, this.data.length() - 1) + "," + rspString.substring(1, rspString.length());
                    } else {
                        this.data = rspString;
                    }
                } else if (mReceiptAdapter == null || mReceiptAdapter.isEmpty()){
                    tvNoResult.setVisibility(View.VISIBLE);
                    tvNoResult.setText(R.string.list_empty);
                }

            } else if (!mIsLoadMore) {
                handleNoConnectionReceipt();
            } else {
                handleNoConnectionReceiptLM();
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Appends a page and clears mIsLoadMore, which lets onScroll request the next page once the
     * user reaches the end again. The adapter is set on the list again only for a first page, not
     * for an appended one.
     */
    private void updateReceipt(List<Receipt> mReceipts) {
        try {
            mReceiptAdapter.addAll(mReceipts);
            if (!mIsLoadMore) {
                lvReceipts.setAdapter(mReceiptAdapter);
            }
            mIsLoadMore = false;
            mReceiptAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void OnItemClick(int position) {
        // The clicked Receipt goes to the detail screen as an extra under the RECEIPT key.
        Receipt receipt = mReceiptAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), ReceiptDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(RECEIPT, receipt);
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // lastItem equals totalItemCount only when the last row is on screen.
        final int lastItem = firstVisibleItem + visibleItemCount;
        // Loading more needs the adapter to hold exactly start + number items, which means the
        // last page came back full: with start 0 and number 20, 20 items trigger a request at
        // offset 20, while 15 items never match and paging stops.
        if (mReceiptAdapter != null && lastItem == totalItemCount && mReceiptAdapter.getCount() == start + number) {
            // mIsLoadMore stops repeated scroll callbacks from sending the same request again
            // before its reply arrives.
            if (!mIsLoadMore) {
                start = start + number;
                mIsLoadMore = true;
                handleGetMoreListView();
            }
        }
    }
}
