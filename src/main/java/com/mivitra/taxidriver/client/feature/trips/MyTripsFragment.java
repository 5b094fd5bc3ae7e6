/*
 * Shows the driver's trips in a sectioned list, where a SelectionAdapter wraps a MyTripsAdapter of
 * books. Socket replies are parsed with Gson, saved to the local store and appended through
 * refreshAdapter, which also clears isProgressLoad. Scrolling to the end asks for the next page,
 * and pull-to-refresh empties the list and asks the socket for the first page again. Bus events
 * add or update single books. mBooks, skip and the two flags are shared by all these paths.
 */
package com.mivitra.taxidriver.client.feature.trips;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.BindView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.selection.SectionListView;
import com.mivitra.taxidriver.client.core.selection.SelectionAdapter;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.pickup.event.UpdateBookEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists trips one page at a time. The first page is read from the local store, and from the socket
 * only when the store has none; later pages always come from the socket.
 */
public class MyTripsFragment extends DriverFragment implements AbsListView.OnScrollListener {

	@BindView(R.id.lvMyBook)
	SectionListView mListViewBook;
	@BindView(R.id.swipe_refresh_list)
	SwipeRefreshLayout swipe_refresh_list;
	@BindView(R.id.tvEmpty)
	View tvEmpty;
	/**
	 * Page size; skip advances by this amount for each page.
	 */
	private final int limit = 20;
	/**
	 * Every book shown so far. It is null until the first page arrives, and a refresh resets it to
	 * null so that the next page rebuilds the list.
	 */
	private List<Book> mBooks;	
	/**
	 * Guards the adapter changes made by bus events and by page loads.
	 */
	private final Object mLock = new Object();
	/**
	 * True while a next page is awaited, so that onScroll does not ask twice. A failed reply or
	 * refreshAdapter clears it.
	 */
	private boolean isProgressLoad;
	private MyTripsAdapter mBookAdapter;
	private SelectionAdapter mSelectionAdapter;
	private boolean isSwipeRefresh = false;
	private int skip = 0;
	public MyTripsFragment() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.menu_my_trip);
		setHasOptionsMenu(true);
		initAdapter();
		getListBook();
		swipe_refresh_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(mBookAdapter != null){
					// Only the adapter is emptied here; mBooks keeps its books until the reply
					// arrives, when onSocketResponse drops them.
					mBookAdapter.clear();
				}
				skip = 0;
				isSwipeRefresh = true;
				swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
				// The refresh goes straight to the socket and skips the local store.
				getListBook(limit,skip);
			}
		});
	}

	/**
	 * Must run before getListBook, because refreshAdapter needs mBookAdapter and the list view to
	 * be ready.
	 */
	private void initAdapter(){
		Activity activity = getActivity();
		mBookAdapter = new MyTripsAdapter(activity);
		mSelectionAdapter = new SelectionAdapter(activity.getLayoutInflater(), mBookAdapter);
		mSelectionAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				OnItemClick(position);
			}
		});
		mListViewBook.setOnScrollListener(this);
		mListViewBook.setOnItemClickListener(mSelectionAdapter);
		mListViewBook.setAdapter(mSelectionAdapter);
		mSelectionAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

		case R.id.actionMyJob:
			addQueueEvent(new FragmentEvent(1));
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	private void OnItemClick(int position) {
		Book book = mBookAdapter.getItem(position);
		// Tapping a book whose status is Book.NONE does nothing. The notification is cancelled
		// with the book id parsed as its int id, so the id must be a decimal integer or parseInt
		// throws.
		if (book != null && book.getStatus() != Book.NONE) {
			NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel("direct_tag", Integer.parseInt(book.getBookId()));
			addQueueEvent(new FragmentEvent(3, book));
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_my_job, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.my_trips_fragment;
	}
	
	@Subscribe
	public void onUpdateBook(UpdateBookEvent event) {
		synchronized (mLock) {
			Book book = event.getBook();
			// Update status 2 appends the book at the end; any other status is handed to
			// MyTripsAdapter.updateBook.
			if (book.getUpdateStatus() == 2) {
				refreshAdapter(event.getBook());
			} else {
				mBookAdapter.updateBook(book);
			}
			// The SelectionAdapter wraps the book adapter, so it must be told of the change too.
			mSelectionAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onSocketResponse(String action, AppResponse response) {
		// The spinner stops on every reply, whatever its action or result.
		swipe_refresh_list.setRefreshing(false);
		if (!response.isSuccess()) {
			// A failure clears both flags, so that onScroll is no longer held back by a pending
			// load.
			isProgressLoad = false;
			isSwipeRefresh = false;
		}else if (action.equals("getMyTrips")) {
			if(isSwipeRefresh){
				// a refresh starts the list again from the server's first page
				mBooks = null;
				isSwipeRefresh = false;
			}
			updateView(response.getModel());
		}
	}
	private void getListBook(){
		// The store takes skip before limit, which is the reverse order of the socket overload
		// below.
		List<Book> books = SqlPersistentStore.getInstance(getActivity()).getListBooking(skip,limit);
		if(books != null && !books.isEmpty()){
			updateView(books);
		}else{
			if(!isSwipeRefresh){
				getListBook(limit,skip);
			}
		}
	}
	private void getListBook(int limit,int skip) {
		// Any Throwable from building or sending the request is caught and dropped.
		try {
			JSONObject object = ServiceUtils.getJSONGetListTrip(limit,skip);
			callSocket(new RequestEvent(object, "getMyTrips", this));
		} catch (Throwable tr) {
		}
	}

	private void updateView(Object object) {
		// The reply model is turned back into JSON text with toString and read as a list of Book
		// through Book.BookTypeAdapter. The parsed page is saved to the store before it is shown.
		Gson gson = new GsonBuilder().registerTypeAdapter(Book.class, new Book.BookTypeAdapter()).create();
		List<Book> books = gson.fromJson(object.toString(), new TypeToken<List<Book>>() {
		}.getType());
		SqlPersistentStore.getInstance(getActivity()).addListBooking(books);
		updateView(books);
	}
	
	public synchronized void updateView(List<Book> mBooks) {
		synchronized (mLock) {
			refreshAdapter(mBooks);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, with the first visible row at 15, 6 rows visible and 21 rows in all,
		// lastItem is 21 and the end of the list has been reached.
		int lastItem = firstVisibleItem + visibleItemCount;
		if (mBooks != null && lastItem == totalItemCount) {
			// Another page is loaded only when the last load filled a whole page; a shorter page
			// means the end has been reached. For example, after 40 books with skip 20 the next
			// skip is 40. Books pushed in between make the count larger, hence >=; the page is
			// asked of the socket, as the store also holds the pushed books and would return them.
			if (!isProgressLoad && mBooks.size() >= skip + limit) {
				skip = skip + limit;
				isProgressLoad = true;
				getListBook(limit, skip);
			}
		}
		if(mSelectionAdapter != null){
			mSelectionAdapter.makeSectionInvisibleIfFirstInList(firstVisibleItem);
		}
	}
	
	private void refreshAdapter(List<Book> mBooks) {
		// For the first page, the list is copied and a new SelectionAdapter is set on the list
		// view, replacing the one from initAdapter. Later pages are appended to both mBooks and
		// the book adapter. An empty first page shows tvEmpty.
		if (this.mBooks == null) {
			this.mBooks = new ArrayList<>(mBooks);
			mBookAdapter.addAll(mBooks);
			mSelectionAdapter = new SelectionAdapter(getActivity().getLayoutInflater(), mBookAdapter);
			mListViewBook.setAdapter(mSelectionAdapter);
		} else {
			this.mBooks.addAll(mBooks);
			mBookAdapter.addAll(mBooks);
		}
		mSelectionAdapter.notifyDataSetChanged();
		tvEmpty.setVisibility(!this.mBooks.isEmpty() ? View.GONE : View.VISIBLE);
		isProgressLoad = false;
	}
	
	private void refreshAdapter(Book book) {
		// Works like the list version, but for a single book pushed by an UpdateBookEvent.
		if (mBooks == null) {
			mBooks = new ArrayList<>();
			mBooks.add(book);
			mBookAdapter.add(book);
			mSelectionAdapter = new SelectionAdapter(getActivity().getLayoutInflater(), mBookAdapter);
			mListViewBook.setAdapter(mSelectionAdapter);
		} else {
			mBooks.add(book);
			mBookAdapter.add(book);
		}
		mSelectionAdapter.notifyDataSetChanged();
		tvEmpty.setVisibility(!mBooks.isEmpty() ? View.GONE : View.VISIBLE);
		isProgressLoad = false;
	}
}
