/*
 * Backs the inbox ListView with its own list of Inbox items instead of the ArrayAdapter's internal
 * storage. getView, getItem, getPosition and getCount all read mObjects, and addAll, clear, insert
 * and remove change it under mLock. The first filter run copies mObjects into mOriginalValues as a
 * master list. Each later filter rebuilds mObjects from that copy by a case-insensitive substring
 * match on the subject. After the first filter, the mutators change both lists, so the master copy
 * keeps every item. Unread items are drawn in bold with the unread icon visible.
 */
package com.mivitra.taxidriver.client.feature.inbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.Inbox;
import com.mivitra.taxidriver.client.core.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class InboxAdapter extends ArrayAdapter<Inbox> {

	/**
	 * Guards mObjects and mOriginalValues while the filter's background work and the mutators
	 * touch them.
	 */
	private final Object mLock = new Object();
	/**
	 * The list actually shown; publishResults replaces it wholesale after each filter.
	 */
	private List<Inbox> mObjects = new ArrayList<>();
	private Context mContext;
	private int resource;
	/**
	 * Null until the first filter runs; afterwards holds the unfiltered items that every later
	 * filter starts from.
	 */
	private ArrayList<Inbox> mOriginalValues;

	InboxAdapter(Context mContext, int resource, List<Inbox> objects) {
		// The superclass gets no objects, so its own storage stays empty, and the read methods
		// here are overridden to use mObjects.
		super(mContext, resource);
		this.resource = resource;
		this.mContext = mContext;
		// Copied, so later adds and removes don't change the caller's list.
		this.mObjects = new ArrayList<>(objects);
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is given; the ViewHolder kept in the tag
        // avoids repeating findViewById on recycled rows.
        if (convertView==null) {
            holder = new ViewHolder();
            // The context must be an Activity because the inflater is taken from it; the fragment
            // passes getActivity().
            convertView = ((Activity)mContext).getLayoutInflater().inflate(resource, parent, false);
            holder.tvSubject = (TextView)convertView.findViewById(R.id.tvSubject);
            holder.tvTimeInbox = (TextView)convertView.findViewById(R.id.tvTimeInbox);
            holder.icRead = (ImageView)convertView.findViewById(R.id.icRead);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        Inbox inbox = getItem(position);
        if (inbox != null) {
            holder.tvSubject.setText(inbox.getSubject());
            // Both branches set the typeface and the icon visibility because a recycled row may
            // still carry the previous item's state.
            if (!inbox.isRead()) {
                holder.tvSubject.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                holder.icRead.setVisibility(View.VISIBLE);
            }
            else {
                holder.tvSubject.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                // INVISIBLE rather than GONE keeps the icon's space, so read and unread rows line
                // up.
                holder.icRead.setVisibility(View.INVISIBLE);
            }
            holder.tvTimeInbox.setText(DateUtils.formatDateInBox(inbox.getCreatedDate(),mContext));
        }
		return convertView;
	}

    @Override
    public Inbox getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public int getPosition(Inbox item) {
        return mObjects.indexOf(item);
    }
    /**
     * Adds to mObjects and, once a filter has run, to mOriginalValues, so the items survive later
     * filters.
     */
    @Override
    public void addAll(@NonNull Collection<? extends Inbox> collection) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.addAll(collection);
            }
            mObjects.addAll(collection);
        }
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.clear();
            }
            mObjects.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public void insert(Inbox note, int index) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.add(index, note);
            }
            mObjects.add(index, note);
        }
    }

    @Override
    public void remove(Inbox object) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.remove(object);
            }
            mObjects.remove(object);
        }
        notifyDataSetChanged();
    }

	@NonNull
	@Override
    public Filter getFilter() {
        return new ArraysFilter();
    }

    private class ArraysFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filter call freezes the current items as the master list; later calls
            // reuse it.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<>(mObjects);
                }
            }

            // An empty query restores a copy of the full master list.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<Inbox> list;
                synchronized (mLock) {
                    list = new ArrayList<>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Lower-cased once so the match is case-insensitive; e.g. the query "Fare" matches
                // the subject "New fare rules".
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<Inbox> values;
                synchronized (mLock) {
                    // Works on a copy, so the loop runs without holding the lock while the
                    // mutators change the master list.
                    values = new ArrayList<>(mOriginalValues);
                }

                final ArrayList<Inbox> newValues = new ArrayList<>();

                for (Inbox value : values) {
                    String valueText = value.getSubject().toLowerCase();
                    if (!TextUtils.isEmpty(valueText)) {
                        if (valueText.contains(prefixString)) {
                            newValues.add(value);
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            mObjects = (ArrayList<Inbox>) results.values;
            notifyDataSetChanged();
        }
    }

	/**
	 * Caches the three row views, found once per inflated row.
	 */
	private class ViewHolder {
        TextView tvSubject;
        TextView tvTimeInbox;
        ImageView icRead;
    }
}
