package com.britebex.swiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.britebex.models.SwipedCard;
import com.britebex.models.Tender;
import com.britebex.swiper.BritebexSwiper.Status;
import com.britebex.swiper.BritebexSwiper.Type;
import com.britebex.swiper.prima.PrimaCard;
import com.datecs.audioreader.AudioReader;

import IDTech.MSR.uniMag.uniMagReader;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The swiper library as a caller uses it (see the README): a reader in the audio jack, a swipe fed
 * to the reader's stand-in, the card handed to onCardData. BritebexCard has no getter for its
 * expiry (MMYY), so it is read from the field.
 */
@RunWith(RobolectricTestRunner.class)
public class BritebexSwiperTest {
    private final List<Status> statuses = new ArrayList<>();
    private final List<Tender> cards = new ArrayList<>();
    private BritebexSwiper swiper;

    @Before
    public void plugReader() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
                .putExtra("state", 1).putExtra("microphone", 1));
    }

    @After
    public void close() {
        swiper.onPause();
        swiper.onDestroy();
    }

    @Test
    public void primaMReadsACardWithAOneDigitMonth() throws Exception {
        start(Type.PRIMA_M);
        assertEquals(Type.PRIMA_M, swiper.getType());
        waitFor(Status.CONNECTED);
        swiper.beginSwipe();
        waitFor(Status.READY_FOR_CARD);
        AudioReader.swipe(new AudioReader.FinancialCard("RIVERA/SAM", "4111111111111111", 3, 27,
                new byte[] {1 << 3, 0x0a, (byte) 0xff}));
        PrimaCard card = (PrimaCard) nextCard();

        assertEquals("0327", ReflectionHelpers.getField(card, "mCardExpiration"));
        assertTrue(card.getTrackData(), card.getTrackData().endsWith("<Card ECData=\"0aff\" EFormat=\"1\""
                + " CHolder=\"SAM RIVERA\" MskPAN=\"4111********1111\" Exp=\"2703\"></Card></datacs>"));
    }

    @Test
    public void uniMagOnAnUnlistedHandsetTakesTheDefaultProfile() throws Exception {
        assertEquals("robolectric", Build.MODEL);
        SwipedCard card = (SwipedCard) swipeUniMag("\u0002\u0085%B4111********1111^RIVERA/SAM^2703*********?\u00aa\u0003");

        assertEquals("0327", ReflectionHelpers.getField(card, "mCardExpiration"));
        assertTrue(card.getTrackData().startsWith("Shuttle:MagSwipe:0285254234313131"));
    }

    @Test
    public void uniMagReadsAnUnmaskedTrackOne() throws Exception {
        Tender card = swipeUniMag("%B4111111111111111^RIVERA/SAM^2703101000000000000000000?");

        assertEquals("0327", ReflectionHelpers.getField(card, "mCardExpiration"));
    }

    @Test
    public void uniMagReadsANameWithoutASlash() throws Exception {
        Tender card = swipeUniMag("%B4111111111111111^SAM RIVERA^2703101000000000000000000?");

        assertEquals("0327", ReflectionHelpers.getField(card, "mCardExpiration"));
    }

    /** A UniMag reader set up and the track swiped through it: the card it hands on. */
    private Tender swipeUniMag(String track) throws InterruptedException {
        start(Type.UNI_MAG);
        waitFor(Status.CONNECTED);
        swiper.beginSwipe();
        waitFor(Status.READY_FOR_CARD);
        assertTrue(uniMagReader.swipe(track.getBytes(StandardCharsets.ISO_8859_1)));
        return nextCard();
    }

    /** As in the README. */
    private void start(Type type) {
        Application app = RuntimeEnvironment.getApplication();
        swiper = BritebexSwiper.with(app, type);
        swiper.setCallbacks(new BritebexSwiper.Callbacks() {
            @Override
            public void onStatusChange(Status aStatus) {
                statuses.add(aStatus);
            }

            @Override
            public void onCardData(Tender aCard) {
                cards.add(aCard);
            }
        });
        swiper.onCreate();
        swiper.onResume();
    }

    private void waitFor(Status status) throws InterruptedException {
        passTimeUntil(() -> statuses.contains(status));
        assertTrue(status + " never came, only " + statuses, statuses.contains(status));
        assertTrue(statuses.toString(), !statuses.contains(Status.ERROR));
    }

    private Tender nextCard() throws InterruptedException {
        passTimeUntil(() -> !cards.isEmpty());
        assertEquals(statuses.toString(), 1, cards.size());
        return cards.get(0);
    }

    /** Time passes on the device and the main thread runs, until done (5 s at most). */
    private static void passTimeUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
