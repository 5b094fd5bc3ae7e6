/*
 * Shows the plate list with one radio button per row and keeps its own row list, mObjects, in
 * place of the ArrayAdapter storage, which is why addAll, getCount and getItem are overridden. The
 * checked row is worked out while rows are drawn: a plate flagged default wins, otherwise the row
 * whose _id equals idDefault. That row is recorded in mSelectedPlate for the activity to read.
 * Tapping a radio moves the default flag to that row, drops idDefault and redraws. The filter
 * swaps mObjects for filtered copies while mOriginalValues keeps the full list.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.setting.PlateNumber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lists plate numbers with a radio button each and supports filtering.
 *
 * performFiltering() caches the full list in mOriginalValues on first use (guarded by mLock),
 * then returns either a copy of the full list for an empty query or the entries whose search
 * text contains the query, compared case-insensitively.
 *
 * publishResults() replaces the adapter's list with the filtered results and refreshes the view
 * when the results are not null.
 */
class PlateNumberAdapter extends ArrayAdapter<PlateNumber> {
  private Activity mContext;
  private final Object mLock = new Object();
  private ArrayList<PlateNumber> mOriginalValues;
  /**
   * Rows now shown; publishResults replaces this list, so an addAll after filtering has begun adds
   * only to the current filtered list and not to mOriginalValues.
   */
  private List<PlateNumber> mObjects;
  /**
   * Set only in getView as rows are bound, so after a tap it changes on the redraw that binds the
   * newly flagged row.
   */
  private PlateNumber mSelectedPlate = null;
  /**
   * Stays -1 until a row matching idDefault is bound; a row chosen through isDefault does not set
   * it.
   */
  private int mSelectedPosition = -1;
  /**
   * _id of the current vehicle given by the activity; the first tap clears it, so from then on
   * only the isDefault flags decide.
   */
  private String idDefault;

  PlateNumberAdapter(Activity context) {
    // Layout resource 0 is passed because getView inflates item_plate_number itself.
    super(context, 0);
    mContext = context;
    mObjects = new ArrayList<>();
  }

  void setIdDefault(String idDefault) {
    this.idDefault = idDefault;
  }

  @Override
  public void addAll(@NonNull Collection<? extends PlateNumber> collection) {
    synchronized (mLock) {
      mObjects.addAll(collection);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return mObjects.size();
  }

  PlateNumber getSelectedPlate() {
    return mSelectedPlate;
  }

  int getSelectedPosition() {
    return mSelectedPosition;
  }

  @Override
  public PlateNumber getItem(int position) {
    PlateNumber item;
    try {
      item = mObjects.get(position);
    } catch (Exception e) {
      item = mOriginalValues.get(position);
    }
    return item;
  }

  @Override
  @NonNull
  public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      viewHolder = new ViewHolder();
      convertView = mContext.getLayoutInflater().inflate(R.layout.item_plate_number, parent, false);
      viewHolder.rdbPlate = (RadioButton) convertView.findViewById(R.id.rdbPlate);
      viewHolder.tvCType = (TextView) convertView.findViewById(R.id.tvCType);
      viewHolder.tvPlt = (TextView) convertView.findViewById(R.id.tvPlt);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    PlateNumber plateNumber = getItem(position);
    assert plateNumber != null;
    // The label is "vhcId-plateNumber", e.g. vhcId 7 and plate AB123 show "7-AB123"; without a
    // vhcId only the plate shows.
    if (!TextUtils.isEmpty(plateNumber.getPlateNumber())) {
      if (!TextUtils.isEmpty(plateNumber.getVhcId())) {
        viewHolder.tvPlt.setText(String.format("%s-%s", plateNumber.getVhcId(), plateNumber.getPlateNumber()));
      } else {
        viewHolder.tvPlt.setText(plateNumber.getPlateNumber());
      }
      viewHolder.tvCType.setText(plateNumber.getType().getName());
    } else {
      viewHolder.tvPlt.setText("");
      viewHolder.tvCType.setText("");
    }
    // Resetting first is needed because a recycled view may come from a checked row.
    viewHolder.rdbPlate.setChecked(false);
    if (plateNumber.isDefault()) {
      viewHolder.rdbPlate.setChecked(true);
      mSelectedPlate = plateNumber;
    } else {
      if (!TextUtils.isEmpty(idDefault) && idDefault.equals(plateNumber.get_id())) {
        viewHolder.rdbPlate.setChecked(true);
        mSelectedPlate = plateNumber;
        mSelectedPosition = position;
      }
    }
    // The listener is set again on every bind because it captures this row's position. Flags are
    // cleared in mOriginalValues too, so a row now hidden by the filter cannot stay default; both
    // lists hold the same PlateNumber objects. Tapping position 2 of four rows leaves the flags
    // false, false, true, false.
    viewHolder.rdbPlate.setOnClickListener(view -> {
      if (mOriginalValues != null) {
        for (int i = 0; i < mOriginalValues.size(); i++) {
          mOriginalValues.get(i).setDefault(false);
        }
      }
      for (int i = 0; i < mObjects.size(); i++) {
        if (i == position) {
          mObjects.get(position).setDefault(true);
        } else {
          mObjects.get(i).setDefault(false);
        }
      }
      // Clearing idDefault and the position makes the flags alone decide the checked row on the
      // following redraw.
      idDefault = null;
      mSelectedPosition = -1;
      notifyDataSetChanged();
    });
    return convertView;
  }

  @Override
  @NonNull
  public android.widget.Filter getFilter() {
    // A new Filter is made on each call, but all state lives in the adapter fields it shares.
    return new Filter();
  }

  private class Filter extends android.widget.Filter {

    @Override
    protected FilterResults performFiltering(CharSequence prefix) {
      FilterResults results = new FilterResults();
      if (mOriginalValues == null) {
        synchronized (mLock) {
          mOriginalValues = new ArrayList<>(mObjects);
        }
      }
      if (prefix == null || prefix.length() == 0) {
        ArrayList<PlateNumber> list;
        synchronized (mLock) {
          list = new ArrayList<>(mOriginalValues);
        }
        results.values = list;
        results.count = list.size();
      } else {
        // The query and the search text are both lower-cased, so "ab" matches search text "AB123".
        String prefixString = prefix.toString().toLowerCase();
        ArrayList<PlateNumber> values;
        synchronized (mLock) {
          values = new ArrayList<>(mOriginalValues);
        }

        final ArrayList<PlateNumber> newValues = new ArrayList<>();
        for (PlateNumber value : values) {
          String valueText = value.getPlateNumberForSearch().toLowerCase();

          // Match the query anywhere in the whole value
          if (!TextUtils.isEmpty(valueText) && valueText.contains(prefixString)) {
            newValues.add(value);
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
      mObjects = (ArrayList<PlateNumber>) results.values;
      if (mObjects != null) {
        notifyDataSetChanged();
      }
    }
  }

  /**
   * Holds a row's three child views so a recycled row needs no new findViewById lookups.
   */
  private class ViewHolder {
    RadioButton rdbPlate;
    TextView tvCType;
    TextView tvPlt;
  }
}
