package com.mivitra.taxidriver.client.feature.splash;

import static org.junit.Assert.assertTrue;

import com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void freshInstallIsSentToTheFleetCodeScreen() throws Exception {
        try (AppRun run = new AppRun()) {
            run.launch();
            assertTrue(run.host.waitFor(FleetCodeActivity.class, 10000));
        }
    }
}
