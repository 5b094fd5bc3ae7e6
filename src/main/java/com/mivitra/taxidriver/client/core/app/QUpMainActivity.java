/*
 * Main driver screen with a navigation drawer, which puts one fragment at a time into
 * content_frame. initMenu builds the drawer menu and its toggle. Screens change in three ways: a
 * drawer click (onItemMenuClick), a FragmentEvent from the bus or from an "event" intent extra
 * (updateFragment), or a socket reply (onSocketResponse). mCurrentPosition is shared by all of
 * these: it holds the highlighted drawer row, is saved across recreation and is used to restore
 * the highlight when an action fails or is cancelled. The current-job screen is chosen by
 * onCurrentJobClick from the stored booking's status.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.google.gson.Gson;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.app.event.ToolBarNavigationEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.menu.MenuAdapter;
import com.mivitra.taxidriver.client.core.menu.MenuItem;
import com.mivitra.taxidriver.client.core.model.Inbox;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.about.AboutFragment;
import com.mivitra.taxidriver.client.feature.credit.CreditFragment;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.inbox.InboxFragment;
import com.mivitra.taxidriver.client.feature.inbox.event.InboxEvent;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.client.feature.profile.ProfileFragment;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;
import com.mivitra.taximeter.Kingcom.CarInfo;
import com.mivitra.taximeter.Kingcom.RideInfo;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class QUpMainActivity extends DriverActivity {
    /**
     * Bundle key for mCurrentPosition. onSaveInstanceState writes it and onCreate reads it back
     * when the activity is recreated.
     */
    static final String CURRENT_MENU = "currentMenu";

    @BindView(R.id.drawer_layout)     DrawerLayout mDrawerLayout;
    @BindView(R.id.left_drawer)       ListView mDrawerList;
    @BindView(R.id.drawer_left)       RelativeLayout mDrawerLeft;

    /**
     * Set by QUpMainActivity$$InjectAdapter.injectMembers before it injects the DriverActivity
     * members.
     */
    @Inject ActionBar mActionBar;

    /**
     * Created in initMenu. onPostCreate, onConfigurationChanged, onOptionsItemSelected and
     * updateActionBar all use it, so initMenu must run in onCreate before any of them.
     */
    ActionBarDrawerToggle mDrawerToggle;

    // store the current index selected of the menu
    private int mCurrentPosition = -1;

    /**
     * Sets the selected menu position.
     * @param index the position of MenuAdapter
     */
    public void setCurrentPosition(int index) {
        // Only the stored index changes and the drawer highlight is left as it is. A later
        // onItemMenuClick with this same index does nothing beyond closing the drawer.
        mCurrentPosition = index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startServiceNotRunning();
        // initMenu uses mDrawerList, mDrawerLayout and mToolbar, so these must be ready once
        // super.onCreate has returned.
        initMenu();

        // show 'My Job' fragment as default
        if (savedInstanceState == null) {

            // An "event" extra opens a chosen screen through updateFragment, and the default job
            // screen below is then skipped.
            if (getIntent() != null) {
                FragmentEvent fragmentEvent = (FragmentEvent) getIntent().getSerializableExtra("event");
                if (fragmentEvent != null) {
                    updateFragment(fragmentEvent);
                    return; // cancel default behavior
                }
            }

            // set default menu.
            MenuAdapter adapter = (MenuAdapter) mDrawerList.getAdapter();
            // The position is looked up by id because the optional CREDIT and HARDWARE rows move
            // the other rows. C_JOB is added first, so this gives 0. That differs from the
            // starting value -1, so onItemMenuClick does build the fragment.
            int position = adapter.getPositionById(MenuItem.C_JOB);
            onItemMenuClick(position);
        } else {
            // On recreation only the index is restored and no new fragment is built here. It falls
            // back to 0 if the key is missing.
            mCurrentPosition = savedInstanceState.getInt(CURRENT_MENU, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_MENU, mCurrentPosition);
        super.onSaveInstanceState(outState);
    }

    private void initMenu() {
        // Set menu adapter
        MenuAdapter menuAdapter = new MenuAdapter(this);
        // The order of these adds fixes the positions. With both optional rows left out: C_JOB 0,
        // PROFILE 1, M_TRIP 2, REPORT 3, INBOX 4, ABOUT 5, EXIT 6. With both rows in: REPORT 4,
        // INBOX 5, HARDWARE 6, ABOUT 7, EXIT 8.
        menuAdapter.add(new MenuItem(MenuItem.C_JOB, R.string.menuMyJob, R.drawable.menu_current_job));
        menuAdapter.add(new MenuItem(MenuItem.PROFILE, R.string.menuProfile, R.drawable.menu_profile));
        menuAdapter.add(new MenuItem(MenuItem.M_TRIP, R.string.menu_my_trip, R.drawable.menu_my_trips));
        if (SqlPersistentStore.getInstance(this).isShowDriverDeduc()) {
            menuAdapter.add(new MenuItem(MenuItem.CREDIT, R.string.menu_credit, R.drawable.ic_menu_credit));
        }
        menuAdapter.add(new MenuItem(MenuItem.REPORT, R.string.menuReport, R.drawable.menu_report));
        menuAdapter.add(new MenuItem(MenuItem.INBOX, R.string.menu_inbox, R.drawable.menu_inbox));
        if (SqlPersistentStore.getInstance(this).isRequireHardwareMeter()) {
            menuAdapter.add(new MenuItem(MenuItem.HARDWARE, R.string.hardware_meter, R.drawable.menu_meter));
        }
        menuAdapter.add(new MenuItem(MenuItem.ABOUT, R.string.about, R.drawable.menu_about));
        menuAdapter.add(new MenuItem(MenuItem.EXIT, R.string.exit, R.drawable.menu_exit));

        mDrawerList.setAdapter(menuAdapter);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close) {
                    @Override
                    public void onDrawerClosed(View view) {
                        super.onDrawerClosed(view);
                    }
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        // Hides the soft keyboard when the drawer opens, so a keyboard raised from
                        // the current fragment does not stay over the drawer.
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
                    }
                };
        // The toggle calls this listener only while the drawer indicator is disabled, that is
        // while the back arrow is shown. Posting DOWN makes updateActionBar bring the drawer
        // indicator back.
        mDrawerToggle.setToolbarNavigationClickListener(v -> mBus.post(new ToolBarNavigationEvent(ToolBarNavigationEvent.DOWN)));
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerLayout.closeDrawer(mDrawerLeft);

        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(false);
        }

    }

    @OnItemClick(R.id.left_drawer)
    public void onItemMenuClick(int position) {
        // Close the drawer and highlight the selected item
        schedule(() -> mDrawerLayout.closeDrawers());
        // Picking the row that is already current does nothing more. The drawer is still closed.
        if (position != mCurrentPosition) {

            Fragment fragment = null;

            // position indexes the adapter built in initMenu, so it must be within the rows
            // actually added.
            MenuItem menuItem = (MenuItem) mDrawerList.getAdapter().getItem(position);

            switch (menuItem.getId()) {

                case MenuItem.C_JOB:
                    Book book = SqlPersistentStore.getInstance(QUpMainActivity.this).getBook();
                    fragment = onCurrentJobClick(book);
                    // A null fragment means the booking is DROPPED_OFF with no stored receipt, so
                    // a ticketDetail request has been sent. The position is recorded now because
                    // onGetTicketDetailResponse later highlights mCurrentPosition when the receipt
                    // arrives.
                    if (fragment == null) {
                        mCurrentPosition = position;
                    }
                    break;

                case MenuItem.M_TRIP:
                    fragment = new MyTripsFragment();
                    break;

                case MenuItem.CREDIT:
                    fragment = new CreditFragment();
                    break;

                case MenuItem.PROFILE:
                    fragment = new ProfileFragment();
                    break;

                case MenuItem.REPORT:
                    fragment = new ReportFragment();
                    break;

                case MenuItem.INBOX:
                    fragment = new InboxFragment();
                    // Gives InboxFragment an empty Bundle with no "NewInbox" entry, unlike action
                    // 2 in updateFragment.
                    fragment.setArguments(new Bundle());
                    break;

                case MenuItem.HARDWARE:
                    fragment = new HardwareMeterFragment();
                    break;

                case MenuItem.ABOUT:
                    fragment = new AboutFragment();
                    break;

                case MenuItem.EXIT:
                    // EXIT first asks for confirmation when a booking is stored, or else when a
                    // queue has been joined. Otherwise it logs out at once. Each cancel callback
                    // puts the highlight and the drawer indicator back on mCurrentPosition. EXIT
                    // never sets a fragment, so mCurrentPosition stays on the previous screen.
                    if (SqlPersistentStore.getInstance(QUpMainActivity.this).getBook() != null) {
                        Messages.showMessageConfirm(QUpMainActivity.this, R.string.warning_has_job, () -> {
                            requestExit();
                        }, () -> {mDrawerList.setSelection(mCurrentPosition);
                            mDrawerList.setItemChecked(mCurrentPosition, true);
                            mDrawerToggle.setDrawerIndicatorEnabled(true);
                        });
                    }
                    else {
                        if (SqlPersistentStore.getInstance(QUpMainActivity.this).isJoinedQueue()) {
                            Messages.showMessageConfirm(QUpMainActivity.this, R.string.warning_has_queue, () -> {
                                requestExit();
                            }, () -> {mDrawerList.setSelection(mCurrentPosition);
                                mDrawerList.setItemChecked(mCurrentPosition, true);
                                mDrawerToggle.setDrawerIndicatorEnabled(true);
                            });
                        }
                        else {
                            requestExit();
                        }
                    }
                    break;
            }

            if (fragment != null) {
                // The highlighted row is moved only when a fragment will actually replace the
                // content.
                mCurrentPosition = position;
                mDrawerList.setSelection(mCurrentPosition);
                mDrawerList.setItemChecked(position, true);
                mDrawerToggle.setDrawerIndicatorEnabled(true);

                // fragment is assigned more than once, so the lambda needs this final copy to
                // capture it.
                final Fragment frag = fragment;
                schedule(() -> {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, frag).commit();
                });
            }

        }
    }

    final void requestExit() {
        // The reply arrives in onSocketResponse under the name "logout", which opens
        // SignInActivity and finishes this activity.
        RequestEvent requestEvent = new RequestEvent("logout", this);
        requestEvent.setMode(RequestEvent.LOG_OUT);
        callSocket(requestEvent);
    }

    @Subscribe
    public void updateActionBar(ToolBarNavigationEvent toolbarEvent) {
        // UP disables the drawer indicator so the back arrow shows. DOWN brings the drawer
        // indicator back. syncState then redraws the toolbar icon to match.
        switch (toolbarEvent.getAction()) {
            case ToolBarNavigationEvent.UP:
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mActionBar.setDisplayHomeAsUpEnabled(true);
                break;
            case ToolBarNavigationEvent.DOWN:
                mDrawerToggle.setDrawerIndicatorEnabled(true);
                mActionBar.setDisplayHomeAsUpEnabled(true);
                break;
        }
        mDrawerToggle.syncState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the same "event" extra as onCreate, for an instance that already exists.
        FragmentEvent fragmentEvent = (FragmentEvent) intent.getSerializableExtra("event");
        if (fragmentEvent != null) {
            updateFragment(fragmentEvent);
        }
    }

    @Subscribe
    public synchronized void updateFragment(FragmentEvent fragmentEvent) {
        schedule(() -> mDrawerLayout.closeDrawers());
        Fragment fragment = null;
        boolean backArrow = false;
        switch (fragmentEvent.getAction()) {
            case 1:
                mCurrentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(MenuItem.C_JOB);
                Book book = SqlPersistentStore.getInstance(QUpMainActivity.this).getBook();
                // May be null, just as in onItemMenuClick, and then only mCurrentPosition changes
                // until the ticketDetail reply comes in.
                fragment = onCurrentJobClick(book);
                break;

            case 2:
                mCurrentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(MenuItem.INBOX);
                // The model must be an Inbox. It is passed to InboxFragment as "NewInbox".
                Inbox inbox = (Inbox) fragmentEvent.getModel();
                fragment = new InboxFragment();

                Bundle bundle = new Bundle();
                bundle.putSerializable("NewInbox", inbox);
                fragment.setArguments(bundle);
                break;
            case 3:
                Book newBook = (Book) fragmentEvent.getModel();
                // A booking whose trip has started goes under My Job. Otherwise the booking is
                // shown from My Trips with a back arrow: backArrow keeps the drawer indicator off
                // at the end of this method.
                if (newBook.isStartTrip()) {
                    mCurrentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(MenuItem.C_JOB);
                }
                else {
                    updateActionBar(new ToolBarNavigationEvent(ToolBarNavigationEvent.UP));
                    backArrow = true;
                    mCurrentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(MenuItem.M_TRIP);
                }

                fragment = onCurrentJobClick(newBook);

                if (fragment != null) {
                    // Only PickUpFragment receives the booking, under "book". Other fragments get
                    // no arguments from this case.
                    if (fragment instanceof PickUpFragment) {
                        Bundle dataBook = new Bundle();
                        dataBook.putSerializable("book", newBook);
                        fragment.setArguments(dataBook);
                    }
                }
                break;
            case 4:
                mCurrentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(MenuItem.M_TRIP);
                fragment = new MyTripsFragment();
                break;
            case 5:
                mCurrentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(MenuItem.C_JOB);
                FragmentManager fragmentManager = getSupportFragmentManager();
                HomeFragment homeFragment = new HomeFragment();
                fragmentManager.beginTransaction().replace(R.id.content_frame, homeFragment).commit();
                // Runs the commit now, so the fragment is attached before processHailingCab is
                // called on it.
                fragmentManager.executePendingTransactions();
                mDrawerList.setSelection(mCurrentPosition);
                mDrawerList.setItemChecked(mCurrentPosition, true);
                mDrawerToggle.setDrawerIndicatorEnabled(true);
                homeFragment.processHailingCab(false);
                break;
            case 6:
                mCurrentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(MenuItem.C_JOB);
                fragmentManager = getSupportFragmentManager();
                PickUpFragment pickUpFragment = new PickUpFragment();
                fragmentManager.beginTransaction().replace(R.id.content_frame, pickUpFragment).commit();
                // As in action 5, the commit runs now so the fragment is attached before
                // callSocketPickUpWithMeter.
                fragmentManager.executePendingTransactions();
                mDrawerList.setSelection(mCurrentPosition);
                mDrawerList.setItemChecked(mCurrentPosition, true);
                mDrawerToggle.setDrawerIndicatorEnabled(true);
                pickUpFragment.callSocketPickUpWithMeter();
                break;
            case 7:
                mCurrentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(MenuItem.C_JOB);
                fragmentManager = getSupportFragmentManager();
                DropOffFragment dropOffFragment = new DropOffFragment();
                // Unlike actions 5 and 6, this uses commitAllowingStateLoss, so the commit does
                // not throw if the activity state has already been saved.
                fragmentManager.beginTransaction().replace(R.id.content_frame, dropOffFragment).commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
                mDrawerList.setSelection(mCurrentPosition);
                mDrawerList.setItemChecked(mCurrentPosition, true);
                mDrawerToggle.setDrawerIndicatorEnabled(true);

                // A CarInfo model is passed as it is, and any other model is cast to RideInfo.
                if (fragmentEvent.getModel() instanceof CarInfo) {
                    dropOffFragment.processDropOffHardwareMeter((CarInfo) fragmentEvent.getModel(), true);
                }
                else {
                    dropOffFragment.processDropOffHardwareMeter((RideInfo) fragmentEvent.getModel(), true);
                }

                break;
            case 8:
                mCurrentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(MenuItem.HARDWARE);
                fragment = new HardwareMeterFragment();
                Bundle b = new Bundle();
                // The model must be a Boolean. It is unboxed into the "is_pulsar" argument.
                b.putBoolean("is_pulsar", (Boolean) fragmentEvent.getModel());
                fragment.setArguments(b);
                break;

            case 9:
                mCurrentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(MenuItem.REPORT);
                fragment = new ReportFragment();
                // A TripEvent model also shows its cancel message through showMessageCancel, as
                // well as opening the report screen.
                if (fragmentEvent.getModel() != null && fragmentEvent.getModel() instanceof TripEvent) {
                    showMessageCancel((TripEvent) fragmentEvent.getModel());
                }
                break;

            case 10:
                mCurrentPosition = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(MenuItem.CREDIT);
                fragment = new CreditFragment();
                break;

        }

        if (fragment != null) {
            mDrawerList.setSelection(mCurrentPosition);
            mDrawerList.setItemChecked(mCurrentPosition, true);
            // Disabled only for the action 3 back-arrow case. This matches the UP handling done
            // there.
            mDrawerToggle.setDrawerIndicatorEnabled(!backArrow);

            final Fragment frag = fragment;
            schedule(() -> {
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, frag).commit();
            });
        }
    }

    private void showMessageCancel(TripEvent event) {
        // Only action 1 is handled. The event object is turned into a string, parsed as JSON, and
        // its "message" field is shown. If parsing fails or the key is missing, the error is
        // printed and no message is shown.
        if (event.getAction() == 1) {
            try {
                JSONObject object = new JSONObject(String.valueOf(event.getObject()));
                String message = object.getString("message");
                Messages.showMessage(this, message);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Maps the booking status to a screen. BOOKED or CONFIRM gives pick-up, and ENGAGED gives
     * drop-off. DROPPED_OFF gives the pending receipt, or null after a ticketDetail request.
     * STOPPED gives the pending receipt. Any other status gives pick-up if the booking is
     * cancelled (1) and its trip has started, and home otherwise. No booking gives home.
     */
    private Fragment onCurrentJobClick(Book book) {
        Fragment fragment;
        if (book != null) {
            switch (book.getStatus()) {
                case Book.BOOKED:
                case Book.CONFIRM:
                    fragment = new PickUpFragment();
                break;

                case Book.ENGAGED:
                    fragment = new DropOffFragment();
                break;

                case Book.DROPPED_OFF: {
                    Receipt receipt = SqlPersistentStore.getInstance(QUpMainActivity.this).getReceipt();

                    if (receipt == null) {
                        //call socket to get ticketDetail
                        RequestEvent requestEvent = new RequestEvent("ticketDetail", this);
                        callSocket(requestEvent);
                        // Null tells the callers not to replace the content. The receipt screen is
                        // opened from onGetTicketDetailResponse instead.
                        fragment = null;
                    } else {
                        fragment = gotoPendingReceiptActivity(receipt);
                    }
                }
                break;

                case Book.STOPPED:
                    // Unlike DROPPED_OFF, no ticketDetail request is made here. The stored receipt
                    // is passed on as it is.
                    Receipt receipt = SqlPersistentStore.getInstance(QUpMainActivity.this).getReceipt();
                    fragment = gotoPendingReceiptActivity(receipt);
                break;

                default:
                    if (book.getCanceled() == 1 && book.isStartTrip()) {
                        fragment = new PickUpFragment();
                    } else {
                        fragment = new HomeFragment();
                    }
                break;

            }
        } else {
            fragment = new HomeFragment();
        }
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        return (mDrawerToggle.isDrawerIndicatorEnabled() && mDrawerToggle.onOptionsItemSelected(item)) ||
                super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Brings the drawer icon in line with the drawer's restored open or closed state.
        mDrawerToggle.syncState();
        super.onPostCreate(savedInstanceState);
    }

    private Fragment gotoPendingReceiptActivity(Receipt receipt) {
        // Never returns null, so the fragment null check in onGetTicketDetailResponse always
        // passes.
        Fragment fragment = new PendingReceiptFragment();
        Bundle bundleReceipt = new Bundle();
        bundleReceipt.putSerializable("receipt", receipt);
        fragment.setArguments(bundleReceipt);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.main_activity;
    }

    @Override
    public void onSocketResponse(String eventName, AppResponse response) {
        if (!response.isSuccess()) {
            // The view changes go through runOnUiThread so they run on the main thread, whichever
            // thread delivers the response. A failure keeps the current screen and puts its
            // highlight back.
            runOnUiThread(() -> {
                mDrawerList.setSelection(mCurrentPosition);
                mDrawerList.setItemChecked(mCurrentPosition, true);
                mDrawerToggle.setDrawerIndicatorEnabled(true);
            });
        }
        else {
            switch (eventName) {
                case "ticketDetail":
                    // For ticketDetail the response model is a JSONObject.
                    JSONObject object = (JSONObject) response.getModel();
                    onGetTicketDetailResponse(object);
                    break;
                case "logout":
                    // finish removes this activity, so Back from the sign-in screen does not
                    // return here.
                    cancelNotification();
                    startActivity(SignInActivity.class);
                    finish();
                    break;
            }
        }
    }

    @Subscribe
    public void updateNumberInBox(InboxEvent event) {
        // Redraws the drawer rows. The event's contents are not read.
        MenuAdapter adapter = ((MenuAdapter) mDrawerList.getAdapter());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passed to the toggle so it can update its drawer indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    private void onGetTicketDetailResponse(JSONObject object) {
        Receipt receipt;
        try {
            // Only returnCode "200" is handled. Its "response" object is mapped to a Receipt and
            // stored, so a later DROPPED_OFF lookup in onCurrentJobClick finds it. Any other code
            // does nothing.
            String code = object.getString("returnCode");
            switch (code) {
                case "200":
                    Gson gson = new Gson();
                    JSONObject jsObject = object.getJSONObject("response");
                    receipt = gson.fromJson(jsObject.toString(), Receipt.class);

                    SqlPersistentStore.getInstance(this).addReceipt(receipt);

                    Fragment fragment = gotoPendingReceiptActivity(receipt);

                    if (fragment != null) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        // The commit runs here without schedule. The highlight uses the
                        // mCurrentPosition already set by the C_JOB click or by action 1.
                        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                        mDrawerList.setSelection(mCurrentPosition);
                        mDrawerList.setItemChecked(mCurrentPosition, true);
                        mDrawerToggle.setDrawerIndicatorEnabled(true);
                    }
                    break;

                default: {
                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it goes back to My Job from any other
        // screen, for example Profile at 1 back to My Job at 0. Only on My Job does it leave
        // through the default handling.
        if (mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
            mDrawerLayout.closeDrawers();
            mBus.post(new ToolBarNavigationEvent(ToolBarNavigationEvent.DOWN));
        } else {
            MenuItem menuItem = (MenuItem) mDrawerList.getAdapter().getItem(mCurrentPosition);
            if (menuItem.getId() != MenuItem.C_JOB) {
                MenuAdapter adapter = (MenuAdapter) mDrawerList.getAdapter();
                int position = adapter.getPositionById(MenuItem.C_JOB);
                onItemMenuClick(position);
            } else {
                super.onBackPressed();
            }
        }
    }

}
