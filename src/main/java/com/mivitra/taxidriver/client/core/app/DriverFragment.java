/*
 * Base class for screens hosted by a DriverActivity. onCreateView injects the fragment through its
 * activity, tints the action bar on every screen except the home screen, registers itself and a
 * status subscriber on the Otto bus, inflates the subclass layout and fills the bottom status
 * strip; onDestroyView undoes each of these. The state field records how far the lifecycle has
 * reached. The helper methods forward to the activity only while mActivity is set, which is
 * between onCreateView and onDestroyView. Socket responses come in through
 * onSocketAbstractResponse and reach the subclass on the UI thread.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.event.Action0;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.service.QUpListener;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.Observables;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareConnectionErrorEvent;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareStateEvent;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.notification.event.NetworkStateEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import javax.inject.Inject;

public abstract class DriverFragment extends Fragment implements QUpListener {

    /**
     * Simple name of the runtime subclass, not of this base class; onResume strips "Fragment" from
     * it to form the analytics screen name.
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * In this class it is -1 before onCreate, 1 after onCreate or onCreateView, 2 after onStart, 3
     * after onResume and 5 after onDestroyView; pausing and stopping leave it unchanged, and 5
     * makes onSocketAbstractResponse drop responses.
     */
    protected int state = -1;
    /**
     * Set in onCreateView and cleared in onDestroyView, so each helper that checks it does nothing
     * or returns a fallback once the view is gone.
     */
    private DriverActivity mActivity;
    /**
     * Holds every subscription made by schedule(); onDestroyView clears it so that pending actions
     * are disposed, and the composite can still be used for the next view.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    @Inject
    protected Bus mBus;
    private Unbinder unbinder;
    /**
     * Keeps the status strip current. Otto looks for @Subscribe only in the registered object's own
     * class, not in this base.
     */
    private final Object mStatusSubscriber = new Object() {
        @Subscribe
        public void onNetworkState(NetworkStateEvent event) {
            setBottomStatus(getView());
        }

        @Subscribe
        public void onHardwareState(HardwareStateEvent event) {
            setBottomStatus(getView());
        }

        @Subscribe
        public void onHardwareConnectionError(HardwareConnectionErrorEvent event) {
            setBottomStatus(getView());
        }
    };

    /**
     * Layout inflated in onCreateView; ButterKnife binds the subclass's views from it, and it may
     * contain the ll_status_bottom strip.
     */
    protected abstract int getLayoutResource();

    /**
     * Called on the UI thread for each response that arrives before the view is destroyed,
     * including failed ones after the error toast.
     */
    protected abstract void onSocketResponse(String action, AppResponse response);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = 1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws if the host activity is not a DriverActivity.
        mActivity = (DriverActivity) getActivity();
        mActivity.inject(this);

        // resolveAttribute with resolveRefs true leaves the resolved colorPrimary value in
        // typedValue.data, which then becomes the action bar background.
        if (this instanceof HomeFragment == false) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = mActivity.getTheme();
            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);

            ActionBar actionBar = mActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(typedValue.data));
            }
        }

        // viewHeading belongs to the activity layout and may be absent, so it is looked up in the
        // activity and null-checked.
        if (findViewByIdInActivity(R.id.viewHeading) != null) {
            // color for line  at the bottom of toolbar
            findViewByIdInActivity(R.id.viewHeading).setBackgroundColor(getColor(R.color.colorDivider));
        }
        // Registration here pairs with the unregistration in onDestroyView, so the two stay
        // balanced when the view is recreated.
        mBus.register(this);
        mBus.register(mStatusSubscriber);

        // attachToRoot is false: the container only supplies layout params and the fragment
        // manager adds the view itself.
        View v = inflater.inflate(getLayoutResource(), container, false);

        unbinder = ButterKnife.bind(this, v);
        state = 1;

        // The new view is passed in directly because getView() still returns null until
        // onCreateView returns; later refreshes from the subscriber use getView().
        setBottomStatus(v);

        return v;
    }

    /**
     * Runs the action once through the emitter, with threading applied by Observables.apply().
     * Errors are printed and not rethrown. The disposable is kept in the composite, which is
     * cleared when the view is destroyed.
     */
    protected void schedule(final Action0 action) {
        disposables.add(Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                // The emitted empty string only triggers the consumer once; the consumer ignores
                // its value.
                e.onNext("");
                e.onComplete();
            }
        }).compose(Observables.<Object>apply()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                action.call();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
            }
        }));
    }

    /**
     * With no activity it returns the resource id itself, not a resolved color.
     */
    protected final int getColor(int res) {
        return (mActivity != null) ? ContextCompat.getColor(mActivity, res) : res;
    }

    protected View findViewByIdInActivity(int res) {
        return (mActivity != null) ? mActivity.findViewById(res) : null;
    }

    /**
     * Fills the 3G, GPS and meter labels from DriverActivity's static status fields; any
     * exception, including one from a null view, is printed and swallowed.
     */
    protected void setBottomStatus(View v) {
        try{
            LinearLayout llStatus = getLLStatusBottom(v);
            if(mActivity != null && llStatus != null) {
                TextView tvGPS, tvMeter;
                TextView tv3G = llStatus.findViewById(R.id.tv3G);
                // The static status field holds a string resource id; Html.fromHtml renders any
                // markup in the concatenated label and status strings.
                tv3G.setText(Html.fromHtml(getString(R.string.three_g) + getString(DriverActivity.current3GStatus)));
                tvGPS = llStatus.findViewById(R.id.tvGPS);
                tvGPS.setText(Html.fromHtml(getString(R.string.gps) + getString(DriverActivity.currentGPSStatus)));
                tvMeter = llStatus.findViewById(R.id.tvMeter);
                SqlPersistentStore sqlPersistentStore = SqlPersistentStore.getInstance(mActivity);
                boolean hardwareMeter = sqlPersistentStore.getHardwareMeter();
                // The two comparisons between literals are false as written, so the meter label's
                // visibility follows the stored hardware-meter flag alone.
                if (hardwareMeter || "sugudriver".equalsIgnoreCase("taxigroupdriver")
                        || "sugudriver".equalsIgnoreCase("taxigroupdrivermobile")) {
                    tvMeter.setVisibility(View.VISIBLE);
                    // currentHWStatus chooses between the connected and the disconnected text.
                    tvMeter.setText(DriverActivity.currentHWStatus ? Html.fromHtml(getString(R.string.meter) + getString(R.string.meter_connect)) : Html.fromHtml(getString(R.string.meter) + getString(R.string.meter_disconnect)));
                } else {
                    llStatus.findViewById(R.id.tvMeter).setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns null when v is null (the exception is caught) or when the layout has no
     * ll_status_bottom.
     */
    private LinearLayout getLLStatusBottom(View v) {
        try {
            return v.findViewById(R.id.ll_status_bottom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        state = 3;
        if (mActivity != null) {
            DriverApplication application = (DriverApplication) mActivity.getApplication();
            if (application != null) {
                Tracker mTracker = application.getTracker();
                // For example, "PickUpFragment" becomes the screen name "PickUp".
                String fragmentName = TAG.replace("Fragment", "");
                mTracker.setScreenName(fragmentName);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    @Override
    public void onDestroyView() {
        // It is cleared first so that any helper or response callback that arrives during teardown
        // finds no activity.
        mActivity = null;
        state = 5;
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Matches the two registrations in onCreateView; mStatusSubscriber is registered
        // separately because Otto does not look for @Subscribe methods in this base class.
        mBus.unregister(this);
        mBus.unregister(mStatusSubscriber);
        disposables.clear();
        super.onDestroyView();
    }

    public int getState() {
        return state;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        state = 2;
    }

    protected final void startActivity(Class<? extends DriverActivity> klass) {
        Intent intent = new Intent(getActivity(), klass);
        // If an instance of klass is already in the task, the activities above it are finished and
        // that instance is reused.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected final void setTitle(int titleId) {
        if (mActivity != null) {
            ActionBar actionBar = mActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(titleId);
            }
        }
    }

    protected final void setTitle(String title) {
        if (mActivity != null) {
            ActionBar actionBar = mActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    /**
     * Like the other forwarding helpers below, it silently drops the call when no view exists.
     */
    protected final void addQueueEvent(Object obj) {
        if (mActivity != null) {
            mActivity.addQueueEvent(obj);
        }
    }

    protected final void callSocket(RequestEvent request) {
        if (mActivity != null) {
            mActivity.callSocket(request);
        }
    }

    protected final void wakeUpServicePickUp(){
        if (mActivity != null){
            mActivity.wakeUpServicePickUp();
        }
    }

    protected int getHardwareConnectionState() {
        // Returns 0 while no activity is attached.
        return (mActivity != null) ? mActivity.getHardwareConnectionState() : 0;
    }

    public String getHardwareName() {
        return (mActivity != null) ? mActivity.getHardwareName() : null;
    }

    protected Location getCurrentLocation(QUpListener listener) {
        return (mActivity != null) ? mActivity.getCurrentLocation(listener) : null;
    }

    protected Location getCurrentLocation() {
        return (mActivity != null) ? mActivity.getCurrentLocation() : null;
    }

    @Override
    public void onSocketAbstractResponse(final String action, final AppResponse response) {
        // Responses that arrive after onDestroyView are dropped; before onCreateView mActivity is
        // null, so those are dropped too.
        if (state != 5) {
            if (!response.isSuccess() && mActivity != null) {
                // A local copy is used because mActivity may be nulled before the runnable runs.
                final DriverActivity activity = mActivity;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Messages.showToast(activity, R.string.error_connection, false);
                    }
                });
            }
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSocketResponse(action, response);
                    }
                });
            }
        }
    }
}
