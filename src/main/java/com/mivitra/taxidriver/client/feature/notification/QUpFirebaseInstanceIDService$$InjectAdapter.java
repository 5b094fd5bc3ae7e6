/*
 * Dagger binding that creates QUpFirebaseInstanceIDService and injects its bus field. It then lets
 * the FirebaseInstanceIdService members binding inject the parent class. attach resolves both
 * bindings by key through the linker and must run before get or injectMembers, since both read the
 * bindings it stored. getDependencies reports both as members dependencies so the graph can check
 * them.
 */
package com.mivitra.taxidriver.client.feature.notification;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class QUpFirebaseInstanceIDService$$InjectAdapter extends Binding<QUpFirebaseInstanceIDService> {
  private Binding<Bus> mBus;
  private Binding<FirebaseInstanceIdService> supertype;

  public QUpFirebaseInstanceIDService$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService", "members/com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService", false, com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService.class);
  }

  @Override
  public void attach(Linker linker) {
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService.class, getClass().getClassLoader());
    // mustHaveInjections is false, so the parent class may declare no injected fields. library is
    // true, so the binding is not reported when nothing else uses it.
    supertype = (Binding<FirebaseInstanceIdService>) linker.requestBinding("members/com.google.firebase.iid.FirebaseInstanceIdService", com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService get() {
    com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService result = new com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService();
    // get uses the no-argument constructor and then delegates to injectMembers, so a service built
    // here and one injected later get the same fields.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.mivitra.taxidriver.client.feature.notification.QUpFirebaseInstanceIDService object) {
    object.mBus = mBus.get();
    // The bus is set first. The parent's members then go through the supertype binding, which
    // knows the fields this binding does not.
    supertype.injectMembers(object);
  }

}
