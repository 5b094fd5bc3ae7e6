/*
 * Lets the driver change the password. The save action checks the three fields in a fixed order
 * and shows the first failing check as a toast. Only when all checks pass does it show progress
 * and send a changePassword request through callSocket. onSocketResponse closes the progress. On
 * code "1" it stores the new password in DeviceDB and closes the screen once the user confirms the
 * message.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.BindView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends DriverActivity {

	@Inject ActionBar mActionBar;
	@BindView(R.id.edtOldPass) EditText edtOldPass;
	@BindView(R.id.edtNewPass) EditText edtNewPass;
	@BindView(R.id.edtConfirmPass) EditText edtConfirmPass;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The up arrow this enables reaches onOptionsItemSelected as a non-save item and closes
		// the screen.
		mActionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.change_pass_activity;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.actionSave) {
			onChangePass();
		} else {
			finish();
			overridePendingTransition(R.anim.from_right_to_left, 0);
		}
		return true;
	}

	/**
	 * Checks run in this order: any empty field, then confirm must equal new, then new must differ
	 * from old, then old must match the stored password. For example, old "abc" with new and
	 * confirm "abc" passes the match check but stops at the differ check. Only the stored-password
	 * comparison and the sent values are trimmed; the equality checks compare the raw text.
	 */
	private void onChangePass() {
		if(TextUtils.isEmpty(edtOldPass.getText())) {
			Messages.showToast(this, getString(R.string.null_old_pass), true);
		} else if(TextUtils.isEmpty(edtNewPass.getText())) {
			Messages.showToast(this, getString(R.string.null_new_pass), true);
		} else if(TextUtils.isEmpty(edtConfirmPass.getText())) {
			Messages.showToast(this, getString(R.string.null_confirm_pass), true);
		} else if(!edtConfirmPass.getText().toString().equals(edtNewPass.getText().toString())) {
			Messages.showToast(this, getString(R.string.confirm_not_match), true);
		} else if(edtConfirmPass.getText().toString().equals(edtOldPass.getText().toString())) {
			Messages.showToast(this, getString(R.string.newP_match_oldP), true);
		} else if (!DeviceDB.getInstance(ChangePasswordActivity.this).getPass().equals(edtOldPass.getText().toString().trim())) {
			Messages.showToast(ChangePasswordActivity.this, getString(R.string.current_pass_incorrect), false);
		} else {
			Messages.showProgress(this);
			// The confirm field is sent as the new password; at this point it equals the new
			// field.
			JSONObject object = ServiceUtils.getJSONChangePass(edtOldPass.getText().toString().trim(), edtConfirmPass.getText().toString().trim());
			callSocket(new RequestEvent(object, "changePassword", this));
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.from_right_to_left, 0);
	}

	@Override
	public void onSocketResponse(String action, AppResponse mResponse) {
		Messages.closeMessage();
		// A failed response only closes the progress, with no message. A JSONException is printed
		// and nothing is shown.
		if (mResponse.isSuccess()) {
			JSONObject objectResponse = (JSONObject) mResponse.getModel();
			try {
				String sCode = objectResponse.getString("code");
				if("1".equals(sCode)){
					// Saves the same trimmed value that was sent, so the next old-password check
					// compares against it.
					DeviceDB.getInstance(ChangePasswordActivity.this).editPassword(edtConfirmPass.getText().toString().trim());
					Messages.showMessage(this, getString(R.string.change_pass_ok), new Messages.Listener() {
						@Override
						public void onClick() {
							finish();
							overridePendingTransition(R.anim.from_right_to_left, 0);
						}
					});
				}else {
					Messages.showToast(ChangePasswordActivity.this, getString(R.string.change_pass_failed), true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
