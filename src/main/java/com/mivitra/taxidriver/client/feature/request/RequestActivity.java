/*
 * Shows one incoming ride offer, a Book read from the launch intent, and lets the driver accept or
 * decline it before a countdown runs out. onCreate fills the screen, starts the countdown, plays
 * sound and vibration, and reports "received" over the socket. The accept, deny and back handlers
 * send socket events. onSocketResponse then sends each result to a handler that updates the local
 * SqlPersistentStore and either finishes or opens the main screen. mBook, the remaining seconds in
 * mTimer and the mIsAccepted flag are shared by all these paths, and onDestroy always stops the
 * alerts and sends a "queue" event.
 */
package com.mivitra.taxidriver.client.feature.request;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.service.HandleServerAction;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.SoundUtils;
import com.mivitra.taxidriver.client.feature.pickup.event.UpdateBookEvent;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestActivity extends DriverActivity {

    @BindView(R.id.imvAffiliateBook)
    ImageView imvAffiliateBook;

    @BindView(R.id.draw_affiliate)
    ImageView draw_affiliate;

	/**
	 * Intent extra key under which the caller passes the serialized Book.
	 */
	public static final String REQUEST_JOB = "rq";
	@Inject ActionBar mActionBar;
	@BindView(R.id.tvCountDown) TextView tvCountDown;

	/**
	 * The offer being shown. It is read in onCreate, and every later handler uses its book id.
	 */
	Book mBook;
	/**
	 * The running countdown, or null before the first startTimer; cancelTimer and startTimer
	 * replace it.
	 */
	private CountDownTimer mDownTimer;
	/**
	 * Seconds left on the offer. onTick keeps it current, so a restarted timer resumes from the
	 * remaining time rather than from the full interval.
	 */
	long mTimer;
	/**
	 * Request code for the calendar permission prompt, matched again in
	 * onRequestPermissionsResult.
	 */
	private final int REQUEST_CALENDAR = 102;
	/**
	 * True while an accept is waiting for the server. It blocks onNoClick and is cleared when any
	 * reply arrives.
	 */
	private boolean mIsAccepted = false;

	/**
	 * Returns null until mBook has been read from the intent.
	 */
	public String getBookId() {
		if (mBook != null)
			return mBook.getBookId();
		return null;
	}
	public boolean isIsAccepted() {
		return mIsAccepted;
	}

	public void setIsAccepted(boolean isAccepted) {
		mIsAccepted = isAccepted;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		int flag = getIntent().getFlags();
		// When the activity is relaunched from the recents list, the offer is not shown again. A
		// book that was not pre-assigned is deleted locally, and the driver is sent to the main
		// screen instead.
		if ((flag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0){
			mBook = (Book) getIntent().getSerializableExtra(REQUEST_JOB);
			if (mBook != null && !mBook.isAssignedJob()){
				SqlPersistentStore.getInstance(this).deleteBook(mBook.getBookId());
			}
			// FragmentEvent(1) is the same target that goToHome uses. CLEAR_TOP drops activities
			// stacked above the main screen.
			Intent intentMain = new Intent(this, QUpMainActivity.class);
			intentMain.putExtra("event", new FragmentEvent(1));
			intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentMain);
			finish();
		}else {
			// On a normal launch the Book extra is required, because every following line
			// dereferences mBook.
			mBook = (Book) getIntent().getSerializableExtra(REQUEST_JOB);
			initRequest(mBook);
			// The offer interval arrives in milliseconds as a string. For example, "30000" parses
			// to 30000, giving mTimer = 30 seconds.
			mTimer = Integer.parseInt(mBook.getOfferInterval()) / 1000;
			startTimer();
			SoundUtils.soundRequest(this);
			SoundUtils.vibrate(this);
			try {
				RequestEvent event;
				// Tells the server the offer reached the device. WITH_OUT_ERROR mode with a null
				// receiver means no reply handling happens here.
				JSONObject params = new JSONObject().put("bookId", mBook.getBookId()).put("bookFrom", mBook.getBookFrom());
				event = new RequestEvent(params, "received", null);
				event.setMode(RequestEvent.WITH_OUT_ERROR);
				callSocket(event);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A pre-assigned job cannot be accepted or declined, so both buttons are hidden. The
			// Up arrow and Back become the only ways out.
			if (mBook.isAssignedJob()) {
				findById(R.id.btnNoThanksRequest).setVisibility(View.GONE);
				findById(R.id.btnAcceptJob).setVisibility(View.GONE);
			}
			// The Up arrow is shown only for assigned jobs; onOptionsItemSelected finishes the
			// activity when it is pressed.
			mActionBar.setDisplayHomeAsUpEnabled(mBook.isAssignedJob());
		}
	}

    @Override
    protected int getLayoutResource() {
        return R.layout.request_activity;
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so an offer arriving while the device sleeps is shown over the
		// lock screen.
		turnOnScreen();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(menuItem);
		}
	}

	private void turnOnScreen(){
		PowerManager powermanager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// The window flags are added only when the screen is off; they wake the screen and show
		// the offer above the keyguard.
		if (!powermanager.isScreenOn()) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
	}

	/**
	 * Fills every field of the request layout from the book. Store settings keyed by vehicle type
	 * decide whether the destination and estimated fare are shown.
	 */
	private void initRequest(Book book) {
		((TextView) findById(R.id.tvCarType)).setText(book.getVehicleType());
        // "--- ---" marks a missing passenger name, and then the layout's default text is kept. A
        // rank of 1 adds a star icon after the name.
        if(!"--- ---".equals(book.getPsgName())) {
            ((TextView) findById(R.id.tvPassRequest)).setText(book.getPsgName());
            //show star rank
            if(book.getRank() == 1){
                ((TextView) findById(R.id.tvPassRequest)).setCompoundDrawablePadding(8);
                ((TextView) findById(R.id.tvPassRequest)).setCompoundDrawablesWithIntrinsicBounds(0, 0 ,R.drawable.ic_star, 0);
            }
        }
        ((TextView) findById(R.id.tvNote)).setText(book.getNote());
		((TextView) findById(R.id.tvAddressFromRequest)).setText(book.getPickup().getAddress());
        String mode = getString(R.string.one_way);
        // Pricing type 1 shows both affiliate images. The same type also forces kilometres in the
        // distance block below.
        if(book.getPricingType() == 1){
            imvAffiliateBook.setVisibility(View.VISIBLE);
            draw_affiliate.setVisibility(View.VISIBLE);
        } else {
            imvAffiliateBook.setVisibility(View.GONE);
            draw_affiliate.setVisibility(View.GONE);
        }
		// The trip mode defaults to one way. Mode 3 uses the book's own package rate name, and any
		// code other than 1 to 4 keeps the default.
		switch (book.getTypeMode()){
			case 1:
                mode = getString(R.string.from_air);
                break;
			case 2:
                mode = getString(R.string.to_air);
                break;
			case 3:
                mode = book.getPackageRateName();
                break;
			case 4:
                mode = getString(R.string.round_trip);
                break;
			default:
                break;
		}
        boolean isHideDes;
        // A non-empty pickup time marks an advance booking. It reads the reservation variant of
        // the hide-destination setting, hides the ETA block and formats the time in the pickup's
        // timezone. Otherwise the on-demand variant is used.
        if(!TextUtils.isEmpty(book.getPickUpTime())){
            isHideDes = SqlPersistentStore.getInstance(this).isHideDesRV(book.getVehicleType());
            setTitle(getString(R.string.in_advance, mode));
            findById(R.id.containETA).setVisibility(View.GONE);
            String time = DateUtils.formatDate(book.getPickUpTime(), book.getPickup().getTimezone(), this);
            ((TextView) findById(R.id.tvTimeRequest)).setText(time);
        } else {
            isHideDes = SqlPersistentStore.getInstance(this).isHideDesOD(book.getVehicleType());
            setTitle(getString(R.string.on_demand_type, mode));
        }
        boolean isETABefore = SqlPersistentStore.getInstance(this).isEb(book.getVehicleType());
        // The estimated fare row appears only when the vehicle type's setting allows it and the
        // fare is positive. The text is set in either case.
        findById(R.id.llEstimate).setVisibility(isETABefore && book.getFare() > 0 ? View.VISIBLE: View.GONE);
        ((TextView) findById(R.id.tvEstimate)).setText(NumberUtils.roundNumber(book.getCurrencyISO(), book.getFare()));

		// The destination row is shown only when it is not hidden by the setting and an address
		// exists.
		if (!isHideDes && book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress())) {
			findById(R.id.containDes).setVisibility(View.VISIBLE);
			((TextView) findById(R.id.tvAddressToRequest)).setText(book.getDestination().getAddress());
		}
        if (book.getEstimate() > 0){
            // The cast binds before the division, so the estimate is truncated to whole seconds
            // and then divided as integers. For example, 150.9 becomes 150 / 60 = 2 minutes.
            String time = String.valueOf((int) book.getEstimate() / 60);
            ((TextView) findById(R.id.tvTimeFromCar)).setText(String.format("%s %s", time, getString(R.string.minutes)));
        }else {
            ((TextView) findById(R.id.tvTimeFromCar)).setText("N/A");
        }
		// The distance is in metres and stays "N/A" unless it is positive.
		String distance = "N/A";
		if (book.getDistance() > 0) {
			String unit;
            if(book.getPricingType() == 1) {
                unit = "km";
            } else {
                unit = SqlPersistentStore.getInstance(this).getUnitDistance();
            }
            // Miles divide by 1609.344 and anything else by 1000. For example, 3218.688 m shows as
            // 2 mi, or as 3.218688 km before rounding by NumberUtils.
            if("mi".equals(unit)) {
                distance = String.format("%s %s", NumberUtils.roundNumber(book.getDistance() / 1609.344), getString(R.string.mile));
            } else {
                distance = String.format("%s %s", NumberUtils.roundNumber(book.getDistance() / 1000), getString(R.string.km));
            }
		}
        ((TextView) findById(R.id.tvDisFromCar)).setText(distance);
	}

    @Subscribe
    public void updateBookEvent(UpdateBookEvent event) {
        // Otto subscriber. Only an update whose isContinue code is 4 changes the screen, and it
        // refreshes just the note.
        if (event.isContinue() == 4) {
            ((TextView) findById(R.id.tvNote)).setText(event.getBook().getNote());
        }
    }

	@Override
	protected void onDestroy() {
		// Teardown runs on every exit path, including accept, deny, timeout and navigation. The
		// alerts and timer stop first, then the queue event is sent with the current book.
		SoundUtils.stopSound();
		SoundUtils.stopVibrate();
		cancelTimer();
		callRemoveQueue();
		super.onDestroy();
	}

	private void cancelTimer() {
		if (mDownTimer != null){
			mDownTimer.cancel();
		}
	}

	private void startTimer() {
		// Cancelling first keeps at most one countdown alive. Otherwise the old timer could still
		// fire onFinish and close the screen.
		cancelTimer();
		// The timer is built inside runOnUiThread, so its callbacks arrive on the main looper and
		// may touch views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDownTimer = new CountDownTimer(mTimer * 1000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// The remaining seconds are stored so a restart resumes from them. For
						// example, accepting with 12 s left and then failing restarts at 12000 ms.
						mTimer = (millisUntilFinished / 1000);
						tvCountDown.setText(String.valueOf(mTimer));
					}

					@Override
					public void onFinish() {
						// When the offer expires unanswered, an unassigned book is removed from
						// the local store before the screen closes.
						if (!mBook.isAssignedJob()){
							SqlPersistentStore.getInstance(RequestActivity.this).deleteBook(mBook.getBookId());
						}
						RequestActivity.this.finish();
					}
				}.start();
			}
		});
	}


	private void callRemoveQueue() {
		// Sent from onDestroy with this activity attached, in CALL_QUEUE_BOOK mode.
		RequestEvent event = new RequestEvent(mBook, "queue", this);
		event.setMode(RequestEvent.CALL_QUEUE_BOOK);
		callSocket(event);
	}

	@OnClick(R.id.btnAcceptJob)
	void onAcceptClick() {
		try {
			RequestEvent event;
			// Reservations go through "acceptPre", whose reply is a JSON object. Immediate jobs
			// use "accept", whose reply is an Integer code.
			if(!mBook.isReservation()) {
				JSONObject params = new JSONObject().put("bookId", mBook.getBookId());
				event = new RequestEvent(params, "accept", this);
			}else{
				JSONObject params = new JSONObject()
						.put("bookId", mBook.getBookId());
				event = new RequestEvent(params, "acceptPre", this);
			}
			// The countdown is stopped so the offer cannot expire during the server round trip.
			// Each reply path restarts it or leaves the screen.
			cancelTimer();
			// Marking the accept as pending makes onNoClick ignore a decline until the reply
			// clears the flag.
			mIsAccepted = true;
			Messages.showProgress(this);
			callSocket(event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.btnNoThanksRequest)
	void onNoClick() {
		// Declining is ignored while an accept is pending. Otherwise the book is deleted locally,
		// "deny" is sent without reply handling, and the screen closes.
		if (!mIsAccepted) {
			SqlPersistentStore.getInstance(this).deleteBook(mBook.getBookId());
			try {
                RequestEvent event;
                JSONObject params = new JSONObject().put("bookId", mBook.getBookId());
                event = new RequestEvent(params, "deny", null);
                event.setMode(RequestEvent.WITH_OUT_ERROR);
				callSocket(event);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back on an unassigned offer counts as a decline. On an assigned job it only closes the
		// screen.
		if (mBook != null && !mBook.isAssignedJob()) {
			onNoClick();
		} else {
			finish();
		}
	}

	/**
	 * 1: Success
	 * 2: Changed book
	 * 3: Time out
	 */
	private void onAcceptResponse(Object response) {
		// The model for "accept" must be an Integer. Codes other than 1, 2 and 3 do nothing and
		// leave the screen open.
		Integer res = (Integer) response;
		switch (res) {
			case 1:
				// On success the driver leaves the queue, and the book gets status 2 with the trip
				// started before returning to the main screen.
				SqlPersistentStore.getInstance(this).setJoinQueue(false);
				SqlPersistentStore.getInstance(this).updateStatusAndStartTrip(mBook.getBookId(), 2);
				goToHome();
				break;
			// The job details changed, so the local copy is dropped and a toast explains the
			// change.
			case 2:
				SqlPersistentStore.getInstance(this).deleteBook(mBook.getBookId());
				Messages.showToast(this, R.string.accept_job_detail_changed, false);
				finish();
				break;
			case 3:
				// The countdown restarts from the remaining seconds, so the screen still closes by
				// itself if the message is never dismissed.
				startTimer();
				SqlPersistentStore.getInstance(this).deleteBook(mBook.getBookId());
				Messages.showMessage(this, R.string.accept_job_time_out, new Messages.Listener() {
					@Override
					public void onClick() {
						RequestActivity.this.finish();
					}
				});
				break;
		}
	}



	private void goToHome(){
		Intent intentMain = new Intent(this, QUpMainActivity.class);
		intentMain.putExtra("event", new FragmentEvent(1));
		intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentMain);
		finish();
	}

	private void goToMyTrips(){
		Intent intentMain = new Intent(this, QUpMainActivity.class);
		intentMain.putExtra("event", new FragmentEvent(4));
		intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentMain);
		finish();
	}

	@Override
	public void onSocketResponse(String action, AppResponse result) {
		// On any failed reply, the progress dialog is closed for accept actions. The countdown
		// resumes and mIsAccepted is cleared, so the driver can try again or decline.
		if(!result.isSuccess()){
			if ("accept".equals(action) || "acceptPre".equals(action)) {
				Messages.closeMessage();
			}
			startTimer();
			mIsAccepted = false;
		}else {
			Object response;
			switch (action){
				case "accept":
                    // A successful accept reply clears the pending flag before the result code is
                    // handled.
                    mIsAccepted = false;
					Messages.closeMessage();
					response = result.getModel();
					onAcceptResponse(response);
					break;
				case "acceptPre":
                    mIsAccepted = false;
					Messages.closeMessage();
					response = result.getModel();
					onAcceptPreResponse(response);
					break;
                case "deny":
                    break;
                case "startTrip":
                    response = result.getModel();
                    onStartTipResponse(response);
                    break;
			}
		}
	}

    /**
     * Reads "code" from the startTrip reply. A missing code stays 0 and falls into the default
     * error branch.
     */
    private void onStartTipResponse(Object response) {
        JSONObject params = (JSONObject) response;
        int code = 0;
        try {
            code = params.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Code 1 starts the trip and goes home. Codes 2, 3 and the rest delete the book and show a
        // message whose button closes the screen.
        switch (code) {
            case 1:
                SqlPersistentStore.getInstance(this).updateStatusAndStartTrip(mBook.getBookId(), 2);
                goToHome();
                break;
            // has other jobs
            case 2:
                SqlPersistentStore.getInstance(this).deleteBook(mBook.getBookId());
                Messages.showMessage(this, R.string.has_other_job, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        RequestActivity.this.finish();
                    }
                });
                break;
            case 3: //is bookoff
                SqlPersistentStore.getInstance(this).deleteBook(mBook.getBookId());
                Messages.showMessage(this, R.string.driver_is_book_off, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        RequestActivity.this.finish();
                    }
                });
                break;
            default:
                SqlPersistentStore.getInstance(this).deleteBook(mBook.getBookId());
                Messages.showMessage(this, R.string.error_cancel_job, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        RequestActivity.this.finish();
                    }
                });
                break;
        }
    }

    /**
	 * 1: Success
     * 2: Accepted by other driver
	 * 3, 4: Time out
	 */
	private void onAcceptPreResponse(Object response) {
		JSONObject params = (JSONObject) response;
		// Defaulting to 3 means a reply with no readable code is treated as a timeout.
		int code = 3;
		try {
			code = params.getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (code) {
			case 1:
				try {
					// With "start" true the reservation begins at once, with status 2 and the
					// driver leaving the queue. Otherwise it is stored with status 5 and a
					// calendar reminder is added.
					if (params.getBoolean("start") == true) {
						SqlPersistentStore.getInstance(this).updateStatusAndStartTrip(mBook.getBookId(), 2);
						SqlPersistentStore.getInstance(RequestActivity.this).setJoinQueue(false);
						goToHome();
					} else {
						SqlPersistentStore.getInstance(this).updateStatus(mBook.getBookId(), 5);
						// If addRemind returns false, calendar permission is requested, and
						// navigation waits for onRequestPermissionsResult. If it returns true, the
						// driver goes home when cancel-on-way is set, and to My Trips otherwise.
						if (HandleServerAction.addRemind(this, mBook)) {
							if (SqlPersistentStore.getInstance(this).isCancelTripOnWay()) {
								goToHome();
								return;
							}
							goToMyTrips();
						} else {
							ActivityCompat.requestPermissions(RequestActivity.this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, REQUEST_CALENDAR);
						}
					}
				}catch (Exception e){
					// Reached when reading "start" throws, for example when the key is absent. It
					// runs the same stored-reservation path as "start" being false.
					SqlPersistentStore.getInstance(this).updateStatus(mBook.getBookId(), 5);
				    if (HandleServerAction.addRemind(this, mBook)) {
						if (SqlPersistentStore.getInstance(this).isCancelTripOnWay()) {
							goToHome();
							return;
						}
						goToMyTrips();
					} else {
						ActivityCompat.requestPermissions(RequestActivity.this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, REQUEST_CALENDAR);
					}
				}
				break;
            // Another driver took the job. The book is removed, and the timer restarts as a
            // fallback close behind the message.
            case 2:
                SqlPersistentStore.getInstance(this).deleteBook(mBook.getBookId());
                startTimer();
                Messages.showMessage(this, R.string.accept_job_by_other_driver, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        RequestActivity.this.finish();
                    }
                });
                break;
			// Codes 3 and 4 are both handled as an accept timeout. Any code outside 1 to 4 does
			// nothing.
			case 3:
			case 4:
				SqlPersistentStore.getInstance(this).deleteBook(mBook.getBookId());
				startTimer();
				Messages.showMessage(this, R.string.accept_job_time_out, new Messages.Listener() {
					@Override
					public void onClick() {
						RequestActivity.this.finish();
					}
				});
				break;

			}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the first result is checked. When it is granted, the reminder is added again. Any
		// other request goes to the superclass.
		if (requestCode == REQUEST_CALENDAR && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			HandleServerAction.addRemind(this, mBook);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		// Navigation happens whether or not permission was granted, using the same cancel-on-way
		// choice as onAcceptPreResponse.
		if (SqlPersistentStore.getInstance(this).isCancelTripOnWay()){
			goToHome();
		}else {
			goToMyTrips();
		}
	}
}
