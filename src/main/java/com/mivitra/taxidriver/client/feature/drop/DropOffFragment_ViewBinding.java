/*
 * Binds a drop-off fragment's views to its fields and click handlers, and later undoes that
 * binding. The constructor looks up each required view in the source hierarchy by id, stores it on
 * the target fragment, and attaches debounced click listeners that forward taps to the fragment's
 * handler methods. The three clickable views are also kept here so that unbind can detach their
 * listeners. unbind is meant to run once after construction; a second call throws
 * IllegalStateException.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class DropOffFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, so it doubles as the flag showing whether bindings
     * are still live.
     */
    private DropOffFragment target;

    private View editToDropView;
    private View navigatorDropOffView;
    private View dropOffView;

    @UiThread
    public DropOffFragment_ViewBinding(final DropOffFragment target, View source) {
        this.target = target;

        View view;
        // The quoted description names the field in the exception raised when the id is absent or
        // the view has another type.
        target.tvAddressFromPickUp = Utils.findRequiredViewAsType(source, R.id.tvAddressFromPickUp, "field 'tvAddressFromPickUp'", TextView.class);
        target.tvAddressToPickUp = Utils.findRequiredViewAsType(source, R.id.tvAddressToPickUp, "field 'tvAddressToPickUp'", TextView.class);
        target.tvHourlyRate = Utils.findRequiredViewAsType(source, R.id.tvHourlyRate, "field 'tvHourlyRate'", TextView.class);
        target.tvEstimateDrop = Utils.findRequiredViewAsType(source, R.id.tvEstimateDrop, "field 'tvEstimateDrop'", TextView.class);
        target.tvDurationNM = Utils.findRequiredViewAsType(source, R.id.tvDurationNM, "field 'tvDurationNM'", Chronometer.class);
        // One lookup serves both the mEditToDrop field and the onEditTo click method.
        view = Utils.findRequiredView(source, R.id.tvEditToDrop, "field 'mEditToDrop' and method 'onEditTo'");
        target.mEditToDrop = view;
        editToDropView = view;
        // The debouncing listener drops rapid repeat taps, so a double tap does not run onEditTo
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onEditTo();
            }
        });
        target.tvDiscount = Utils.findRequiredViewAsType(source, R.id.tvDiscount, "field 'tvDiscount'", TextView.class);
        target.imvAffiliateBook = Utils.findRequiredViewAsType(source, R.id.imvAffiliateBook, "field 'imvAffiliateBook'", ImageView.class);
        // Only a click method is bound here; the fragment keeps no field for this button.
        view = Utils.findRequiredView(source, R.id.btnNavigatorDropOff, "method 'onNavigatorDropOffClick'");
        navigatorDropOffView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onNavigatorDropOffClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnDropOff, "method 'onDropOffClick'");
        dropOffView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onDropOffClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DropOffFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a repeated unbind fails at the check above.
        this.target = null;

        target.tvAddressFromPickUp = null;
        target.tvAddressToPickUp = null;
        target.tvHourlyRate = null;
        target.tvEstimateDrop = null;
        target.tvDurationNM = null;
        target.mEditToDrop = null;
        target.tvDiscount = null;
        target.imvAffiliateBook = null;

        // Removing listeners releases the anonymous listeners' hold on the fragment while the
        // views may outlive it.
        editToDropView.setOnClickListener(null);
        editToDropView = null;
        navigatorDropOffView.setOnClickListener(null);
        navigatorDropOffView = null;
        dropOffView.setOnClickListener(null);
        dropOffView = null;
    }
}
