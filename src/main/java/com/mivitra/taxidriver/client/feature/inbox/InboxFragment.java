/*
 * Shows the driver's inbox as a paged, searchable list and an HTML detail view on one screen,
 * switching between the swipe-refresh list and a WebView. Pages are requested over the socket by
 * getListInbox and arrive in onSocketResponse, which passes them to getInboxResponse to create or
 * extend the InboxAdapter. onScroll asks for the next page when the adapter holds exactly
 * start+num items and the last row is visible. Opening an item, from a tap or from the NEW_INBOX
 * argument, marks it read locally, lowers the stored unread count and sends readInbox. Loaded
 * pages are kept as JSON text in data, so the list can be restored without a request, and
 * multi-select deletion removes items from the adapter, from data and on the server.
 */
package com.mivitra.taxidriver.client.feature.inbox;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.app.event.ToolBarNavigationEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Inbox;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.inbox.event.InboxEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class InboxFragment extends DriverFragment implements SearchView.OnQueryTextListener,
		SearchView.OnCloseListener, AbsListView.MultiChoiceModeListener, AbsListView.OnScrollListener{

	/**
	 * Argument key for an Inbox that makes the screen open directly on that message.
	 */
	public static final String NEW_INBOX = "NewInbox";
	/**
	 * Bundle keys for the saved JSON list and the paging offset.
	 */
	public static final String INBOX_DATA = "data";
	public static final String INBOX_START = "start";

	private MenuItem menuItem;
	private SearchView mSearchView;
	@BindView(R.id.tvContent)
	WebView mWebView;

	@Inject
    ActionBar mActionBar;
	@BindView(R.id.lvInbox)
    ListView mListViewInbox;
	@BindView(R.id.swipe_refresh_list)
	SwipeRefreshLayout swipe_refresh_list;
	private InboxAdapter mInboxAdapter;
	/**
	 * True while a next-page request is pending; it stops onScroll from firing again, makes the
	 * response append rather than replace, and tells cancelLoadMore to roll back start.
	 */
	private boolean mIsLoadMore;
	/**
	 * start is the offset of the last requested page, less the items deleted since, and num its
	 * size; onScroll uses both to detect a full page.
	 */
	private int start = 0, num = 20;
	/**
	 * Checked rows keyed by list position; filled during multi-select and consumed by
	 * deleteItemInbox.
	 */
	private SparseArray<Inbox> mListItemSelected;
	private Inbox inbox;
	/**
	 * JSON array text of every page received since the last refresh, kept in step with deletions.
	 */
	private String data;

    @Override
    protected int getLayoutResource() {
        return R.layout.inbox_activity;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.menu_inbox);
		mListViewInbox.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		mListViewInbox.setMultiChoiceModeListener(this);
		mListViewInbox.setOnScrollListener(this);
		// Arguments are required: the bundle is read before the try block.
		inbox = (Inbox) getArguments().getSerializable(NEW_INBOX);
		try {
			if (inbox != null) {
				/* Cover the case when opening a push Notification. */
				setTitle(R.string.inbox_details);
				swipe_refresh_list.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				mWebView.getSettings().setDefaultTextEncodingName("utf-8");
				mWebView.loadData(inbox.getContent(), "text/html; charset=utf-8", null);
				updateNumberInbox(inbox);
				mBus.post(new ToolBarNavigationEvent(0));
				JSONObject inboxJson = ServiceUtils.getJSONReadInbox(inbox.get_id(),
						SqlPersistentStore.getInstance(getActivity()).getUserId());
				callSocket(new RequestEvent(inboxJson, "readInbox", this));
			}
			else if (savedInstanceState != null && savedInstanceState.getString(INBOX_DATA) != null) {
				/* Retrieve list of inbox from last time. */
				data = savedInstanceState.getString(INBOX_DATA);
				// The saved offset already has any pending page rolled back, so scrolling requests
				// that page again.
				start = savedInstanceState.getInt(INBOX_START);
				Gson gson = new Gson();
				List<Inbox> list = gson.fromJson(data, new TypeToken<List<Inbox>>() {}.getType());
				mInboxAdapter = new InboxAdapter(getActivity(),R.layout.inbox_item,list);
				mListViewInbox.setAdapter(mInboxAdapter);
				mInboxAdapter.notifyDataSetChanged();
			}
			else {
				/* Running in case app just run from the beginning or back from menu. */
				getListInbox(start,num);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Pull-to-refresh discards the loaded items and the saved JSON, then reloads from offset
		// 0; the response replaces the adapter when mIsLoadMore is false.
		swipe_refresh_list.setOnRefreshListener(() -> {
            if (mInboxAdapter != null){
                mInboxAdapter.clear();
            }
            start = 0;
            data = null;
            swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
            getListInbox(0,20);
        });
		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		/* Save instance state including list inbox and start request. */
		outState.putInt(INBOX_START, mIsLoadMore ? start - num : start);
		// A null data means nothing is loaded, and onViewCreated then falls back to a fresh
		// request.
		outState.putString(INBOX_DATA,data);
		super.onSaveInstanceState(outState);
	}

	private void getListInbox(int start, int num) {
		HashMap<String,String> hashMap = SqlPersistentStore.getInstance(getActivity()).getUserIdAndFleetId();
		// User and fleet ids come from the local store; the start and num parameters shadow the
		// fields, so callers choose the page.
		JSONObject inboxJson = ServiceUtils.getJSONGetListInbox(hashMap.get("fleetId"), hashMap.get("userId"), start, num);
		callSocket(new RequestEvent(inboxJson, "getListInbox", this));
	}

    @OnItemClick(R.id.lvInbox)
    public void onItemClick(int position) {

	    // Relies on onCreateOptionsMenu having already set mSearchView and menuItem.
	    mSearchView.clearFocus();
        menuItem.setVisible(false);
        swipe_refresh_list.setVisibility(View.GONE);
        Inbox inbox = mInboxAdapter.getItem(position);
        mWebView.setVisibility(View.VISIBLE);
        setTitle(R.string.inbox_details);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        assert inbox != null;
        // Loading about:blank first clears the previous message before the new HTML is shown.
        mWebView.loadUrl("about:blank");
        mWebView.loadData(inbox.getContent(), "text/html; charset=utf-8", null);
	    // Runs before the read request, so the row and the unread count change at once without
	    // waiting for the server.
	    updateNumberInbox(inbox);
	    mBus.post(new ToolBarNavigationEvent(0));

        String userId = SqlPersistentStore.getInstance(getActivity()).getUserId();
        JSONObject inboxJson = ServiceUtils.getJSONReadInbox(inbox.get_id(), userId);
        callSocket(new RequestEvent(inboxJson, "readInbox", this));
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.action_search, menu);
        menuItem = menu.findItem(R.id.actionSearch);
        mSearchView = (SearchView) MenuItemCompat.getActionView(menuItem);
		final Activity activity = getActivity();
		SearchManager mSearchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(mSearchManager.getSearchableInfo(activity.getComponentName()));
		mSearchView.setIconified(true);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setOnCloseListener(this);
		// The search item shows only in list mode; when the screen opens on a message it appears
		// once the user returns to the list.
		if (inbox == null){
            menuItem.setVisible(true);
        }
		else {
            menuItem.setVisible(false);
        }
	}

	private void deleteItemInbox() {
		if (mListItemSelected != null) {
			ArrayList<String> mListId = new ArrayList<>();
			int size = mListItemSelected.size();
			for (int i = 0; i < size; i++) {
				Inbox note = mListItemSelected.valueAt(i);
				mInboxAdapter.remove(note);
				mInboxAdapter.notifyDataSetChanged();
				// Each deleted unread message lowers the stored unread count once and posts an
				// InboxEvent.
				if (!note.isRead()) {
					SqlPersistentStore.getInstance(getActivity()).updateInboxNumber(false);
					mBus.post(new InboxEvent());
				}
				mListId.add(note.get_id());
			}
			mListItemSelected = null;
			// Shrinks the offset by the deleted count, so the onScroll check start+num == count
			// still holds; e.g. 40 items with start 20, deleting 3 gives start 17 and 37 items.
			start -= size;
			if (data != null) {
				Gson gson = new Gson();
				List<Inbox> saved = gson.fromJson(data, new TypeToken<List<Inbox>>() {}.getType());
				// Walks backwards so that removing an index doesn't shift entries not yet checked.
				for (int i = saved.size() - 1; i >= 0; i--) {
					if (mListId.contains(saved.get(i).get_id())) {
						saved.remove(i);
					}
				}
				// An emptied list is stored as null, so a restore falls back to a fresh request.
				data = saved.isEmpty() ? null : gson.toJson(saved);
			}
			JSONObject inboxJson = ServiceUtils.getJSONDeleteInbox(mListId);
			callSocket(new RequestEvent(inboxJson, "deleteListInbox", this));
		}
	}

	@Override
	public void onSocketResponse(String route, AppResponse response){
		// A failed getListInbox rolls back a pending page's offset; any failure ends load-more and
		// stops the refresh spinner.
		if (!response.isSuccess()) {
			if ("getListInbox".equals(route)) {
				cancelLoadMore();
			}
			mIsLoadMore = false;
			swipe_refresh_list.setRefreshing(false);
		}
		else {
			int cmd;
			// Only getListInbox (command 0) has a handler, so successful deleteListInbox,
			// readInbox and other routes cause no action.
			switch (route){
				case "getListInbox":
					cmd = 0;
					break;
				case "deleteListInbox":
					cmd = 1;
					break;
				default:
					cmd = -1;
					break;
			}
			switch (cmd){
				case 0:
					getInboxResponse(response.getModel());
					break;
			}

		}
	}

	private void updateNumberInbox(Inbox inbox){
        // Only unread items change anything, so opening a read message again doesn't lower the
        // count twice.
        if (!inbox.isRead()){
            if (mInboxAdapter != null) {
                // The item may be absent from the adapter, e.g. one opened from the argument
                // before any list is loaded; the count is still lowered.
                int indexOff = mInboxAdapter.getPosition(inbox);
                if (indexOff > -1) {
                    Inbox newInbox = mInboxAdapter.getItem(indexOff);
                    newInbox.setRead(true);
                    mInboxAdapter.notifyDataSetChanged();
                }
            }
            SqlPersistentStore.getInstance(getActivity()).updateInboxNumber(false);
            mBus.post(new InboxEvent());
        }
    }

	private void getInboxResponse(Object res) {
		try {
			swipe_refresh_list.setRefreshing(false);
			// The model must be a JSONObject; any other type or a missing key lands in the catch,
			// which rolls back a pending page.
			JSONObject jsonObject = (JSONObject) res;
			if (jsonObject.getInt("returnCode") == 200) {
				JSONArray jsonArray = jsonObject.getJSONArray("response");
				String rsp = jsonArray.toString();
				Gson gson = new Gson();
				List<Inbox> list = gson.fromJson(rsp, new TypeToken<List<Inbox>>() {
				}.getType());
                // A first page or a refresh replaces the adapter; a next page is appended to it.
                if(!mIsLoadMore){
                    mInboxAdapter = new InboxAdapter(getActivity(), R.layout.inbox_item, list);
                    mListViewInbox.setAdapter(mInboxAdapter);
                }
                else {
                    mInboxAdapter.addAll(list);
                }
                mInboxAdapter.notifyDataSetChanged();
				mIsLoadMore = false;
				/* Save last response to re-adapter if needed. */
				if (data != null && !list.isEmpty()) {
					// Joins the two JSON arrays by dropping data's closing bracket and rsp's
					// opening one; e.g. [a] and [b] become [a,b]. Empty pages are skipped, so no
					// stray comma appears.
					data = data.substring(0, data.length() - 1) + ","
							+ rsp.substring(1, rsp.length());
				}
				else if (data == null) {
					data = rsp;
				}
			}
			else {
				cancelLoadMore();
				Messages.showToast(getActivity(), R.string.error_connection, false);
			}
		}
		catch (Exception e) {
			cancelLoadMore();
			e.printStackTrace();
		}
	}

	private void cancelLoadMore() {
		if (mIsLoadMore) {
			// Undoes the start += num done in onScroll, so the same page is requested again on the
			// next scroll.
			start -= num;
		}
		mIsLoadMore = false;
	}

	@Subscribe
	public void onToolBarNavigationEvent(ToolBarNavigationEvent event) {
		switch (event.getAction()){
			// Action 1 leaves the detail view, and only while the WebView is showing.
			case 1:
				if (mWebView.isShown()) {
					String title = getString(R.string.menu_inbox);
					swipe_refresh_list.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);
					mWebView.clearCache(true);
					setTitle(title);
					menuItem.setVisible(true);
					// When the screen opened on a message no list was loaded, so the first page is
					// requested now; clearing inbox makes this happen only once.
					if (inbox != null){
						getListInbox(start, num);
						inbox = null;
					}
				}
				break;
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a message is showing, any options item returns to the list and consumes the event.
        if (mWebView.isShown()) {
            swipe_refresh_list.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mWebView.clearCache(true);
            menuItem.setVisible(true);
	        if (inbox != null){
		        getListInbox(start, num);
		        inbox = null;
	        }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public boolean onClose() {
		// Returning false lets the SearchView run its default close behaviour.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Ignored if the search is typed before the first list response has created the adapter.
		if (mInboxAdapter != null) {
			mInboxAdapter.getFilter().filter(newText);
		}
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// The action bar is hidden for the contextual delete bar and shown again in
		// onDestroyActionMode.
		mActionBar.hide();
		mode.getMenuInflater().inflate(R.menu.action_delete, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.actionDelete:
				deleteItemInbox();
				// finish ends selection mode, which then calls onDestroyActionMode.
				mode.finish();
				result = true;
				break;
		}
		return result;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mActionBar.show();
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		// Created lazily; deleteItemInbox resets it to null after use.
		if (mListItemSelected == null) {
			mListItemSelected = new SparseArray<>();
		}
		if (checked) {
			// Keyed by position, so unchecking the same row removes its entry.
			mListItemSelected.put(position, mInboxAdapter.getItem(position));
		}
		else {
			mListItemSelected.remove(position);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int lastVisible = firstVisibleItem + visibleItemCount;
		if (mInboxAdapter != null) {
			// Loads more only when the adapter holds exactly the pages asked for; e.g. with start
			// 0, num 20 and 20 items it fires, while a short last page of 13 stops paging.
			if ((mInboxAdapter.getCount() == start + num) && (lastVisible == totalItemCount) && !mIsLoadMore) {
				// start advances before the request; on failure, cancelLoadMore rolls it back.
				start += num;
				mIsLoadMore = true;
				getListInbox(start, num);
			}
		}
	}
}
