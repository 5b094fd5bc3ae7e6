package com.mivitra.taxidriver.client.feature.report;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over fixed labels; the given row layout, whose root is a TextView, serves the
 * closed spinner and (set by the callers) its drop-down.
 */
public class CustomReportAdapter extends ArrayAdapter<String> {

    public CustomReportAdapter(@NonNull Context context, int resource, @NonNull String[] items) {
        super(context, resource, items);
    }
}
