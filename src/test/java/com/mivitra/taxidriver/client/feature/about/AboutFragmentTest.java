/*
 * Signs a driver in, opens the About screen from the drawer, and checks the version shown, the
 * support e-mail intent and the two links in the terms sentence. tapLink finds a clickable span by
 * its visible text and clicks it. shownPage then waits for the terms screen and returns the URL
 * its WebView loaded, so each link is judged by the page it opens.
 */
package com.mivitra.taxidriver.client.feature.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.host.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    /** Taps the link of the terms sentence that reads the given text. */
    private static void tapLink(AppRun run, String text) {
        TextView sentence = run.host.top().findViewById(R.id.txtTermsOfUsea);
        Spanned spanned = (Spanned) sentence.getText();
        for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // A span's text is the slice between its start and end; each span whose slice matches
            // is clicked.
            if (text.contentEquals(spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)))) {
                link.onClick(sentence);
            }
        }
        run.host.settle(0);
    }

    /**
     * Waits up to 5 s for the terms screen, then reads its WebView's last loaded URL from
     * Robolectric's shadow.
     */
    private static String shownPage(AppRun run) {
        assertTrue(run.host.waitFor(TermOfUseActivity.class, 5000));
        return shadowOf((WebView) run.host.top().findViewById(R.id.wvTermOfUse)).getLastLoadedUrl();
    }

    @Test
    public void aboutShowsTheVersionWritesToSupportAndOpensTheTermsAndPrivacyPages() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            run.signIn();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 30000));
            // Picks drawer entry 7, then waits up to 10 s for the version text view to exist.
            run.drawer(7);
            assertTrue(run.host.until(() -> run.host.top().findViewById(R.id.app_version) != null, 10000));
            assertEquals("Version 4.6.1602 (R25040)", ((TextView) run.host.top().findViewById(R.id.app_version)).getText().toString());

            run.tap(R.id.tvEmailSupport);
            // The newest external intent is a chooser, and the e-mail itself is wrapped in its
            // EXTRA_INTENT.
            Intent chooser = run.host.external.get(run.host.external.size() - 1);
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

            tapLink(run, run.app.getString(R.string.term_under));
            assertEquals(run.app.getString(R.string.link_term), shownPage(run));
            // Goes back to the main screen so the second link is tapped in the same sentence.
            run.host.back();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 5000));
            tapLink(run, run.app.getString(R.string.privacy));
            assertEquals(run.app.getString(R.string.link_privacy), shownPage(run));
        }
    }
}
