/*
 * Dagger binding that creates NotificationService and injects its notification manager. It then
 * lets the FirebaseMessagingService members binding inject any members of that parent class.
 * attach has to run before get or injectMembers, because it resolves both bindings by key through
 * the linker. getDependencies lists both bindings as members dependencies so the graph can check
 * them during linking.
 */
package com.mivitra.taxidriver.client.feature.notification;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class NotificationService$$InjectAdapter extends Binding<NotificationService> {
  private Binding<QUpNotificationManager> mNotificationManager;
  private Binding<FirebaseMessagingService> supertype;

  public NotificationService$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.notification.NotificationService", "members/com.mivitra.taxidriver.client.feature.notification.NotificationService", false, com.mivitra.taxidriver.client.feature.notification.NotificationService.class);
  }

  @Override
  public void attach(Linker linker) {
    mNotificationManager = (Binding<QUpNotificationManager>) linker.requestBinding("com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager", com.mivitra.taxidriver.client.feature.notification.NotificationService.class, getClass().getClassLoader());
    // In this request, mustHaveInjections is false, so the parent class may have no injected
    // fields at all. library is true, so an unused binding is not reported as an error.
    supertype = (Binding<FirebaseMessagingService>) linker.requestBinding("members/com.google.firebase.messaging.FirebaseMessagingService", com.mivitra.taxidriver.client.feature.notification.NotificationService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mNotificationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public com.mivitra.taxidriver.client.feature.notification.NotificationService get() {
    com.mivitra.taxidriver.client.feature.notification.NotificationService result = new com.mivitra.taxidriver.client.feature.notification.NotificationService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.mivitra.taxidriver.client.feature.notification.NotificationService object) {
    object.mNotificationManager = mNotificationManager.get();
    // The parent's members go through the supertype binding, because this binding only knows the
    // field declared in NotificationService itself.
    supertype.injectMembers(object);
  }

}
