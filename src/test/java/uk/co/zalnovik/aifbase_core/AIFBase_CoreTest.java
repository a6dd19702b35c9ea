/*
 * Robolectric tests of the example game's core start-up: run counting across fresh and restored
 * starts, the lock that lifts once the privacy dialog's Yes is clicked, and the wait-text timer
 * that starts the game with house ads ten seconds after it is triggered unless cancelled. Each
 * test points aifnet.url at the sample file first.
 */
package uk.co.zalnovik.aifbase_core;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import uk.co.zalnovik.aifbase.R;
import uk.co.zalnovik.example.ExampleGame;
import uk.co.zalnovik.example.ExampleStart;

@RunWith(RobolectricTestRunner.class)
public class AIFBase_CoreTest {

    @Before
    public void pointAIFNETAtTheSample() {
        System.setProperty("aifnet.url", new File("stubs/aifnet/AIFNET.txt").toURI().toString());
    }

    @Test
    public void eachStartCountsARunAndTheGameStaysLockedUntilPrivacyIsAccepted() throws Exception {
        ExampleGame game = ExampleStart.start(ExampleGame.class);
        assertEquals(1, game.GetRunCounter());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(game).getInt("mRunCounter", 0));
        assertTrue(game.mRunningForeground);
        assertTrue(game.mGameLocked);

        ShadowDialog.getLatestDialog().findViewById(R.id.YesButton).performClick();
        assertFalse(game.mGameLocked);

        // A saved-state Bundle makes the start count as restored: the run counter stays 1 and
        // mOrientationChange is set, while the plain setup below counts a second run.
        ExampleGame restored = Robolectric.buildActivity(ExampleGame.class).setup(new Bundle()).get();
        assertEquals(1, restored.GetRunCounter());
        assertTrue(restored.mOrientationChange);
        assertEquals(2, Robolectric.buildActivity(ExampleGame.class).setup().get().GetRunCounter());
    }

    public static class WaitingGame extends ExampleGame {
        int startsWithHouseAds = 0;

        @Override
        public void StartAppWithHouseAds() {
            // Counts calls instead of running the real house-ads start, so the timer's timing can
            // be asserted.
            startsWithHouseAds++;
        }
    }

    @Test
    public void theWaitTimerStartsTheGameWithHouseAdsUnlessCancelled() throws Exception {
        WaitingGame game = ExampleStart.start(WaitingGame.class);
        // Starting alone never reaches StartAppWithHouseAds within 20 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(0, game.startsWithHouseAds);

        game.TriggerWaitTextChangeTimer();
        game.CancelWaitTextTimers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(0, game.startsWithHouseAds);

        game.TriggerWaitTextChangeTimer();
        // The call comes between 9 and 10 seconds after triggering.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, game.startsWithHouseAds);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, game.startsWithHouseAds);
    }
}
