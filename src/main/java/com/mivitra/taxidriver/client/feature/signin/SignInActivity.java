/*
 * Runs the driver sign-in screen: phone entry with a country code and optional password, a
 * four-digit verify code, a searchable country list and a forgot-password panel, shown one at a
 * time by visibility, with currentView recording which is up. Register requests go out through
 * callSocket, and onSocketResponse turns each server return code into navigation, stored settings
 * or a message. AsyncPhoneInitTask reads the country list from an asset file off the main thread
 * and, when no country was saved, guesses one from SIM, network or locale. A long press on the
 * toolbar leads, after a passcode, to a dialog that checks a fleet code against a chosen server
 * and stores the server settings in DeviceDB.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mivitra.analytics.Constants;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Country;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.network.QUpWebServiceApi;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.Observables;
import com.mivitra.taxidriver.client.feature.about.TermOfUseActivity;
import com.mivitra.taxidriver.client.feature.agreement.AgreementActivity;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.taxidriver.library.app.LocationUtils;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.mivitra.taxidriver.library.util.DeviceUtils;

import io.reactivex.Observable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends DriverActivity implements
		SearchView.OnQueryTextListener, SearchView.OnCloseListener {

	/**
	 * Panel ids held in currentView and saved across recreation; they are only compared and never
	 * used as positions.
	 */
	private static final int ENTERED_PHONE_VIEW = 0;
	private static final int VERIFY_CODE_VIEW = 2;
	private static final int LIST_COUNTRY_VIEW = 3;
	private static final int FORGOT_PASS_VIEW = 5;
	private final String CURRENT_VIEW_STRING = "currentView";
	private static final String LAST_ENTERED_PHONE_STRING = "mLastEnteredPhone";
	private static final String LAST_ENTERED_COUNTRY_PCODE_STRING = "mLastPCountry";
	private final String REG_ID = "regId";
	/**
	 * One worker thread, used only to enable the Up button 30 seconds after a code is sent;
	 * onDestroy shuts it down.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 4;
	/**
	 * Request code for the READ_PHONE_STATE permission request, matched in
	 * onRequestPermissionsResult.
	 */
	private final int REQUEST_CALL_PHONE = 102;
	/**
	 * Extra put with value 1 when this screen launches UpdateActivity.
	 */
	public static final String FROM = "from";
	/**
	 * Boolean extra that, when true, makes onCreate show the password field.
	 */
	public static final String PASSWORD_SETTING = "password";
	/**
	 * String extra whose value "inActive" makes onCreate show the inactive-user message; other
	 * values are ignored.
	 */
	public static final String CODE = "msg";
	@Inject
	ActionBar mActionBar;
	@BindView(R.id.tvCountryFlag)
	protected TextView tvCountryFlag;
	@BindView(R.id.tvCountryFlagForgot)
	TextView tvCountryFlagForgot;
	@BindView(R.id.phone)
	protected EditText mPhoneEdit;
	@BindView(R.id.edtVerifyCode)
	protected EditText mCodeVerify;
	/**
	 * Keyed by numeric calling code, each list holds every country that shares that code, so one
	 * key can map to several regions. AsyncPhoneInitTask replaces the whole map, and an empty map
	 * makes showCountryView reload it.
	 */
	protected SparseArray<ArrayList<Country>> mCountriesMap = new SparseArray<>();
	protected PhoneNumberUtil mPhoneNumberUtil = PhoneNumberUtil.getInstance();
	@BindView(R.id.tvCountryCode)
	protected TextView tvCountryCode;
	@BindView(R.id.listCountryView)
	protected ListView listCountryView;
	@BindView(R.id.cbTerm)
	CheckBox cbTerm;
	@BindView(R.id.btn_send)
	Button btnSignIn;
	@BindView(R.id.tvForgotPass)
	TextView tvForgotPass;
	@BindView(R.id.edtPassword)
	EditText edtPassword;
	@BindView(R.id.edtPhoneForgot)
	EditText edtPhoneForgot;
	@BindView(R.id.tvCountryCodeForgot)
	TextView tvCountryCodeForgot;
	// View adapters
	protected CountryAdapter mAdapter;
	// Listeners
	protected AdapterView.OnItemClickListener mOnItemSelectedListener = (parent, view, position, id) -> {
		// fromForgot decides which panel receives the pick. The forgot branch leaves the country
		// field alone, so sign-in requests keep the sign-in country. Both branches reinstall the
		// input filter because the filter depends on the chosen country.
		if (this.fromForgot) {
			Country c = (Country) listCountryView.getItemAtPosition(position);
			tvCountryCodeForgot.setText(c.getCountryCodeStr());
			tvCountryFlagForgot.setBackgroundResource(c.getResId(getResources()));
			this.watcherForgot.setCountryCode(c.getCountryCodeStr());
			showForgotPassView();
			edtPhoneForgot.setFilters(new InputFilter[]{setFilter(c)});
		} else {
			country = (Country) listCountryView.getItemAtPosition(position);
			tvCountryCode.setText(this.country.getCountryCodeStr());
			tvCountryFlag.setBackgroundResource(this.country.getResId(getResources()));
			this.watcher.setCountryCode(this.country.getCountryCodeStr());
			showEnterPhoneView();
			mPhoneEdit.setFilters(new InputFilter[]{setFilter(this.country)});
		}
	};
	/**
	 * Token sent as deviceToken; null until getDeviceToken fills it or saved state restores it,
	 * and send fetches it on first use.
	 */
	private String regId;
	// The current view to show
	private int currentView = 0;
	private PhoneNumberTextWatcher watcher;
	private PhoneNumberTextWatcher watcherForgot;
	/**
	 * Set by the two country-code click handlers and cleared by showForgotPassView; the list click
	 * listener and the Up handler read it to pick the panel to return to.
	 */
	private boolean fromForgot = false;
	private Menu menu;
	/**
	 * Full country list in asset order, used as the source for search filtering; null until the
	 * first load finishes.
	 */
	private ArrayList<Country> data;
	/**
	 * Country used for sign-in: its ISO goes out as phone.country and its JSON is stored on a
	 * successful sign-in.
	 */
	Country country;
	/**
	 * 1 when the debug switch was on at confirm time, otherwise 0; passed to addTestingInfo.
	 */
	int swStt = 0;
	String newServer;
	String fleetId;
	String newServerLocation;

	/**
	 * Tries three sources in order and keeps the first that yields a value: the SIM line number
	 * parsed to a region, then the network country ISO, then the locale's country. Telephony is
	 * only read when READ_PHONE_STATE is granted. The result is uppercased, so a network ISO of
	 * "vn" comes back as "VN".
	 */
	public static String getCountryRegionFromPhone(Context context) {
		String code = null;
		// Try to guess country with phone network info
		TelephonyManager telephonyManager = null;
		int res = context
				.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
		if (res == PackageManager.PERMISSION_GRANTED) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		if (telephonyManager != null) {
			// Get the SIM's phone number and derive the region from it
			String simCountryCode = telephonyManager.getLine1Number();
			// Empty numbers and numbers made only of zeros are not parsed.
			if (!TextUtils.isEmpty(simCountryCode)
					&& !simCountryCode.matches("^0*$")) {
				code = parseNumber(simCountryCode);
			}
		}
		// If SIM code non existent try with network
		if (code == null) {
			if (telephonyManager != null) {
				// Get network country code
				String networkCountry = telephonyManager.getNetworkCountryIso();
				if (!TextUtils.isEmpty(networkCountry)) {
					code = networkCountry;
				}
			}
		}
		// If network country not available (tablets maybe), get country code
		// from current locale
		if (code == null) {
			code = context.getResources().getConfiguration().locale.getCountry();
		}
		return code != null ? code.toUpperCase() : null;
	}

	/**
	 * Parsing with a null default region only succeeds for numbers written with a leading + and a
	 * calling code; anything else throws NumberParseException, which is swallowed, so null is
	 * returned and the caller falls back to the network country.
	 */
	private static String parseNumber(String phoneNumber) {
		if (phoneNumber == null) {
			return null;
		}
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		Phonenumber.PhoneNumber pn;
		String isoCode = null;
		try {
			pn = phoneUtil.parse(phoneNumber, null);
			isoCode = phoneUtil.getRegionCodeForNumber(pn);
			if (isoCode == null) {
				isoCode = null;
			}
		} catch (NumberParseException e) {
		}
		return isoCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The bound views are used right after this call, so it has to come first.
		super.onCreate(savedInstanceState);
		// Holds the phone number and country JSON saved by an earlier successful sign-in; index 0
		// is the number and index 1 the country.
		String[] data = DeviceDB.getInstance(this).getPhoneNumberAndCountry();
		watcher = new PhoneNumberTextWatcher();
		watcherForgot = new PhoneNumberTextWatcher();
		if (data != null && data[0] != null) {
			mPhoneEdit.setText(data[0]);
			mPhoneEdit.setSelection(data[0].length());
			edtPhoneForgot.setText(data[0]);
			edtPhoneForgot.setSelection(data[0].length());
			try {
				// Rebuilds the saved country through the same comma-separated line constructor the
				// asset loader uses. If that throws, the plain Gson object is kept instead.
				Country c = new Gson().fromJson(data[1], Country.class);
				country = new Country(c.getName() + "," + c.getCountryISO() + "," + c.getCountryCode(), c.getNum());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				country = new Gson().fromJson(data[1], Country.class);
			}
			// The filters are installed before initCountryCode copies the country into both panels
			// and both watchers.
			mPhoneEdit.setFilters(new InputFilter[]{setFilter(country)});
			edtPhoneForgot.setFilters(new InputFilter[]{setFilter(country)});
			initCountryCode();
		}
		mAdapter = new CountryAdapter(this);
		// Prepare listeners
		listCountryView.setOnItemClickListener(mOnItemSelectedListener);
		listCountryView.setAdapter(mAdapter);
		// Set default ui state
		mPhoneEdit.addTextChangedListener(watcher);
		edtPhoneForgot.addTextChangedListener(watcherForgot);
		// On a fresh create currentView still holds 0 here, because onRestoreInstanceState runs
		// after onCreate.
		switch (currentView) {
		case ENTERED_PHONE_VIEW:
			mPhoneEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
			mPhoneEdit.setImeActionLabel(getString(R.string.continues),
					EditorInfo.IME_ACTION_SEND);
			mPhoneEdit.setSelection(mPhoneEdit.getText().length());
			break;
		case FORGOT_PASS_VIEW:
			edtPhoneForgot.setImeOptions(EditorInfo.IME_ACTION_SEND);
			edtPhoneForgot.setImeActionLabel(getString(R.string.continues),
					EditorInfo.IME_ACTION_SEND);
			edtPhoneForgot.setSelection(edtPhoneForgot.getText().length());
			break;
		default:
			break;
		}
		showKeyboard(mPhoneEdit);
		// The permission answer arrives in onRequestPermissionsResult, which reruns country
		// detection when no phone was saved.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CALL_PHONE);
		}
		// The country list is loaded regardless of the permission outcome, so the task can run a
		// second time after the permission answer.
		new AsyncPhoneInitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		showEnterPhoneView();
		// The two literals are identical, so a long click always opens the passcode dialog and
		// never the server dialog directly.
		mToolbar.setOnLongClickListener(v -> {

			if("release".equalsIgnoreCase("release"))
				showDialogEnterPasscode();
			else
				showDialogChangeServer();
			return false;
		});
		// hide Term of Use for the motozone flavor
		if("sugudriver".equalsIgnoreCase("motozone"))
			findById(R.id.llTOU).setVisibility(View.GONE);
		showKeyboard(mPhoneEdit);
		Intent i = getIntent();
		if (i != null) {
			// The password field appears when the intent asks for it or when the stored setting
			// says a password is required; return codes 9 and 11 store that setting.
			if (i.getBooleanExtra(PASSWORD_SETTING, false) || DeviceDB.getInstance(this).isPasswordRequire())
				showViewPassword();
			String code = i.getStringExtra(CODE);
			if (!TextUtils.isEmpty(code)) {
				switch (code) {
					case "inActive":
						Messages.showMessage(this, R.string.user_inactivated);
						break;
				}
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// Make sure it's our original phone permission request
		if (requestCode == REQUEST_CALL_PHONE) {
			// Only the first grant result is checked. With no saved phone, country is cleared so
			// the task runs its detection branch again, now with telephony access.
			if (permissions.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				String[] data = DeviceDB.getInstance(this).getPhoneNumberAndCountry();
				if(data == null || data[0] == null) {
					country = null;
					new AsyncPhoneInitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Builds a filter bound to one country. For US, spaces and dashes are stripped from the
	 * current text, and a one-character insert is rejected once more than 9 digits are present:
	 * "555-123-4567" strips to 10 digits, so another key press is dropped. At any position past
	 * the first, an insert containing a non-digit is rejected whole, so only the first character
	 * may be something like "+". Returning null keeps the input as typed, and any exception also
	 * lets the input through.
	 */
	private InputFilter setFilter(Country c)
	{
		return  (source, start, end, dest, dstart, dend) -> {
			try {
				if(c.getCountryISO().equalsIgnoreCase("US"))
				{
					String text = dest.toString();
					text = text.replace(" ", "");
					text = text.replace("-", "");
					text = text.trim();
					if(text.length() > 9 && end == 1)
					{
						return "";
					}
				}
				for (int i = start; i < end; i++) {
					char c1 = source.charAt(i);
					if((dstart>0) && !Character.isDigit(c1))
					{
						return "";
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		};
	}

	/**
	 * Copies the chosen country into the code text, flag and watcher of both the sign-in and
	 * forgot panels; does nothing while country is null.
	 */
	private void initCountryCode()
	{
		if(country != null) {
			tvCountryCode.setText(country.getCountryCodeStr());
			tvCountryFlag.setBackgroundResource(country.getResId(getResources()));
			tvCountryCodeForgot.setText(country.getCountryCodeStr());
			tvCountryFlagForgot.setBackgroundResource(country.getResId(getResources()));
			watcher.setCountryCode(country.getCountryCodeStr());
			watcherForgot.setCountryCode(country.getCountryCodeStr());
		}
	}

	/**
	 * The button label also changes, to the sign-in wording, so users can tell a password is now
	 * expected.
	 */
	void showViewPassword()
	{
		edtPassword.setVisibility(View.VISIBLE);
		tvForgotPass.setVisibility(View.VISIBLE);
		btnSignIn.setText(getString(R.string.signIn));
		findById(R.id.viewUnderPass).setVisibility(View.VISIBLE);
	}

	/**
	 * Reverses showViewPassword and sets the button back to the continue label.
	 */
	void hideViewPassword()
	{
		btnSignIn.setText(getString(R.string.continues));
		edtPassword.setVisibility(View.GONE);
		tvForgotPass.setVisibility(View.GONE);
		findById(R.id.viewUnderPass).setVisibility(View.GONE);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.signin_activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// l1 is the phone-entry panel. When it is hidden, the menu acts as back to the sign-in or
		// forgot panel, and leaving the verify panel first sends a disconnect request. When it is
		// shown, the passcode dialog opens. false is returned for every item.
		if (!findById(R.id.l1).isShown()) {
			if (currentView == VERIFY_CODE_VIEW) {
				disconnect();
			}
			if(fromForgot)
				showForgotPassView();
			else
				showEnterPhoneView();
		} else {
			if("release".equalsIgnoreCase("release"))
				showDialogEnterPasscode();
			else
				showDialogChangeServer();
		}
		return false;
	}

	private void disconnect() {
		// Sends a DISCONNECT-mode request with no listener, so no answer reaches onSocketResponse.
		RequestEvent event = new RequestEvent("disconnect", RequestEvent.DISCONNECT, null);
		callSocket(event);
	}

	@SuppressLint("InflateParams")
	private void showDialogEnterPasscode() {
		View view = getLayoutInflater().inflate(
				R.layout.dialog_pass_code, null, false);
		EditText edtCode = (EditText) view.findViewById(R.id.edtPassCode);
		AlertDialog.Builder builder = Messages.getBuilder(this);
		builder.setView(view).setPositiveButton(R.string.yes, null)
				.setNegativeButton(R.string.no, null);
		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.setOnShowListener(dialog -> {
			Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			b.setOnClickListener(v -> {
				String code = edtCode.getText().toString();
				if (!TextUtils.isEmpty(code)
						&& Integer.parseInt(code) == 7620) {
					showDialogChangeServer();
					mAlertDialog.cancel();
				} else
					Messages.showToast(this,
							R.string.wrong_passcode, false);
			});
		});
		mAlertDialog.show();
	}

	@SuppressLint("InflateParams")
	private void showDialogChangeServer() {
		View view = getLayoutInflater().inflate(
				R.layout.dialog_change_server, null, false);
		EditText edtServer = (EditText) view
				.findViewById(R.id.edtServer);
		EditText edtPort = (EditText) view.findViewById(R.id.edtPort);
		EditText edtFleetId = (EditText) view.findViewById(R.id.edtFleetId);
		EditText edtServerLocation = (EditText) view
				.findViewById(R.id.edtServerLocation);
		EditText edtPortLocation = (EditText) view.findViewById(R.id.edtPortLocation);
		Switch swDebug = (Switch) view
				.findViewById(R.id.swDebug);
		// The switch needs no live reaction; its state is read only when the dialog is confirmed.
		swDebug.setOnCheckedChangeListener((buttonView, isChecked) -> {
		});
		String[] data = DeviceDB.getInstance(this).getTestingInfo();
		setTextServer(edtServer, edtPort, edtFleetId, data[0], data[1]);
		setTextServerLocation(edtServerLocation, edtPortLocation, data[2]);
		RadioGroup rgServer = (RadioGroup) view.findViewById(R.id.rgServer);
		rgServer.setOnCheckedChangeListener((group, checkedId) -> {
			String fleetId = edtFleetId.getText().toString();
			String server = "", serverLocation = "";
			switch (checkedId) {
				default:
					server = DeviceDB.getInstance(SignInActivity.this).getServer();
					serverLocation = DeviceDB.getInstance(SignInActivity.this).getServerLocation();
					break;
				case R.id.btnServerQUpv2:
					// production
					server = "https://dispatch.vendor.example:443";
					serverLocation = "https://maps.vendor.example:443";
					break;
				case R.id.btnServerASAP:
					server = "https://dispatch-vn.vendor.example:443";
					serverLocation = "https://maps-vn.vendor.example:443";
					break;
				case R.id.btnServerAVIS:
					server = "https://dispatch-partner.vendor.example:443";
					serverLocation = "https://maps-partner.vendor.example:443";
					break;
				case R.id.btnServerBeta:
					// beta
					server = "https://dispatch.beta.staging.example:443";
					serverLocation = "https://maps.beta.staging.example:443";
					break;
				case R.id.btnServerLab:
					// lab
					server = "https://dispatcher.lab.staging.example:443";
					serverLocation = "https://maps.lab.staging.example:443";
					break;
				case R.id.server214:
					server = "http://192.168.2.85:1337";
					serverLocation = "http://192.168.2.52:1333";
					break;
			}
			setTextServer(edtServer, edtPort, edtFleetId, server, fleetId);
			setTextServerLocation(edtServerLocation, edtPortLocation, serverLocation);
		});
		AlertDialog.Builder builder = Messages.getBuilder(this);
		builder.setView(view).setPositiveButton(R.string.yes, null)
				.setNegativeButton(R.string.no, null);
		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.setOnShowListener(dialog -> {
			Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			b.setOnClickListener(v -> {
				String server = edtServer.getText().toString();
				String port = edtPort.getText().toString();
				String serverLocation = edtServerLocation
						.getText().toString();
				String portLocation = edtPortLocation
						.getText().toString();
				fleetId = edtFleetId.getText().toString();
				if (TextUtils.isEmpty(server)) {
					Toast.makeText(SignInActivity.this,
							"Please input server !!!",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(port)) {
					Toast.makeText(SignInActivity.this,
							"Please input port !!!",
							Toast.LENGTH_SHORT).show();
				} else {
					newServer = server + ":" + port;
					newServerLocation = serverLocation + ":" + portLocation;
					if (swDebug.isChecked())
						swStt = 1;
					else
						swStt = 0;

					HashMap<String, Object> hashMap = new HashMap<>();
					hashMap.put("fleetId", fleetId);
					QUpWebServiceApi api = QUpRestAdapter.createApi(QUpWebServiceApi.class, newServer);
					api.verifyFleetCode(hashMap).compose(Observables.apply())
							.subscribe( fleetResponse -> {
								if (fleetResponse != null && fleetResponse.getReturnCode() == 200) {
									DeviceDB.getInstance(this).addTestingInfo(newServer,
											fleetId, swStt, fleetResponse.isPassword(),
											newServerLocation);
									dialog.cancel();
									if (fleetResponse.isPassword()) {
										showViewPassword();
									} else
										hideViewPassword();
									disconnect();
								}
								else
									Messages.showToast(this, R.string.error_input_fleet_code_invalid, false);
							}, error -> {
								Messages.showToast(this, R.string.error_connection, false);
							});
				}
			});
		});
		mAlertDialog.show();
	}

	private void setTextServer(EditText edtServer, EditText edtPort, EditText edtFleetId, String server, String fleetId) {
		int sIndex = server.lastIndexOf(":");
		if(server.contains("//") && sIndex == server.indexOf(":"))
			edtServer.setText(server);
		else if (sIndex > 0) {
			edtServer.setText(server.substring(0, sIndex));
			edtPort.setText(server.substring(sIndex + 1,
					server.length()));
		} else
			edtServer.setText(server);
		edtFleetId.setText(fleetId);
		edtServer.setSelection(edtServer.length());
	}

	/**
	 * Same splitting as setTextServer, applied to the location server and its port, with no fleet
	 * id.
	 */
	private void setTextServerLocation(EditText edtServer, EditText edtPort, String serverLocation) {
		int sIndex = serverLocation.lastIndexOf(":");
		if(serverLocation.contains("//") && sIndex == serverLocation.indexOf(":"))
			edtServer.setText(serverLocation);
		else if (sIndex > 0) {
			edtServer.setText(serverLocation.substring(0, sIndex));

			edtPort.setText(serverLocation.substring(sIndex + 1,
					serverLocation.length()));
		} else
			edtServer.setText(serverLocation);
		edtServer.setSelection(edtServer.length());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_search, menu);
		MenuItem menuItem = menu.findItem(R.id.actionSearch);
		SearchView mSearchView = (SearchView) MenuItemCompat
				.getActionView(menuItem);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		mSearchView.setIconified(false);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setOnCloseListener(this);
		this.menu = menu;
		menu.findItem(R.id.actionSearch).setVisible(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}

	@OnEditorAction(R.id.phone)
	boolean onEditorActionPhone(int actionId) {
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			send();
			return true;
		}
		return false;
	}

	@OnTextChanged(R.id.edtVerifyCode)
	void onTextChangeVerifyCode(CharSequence text) {
		// Typing the fourth character submits the code automatically. The setText("") in
		// showVerifyCodeView also triggers this handler, but empty text is ignored.
		if (!TextUtils.isEmpty(text) && text.length() == 4) {
			Messages.showProgress(this);
			hideKeyboard(mCodeVerify);
			verifyPhoneNumber();
		}
	}

	@OnClick(R.id.btnTermOfUse)
	void onClickTermOfUse() {
		// The page opens only when the link string is non-empty; fromAction is 1 for terms and 2
		// for privacy.
		if(!TextUtils.isEmpty(getString(R.string.link_term))) {
			Intent intent = new Intent(this, TermOfUseActivity.class);
			intent.putExtra("fromAction", 1);
			startActivity(intent);
		}
	}

	@OnClick(R.id.btnPrivacy)
	void onClickPrivacy() {
		if(!TextUtils.isEmpty(getString(R.string.link_privacy))) {
			Intent intent = new Intent(this, TermOfUseActivity.class);
			intent.putExtra("fromAction", 2);
			startActivity(intent);
		}
	}

	@OnClick(R.id.tvForgotPass)
	void onForgotClick() {
		showForgotPassView();
	}

	/**
	 * Builds the register payload from the password, country ISO, number as typed, stored fleet
	 * id, token and fixed app fields. In the verify panel it adds verifyCode and uses REGISTRATION
	 * mode; otherwise it uses CONNECT. The answer comes back through onSocketResponse. country
	 * must be non-null by this point.
	 */
	private void verifyPhoneNumber() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("password", edtPassword.getText().toString());
			JSONObject phone = new JSONObject();
			phone.put("country", country.getCountryISO());
			phone.put("number", mPhoneEdit.getText().toString());
			obj.put("phone", phone);
			obj.put("fleetId", DeviceDB.getInstance(this).getFleetId());
			obj.put("deviceToken", regId);
			obj.put("appType", "driver");
			obj.put("platform", "android");
			obj.put("rv", Constants.APP_VERSION_NAME);
			obj.put("appName", "sugucabs_d");
			obj.put("ime", DeviceUtils.getDeviceId(this));
			RequestEvent event;
			if (currentView == VERIFY_CODE_VIEW) {
				obj.put("verifyCode", mCodeVerify.getText().toString());
				event = new RequestEvent(obj, "register", this);
				event.setMode(RequestEvent.REGISTRATION);
			} else {
				event = new RequestEvent(obj, "register", this);
				event.setMode(RequestEvent.CONNECT);
			}
			callSocket(event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.btn_send)
	void onClickSend() {
		send();
	}



	@OnClick(R.id.btnResetPass)
	void onSubmitForgotClick() {
	}

	/**
	 * A lone "+" counts as no number, the same check send uses.
	 */
	@OnClick(R.id.btnResetPass)
	void onResetPassword() {
		try {
			hideKeyboard(edtPhoneForgot);
			edtPhoneForgot.setError(null);
			String number = edtPhoneForgot.getText().toString();
			// also check if number include country code
			if (!TextUtils.isEmpty(number) && !number.equals("+")) {
				callResetPasswordService();
			} else {
				Messages.showToast(this, R.string.fill_phone, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The phone is the shown calling code plus the typed digits with dashes and spaces removed,
	 * e.g. "+84" and "912 345-678" give "+84912345678". Code -1 means a wrong number, 0 means the
	 * server is unavailable, and 1 means success, returning to the phone panel once the message
	 * closes. Any other code or a network error offers a retry that calls this method again.
	 */
	final void callResetPasswordService() {
		HashMap<String, Object> hashMap = new HashMap<>();
		String phoneForgot = tvCountryCodeForgot.getText().toString() + edtPhoneForgot.getText().toString().replace("-", "").replace(" ", "").trim();
		hashMap.put("phone", phoneForgot);
		hashMap.put("fleetId", DeviceDB.getInstance(SignInActivity.this).getFleetId());
		hashMap.put("appType", "driver");
		QUpWebServiceApi api = QUpRestAdapter.createApi(SignInActivity.this, QUpWebServiceApi.class);
		api.resetPassword(hashMap).compose(Observables.apply())
				.subscribe( response -> {
					switch (response.getCode()) {
						case -1:
							Messages.showMessage(SignInActivity.this,
									R.string.reset_password_wrong_number);
							break;
						case 0:
							Messages.showMessage(SignInActivity.this,
									R.string.server_unavailable);
							break;
						case 1:
							Messages.showMessage(SignInActivity.this,
									String.format(getString(R.string.reset_password_sucess), phoneForgot),
									() -> showEnterPhoneView());
							break;
						default:
							Messages.showMessageConfirm(SignInActivity.this,
									R.string.error_connection,
									R.string.cancel,
									R.string.try_again,
									() -> {},
									() -> callResetPasswordService());
							break;
					}
				}, error -> {
					Messages.showMessageConfirm(SignInActivity.this,
							R.string.error_connection,
							R.string.cancel,
							R.string.try_again,
							() -> {},
							() -> callResetPasswordService());
				});

	}
	/**
	 * fromForgot is set after showCountryView; that method never touches the flag, so the order
	 * does not matter.
	 */
	@OnClick({ R.id.tvCountryFlag, R.id.tvCountryCode })
	void onClickCountry() {
		showCountryView();
		fromForgot = false;
	}

	@OnClick({ R.id.tvCountryFlagForgot, R.id.tvCountryCodeForgot })
	void onCountryCodeClickForgot() {
		showCountryView();
		fromForgot = true;
	}
	/**
	 * Checks for a number, then the terms box; the literal test is always true, so the box is
	 * always required. A confirm dialog shows the number as "(code)number". On yes, the first send
	 * fetches a token, which then starts verification, and later sends verify straight away.
	 */
	protected void send() {
		try {
			hideKeyboard(mPhoneEdit);
			mPhoneEdit.setError(null);
			String number = mPhoneEdit.getText().toString();
			// also check if number include country code
			if (!TextUtils.isEmpty(number) && !number.equals("+")) {
				if (!cbTerm.isChecked() && !"sugudriver".equalsIgnoreCase("motozone")) {
					mPhoneEdit.requestFocus();
					Messages.showMessage(this, R.string.check_term);
				} else {
					Messages.showMessageConfirm(this, String.format(getString(R.string.confirm_phone_number), "(" + tvCountryCode.getText().toString() + ")" + mPhoneEdit.getText().toString()), R.string.no, R.string.yes, () -> {
						// getting device token
						if (regId == null)
							getDeviceToken();
						else {
							Messages.showProgress(this);
							verifyPhoneNumber();
						}
					});
				}
			} else {
				Messages.showToast(this, R.string.fill_phone, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.llTOU)
	void onCheckBox() {
		cbTerm.setChecked(!cbTerm.isChecked());
	}

	/**
	 * Uses the Firebase token when Play services are present and falls back to the device id when
	 * the token is empty, so verifyPhoneNumber always gets a non-empty deviceToken. Progress is
	 * shown here because send's token branch does not show it.
	 */
	private void getDeviceToken() {
		Messages.showProgress(this);
		if (LocationUtils.checkPlayServices(this)) {
			regId = FirebaseInstanceId.getInstance().getToken();
		}
		if (TextUtils.isEmpty(regId)) {
			regId = DeviceUtils.getDeviceId(SignInActivity.this);
		}
		verifyPhoneNumber();
	}

	/**
	 * Closes any open message first, and answers that are not successful are ignored. On return
	 * code 1, the number, country JSON and password are stored and the next screen is chosen:
	 * update, car selection when no plate is stored, or main. Code 2 opens the verify panel, codes
	 * 9 and 11 store that a password is required, and 19 stores the same data before the agreement
	 * screen. Codes with no case are ignored.
	 */
	@Override
	public void onSocketResponse(String action, AppResponse response) {
		// handles the server's answers to the register requests
		Messages.closeMessage();
		if (response.isSuccess()) {
			Object data = response.getModel();
			try {
				switch (((JSONObject) data).getInt("returnCode")) {
				case -1:
					runOnUiThread(() -> Messages.showMessageConfirm(SignInActivity.this, R.string.error_connection, R.string.cancel, R.string.try_again,
							() -> {
								Messages.showProgress(SignInActivity.this);
								verifyPhoneNumber();
							}));
					break;
				case 0:
					disconnect();
					Messages.showToast(this,
							R.string.server_unavailable, false);
					break;
				case 1:
					Gson gson = new Gson();
					DeviceDB.getInstance(SignInActivity.this)
							.addPhoneNumberAndCountry(mPhoneEdit.getText().toString(), gson.toJson(country), edtPassword.getText().toString().trim());
					// Goes to UpdateActivity when NumberUtils.isOlderVersion reports the server's
					// currentRev against the fixed version string and no reminder has been
					// recorded.
					if (NumberUtils.isOlderVersion(((JSONObject) data)
							.getString("currentRev"), "4.6.1602") && !DeviceDB.getInstance(this).isUpdateAppReminded())
					{
						Intent intent = new Intent(this, UpdateActivity.class);
						intent.putExtra(FROM, 1);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					else {
						if(TextUtils.isEmpty(SqlPersistentStore.getInstance(this).getPlateNumber()))
						{
							startActivity(SelectCarActivity.class);
							finish();
						}
						else {
							startActivity(QUpMainActivity.class, new FragmentEvent(1));
							finish();
						}
					}
					break;
				case 2:
					showVerifyCodeView(false);
					break;
				case 3:
					// incorrect verify code
					mActionBar.setDisplayHomeAsUpEnabled(true);
					Messages.showToast(this,
							R.string.incorrect_verify_code, false);
					break;
				case 4:
					// sign in not operation
					disconnect();
					Messages.showToast(this,
							R.string.error_sign_not_operation, true);
					break;
				case 5:
					disconnect();
					Messages.showToast(this,
							R.string.incorrect_phone_number, true);
					break;
				case 6:
					disconnect();
					Messages.showToast(this,
							R.string.server_maintenance, true);
					break;
				case 7:
					disconnect();
					startActivity(UpdateActivity.class);
					finish();
					break;
				case 8:
					disconnect();
					Messages.showToast(this,
							R.string.user_inactivated, true);
					break;
				case 9:
					disconnect();
					DeviceDB.getInstance(this).addPasswordSetting(true);
					showEnterPhoneView();
					showViewPassword();
					break;
				case 11:
					disconnect();
					DeviceDB.getInstance(this).addPasswordSetting(true);
					showViewPassword();
					Messages.showToast(this,
							R.string.password_incorrect, true);
					break;
				case 19:
					DeviceDB.getInstance(SignInActivity.this)
							.addPhoneNumberAndCountry(mPhoneEdit.getText().toString(), new Gson().toJson(country), edtPassword.getText().toString().trim());
					startActivity(AgreementActivity.class);
					finish();
					break;
                case 10:
                    disconnect();
                    // The server's own msg text is shown instead of a fixed string.
                    String msg = ((JSONObject) data).getString("msg");
                    Messages.showToast(this, msg, true);
                    break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back always leaves the screen; stepping between panels is done only through the Up
		// button.
		finish();
	}

	/* Saves the current view to be reinstated later */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can save the view hierarchy state
		savedInstanceState.putInt(CURRENT_VIEW_STRING, currentView);
		// Last entered phone number
		savedInstanceState.putString(LAST_ENTERED_PHONE_STRING, mPhoneEdit
				.getText().toString());
		savedInstanceState.putString(LAST_ENTERED_COUNTRY_PCODE_STRING,
				country != null ? country.getCountryISO() : null);
		savedInstanceState.putString(REG_ID, regId);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring into the verify panel enables Up at once and resends a CONNECT register built
		// from the saved ISO and number. This request carries no verifyCode.
		currentView = savedInstanceState.getInt(CURRENT_VIEW_STRING);
		regId = savedInstanceState.getString(REG_ID);
		// Set last entered countryCode and phone number
		switch (currentView) {
		case ENTERED_PHONE_VIEW:
			showEnterPhoneView();
			break;
		case VERIFY_CODE_VIEW:
			showVerifyCodeView(true);
			try {
				JSONObject obj = new JSONObject();
				obj.put("password", edtPassword.getText().toString());
				JSONObject phone = new JSONObject();
				phone.put("country", savedInstanceState.getString(LAST_ENTERED_COUNTRY_PCODE_STRING));
				phone.put("number", savedInstanceState.getString(LAST_ENTERED_PHONE_STRING));
				obj.put("phone", phone);
				obj.put("fleetId", DeviceDB.getInstance(this).getFleetId());
				obj.put("deviceToken", regId);
				obj.put("appType", "driver");
				obj.put("platform", "android");
				obj.put("rv", Constants.APP_VERSION_NAME);
				obj.put("appName", "sugucabs_d");
				obj.put("ime", DeviceUtils.getDeviceId(this));
				RequestEvent event = new RequestEvent(obj, "register", this);
				event.setMode(RequestEvent.CONNECT);
				callSocket(event);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case LIST_COUNTRY_VIEW:
			showCountryView();
			break;
		case FORGOT_PASS_VIEW:
			showForgotPassView();
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// shutdownNow also cancels a pending 30-second Up-button task.
		scheduler.shutdownNow();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideKeyboard(mPhoneEdit);
	}

	/**
	 * l1 is phone entry, l2 the verify code, l4 the country list and llForgotPass the forgot
	 * panel. Each show method hides the other three, so one panel is visible at a time. This one
	 * also clears any search query.
	 */
	final void showEnterPhoneView() {
		if (menu != null) {
			SearchView mSearchView = (SearchView) MenuItemCompat
					.getActionView(menu.findItem(R.id.actionSearch));
			mSearchView.setQuery("", false);
			menu.findItem(R.id.actionSearch).setVisible(false);
		}
		mActionBar.setTitle(getString(R.string.app_name));
		mActionBar.setDisplayHomeAsUpEnabled(false);
		currentView = ENTERED_PHONE_VIEW;
		findById(R.id.l4).setVisibility(View.GONE);
		findById(R.id.l2).setVisibility(View.GONE);
		findById(R.id.llForgotPass).setVisibility(View.GONE);
		findById(R.id.l1).setVisibility(View.VISIBLE);
		showKeyboard(mPhoneEdit);
	}

	private void showCountryView() {
		if (menu != null) {
			menu.findItem(R.id.actionSearch).setVisible(true);
		}
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(getString(R.string.your_country));
		currentView = LIST_COUNTRY_VIEW;
		// An empty map means the list was never loaded, so the task is started again.
		if (mCountriesMap == null || mCountriesMap.size() <= 0) {
			new AsyncPhoneInitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		findById(R.id.l1).setVisibility(View.GONE);
		findById(R.id.l2).setVisibility(View.GONE);
		findById(R.id.llForgotPass).setVisibility(View.GONE);
		findById(R.id.l4).setVisibility(View.VISIBLE);
	}

	private void showForgotPassView() {
		if (menu != null) {
			menu.findItem(R.id.actionSearch).setVisible(false);
		}
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(getString(R.string.title_forgot_pass));
		currentView = FORGOT_PASS_VIEW;
		// Clearing fromForgot here means the flag is only true while a list opened from the forgot
		// panel is on screen.
		fromForgot = false;
		findById(R.id.l1).setVisibility(View.GONE);
		findById(R.id.l2).setVisibility(View.GONE);
		findById(R.id.l4).setVisibility(View.GONE);
		findById(R.id.llForgotPass).setVisibility(View.VISIBLE);
	}
	/**
	 * isFromRestore enables Up right away. Otherwise the scheduler waits 30 seconds, posts back to
	 * the UI thread through l2, and enables Up only if the verify panel is still showing.
	 */
	private void showVerifyCodeView(boolean isFromRestore) {
		// Show the "Go Back" button 30 sec after the code has been sent
		if (isFromRestore) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
		} else {
			scheduler.schedule(() -> findById(R.id.l2).post(() -> {
				if (currentView == VERIFY_CODE_VIEW) {
					mActionBar.setDisplayHomeAsUpEnabled(true);
				}
			}), 30, TimeUnit.SECONDS);
		}
		currentView = VERIFY_CODE_VIEW;
		findById(R.id.l1).setVisibility(View.GONE);
		findById(R.id.l4).setVisibility(View.GONE);
		findById(R.id.llForgotPass).setVisibility(View.GONE);
		findById(R.id.l2).setVisibility(View.VISIBLE);
		// The title shows the number being verified as "(code)number".
		mActionBar.setTitle("(" + tvCountryCode.getText().toString() + ")"
				+ mPhoneEdit.getText().toString());
		mCodeVerify.setText("");
		mCodeVerify.requestFocus();
		showKeyboard(mCodeVerify);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(final String searchText) {
		try {
			runOnUiThread(() -> {
				//noinspection Convert2MethodRef
				ArrayList<Country> countries = new ArrayList<>();
				Observable.fromIterable(data).filter( c -> c.getName().toUpperCase().contains(searchText.toUpperCase()))
						.subscribe(o -> countries.add(o), e -> e.printStackTrace());
				mAdapter.clear();
				mAdapter.addAll(countries);
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onClose() {
		return false;
	}

	protected void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		view.clearFocus();
	}

	protected void showKeyboard(View view) {
		// Posting delays the show request until the focus change has been processed.
		view.requestFocus();
		view.post(new ShowImeRunnable(view));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_RECOVER_PLAY_SERVICES:
				// Only cancellation of the Play services recovery request is reported; other
				// request codes go to the superclass.
				if (resultCode == RESULT_CANCELED) {
					Toast.makeText(this, R.string.google_play_required,
							Toast.LENGTH_SHORT).show();
				}
				break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Represents an runnable which shows Ime
	 */
	private class ShowImeRunnable implements Runnable {

		private final View view;

		private ShowImeRunnable(View view) {
			this.view = view;
		}

		public void run() {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(view, 0);
			}
		}
	}

	/**
	 * Loads the country list and, when needed, guesses the user's country; the caller must pass a
	 * context that can open the app's assets.
	 */
	private class AsyncPhoneInitTask extends
			AsyncTask<Void, Void, ArrayList<Country>> {

        private Context mContext;
		// The spinner position to select
		private int mSpinnerPosition = -1;
		private boolean isHaveCountryCode;

		AsyncPhoneInitTask(Context context) {
			this.mContext = context;
		}

		@Override
		protected ArrayList<Country> doInBackground(Void... params) {
			// Locking on the class means overlapping runs, from onCreate, the permission answer
			// and showCountryView, parse the file one at a time.
			synchronized (AsyncPhoneInitTask.class) {
				// Load COUNTRIES from resources
				ArrayList<Country> data = new ArrayList<>(233);
				SparseArray<ArrayList<Country>> countriesMap = new SparseArray<>();
				BufferedReader in = null;
				try {
					in = new BufferedReader(new InputStreamReader(mContext
							.getApplicationContext().getAssets()
							.open("countries.dat"), "UTF-8"));
					int num = 0;
					String line;
					while ((line = in.readLine()) != null) {
						// num is the line's index, which matches the adapter position later passed
						// to setSelection.
						Country c = new Country(line, num);
						data.add(c);
						ArrayList<Country> list = countriesMap
								.get(c.getCountryCode());
						if (list == null) {
							list = new ArrayList<>();
							countriesMap.put(c.getCountryCode(),
									list);
						}
						list.add(c);
						num++;
					}
				} catch (IOException e) {
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException ignored) {
						}
					}
				}
				SignInActivity.this.data = data;
				SignInActivity.this.mCountriesMap = countriesMap;
				// true means a country existed before the task ran, so onPostExecute leaves the
				// already filled UI alone.
				isHaveCountryCode = true;
				if(SignInActivity.this.country == null) {
					// Find user's country according to telephony info
					isHaveCountryCode = false;
					String countryRegion = getCountryRegionFromPhone(mContext);
					// libphonenumber gives 0 for an unknown or null region, and no list is stored
					// under 0, which leads to the default country branch.
					int code = SignInActivity.this.mPhoneNumberUtil
							.getCountryCodeForRegion(countryRegion);// country code
					// get current countries by countryCode
					ArrayList<Country> list = SignInActivity.this.mCountriesMap
							.get(code);
					if (list != null) {
						// retrieve first element that has priority equals to 0
						for (Country c : list) {
							// Takes the first country in the code's list with priority 0; if none
							// has it, country stays null and the position stays -1.
							if (c.getPriority() == 0) {
								SignInActivity.this.country = c;
								mSpinnerPosition = c.getNum();
								break;
							}
						}
					} else {
						// This fallback also leaves the position at -1, so onPostExecute shows the
						// default flag and code.
						SignInActivity.this.country = new Country(getString(R.string.country_line),
								getResources().getInteger(R.integer.country_num));
					}
				}
				else
					mSpinnerPosition = SignInActivity.this.country.getNum();
				return SignInActivity.this.data;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Country> data) {
			try {
				SignInActivity.this.mAdapter.clear();
				SignInActivity.this.mAdapter.addAll(data);
				SignInActivity.this.listCountryView.setSelection(mSpinnerPosition);
				// No country position found: fall back to the default flag and code
				if (mSpinnerPosition == -1) {
					tvCountryFlag.setBackgroundResource(R.drawable.flag);
					tvCountryCode.setText(R.string.plus_one);
					watcher.setCountryCode(country.getCountryCodeStr());
					tvCountryFlagForgot.setBackgroundResource(R.drawable.flag);
					tvCountryCodeForgot.setText(R.string.plus_one);
					watcherForgot.setCountryCode(country.getCountryCodeStr());
				}
				else if(!isHaveCountryCode)
				{
					initCountryCode();
					mPhoneEdit.setFilters(new InputFilter[]{setFilter(country)});
					edtPhoneForgot.setFilters(new InputFilter[]{setFilter(country)});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
