/*
 * Stand-in for the Android system around the app under Robolectric (its host here): it plays the
 * activity and service managers that Robolectric leaves to the test. Activities the app starts are
 * created and resumed on top of the current one (CLEAR_TOP and CLEAR_TASK honoured), finished ones
 * are destroyed and their results delivered, services the app starts get onStartCommand, bound
 * services are created on the first bind, as Android does with BIND_AUTO_CREATE, and
 * ActivityManager lists the services running.
 */
package com.mivitra.taxidriver.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class AndroidHost {

    private final Application app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents for other apps (store page, e-mail, settings...), kept for a look. */
    public final List<Intent> external = new ArrayList<>();
    private int startId;
    /** Binds seen so far: Robolectric lists each bindService among the started services too. */
    private int binds;

    public AndroidHost(Application app) {
        this.app = app;
    }

    /** Creates the service now and hands its binder to every later bindService, as BIND_AUTO_CREATE would. */
    public <S extends Service> S bindable(Class<S> serviceClass) {
        ServiceController<S> controller = service(serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                controller.get().onBind(new Intent(app, serviceClass)));
        return controller.get();
    }

    /** Starts the launcher activity the way the launcher does. */
    public Activity launch(Class<? extends Activity> launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, launcher).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        push(intent, -1);
        settle(0);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and the system's side for at least millis of real time. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        step();
    }

    /** Settles until the activity in front is of the given class; false on timeout. */
    public boolean waitFor(Class<? extends Activity> activityClass, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step();
            if (activityClass.isInstance(top())) {
                return true;
            }
            sleep(20);
        }
        return false;
    }

    /** The activity in front is covered (e.g. by the system's permission dialog) while the action runs. */
    public void covered(Runnable action) {
        stack.get(stack.size() - 1).pause();
        action.run();
        stack.get(stack.size() - 1).resume();
        settle(0);
    }

    /** The driver leaves the app (Home) with the activity in front stopped, and comes back to it. */
    public void awayAndBack() {
        stack.get(stack.size() - 1).pause().stop().restart().resume();
        settle(0);
    }

    /** Destroys the services still running (LocalBroadcastManager, for one, outlives a run). */
    public void destroyServices() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /** Presses Back on the activity in front. */
    public void back() {
        top().onBackPressed();
        settle(0);
    }

    /** Settles until the condition holds (e.g. a server reply shown); false on timeout. */
    public boolean until(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
            sleep(20);
        }
        return true;
    }

    private void step() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = startServices() | startActivities() | finishActivities();
            if (!changed) {
                return;
            }
        }
    }

    private boolean startServices() {
        boolean changed = false;
        int bindsNow = shadowOf(app).getBoundServiceConnections().size() + shadowOf(app).getUnboundServiceConnections().size();
        for (; binds < bindsNow; binds++) {
            shadowOf(app).getNextStartedService();
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                service(serviceClass).withIntent(intent).startCommand(0, ++startId);
                changed = true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
                listRunningServices();
                changed = true;
            }
        }
        return changed;
    }

    private boolean startActivities() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        while (top() != null && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            push(started.intent, started.requestCode);
            changed = true;
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            push(intent, -1);
            changed = true;
        }
        return changed;
    }

    private boolean finishActivities() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                remove(i);
                Integer requestCode = requestCodes.remove(activity);
                if (requestCode != null && requestCode >= 0 && i > 0) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(stack.get(i - 1).get()).receiveResult(
                            new Intent(app, activity.getClass()), shadow.getResultCode(), shadow.getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    private void push(Intent intent, int requestCode) {
        Class<? extends Activity> activityClass = activityClass(intent);
        if (activityClass == null) {
            external.add(intent);
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                remove(stack.size() - 1);
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == activityClass) {
                    while (stack.size() > i + 1) {
                        remove(stack.size() - 1);
                    }
                    ActivityController<? extends Activity> existing = stack.get(i);
                    existing.newIntent(intent).restart().resume();
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        if (requestCode >= 0) {
            requestCodes.put(controller.get(), requestCode);
        }
        stack.add(controller);
    }

    private void remove(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Activity activity = controller.get();
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private <S extends Service> ServiceController<S> service(Class<S> serviceClass) {
        ServiceController<S> controller = (ServiceController<S>) services.get(serviceClass.getName());
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass).create();
            services.put(serviceClass.getName(), controller);
            listRunningServices();
        }
        return controller;
    }

    /** What ActivityManager.getRunningServices answers: the services created and not destroyed. */
    private void listRunningServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app.getPackageName(), name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        // a library's screen (card.io's scanner, which needs a camera) is left outside, like another
        // app's: a run answers it as the library would
        if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())
                || !intent.getComponent().getClassName().startsWith(app.getPackageName() + ".")) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
