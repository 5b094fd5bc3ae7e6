/*
 * Handles Firebase instance ID token refreshes. The new token is saved in the local database and
 * then posted on the shared bus as a TokenEvent. The bus is injected on the first refresh, through
 * the application graph extended with FirebaseModule.
 */
package com.mivitra.taxidriver.client.feature.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.service.event.TokenEvent;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class QUpFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Inject
    protected Bus mBus;

    private boolean mInjected;

    @Override
    public void onTokenRefresh() {
        // onTokenRefresh is the first point where this service can reach the application graph.
        // mInjected keeps injection to once per service instance.
        if (!mInjected) {
            ((DriverApplication) getApplicationContext()).getAppGraph()
                    .plus(getModule())
                    .inject(this);
            mInjected = true;
        }
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        //storing token into database
        SqlPersistentStore appDB = SqlPersistentStore.getInstance(QUpFirebaseInstanceIDService.this);
        // The token is saved before the event is posted, so a subscriber that reads the database
        // when the event arrives sees the new value.
        appDB.updateToken(refreshedToken);
        //notify subscribers of the new token
        TokenEvent tokenEvent = new TokenEvent(refreshedToken);
        mBus.post(tokenEvent);

        // The parent's handler runs last, after the token has been stored and announced.
        super.onTokenRefresh();
    }

    private Object getModule() {
        return new FirebaseModule();
    }

    @dagger.Module(addsTo = ActivityModule.class, injects = QUpFirebaseInstanceIDService.class)
    public static class FirebaseModule {

    }
}
