package com.mivitra.taxidriver.client.feature.agreement;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.EmailValidator;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A licence agreement screen the user must accept or decline. Back and Up are disabled, so these
 * buttons are the only way out.
 */
public class AgreementActivity
        extends  DriverActivity {

    @Inject
    ActionBar mActionBar;
    String emailSent;

    @Override
    protected int getLayoutResource() {
        return R.layout.agreement_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AgreementWebView webView = (AgreementWebView) findById(R.id.wvAgreement);
        TextView tvSendEmail = (TextView) findById(R.id.tvSendEmail);
        tvSendEmail.setText(Html.fromHtml(getString(R.string.agreement_send_mail)));
        webView.getSettings().setSupportZoom(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The WebView is given the agreement layout as its tag.
        webView.setTag(findViewById(R.id.layoutAgreement));
        webView.loadUrl("file:///android_asset/Android_MOTOZONE_Licensing_Agreement.html");
        mActionBar.setDisplayHomeAsUpEnabled(false);
    }

    @OnClick(R.id.btnAgree)
    void onAgreeClick(){
        Messages.showProgress(this);
        // Accepting sends "agree". Later "getDriverInfo" and "bookIn" responses drive the
        // navigation in onSocketResponse.
        RequestEvent event = new RequestEvent("agree", 10, this);
        callSocket(event);
    }

    /**
     * Sends "disconnect" over the socket before the user's data is cleared on decline.
     */
    private void disconnect(){
        RequestEvent event = new RequestEvent("disconnect", 5, this);
        callSocket(event);
    }

    @OnClick(R.id.tvSendEmail)
    void onSendMail(){
        View view = getLayoutInflater().inflate(R.layout.dialog_send_email, null, false);
        final EditText edtEmailTo = (EditText) view.findViewById(R.id.edtEmailTo);
        Messages.showMessageConfirm(this, view, R.string.cancel, R.string.send,
                new Messages.Listener(){
                    @Override
                    public void onClick() {
                        // Kept in a field so the success toast can name the address once the
                        // response arrives.
                        emailSent = edtEmailTo.getText().toString().trim();
                        if (!TextUtils.isEmpty(emailSent))
                        {
                            if (EmailValidator.validate(emailSent)) {
                                Messages.showProgress(AgreementActivity.this);
                                JSONObject model = ServiceUtils.getJSONSendAgree(emailSent);
                                RequestEvent event = new RequestEvent(model, "sendMailApp", AgreementActivity.this);
                                // The mail request uses mode 2; the agree and bookIn requests do
                                // not set it.
                                event.setMode(2);
                                callSocket(event);
                            }
                            else {
                                Messages.showToast(AgreementActivity.this, getString(R.string.invalidate_email), false);
                            }

                        }
                        else {
                            Messages.showToast(AgreementActivity.this, getString(R.string.null_email), false);
                        }
                    }
                });
    }

    /**
     * Unsuccessful responses are ignored, except that a failed mail request closes its progress
     * dialog.
     */
    @Override
    public void onSocketResponse(String eventName, AppResponse response) {
        if(response.isSuccess()){
            switch (eventName){
                case "getDriverInfo":
                    // Driver info leads straight to the book-in request.
                    callSocket(new RequestEvent("bookIn", this));
                    break;
                case "bookIn":
                    Messages.closeMessage();

                    // The model is expected to hold an integer in text form. Any other value makes
                    // parseInt throw.
                    if (Integer.parseInt(response.getModel().toString()) == 1){
                        SqlPersistentStore.getInstance(this).updateStatusDriver(1);
                    }

                    // A driver with no stored plate number must choose a car first. Otherwise the
                    // main screen opens on fragment 1.
                    if(TextUtils.isEmpty(SqlPersistentStore.getInstance(this).getPlateNumber()))
                    {
                        startActivity(SelectCarActivity.class);
                        finish();
                    }
                    else {
                        startActivity(QUpMainActivity.class, new FragmentEvent(1));
                        finish();
                    }
                    break;
                case "sendMailApp":
                    Messages.closeMessage();
                    boolean sendSuccess = false;
                    try {
                        JSONObject json = (JSONObject) response.getModel();
                        String returnCode = json.getString("returnCode");
                        // Only the returnCode "200" counts as sent. Any other code, or a missing
                        // key, shows the error toast.
                        if ("200".equals(returnCode)) {
                            sendSuccess = true;
                        } else {
                            sendSuccess = false;
                        }
                        if (sendSuccess) {
                            Messages.showToast(this, String.format(getString(R.string.send_agree_ok), emailSent), false);
                        } else {
                            Messages.showToast(this, getString(R.string.send_agree_error), false);
                        }
                    } catch (JSONException e) {
                        Messages.showToast(this, getString(R.string.send_agree_error), false);
                        e.printStackTrace();
                    }
                    break;
            }
        } else if ("sendMailApp".equals(eventName)) {
            Messages.closeMessage();
        }
    }

    @OnClick(R.id.btnDecline)
    void onDeclineClick(){
        disconnect();
        QUPService.clearAllUserInfo(AgreementActivity.this);
        startActivity(SignInActivity.class);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Returning false handles no menu item, so Up does nothing here.
        return  false;
    }

    /**
     * Back is swallowed so the user must agree or decline.
     */
    @Override
    public void onBackPressed(){
        // do nothing
    }

}
