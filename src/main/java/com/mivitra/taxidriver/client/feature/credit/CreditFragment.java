/*
 * Shows the driver's credit balances, fetched over the socket with action
 * "getCreditDriverBalances". The same request runs on first display, on pull-to-refresh, and after
 * the top-up screen returns RESULT_OK. Every path ends in onSocketResponse, which replaces the
 * adapter's contents. The top-up button is shown only when the locally stored "credit" payment
 * method exists and is active. The options menu opens the transaction history.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.CreditBalance;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;
import com.mivitra.taxidriver.client.core.utils.Messages;

import java.util.List;

public class CreditFragment extends DriverFragment {
    /**
     * This request code ties the top-up launch to its result in onActivityResult.
     */
    private final int TOP_UP = 101;

    @BindView(R.id.lvCredit)
    ListView mCreditsView;
    @BindView(R.id.btnTopUp)
    Button btnTopUp;
    @BindView(R.id.tvDescription)
    TextView tvDescription;
    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;

    private CreditBalanceAdapter adapter;

    @Override
    protected int getLayoutResource() {
        return R.layout.credit_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setTitle(R.string.menu_credit);

        adapter = new CreditBalanceAdapter(getActivity());
        mCreditsView.setAdapter(adapter);

        // The adapter must be set before this request, because the response handler writes into
        // it.
        getListBalance();
        swipe_refresh_list.setOnRefreshListener(() -> {
            if (adapter != null) {
                adapter.clear();
            }
            swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
            // The list is cleared before the request, so it stays empty until the response
            // arrives.
            getListBalance();
        });

        SqlPersistentStore store = SqlPersistentStore.getInstance(getActivity());
        PaymentMethod payment = store.getPaymentMethods("credit");
        // A missing credit method gets the same result as an inactive one: the button is GONE.
        btnTopUp.setVisibility((payment != null && payment.isActive()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.action_history:
                startActivity(CreditHistoryActivity.class);
                break;
            default:
                // Other menu items fall through to the parent class, which decides whether they
                // are consumed.
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    private void getListBalance() {
        RequestEvent event = new RequestEvent("getCreditDriverBalances", this);
        callSocket(event);
    }

    @Override
    public void onSocketResponse(String action, AppResponse response) {
        // Every balance reply stops the refresh spinner. Only successful responses are handled;
        // any other response leaves the list as it is.
        if ("getCreditDriverBalances".equals(action))
            swipe_refresh_list.setRefreshing(false);
        if (response.isSuccess())
            switch (action) {
                case "getCreditDriverBalances":
                    List<CreditBalance> balances = new Gson().fromJson(response.getModel().toString(), new TypeToken<List<CreditBalance>>() {
                    }.getType());
                    // The "no credit" text shows unless at least one balance is above zero. For
                    // example, balances 0 and 0, or an empty list, give description_no_credit,
                    // while 0 and 5 give description_credit.
                    boolean isEmpty = true;
                    for (CreditBalance balance : balances) {
                        if (balance.getValue() > 0) {
                            isEmpty = false;
                            break;
                        }
                    }
                    tvDescription.setText(isEmpty ? R.string.description_no_credit : R.string.description_credit);
                    // Clearing first makes each response replace the list rather than append to
                    // it.
                    adapter.clear();
                    adapter.addAll(balances);
                    adapter.notifyDataSetChanged();
                    break;
            }
    }

    @OnClick(R.id.btnTopUp)
    void onTopUpClick() {
        startActivityForResult(new Intent(getActivity(), TopUpActivity.class), TOP_UP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed top-up leaves the balances as they are, with no request and no
        // message.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TOP_UP:
                    // The list is emptied and fetched again so it shows the server's new balances
                    // after the top-up.
                    adapter.clear();
                    getListBalance();
                    Messages.showMessage(getActivity(), R.string.your_balance_updated);
                    break;
            }
        }
    }
}
