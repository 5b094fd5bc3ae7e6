/*
 * Supplies ReceiptDetailActivity to Dagger's object graph. attach resolves two bindings: one for
 * the ActionBar field and one for DriverActivity's own members. get builds an instance, and
 * injectMembers fills the field and then hands the object to the superclass binding. attach must
 * run before get or injectMembers, because both read the bindings it stores.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ReceiptDetailActivity$$InjectAdapter extends Binding<ReceiptDetailActivity> {

    private Binding<ActionBar> mActionBar;
    private Binding<DriverActivity> supertype;

    public ReceiptDetailActivity$$InjectAdapter() {
        // The first key is used when the activity itself is provided and the second when members
        // are injected into an existing one; false marks the binding as not a singleton.
        super("com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity",
                "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity",
                false, ReceiptDetailActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        mActionBar = (Binding<ActionBar>) linker.requestBinding(
                "android.support.v7.app.ActionBar", ReceiptDetailActivity.class, getClass().getClassLoader());
        supertype = (Binding<DriverActivity>) linker.requestBinding(
                "members/com.mivitra.taxidriver.client.core.app.DriverActivity", ReceiptDetailActivity.class,
                getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings are reported as members-injection dependencies; none is listed for get.
        injectMembersBindings.add(mActionBar);
        injectMembersBindings.add(supertype);
    }

    @Override
    public ReceiptDetailActivity get() {
        ReceiptDetailActivity result = new ReceiptDetailActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ReceiptDetailActivity object) {
        object.mActionBar = mActionBar.get();
        // Runs after the own field is set so that DriverActivity's injected fields are filled as
        // well.
        supertype.injectMembers(object);
    }

}
