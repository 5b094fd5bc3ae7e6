package com.mivitra.taxidriver.client.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /** From the launcher of an install that knows its fleet to the code view of the sign-in screen. */
    private static void askForCode(AppRun run) {
        run.launch();
        assertTrue(run.host.waitFor(SignInActivity.class, 10000));
        run.type(R.id.phone, "2025550143");
        ((CheckBox) run.host.top().findViewById(R.id.cbTerm)).setChecked(true);
        run.tap(R.id.btn_send);
        run.answerDialog(DialogInterface.BUTTON_POSITIVE);
        run.host.settle(1500);
    }

    @Test
    public void driverSignsInWithTheSmsCodeAndReachesTheMainScreen() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            askForCode(run);
            run.type(R.id.edtVerifyCode, "4321");

            assertTrue(run.host.waitFor(QUpMainActivity.class, 10000));
            assertEquals("drv1", SqlPersistentStore.getInstance(run.app).getUserId());
        }
    }

    @Test
    public void wrongSmsCodeIsRefusedWithItsToast() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            askForCode(run);
            run.type(R.id.edtVerifyCode, "9999");
            run.host.settle(1500);

            assertEquals(run.app.getString(R.string.incorrect_verify_code), ShadowToast.getTextOfLatestToast());
            assertTrue(run.host.top() instanceof SignInActivity);
            assertNull(SqlPersistentStore.getInstance(run.app).getUserInfo());
        }
    }
}
