/*
 * Tops up the driver's balance. The driver enters an amount and picks a currency, and Next asks
 * the socket for saved cards and shows them in an AddNewCardDialog. Picking a saved card
 * (setSelectedCard) sends topupDriverBalance with the amount, currency and that card's localToken.
 * Adding a new card (addNewCard) instead opens InputCCActivity with the same amount and currency
 * payload. Success on either path sets RESULT_OK and finishes; back or home sets RESULT_CANCELED.
 * cardDialog is kept so it can be cancelled when the card-entry screen returns OK.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Currency;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.model.response.ListCardResponse;
import com.mivitra.taxidriver.client.core.model.user.CreditCard;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;
import com.mivitra.taxidriver.client.core.payment.ErrorCode;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;
import com.mivitra.taxidriver.client.feature.report.CurrencyAdapter;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUpActivity extends DriverActivity {

    @BindView(R.id.edtAmount)
    EditText edtAmount;
    @BindView(R.id.spnCurrencies)
    Spinner mSpnCurrencies;

    private AddNewCardDialog cardDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner is filled only when stored currencies exist; otherwise it has no selected
        // item and getObject falls back to "USD".
        List<Currency> currencyList = SqlPersistentStore.getInstance(this).getCurrencies();
        if (currencyList != null && !currencyList.isEmpty()) {
            ArrayAdapter<Currency> adapterCurrency = new CurrencyAdapter(this, R.layout.item_spinner_currency_topup);
            adapterCurrency.addAll(currencyList);
            mSpnCurrencies.setAdapter(adapterCurrency);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.top_up_activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.btnNext)
    void onNextClick() {
        String value = edtAmount.getText().toString();

        // Only emptiness is checked; the text is later sent unchanged as a string.
        if (TextUtils.isEmpty(value)) {
            Messages.showToast(this, R.string.error_input_amount, false);
            edtAmount.requestFocus();
        } else {
            getListCard();
        }
    }

    private void getListCard() {
        RequestEvent event = new RequestEvent("getListCard", this);
        callSocket(event);
    }

    @Override
    public void onSocketResponse(String action, AppResponse response) {
        // Only successful responses are acted on, and only for the two actions below; a
        // deleteListCreditToken reply has no case here.
        if (response.isSuccess()) {
            switch (action) {
                case "getListCard":
                    Gson gson = new Gson();
                    // The model is turned back into a JSON string and parsed by Gson into a
                    // ListCardResponse.
                    ListCardResponse cardResponse = gson.fromJson(response.getModel().toString(), ListCardResponse.class);
                    // The dialog is kept in a field so that onActivityResult can cancel it.
                    cardDialog = new AddNewCardDialog(this, cardResponse.getCards());
                    cardDialog.show();
                    break;
                case "topupDriverBalance":
                    // This closes the progress indicator that setSelectedCard opened.
                    Messages.closeMessage();
                    onTopUpResponse((JSONObject) response.getModel());
                    break;
            }
        }
    }

    private void onTopUpResponse(JSONObject object) {
        // 404 is used when returnCode is missing or not an int, and it then goes through the error
        // path below.
        int errorCode = 404;
        try {
            errorCode = object.getInt("returnCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String message = null;
        switch (errorCode) {
            case 200:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                // Any code other than 200 is turned into a message through ErrorCode's string
                // resource.
                message = getString(ErrorCode.getErrorCode(errorCode));
                break;
        }

        // message stays null only for code 200, so this block runs only for errors.
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject responseJson = object.getJSONObject("response");
                if (responseJson.has("message")) {
                    String mMsg = responseJson.getString("message");
                    if (!TextUtils.isEmpty(mMsg)) {
                        // The server's detail is added in parentheses: a base text "E" with a
                        // server message "M" becomes "E (M)".
                        message = String.format(Locale.getDefault(), "%s (%s)", message, responseJson.getString("message"));
                    }
                }
            } catch (JSONException ignore) {}
            Messages.showMessage(this, message);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any OK result, such as one from request 101 in
        // addNewCard, counts as a finished top-up.
        if (resultCode == RESULT_OK) {
            if (cardDialog != null) cardDialog.cancel();
            setResult(resultCode);
            finish();
        }
    }

    public void addNewCard() {
        // The top-up payload goes to the card-entry screen as a JSON string, so that screen
        // receives the amount and currency.
        Intent mIntent = InputCCActivity.getIntent(this, 1, getObject().toString());
        startActivityForResult(mIntent, 101);
    }

    @NonNull
    private JSONObject getObject() {
        String amount = edtAmount.getText().toString();

        JSONObject object = new JSONObject();
        try {
            object.put("amount", amount);
            // currentAmount is always sent as 0.
            object.put("currentAmount", 0);
            Currency currency = (Currency) mSpnCurrencies.getSelectedItem();
            // "USD" is used when the spinner has no selected currency.
            object.put("currencyISO", currency != null ? currency.getIso() : "USD");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public void setSelectedCard(CreditCard selectedCard) {
        JSONObject object = getObject();
        try {
            // The localToken tells the server which saved card to charge.
            object.put("localToken", selectedCard.getLocalToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Messages.showProgress(this);
        RequestEvent event = new RequestEvent(object, "topupDriverBalance", this);
        callSocket(event);
    }

    public void deleteCard(CreditCard card) {

        String gateWay;
        // The gateway comes from the stored "credit" payment method and falls back to "Braintree"
        // when none is stored.
        PaymentMethod paymentMethod = SqlPersistentStore.getInstance(this).getPaymentMethods("credit");
        if (paymentMethod != null) {
            gateWay = paymentMethod.getGateway();
        } else {
            gateWay = "Braintree";
        }

        JSONArray cardList = new JSONArray();
        JSONObject cardObj = new JSONObject();
        try {
            cardObj.put("gateway", gateWay);
            cardObj.put("localToken", card.getLocalToken());
            cardObj.put("crossToken", card.getCrossToken());
            cardList.put(cardObj);

            JSONObject data = new JSONObject();
            // The single card is sent inside a one-element listCard array.
            data.put("listCard", cardList);
            RequestEvent event = new RequestEvent(data, "deleteListCreditToken", TopUpActivity.this);
            callSocket(event);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
