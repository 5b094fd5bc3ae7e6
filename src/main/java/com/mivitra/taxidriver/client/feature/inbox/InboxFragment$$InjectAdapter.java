/*
 * Lets the dependency-injection graph build InboxFragment and inject its members. attach looks up
 * bindings for ActionBar and for DriverFragment's members, and getDependencies reports both as
 * member-injection needs. injectMembers sets mActionBar and then delegates to the superclass
 * binding, while get creates a fresh fragment and injects it. attach must run before get or
 * injectMembers, since both bindings are null until then.
 */
package com.mivitra.taxidriver.client.feature.inbox;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverFragment;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class InboxFragment$$InjectAdapter extends Binding<InboxFragment> {
    private Binding<ActionBar> mActionBar;
    private Binding<DriverFragment> supertype;

    public InboxFragment$$InjectAdapter(){
        // Registers under both the provide key and the members key for InboxFragment; false marks
        // it as not a singleton.
        super("com.mivitra.taxidriver.client.feature.inbox.InboxFragment", "members/com.mivitra.taxidriver.client.feature.inbox.InboxFragment", false,
                InboxFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", InboxFragment.class,
                getClass().getClassLoader());
        // The trailing false means DriverFragment need not have injectable members of its own.
        supertype = (Binding<DriverFragment>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverFragment",
                InboxFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mActionBar);
        injectMembersBindings.add(supertype);
    }

    @Override
    public InboxFragment get() {
        InboxFragment result = new InboxFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(InboxFragment object) {
        // The subclass field is set first, then the superclass members are injected through their
        // binding.
        object.mActionBar = mActionBar.get();
        supertype.injectMembers(object);
    }
}
