/*
 * Shows one fare receipt passed in the launching intent and lets the driver expand the receipt
 * table, open a breakdown of the subtotal, email the receipt or print it. onCreate reads the
 * Receipt extra, and initReceipt fills the labels and hides each fee row whose flag is off;
 * amounts are formatted with the receipt's currency code through NumberUtils.roundNumber. Email
 * goes out as a "sendMailApp" socket request, and its reply arrives in onSocketResponse, which
 * names the address kept in emailSent. isSlidedInfo carries the expand state between taps on the
 * scroll controls.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ca.galsaren.meter.BtMeterApplication;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.AnimationUtils;
import com.mivitra.taxidriver.client.core.utils.EmailValidator;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.PrintUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptDetailActivity extends DriverActivity {

	private Receipt receipt;
	/**
	 * Must be injected before initReceipt runs, since the title is set on it without a null check.
	 */
	@Inject ActionBar mActionBar;
	@BindView(R.id.llSrc) LinearLayout llSrc;
	@BindView(R.id.tbScrollReceipt) TableLayout tbScrollReceipt;
    @BindView(R.id.ivScrollReceiptDetail) ImageView ivScrollReceiptDetail;

    /**
     * Holds the last address accepted by the send dialog so the success toast can name it when the
     * reply arrives later.
     */
    private String emailSent;
    /**
     * Passed to AnimationUtils.scrollView as the state before each tap and flipped afterwards by
     * getImageScroll.
     */
    private boolean isSlidedInfo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        isSlidedInfo = false;
		// The extra must be present under the key "receipt"; initReceipt dereferences it at once,
		// so a missing extra fails on its first line.
		receipt = (Receipt)getIntent().getSerializableExtra("receipt");
		initReceipt();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.receipt_detail_activity;
	}

	private void initReceipt() {
		String cur = receipt.getCurrencyISO();
		// The title is the bookID string, a colon and the booking id.
		mActionBar.setTitle(getString(R.string.bookID)+": "+ receipt.getBookId());	 
		((TextView)findById(R.id.tvAddressFromReceiptDetail)).setText(receipt.getPickup());	
		((TextView)findById(R.id.tvAddressToReceiptDetail)).setText(receipt.getDestination());
		// The name is shown only when it is not the literal "--- ---"; otherwise the layout's own
		// text stays. Car-hailing bookings then replace the name with the cab_hailing string.
		if(!receipt.getCustomerName().equals("--- ---")){
			((TextView)findById(R.id.tvCustomer)).setText(receipt.getCustomerName());
			if("Car-hailing".equals(receipt.getBookFrom())){
				((TextView)findById(R.id.tvCustomer)).setText(R.string.cab_hailing);
			}
		}
		((TextView)findById(R.id.tvStatus)).setText(receipt.getPaiByString());
		((TextView)findById(R.id.tvSubtotal)).setText(NumberUtils.roundNumber(cur, receipt.getSubTotal()));
		((TextView)findById(R.id.tvTaxReceipt)).setText(NumberUtils.roundNumber(cur, receipt.getTax()));
		((TextView)findById(R.id.tvFareReceiptDetail)).setText(NumberUtils.roundNumber(cur, receipt.getFare()));
		((TextView)findById(R.id.tvPromotionReceipt)).setText(NumberUtils.roundNumber(cur, receipt.getPromoAmount()));
		((TextView)findById(R.id.tvTotalCloseReceipt)).setText(NumberUtils.roundNumber(cur, receipt.getTotal()));
		if(receipt.isTechFeeActive()){
			((TextView)findById(R.id.tvTechFeeReceipt)).setText(NumberUtils.roundNumber(cur, receipt.getTechFee()));
		} else {
			findById(R.id.rlTF).setVisibility(View.GONE);
		}
		// The booking-fee row shows the partner commission and is kept for Partner or mDispatcher
		// bookings (case-insensitive) even when the booking-fee flag is off.
		if(receipt.isBookingFeeActive() || "Partner".equalsIgnoreCase(receipt.getBookFrom()) || "mDispatcher".equalsIgnoreCase(receipt.getBookFrom())){
			((TextView)findById(R.id.tvBookingFee)).setText(NumberUtils.roundNumber(cur, receipt.getPartnerCommission()));
		} else {
			findById(R.id.rlBookingFee).setVisibility(View.GONE);
		}
		if(receipt.isTaxActive()){
			((TextView)findById(R.id.tvTaxReceipt)).setText(NumberUtils.roundNumber(cur, receipt.getTax()));
		} else {
			findById(R.id.rlTax).setVisibility(View.GONE);
		}
		// Only an isMinimum value of exactly 1 shows the minimum-fare note; any other value hides
		// it.
		if(receipt.getIsMinimum() == 1){
			findById(R.id.tvMinimum).setVisibility(View.VISIBLE);
		} else {
			findById(R.id.tvMinimum).setVisibility(View.GONE);
		}
		if(receipt.isTipActive()){
			((TextView)findById(R.id.tvTipReceipt)).setText(NumberUtils.roundNumber(cur, receipt.getTip()));
		} else {
			findById(R.id.rlTipRCDT).setVisibility(View.GONE);
		}
	}

	@OnClick({R.id.trStatus,R.id.trCustomer,R.id.view1})
	void onStatusClick() {
		
	}
    /**
     * Toggles the receipt table between collapsed and expanded
     */
    @OnClick({R.id.llSrc ,R.id.ivScrollReceiptDetail})
    protected void onScrollClick(){

        // Order matters: scrollView gets the state before the tap, and only then is the flag
        // flipped. For example, with isSlidedInfo false, scrollView gets false, the icon is set to
        // down_src and the flag becomes true.
        AnimationUtils.scrollView(tbScrollReceipt, llSrc, ivScrollReceiptDetail, isSlidedInfo);
        isSlidedInfo = getImageScroll();
    }

    /**
     * set image scroll to icon UP or DOWN
     */
    boolean getImageScroll(){
        if (isSlidedInfo){
            ivScrollReceiptDetail.setBackgroundResource(R.drawable.up_scr);
        } else {
            ivScrollReceiptDetail.setBackgroundResource(R.drawable.down_src);
        }
        // Returns the inverse so the caller stores the new state; the icon choice above is made
        // from the old one.
        return !isSlidedInfo;
    }
	@OnClick(R.id.llSubtotal)
	void onSubTotalClick() {
		AlertDialog.Builder dialogBuilder = Messages.getBuilder(this);
		// Inflated with no parent because the dialog builder attaches it through setView.
		final View customView = getLayoutInflater().inflate(R.layout.receipt_detail_dialog, null, 
                false);
		dialogBuilder.setView(customView);
		final String symbol =  receipt.getCurrencyISO();
		((TextView)customView.findViewById(R.id.tvBasicFare)).setText(NumberUtils.roundNumber(symbol, receipt.getFare()));
		((TextView)customView.findViewById(R.id.tvSubTotal)).setText(NumberUtils.roundNumber(symbol, receipt.getSubTotal()));
		if(receipt.getIsMinimum() == 1){
			customView.findViewById(R.id.tvMinimumDialog).setVisibility(View.VISIBLE);
		} else {
			customView.findViewById(R.id.tvMinimumDialog).setVisibility(View.GONE);
		}
		if (receipt.isAirportActive()) {
			((TextView)customView.findViewById(R.id.tvAirportSurchg)).setText(NumberUtils.roundNumber(symbol, receipt.getAirportSurcharge()));
		} else {
			// Each disabled surcharge hides both its row and the paired view after it, so nothing
			// is left for that charge.
			customView.findViewById(R.id.llAirportSurcharge).setVisibility(View.GONE);
			customView.findViewById(R.id.viewAF).setVisibility(View.GONE);
		}
		if (receipt.isHeavyTrafficActive()) {
			((TextView)customView.findViewById(R.id.tvSurchg)).setText(NumberUtils.roundNumber(symbol, receipt.getHeavyTraffic()));
		} else {
			customView.findViewById(R.id.llSurcharge).setVisibility(View.GONE);
			customView.findViewById(R.id.viewHT).setVisibility(View.GONE);
		}
		if (receipt.isOtherFeeActive()) {
			((TextView)customView.findViewById(R.id.tvOtherFee)).setText(NumberUtils.roundNumber(symbol, receipt.getOtherFees()));
		} else {
			customView.findViewById(R.id.llOthersFee).setVisibility(View.GONE);
			customView.findViewById(R.id.viewOF).setVisibility(View.GONE);
		}
		if (receipt.isRushHourActive()) {
			((TextView)customView.findViewById(R.id.tvRushHour)).setText(NumberUtils.roundNumber(symbol, receipt.getRushHour()));
		} else {
			customView.findViewById(R.id.llRushHour).setVisibility(View.GONE);
			customView.findViewById(R.id.viewRH).setVisibility(View.GONE);
		}
		if (receipt.isMeetDriverActive()) {
			((TextView)customView.findViewById(R.id.tvMeetDriver)).setText(NumberUtils.roundNumber(symbol, receipt.getMeetDriverFee()));
		} else {
			customView.findViewById(R.id.llMeetDriver).setVisibility(View.GONE);
			customView.findViewById(R.id.viewMeet).setVisibility(View.GONE);
		}
		if (receipt.isTollFeeActive()) {
			((TextView)customView.findViewById(R.id.tvTollFee)).setText(NumberUtils.roundNumber(symbol, receipt.getTollFee()));
		} else {
			customView.findViewById(R.id.llTollFee).setVisibility(View.GONE);
			customView.findViewById(R.id.viewTollFee).setVisibility(View.GONE);
		}
		// Add a close button to the dialog
		dialogBuilder.setPositiveButton(getString(R.string.close), (dialog, i) -> dialog.dismiss());
		dialogBuilder.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {  
		// Email and print open their own flows; any other item id closes the screen with the same
		// slide transition as back. Every item is reported as handled.
		if (item.getItemId() == R.id.action_email_receipt) {  
			onEmailClick();
		} else if (item.getItemId() == R.id.action_printer) {  
			onPrinterClick();
		} else {
			finish();
			overridePendingTransition(R.anim.from_right_to_left,0);
		}  
        return true;  
    }

	private void onPrinterClick() {
		// Printing is handed to PrintUtils with the receipt and the event bus; the instance is not
		// kept here.
		new PrintUtils(this, null, receipt, mBus);
	}

	private void onEmailClick() {
		final View view = getLayoutInflater().inflate(R.layout.dialog_send_email, null, false);
		final EditText edtEmailTo = (EditText)view.findViewById(R.id.edtEmailTo);
		edtEmailTo.setOnClickListener(v -> {
            onScrollClick();
        });
		// The send callback checks the trimmed address: empty shows email_first, a malformed one
		// shows invalidate_email, and only a valid one opens progress and sends the request.
		Messages.showMessageConfirm(this, view, R.string.cancel, R.string.send, () -> {
            emailSent = edtEmailTo.getText().toString().trim();
            if (!TextUtils.isEmpty(emailSent)) {
                if (EmailValidator.validate(emailSent)) {
                    Messages.showProgress(ReceiptDetailActivity.this);

                    // The request carries the address and the booking id; the progress opened
                    // above is closed in onSocketResponse.
                    JSONObject object = ServiceUtils.getJSONSendReceipt(emailSent, receipt.getBookId(), true);

                    callSocket(new RequestEvent(object, "sendMailApp", ReceiptDetailActivity.this));
                } else
                    Messages.showToast(ReceiptDetailActivity.this, getString(R.string.invalidate_email), false);
            } else {
                Messages.showToast(ReceiptDetailActivity.this, getString(R.string.email_first), false);
            }
        });
	}
	
	@Override
	public void onSocketResponse(String action, AppResponse response) {
		// The progress dialog is closed before the body is read, whether or not the reply succeeded.
		Messages.closeMessage();
		// A failed response only closes the progress, with no toast. On success returnCode is
		// compared as a string: "200" confirms with the stored address, and any other code shows
		// the send error.
		if (response.isSuccess()) {
			JSONObject model = (JSONObject)response.getModel();
			try {
				String code = model.getString("returnCode");
				if ("200".equals(code)){
					Messages.showToast(ReceiptDetailActivity.this, getString(R.string.send_receipt_ok, emailSent), true);
				} else {
					Messages.showToast(ReceiptDetailActivity.this, getString(R.string.send_receipt_error), true);
				}
			} catch (JSONException e) {
				// A reply without returnCode is only logged, so the user sees no message.
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_email_print, menu);
		// Printing needs a connected hardware meter
		if (getHardwareConnectionState() != 3 && !BtMeterApplication.getAppInstance().isMeterConnected()
				|| !SqlPersistentStore.getInstance(this).isRequireHardwareMeter()) {
			// Reached when the hardware state is not 3 and the meter application reports no
			// connected meter, or whenever the store says a hardware meter is not required; &&
			// binds tighter than ||, so the second clause alone hides the item.
			menu.findItem(R.id.action_printer).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		// Uses the same exit transition as the menu's fallback branch.
		finish();
		overridePendingTransition(R.anim.from_right_to_left, 0);
	}
}
