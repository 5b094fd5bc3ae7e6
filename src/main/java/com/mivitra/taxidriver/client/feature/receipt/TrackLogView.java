/*
 * A LinearLayout that inflates track_log_view into itself and binds that content with ButterKnife.
 * A click on btnTrackLog is passed to the listener given to setListener. Each of the three
 * constructors calls the same init after the superclass constructor.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;

/**
 * View with a track log button that notifies its listener when clicked.
 */
public class TrackLogView extends LinearLayout {

    private Listener listener;

    public TrackLogView(Context context) {
        super(context);
        init(context);
    }

    public TrackLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrackLogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        inflate(context, R.layout.track_log_view, this);
        // The view is both the binding target and the source that the button is searched in.
        ButterKnife.bind(this, this);
    }

    @OnClick(R.id.btnTrackLog)
    void onTrackLogClick() {
        // setListener must be called before the first click, otherwise this throws a
        // NullPointerException.
        listener.onTrackLog();
    }

    /**
     * Listener to be notified about specific events on this View.
     */
    public interface Listener {
        void onTrackLog();
    }
}
