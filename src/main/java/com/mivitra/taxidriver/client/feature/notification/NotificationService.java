/*
 * Receives Firebase data messages and dispatches each one, by its action string, to the matching
 * HandleServerAction handler. This only happens while user data is stored locally. Messages that
 * arrive while no user data is stored are dropped before anything is injected. Otherwise the
 * service injects its notification manager once and reads the data and action entries of the
 * payload. It parses data as JSON and passes it to the handler along with this service and the
 * manager.
 */
package com.mivitra.taxidriver.client.feature.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.service.HandleServerAction;

import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends FirebaseMessagingService {

    private static final String TAG = "GcmIntentService";
    @Inject
    QUpNotificationManager mNotificationManager;

    private boolean mInjected;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        SqlPersistentStore appDB = SqlPersistentStore.getInstance(NotificationService.this);
        if (appDB.isHaveUserData()) {
            // Injection waits until the first message that passes the user check. mInjected stops
            // it from repeating for this service instance.
            if (!mInjected) {
                ((DriverApplication) getApplicationContext()).getAppGraph()
                        .plus(getModule())
                        .inject(this);
                mInjected = true;
            }
            Map<String, String> extras = remoteMessage.getData();
            // Both values may be null if the payload lacks the keys. Such a payload is ignored
            // by onHandleIntent.
            String data = extras.get("data");
            String action = extras.get("action");
            onHandleIntent(data, action);
        }
    }

    private void onHandleIntent(String data, String action) {
        if (data == null || action == null) {
            return;
        }
        // data has to be a JSON object. Text that fails to parse is logged, and no handler runs
        // for that message.
        try {
            JSONObject jb = new JSONObject(data);

            // A null action never reaches this switch; such a payload returns early above.
            switch (action) {
                case "accepted":
                    HandleServerAction.onAccepted(jb, this, mNotificationManager);
                    break;
                case "cancel":
                    HandleServerAction.onCancelJob(jb, this, mNotificationManager);
                    break;
                case "wrongPax":
                    HandleServerAction.onWrongPax(jb, this, mNotificationManager);
                    break;
                case "incident":
                    HandleServerAction.onIncident(jb, this, mNotificationManager);
                    break;
                case "continue":
                    HandleServerAction.onContinueBook(jb, this, mNotificationManager);
                    break;
                case "complete":
                    HandleServerAction.onCompleteCC(jb, this, mNotificationManager);
                    break;
                case "assignedJob":
                    HandleServerAction.onAssignedJob(jb, this, mNotificationManager);
                    break;
                case "newInboxDrv":
                    HandleServerAction.handelPushNewInbox(jb, this, mNotificationManager);
                    break;
                case "flightNotification":
                    HandleServerAction.onNotificationFlight(jb, this, mNotificationManager);
                    break;
                // Any other action string is ignored, with nothing logged.
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the empty module that declares this service as an injection target on top of
     * ActivityModule's graph.
     */
    protected Object getModule() {
        return new NotificationServiceModel();
    }

    @dagger.Module(addsTo = ActivityModule.class, injects = NotificationService.class)
    public static class NotificationServiceModel {

    }
}
