/*
 * Dagger binding for HomeFragment: attach resolves the ActionBar binding and the DriverFragment
 * members binding, get creates a fragment with the no-arg constructor, and injectMembers sets
 * mActionBar before the superclass binding injects inherited fields.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This class is responsible for dependency injection.
 */
public final class HomeFragment$$InjectAdapter extends Binding<HomeFragment> {

    private Binding<ActionBar> mActionBar;
    private Binding<DriverFragment> supertype;

    public HomeFragment$$InjectAdapter() {
        // Registers under both the provider key and the members key, not as a singleton, so each
        // get returns a new fragment.
        super("com.mivitra.taxidriver.client.feature.home.HomeFragment", "members/com.mivitra.taxidriver.client.feature.home.HomeFragment", false, HomeFragment.class);
    }

    @Override public void attach(Linker linker) {
        mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", HomeFragment.class, getClass().getClassLoader());
        supertype = (Binding<DriverFragment>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverFragment", HomeFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mActionBar);
        injectMembersBindings.add(supertype);
    }

    @Override public HomeFragment get() {
        HomeFragment result = new HomeFragment();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(HomeFragment object) {
        object.mActionBar = mActionBar.get();
        // Runs after the own field so DriverFragment's injected members are filled too.
        supertype.injectMembers(object);
    }

}
