/*
 * Dagger binding that builds and injects SignatureActivity. attach asks the linker for an
 * ActionBar binding and for DriverActivity's members binding, and getDependencies reports both as
 * member dependencies. injectMembers sets mActionBar first and then hands the same object to the
 * DriverActivity binding, so inherited fields are filled too. get creates a new activity and runs
 * that injection on it. attach must run before get or injectMembers, because both fields are null
 * until then.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SignatureActivity$$InjectAdapter extends Binding<SignatureActivity> {
	private Binding<ActionBar> mActionBar;
	private Binding<DriverActivity> supertype;

    public SignatureActivity$$InjectAdapter() {
      // The first key provides the activity and the second injects its members; false marks the
      // binding as not a singleton.
      super("com.mivitra.taxidriver.client.feature.receipt.SignatureActivity", "members/com.mivitra.taxidriver.client.feature.receipt.SignatureActivity", false, SignatureActivity.class);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(Linker linker) {
		mActionBar = (Binding<ActionBar>)linker.requestBinding("android.support.v7.app.ActionBar", SignatureActivity.class, getClass().getClassLoader());
		// Asks only for the members binding of the superclass, so it fills fields on an existing
		// object instead of creating a DriverActivity.
		supertype = (Binding<DriverActivity>)linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", SignatureActivity.class, getClass().getClassLoader(), false, true);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(mActionBar);
		injectMembersBindings.add(supertype);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public SignatureActivity get() {
		SignatureActivity result = new SignatureActivity();
    	injectMembers(result);
		return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(SignatureActivity object) {
		object.mActionBar = mActionBar.get();
    	supertype.injectMembers(object);
    }
}
