/*
 * Builds and fills a FleetCodeActivity for Dagger. attach asks the linker for an ActionBar binding
 * and for the DriverActivity members binding. getDependencies reports both as member-injection
 * dependencies. get constructs the activity and then calls injectMembers. attach must run before
 * get or injectMembers, because both binding fields start out null.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FleetCodeActivity$$InjectAdapter extends Binding<FleetCodeActivity> {
    private Binding<ActionBar> mActionBar;
    private Binding<DriverActivity> supertype;

    public FleetCodeActivity$$InjectAdapter() {
        super("com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", "members/com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", false, FleetCodeActivity.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        mActionBar = (Binding<ActionBar>)linker.requestBinding("android.support.v7.app.ActionBar", FleetCodeActivity.class, getClass().getClassLoader());
        supertype = (Binding<DriverActivity>)linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", FleetCodeActivity.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mActionBar);
        injectMembersBindings.add(supertype);
    }

    @Override
    public FleetCodeActivity get() {
        FleetCodeActivity result = new FleetCodeActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(FleetCodeActivity object) {
        // The subclass's own field is set first, and then supertype fills the fields that
        // DriverActivity declares.
        object.mActionBar = mActionBar.get();
        supertype.injectMembers(object);
    }
}
