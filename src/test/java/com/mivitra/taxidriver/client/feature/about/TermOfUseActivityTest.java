/*
 * From the sign-in screen, opens the terms page and the privacy page and checks that each WebView
 * loaded an asset bundled with the app that holds the expected heading.
 */
package com.mivitra.taxidriver.client.feature.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class TermOfUseActivityTest {

    /** The page the screen in front loaded, read from the app's assets. */
    private static String shownPage(AppRun run) throws Exception {
        assertTrue(run.host.waitFor(TermOfUseActivity.class, 5000));
        String url = shadowOf((WebView) run.host.top().findViewById(R.id.wvTermOfUse)).getLastLoadedUrl();
        // Only an asset URL passes; the part after the prefix is the asset's path.
        String prefix = "file:///android_asset/";
        assertTrue(url, url.startsWith(prefix));
        try (InputStream page = run.app.getAssets().open(url.substring(prefix.length()))) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one string.
            return new Scanner(page, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void termsAndPrivacyShowThePagesShippedWithTheApp() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            // Launches without signing in, because both links sit on the sign-in screen.
            run.launch();
            assertTrue(run.host.waitFor(SignInActivity.class, 10000));

            run.tap(R.id.tvTermOfUseSignup);
            assertTrue(shownPage(run).contains("Terms of use"));
            // Back to sign-in before tapping the second link.
            run.host.back();

            run.tap(R.id.tvPrivacy);
            assertTrue(shownPage(run).contains("Privacy policy"));
        }
    }
}
