/*
 * Inflates the no-show/cancel layout into itself and reports taps on its two buttons to a
 * Listener. The no-show container is visible only when the two-argument constructor gets true; the
 * attribute constructors leave noShow false, so the container is hidden there.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;

public class QuickActionView extends LinearLayout {

	public interface Listener {

		void onNoShow();

		void onCancel();
	}

	/**
	 * Must be set before either button is tapped, because both click methods call it without a
	 * null check.
	 */
	private Listener listener;

	@BindView(R.id.containNoShow)
	View containNoShow;

	private boolean noShow;

	public QuickActionView(Context context, boolean noShow) {
		super(context);
		// Assigned before init because init reads it to pick the container's visibility.
		this.noShow = noShow;
		init(context);
	}

	public QuickActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public QuickActionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	private void init(Context context) {
		inflate(context, R.layout.noshow_cancel, this);
		// This view serves as both the binding target and the root that is searched, since the
		// layout was inflated into it.
		ButterKnife.bind(this, this);
		containNoShow.setVisibility(noShow ? View.VISIBLE : View.GONE);
	}

	@OnClick(R.id.btnNoShow)
	void onNoShowClick() {
		listener.onNoShow();
	}

	@OnClick(R.id.btnCancel)
	void onCancelClick() {
		listener.onCancel();
	}

}
