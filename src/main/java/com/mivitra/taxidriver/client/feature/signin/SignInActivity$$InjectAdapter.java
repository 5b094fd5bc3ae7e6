/*
 * Dagger binding that creates and member-injects SignInActivity. attach asks the linker for an
 * ActionBar binding and for DriverActivity's members binding, getDependencies reports both as
 * member-injection dependencies, and injectMembers fills the activity's field before handing it to
 * the supertype binding.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class SignInActivity$$InjectAdapter extends Binding<SignInActivity> {
	private Binding<ActionBar> mActionBar;
	private Binding<DriverActivity> driverActivity;

	public SignInActivity$$InjectAdapter() {
		// The provide key is the class name and the members key is the same name prefixed with
		// "members/"; false marks the binding as not a singleton.
		super("com.mivitra.taxidriver.client.feature.signin.SignInActivity",
			  "members/com.mivitra.taxidriver.client.feature.signin.SignInActivity", false,
			  SignInActivity.class);
	}

	@SuppressWarnings("unchecked") @Override
	public void attach(Linker linker) {
		mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar",
																SignInActivity.class, getClass()
																												  .getClassLoader());
		// The "members/" key asks for a binding that only injects DriverActivity's fields, so
		// inherited injections still run for this subclass.
		driverActivity =
				(Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity",
																SignInActivity.class,
																getClass().getClassLoader(), false,
																true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(mActionBar);
		injectMembersBindings.add(driverActivity);
	}

	@Override
	public SignInActivity get() {
		SignInActivity result = new SignInActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(SignInActivity object) {
		object.mActionBar = mActionBar.get();
		// The subclass field is set first, then the inherited fields are injected through the
		// supertype binding.
		driverActivity.injectMembers(object);
	}
}
