/*
 * Binds each trip Book to a row of the my-trips list and updates single books in place. getView
 * inflates the row layout only for new rows and keeps the child views in a ViewHolder stored as
 * the row's tag. It then sets every field on each call, so a reused row keeps nothing from its
 * earlier book.
 */
package com.mivitra.taxidriver.client.feature.trips;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.utils.DateUtils;

public class MyTripsAdapter extends ArrayAdapter<Book> {
	/**
	 * Holds a row's child views so that findViewById runs only when the row is first inflated.
	 */
	private class ViewHolder {
        private TextView mTimeBook;
        private TextView mBookId;
        private TextView mPickUpLocation;
        private TextView mStatus;
        private ImageView imvAffiliate;
    };

    /**
     * This must be an Activity, because getView casts it to get the layout inflater.
     */
    private Context mContext;
    public MyTripsAdapter(Context context) {
        // No layout id is given, because getView inflates its own row layout.
        super(context, 0 /*layout*/);
        mContext = context;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    	View row = convertView;
    	ViewHolder viewHolder;
		if (row == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			row = inflater.inflate(R.layout.my_trips_item, parent, false);
			viewHolder.mTimeBook = (TextView) row.findViewById(R.id.tvTimeBook);
			viewHolder.mPickUpLocation = (TextView) row.findViewById(R.id.tvPickUp);
			viewHolder.mBookId = (TextView) row.findViewById(R.id.bookId);
			viewHolder.mStatus = (TextView) row.findViewById(R.id.tvStatusBook);
			viewHolder.imvAffiliate = (ImageView) row.findViewById(R.id.draw_affiliate);
			row.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) row.getTag();
        
        Book book = getItem(position);

        assert book != null;
        viewHolder.mBookId.setText(book.getBookId());
        // Recycled rows may carry the star from an earlier rank-1 book, so it is set or cleared here.
        if (book.getRank() == 1)
        	viewHolder.mBookId.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star, 0);
        else
        	viewHolder.mBookId.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// Both branches set the visibility for the same reason as the star: a recycled row may
		// still show the icon.
		if(book.getPricingType() == 1)
			viewHolder.imvAffiliate.setVisibility(View.VISIBLE);
		else
			viewHolder.imvAffiliate.setVisibility(View.GONE);
        // A null or empty pickup time shows the 'now' text instead of a date formatted in the
        // pickup's timezone.
        if (!TextUtils.isEmpty(book.getPickUpTime()))
        	viewHolder.mTimeBook.setText(DateUtils.formatDate(book.getPickUpTime(), book.getPickup().getTimezone(), mContext));
		else
			viewHolder.mTimeBook.setText(R.string.now);
        viewHolder.mPickUpLocation.setText(book.getPickup().getAddress());
        viewHolder.mStatus.setText(book.getStatusString());
        return row;
    }

	/**
	 * getPosition returns -1 when the book is absent; remove then changes nothing and the book is
	 * not added. An update status of -1 leaves the book removed. Any other status puts it back at
	 * its old index, so status 1 and the default case act alike.
	 */
	public void updateBook(Book book) {
		int bookIndex = getPosition(book);
		remove(book);
		switch (book.getUpdateStatus()) {
			case -1:
				break;
			case 1:
				if (bookIndex != -1)
					insert(book, bookIndex);
				break;
			default:
				if (bookIndex > -1)
					insert(book, bookIndex);
				break;
		}
	}
}
