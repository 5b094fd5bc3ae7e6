/*
 * Renders each QueueModel as a row with its name and a radio button, and checks only the row at
 * mSelectedIndex, so the list behaves as a single choice. setSelectedIndex moves the check and
 * redraws the list. Rows are recycled through a ViewHolder stored in each view's tag.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.QueueModel;

import java.util.List;

public class ListQueueAdapter extends ArrayAdapter<QueueModel> {

    private Context mContext;
    /**
     * This defaults to 0, so the first row shows checked until setSelectedIndex is called. An
     * index outside the list leaves every row unchecked.
     */
    private int mSelectedIndex = 0;

    public ListQueueAdapter(Context context, List<QueueModel> arr) {
        super(context, 0, arr);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflation casts the constructor's context to Activity, so any other kind of Context
            // fails here.
            view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_queue, parent, false);
            viewHolder.cbDefault = (RadioButton) view.findViewById(R.id.cbDefault);
            viewHolder.tvQueueName = (TextView) view.findViewById(R.id.tvQueueName);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        QueueModel queue = getItem(position);

        if (mSelectedIndex == position) {
            viewHolder.cbDefault.setChecked(true);
        } else {
            viewHolder.cbDefault.setChecked(false);
        }
        viewHolder.tvQueueName.setText(queue.getName());
        return view;
    }

    private final class ViewHolder {
        RadioButton cbDefault;
        TextView tvQueueName;
    }

    public void setSelectedIndex(int ind) {
        mSelectedIndex = ind;
        notifyDataSetChanged();
    }
}
