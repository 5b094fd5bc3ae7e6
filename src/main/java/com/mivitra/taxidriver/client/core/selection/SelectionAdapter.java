/*
 * Wraps another BaseAdapter and inserts a header row before each run of consecutive items that
 * share a label. A receipt's label is its completed time formatted by DateUtils.formatDateYY, and
 * a booking's label is the reservation or on-demand text. Any other item has no label and gets no
 * header. Each rebuild fills two ordered maps from combined list positions: one to header text,
 * and one to indexes in the wrapped adapter. The wrapped adapter's observer triggers the rebuild
 * before this adapter's own observers are told of the change. Header views handed out by getView
 * are tracked so that makeSectionInvisibleIfFirstInList can hide the one a floating transparent
 * header copy stands over.
 */
package com.mivitra.taxidriver.client.core.selection;

import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.utils.DateUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectionAdapter extends BaseAdapter implements ListAdapter, AdapterView.OnItemClickListener {

    /**
     * Header text keyed by combined position. Entries go in ascending position order because the
     * rebuild walks the wrapped items in order, and the loop in makeSectionInvisibleIfFirstInList
     * relies on that order.
     */
    private Map<Integer, String> sectionPositions = new LinkedHashMap<>();
    /**
     * Maps every combined position that is not a header to the index of its item in the wrapped
     * adapter.
     */
    private Map<Integer, Integer> itemPositions = new LinkedHashMap<>();
    private BaseAdapter linkedAdapter;
    private LayoutInflater mInflater;
    /**
     * The wrapped adapter's type count plus one. The extra, highest index is reserved for header
     * rows, so ListView only recycles header views into header rows.
     */
    private int viewTypeCount;
    private AdapterView.OnItemClickListener linkedListener;

    /**
     * Every header view returned by getView, keyed by the view instance, with the text it
     * currently shows.
     */
    private Map<View, String> currentViewSections = new HashMap<>();

    /**
     * The view that is used to gain place when the position is a Section
     */
    private View transparentSectionView;

    public SelectionAdapter(LayoutInflater layoutInflater, BaseAdapter linkedAdapter) {
        super();
        this.linkedAdapter = linkedAdapter;
        mInflater = layoutInflater;
        // Rebuilds the maps before telling this adapter's observers, so a ListView never reads
        // counts from stale maps. It must call SelectionAdapter.super and not
        // this.notifyDataSetChanged: the override forwards to the wrapped adapter, which would
        // fire this observer again without end.
        this.linkedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateSessionCache();
                SelectionAdapter.super.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                updateSessionCache();
                SelectionAdapter.super.notifyDataSetInvalidated();
            }
        });
        // Initial build; the observer only runs on later changes.
        updateSessionCache();
    }

    /**
     * If firstVisibleItem is a header, the first tracked view showing that text is hidden and all
     * others are shown. If it is an item, section is null, nothing matches, and every tracked
     * header view is made visible.
     */
    public void makeSectionInvisibleIfFirstInList(int firstVisibleItem) {
        // we get the first visible view as string
        // and we make the entry which this view belongs to invisible to recreate the "sticky" effect
        String section = getSectionName(firstVisibleItem);
        boolean alreadySetFirstSectionInvisible = false;
        for (Map.Entry<View, String> itemView : currentViewSections.entrySet()) {
            if (itemView.getValue().equals(section) && !alreadySetFirstSectionInvisible) {
                itemView.getKey().setVisibility(View.INVISIBLE);
                alreadySetFirstSectionInvisible = true;
            } else {
                itemView.getKey().setVisibility(View.VISIBLE);
            }
        }

        // no we need to reset the views that where overwritten by a still visible "sticky" header
        // all headers above this section need to be reset
        for (Map.Entry<Integer, String> entry : sectionPositions.entrySet()) {
            // Headers at or before firstVisibleItem are written into the transparent view in
            // ascending order, so it ends up showing the nearest one. Example: with headers at 0
            // and 3 and firstVisibleItem 4, it writes header 0 and then header 3.
            if (entry.getKey() > firstVisibleItem) {
                break;
            }
            setSectionText(entry.getValue(), getTransparentSectionView());
        }
    }

    /**
     * Example: wrapped receipts with labels A, A, B give a header at 0 (A), items 1→0 and 2→1, a
     * header at 3 (B) and item 4→2, so getCount is 5.
     */
    private synchronized void updateSessionCache() {
        sectionPositions.clear();
        itemPositions.clear();
        viewTypeCount = linkedAdapter.getViewTypeCount() + 1;
        int currentPosition = 0;
        BaseAdapter adapter = linkedAdapter;
        String currentSection = null;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            Object item = adapter.getItem(i);
            // Items that are neither receipts nor bookings keep the empty label. They also leave
            // currentSection unchanged, so the sequence A, other, A shows a single A header.
            String date = "";
            if (item instanceof Receipt) {

                date = DateUtils.formatDateYY(((Receipt) item).getCompletedTime());
            } else if (item instanceof Book) {

                // A booking with a pickup time counts as a reservation; one without counts as on
                // demand.
                if (!TextUtils.isEmpty(((Book) item).getPickUpTime())) {
                    date = mInflater.getContext().getString(R.string.reservation);
                } else {
                    date = mInflater.getContext().getString(R.string.on_demand);
                }
            }
            // items with an empty date get no section header
            if (!date.equals("") && !isTheSame(currentSection, date)) {
                sectionPositions.put(currentPosition, date);
                currentSection = date;
                ++currentPosition; // increment running count
            }

            // finally set the id the item stands with and increment running count
            itemPositions.put(currentPosition, i);
            ++currentPosition;
        }

    }

    private boolean isTheSame(String previousSection, String newSection) {
        // Null-aware equality; for the first labelled item currentSection is still null, so a
        // header is always added.
        return (previousSection == null) ? newSection == null : previousSection.equals(newSection);
    }

    @Override
    public void notifyDataSetChanged() {
        // The wrapped adapter's observer rebuilds the maps and then tells this adapter's observers.
        linkedAdapter.notifyDataSetChanged();

    }

    @Override
    public synchronized int getCount() {
        return sectionPositions.size() + itemPositions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers take the reserved top index; item rows take the wrapped adapter's type for the
        // mapped index.
        return isSection(position) ? viewTypeCount - 1 : linkedAdapter.getItemViewType(getLinkedPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public boolean hasStableIds() {
        return linkedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Matches getCount being 0, because every wrapped item gets a position and headers only
        // exist beside items.
        return linkedAdapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers attach to BaseAdapter's own observable, which is told of the wrapped adapter's
        // changes only after the maps are rebuilt.
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return linkedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows always report enabled, so taps on them reach onItemClick, which routes them
        // to sectionClicked.
        return isSection(position) || linkedAdapter.isEnabled(getLinkedPosition(position));
    }

    @Override
    public synchronized Object getItem(int position) {
        return isSection(position) ? sectionPositions.get(position) : linkedAdapter.getItem(getLinkedPosition(position));
    }

    protected int getLinkedPosition(int position) {
        // Returns -1 for any position without an item mapping, including headers; the callers here
        // test isSection first.
        return itemPositions.get(position) != null ? itemPositions.get(position) : -1;
    }

    public synchronized boolean isSection(int position) {
        return sectionPositions.containsKey(position);
    }

    @Override
    public long getItemId(int position) {
        // A header's id is its text's hashCode, so two headers with equal text share an id.
        return isSection(position) ? sectionPositions.get(position).hashCode() : linkedAdapter.getItemId(getLinkedPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return isSection(position)
                ? getSectionView(convertView, parent, sectionPositions.get(position))
                : linkedAdapter.getView(getLinkedPosition(position), convertView, parent);
    }

    private View getSectionView(View convertView, ViewGroup parent, String section) {
        // A convertView here is a former header view, because headers have their own view type.
        View theView = convertView;
        if (theView == null) {
            theView = createNewSectionView(parent);
        }
        setSectionText(section, theView);
        // Records the new text so the sticky logic sees what a recycled view shows now.
        replaceSectionViewsInMaps(section, theView);
        return theView;
    }

    private View createNewSectionView(ViewGroup parent) {
        return mInflater.inflate(R.layout.selection_view, parent, false);
    }

    protected void setSectionText(String section, View sectionView) {
        TextView textView = sectionView.findViewById(R.id.tvSelection);
        textView.setText(section);
    }

    protected synchronized void replaceSectionViewsInMaps(final String section, final View theView) {
        // Views are keyed by instance, so a recycled header view keeps a single entry and only its
        // text changes.
        if (currentViewSections.containsKey(theView)) {
            currentViewSections.remove(theView);
        }
        currentViewSections.put(theView, section);
    }

    /**
     * The transparent view which we will return for {@link #getView(int, android.view.View, android.view.ViewGroup)} when {@link #isSection(int)} is true for a
     * given position
     *
     * @return the view
     */
    public synchronized View getTransparentSectionView() {
        // Inflated once, without a parent, and shared across calls; its text is whatever
        // setSectionText last wrote into it.
        if (transparentSectionView == null) {
            transparentSectionView = createNewSectionView(null);
        }
        return transparentSectionView;
    }

    public synchronized String getSectionName(int position) {
        // Returns null for item positions, and makeSectionInvisibleIfFirstInList uses that to show
        // every header view.
        return isSection(position)
                ? sectionPositions.get(position)
                : null;
    }

    protected void sectionClicked() {
        // do nothing
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item taps are passed on with the wrapped adapter's index but with the original view and
        // id.
        if (isSection(position)) sectionClicked();
        else if (linkedListener != null) linkedListener.onItemClick(parent, view, getLinkedPosition(position), id);
    }

    /**
     * Sets the listener
     *
     * @param linkedListener the listener to hand through
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener linkedListener) {
        this.linkedListener = linkedListener;
    }
}
