/*
 * Robolectric tests that start a fresh example game through ExampleStart, open AIFBase's dialogs
 * by numeric id with showDialog or through the on-screen privacy link, and check their text,
 * visibility, saved settings and the store intents they start. Work posted to the paused main
 * looper, including showing a dialog, runs only when a test idles it, so nearly every action is
 * followed by idle before ShadowDialog.getLatestDialog is read. A dialog counts as closed when
 * Robolectric's dialog registry no longer holds its id. Before each test the aifnet.url system
 * property is pointed at a sample file given as a file: URI.
 */
package uk.co.zalnovik.aifbase;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import uk.co.zalnovik.example.ExampleGame;
import uk.co.zalnovik.example.ExampleStart;

/** Each dialog AIFBase builds, opened through AIFBase, and the rules behind its buttons. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** The free chess game, as the application reports its package. */
    public static class ChessApp extends Application {
        /**
         * Only the reported package changes; under this application the paid promo test below
         * expects the chess icon.
         */
        @Override public String getPackageName() { return "uk.co.zalnovik.chessfree"; }
    }

    /** A game children might play: it asks the player's age first. */
    public static class ChildGame extends ExampleGame {
        /**
         * Returning true makes the game open the age gate on its own at start, before the privacy
         * dialog.
         */
        @Override public boolean CouldAppealToChildren() { return true; }
    }

    /**
     * Assigned at the start of each test; the non-static helpers below read it, so calling them
     * earlier ends in a NullPointerException.
     */
    private ExampleGame game;

    @Before
    public void pointAIFNETAtTheSample() {
        // Runs before each test, so the aifnet.url property names the sample file under
        // stubs/aifnet before any game starts.
        System.setProperty("aifnet.url", new File("stubs/aifnet/AIFNET.txt").toURI().toString());
    }

    private static void idle(long millis) {
        // Advances the paused main looper by the given time and runs each message due within it;
        // dialogs AIFBase shows and the stubs' delayed answers appear only then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Assumes the dialog just shown is the newest one Robolectric has seen; 10 ms of idle lets
     * showDialog's posted work run first.
     */
    private Dialog open(int id) {
        game.showDialog(id);
        idle(10);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        // A missing id gives null from findViewById, so this then throws a NullPointerException; a
        // view that is not a TextView throws ClassCastException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String str(int id) {
        return game.getString(id);
    }

    private View privacyLink() {
        // Searches the whole window for a view showing the privacy link's text; it gives null when
        // no such text is shown, which the long-click test relies on.
        return AIFBaseTest.viewWithText(game.getWindow().getDecorView(), str(R.string.privacy_policy_and_ads_no_underline));
    }

    /** Robolectric's removeDialog forgets the dialog without dismissing it. */
    private void assertRemoved(int id) {
        // Null means the dialog registered under this id was removed, or was never shown.
        assertNull(shadowOf(game).getDialogById(id));
    }

    private static void click(Dialog dialog, int id) {
        // performClick runs the click listener at once; the idle lets any dialog or work it posts
        // take effect.
        dialog.findViewById(id).performClick();
        idle(10);
    }

    /**
     * A short click opens the plain privacy dialog with five rows, among them the CCPA and
     * personalised-ads buttons.
     */
    @Test
    public void privacyLinkClickOpensPrivacyAndAdsAndPersonalisedAdsOutsideGdprShowsUsaText() throws Exception {
        game = ExampleStart.start(ExampleGame.class);
        privacyLink().performClick();
        idle(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.privacy_ads_text), text(dialog, R.id.Text1));
        assertEquals(View.VISIBLE, ((Button) dialog.findViewById(R.id.CCPA)).getVisibility());
        assertEquals(View.VISIBLE, ((Button) dialog.findViewById(R.id.PersonalisedAds)).getVisibility());
        assertTrue(dialog.findViewById(R.id.ContinueButton) instanceof Button);
        assertEquals(5, ((LinearLayout) dialog.findViewById(R.id.RootView)).getChildCount());

        // The personalised-ads answer depends on AdmobGDPRRegion; the USA text below is expected
        // only when it is not 1, so that is checked first.
        assertNotEquals(1, game.AdmobGDPRRegion());
        click(dialog, R.id.PersonalisedAds);
        assertEquals(str(R.string.privacy_and_ads_text_3_usa), text(ShadowDialog.getLatestDialog(), R.id.Text));
    }

    /**
     * A long click opens the same dialog, id 712, with developer links in place of the
     * personalised-ads button.
     */
    @Test
    public void privacyLinkLongClickAddsDeveloperLinksThatForceTheDialogStyle() throws Exception {
        game = ExampleStart.start(ExampleGame.class);
        privacyLink().performLongClick();
        idle(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.findViewById(R.id.RootView);
        assertEquals(View.GONE, dialog.findViewById(R.id.PersonalisedAds).getVisibility());
        // Each developer link is found by its text inside the dialog's root view; the floating-off
        // link is there too, as the click below shows.
        for (int link : new int[] {R.string.force_floating_dialog_on, R.string.delete_firebase_data, R.string.email_last_ad_data})
            assertNotNull(AIFBaseTest.viewWithText(root, str(link)));

        // Turning floating off removes the privacy dialog and switches GetDialogStyle to the
        // full-screen light theme.
        AIFBaseTest.viewWithText(root, str(R.string.force_floating_dialog_off)).performClick();
        idle(10);
        assertRemoved(712);
        assertEquals(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen, game.GetDialogStyle());

        privacyLink().performLongClick();
        idle(10);
        dialog = ShadowDialog.getLatestDialog();
        // Turning it on again gives the floating light dialog theme.
        AIFBaseTest.viewWithText(dialog.findViewById(R.id.RootView), str(R.string.force_floating_dialog_on)).performClick();
        idle(10);
        assertEquals(android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar, game.GetDialogStyle());

        // A short click after a long one opens the plain dialog again.
        privacyLink().performClick();
        idle(10);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.PersonalisedAds).getVisibility());
        // The developer-only delete link is absent from the plain dialog.
        assertNull(AIFBaseTest.viewWithText(dialog.findViewById(R.id.RootView), str(R.string.delete_firebase_data)));
    }

    /**
     * Path: privacy dialog, CCPA button, explanation dialog, opt-out link, confirmation.
     */
    @Test
    public void ccpaOptOutIsRecordedSavedAndConfirmed() throws Exception {
        game = ExampleStart.start(ExampleGame.class);
        click(open(712), R.id.CCPA);
        Dialog explain = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.ccpa_explain_text), text(explain, R.id.Text));
        assertTrue(explain.findViewById(R.id.ScrollView) instanceof ScrollView);
        assertEquals(str(R.string.ccpa_explain_title), text(explain, R.id.TextTitle));

        click(explain, R.id.Text_CCPA_Opt_Out);
        // The opt-out is kept in the field, in preferences under the same name, and as the IAB US
        // Privacy string, whose third character Y marks the opt-out.
        assertTrue(game.mUserHasOptedOut_CCPA);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("mUserHasOptedOut_CCPA", false));
        assertEquals("1YYN", PreferenceManager.getDefaultSharedPreferences(game).getString("IABUSPrivacy_String", null));
        // The confirmation joins two strings, the same text dialog 715 shows when opened directly
        // in the prompts test.
        assertEquals(str(R.string.ccpa_explain_2_new) + str(R.string.ccpa_explain_3_new),
                text(ShadowDialog.getLatestDialog(), R.id.Text));
    }

    /**
     * The confirmation is first reached through the long-click menu; the offline half opens it
     * directly as 754.
     */
    @Test
    public void deleteFirebaseDataReportsSuccessOnlineAndFailureOffline() throws Exception {
        game = ExampleStart.start(ExampleGame.class);
        privacyLink().performLongClick();
        idle(10);
        AIFBaseTest.viewWithText(ShadowDialog.getLatestDialog().findViewById(R.id.RootView), str(R.string.delete_firebase_data)).performClick();
        idle(10);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.delete_firebase_data_body), text(confirm, R.id.Text));
        // Yes closes the confirmation at once; the result dialog comes only after the longer idle
        // below.
        click(confirm, R.id.YesButton);
        assertRemoved(754);
        idle(100);
        assertEquals(str(R.string.delete_firebase_data_success), text(ShadowDialog.getLatestDialog(), R.id.Text));

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same Yes leads to the failure text instead of success.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(open(754), R.id.YesButton);
        idle(100);
        assertEquals(str(R.string.delete_firebase_data_fail), text(ShadowDialog.getLatestDialog(), R.id.Text));
    }

    @Test
    public void promptsShowTheirTextAndContinueCloses() throws Exception {
        game = ExampleStart.start(ExampleGame.class);
        // ids and texts pair by index, so both arrays must keep the same length and order.
        int[] ids = {750, 713, 755, 756, 715};
        String[] texts = {str(R.string.paid_version_installed), str(R.string.privacy_and_ads_text_3_usa),
                str(R.string.delete_firebase_data_success), str(R.string.delete_firebase_data_fail),
                str(R.string.ccpa_explain_2_new) + str(R.string.ccpa_explain_3_new)};
        for (int i = 0; i < ids.length; i++) {
            Dialog dialog = open(ids[i]);
            assertEquals(texts[i], text(dialog, R.id.Text));
            click(dialog, R.id.ContinueButton);
            // Continue removes each prompt from the registry.
            assertRemoved(ids[i]);
        }
    }

    @Test
    public void houseInterstitialClosesAtOnceOrAfterCountdownAndItsAdOpensTheStore() throws Exception {
        game = ExampleStart.start(ExampleGame.class);
        // In quick mode the close button shows at once and its countdown text is hidden.
        game.mQuickHouseInter = true;
        Dialog ad = open(757);
        assertEquals(View.VISIBLE, ((ImageView) ad.findViewById(R.id.close)).getVisibility());
        assertEquals(View.INVISIBLE, ((TextView) ad.findViewById(R.id.close_text)).getVisibility());
        click(ad, R.id.close);
        assertRemoved(757);

        game.mQuickHouseInter = false;
        game.mHouseAdCounter_Inter = 3; // inter_order_[3] is 0: chess
        ad = open(757);
        assertEquals(View.INVISIBLE, ad.findViewById(R.id.close).getVisibility());
        // Without quick mode the close button stays invisible while a countdown starting at 5 is
        // shown; after 5000 ms of idle the two swap.
        assertEquals("5", text(ad, R.id.close_text));
        assertEquals(R.drawable.house_ad_320x480_chess,
                shadowOf(((ImageView) ad.findViewById(R.id.ad)).getDrawable()).getCreatedFromResId());
        idle(5000);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.close).getVisibility());
        assertEquals(View.INVISIBLE, ad.findViewById(R.id.close_text).getVisibility());

        Application application = RuntimeEnvironment.getApplication();
        // Clearing earlier intents makes getNextStartedActivity return the one the ad click
        // starts.
        shadowOf(application).clearNextStartedActivities();
        click(ad, R.id.ad);
        // The ad opens the store page of the chess app it shows, with a URL-encoded referrer
        // naming AIFBase as source and backfill as campaign.
        assertEquals("market://details?id=uk.co.zalnovik.chessfree&referrer=utm_source%3DAIFBase%26utm_campaign%3Dbackfill",
                shadowOf(application).getNextStartedActivity().getDataString());
    }

    /**
     * The age gate opens by itself at start, so it is read as the latest dialog without calling
     * open.
     */
    @Test
    public void childGameAsksAgeAtStartThenRequestsConsentAndUsesAdMobOnly() throws Exception {
        game = ExampleStart.start(ChildGame.class);
        Dialog gate = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.how_old_are_you_slider), text(gate, R.id.Age));
        Button next = (Button) gate.findViewById(R.id.ContinueButton);
        assertEquals(View.INVISIBLE, next.getVisibility());
        // performClick runs the listener even on an invisible view, so this checks that the gate
        // itself stays open, still registered as 758, with mAgeSelected at -1 while no age is
        // chosen.
        next.performClick();
        assertSame(gate, shadowOf(game).getDialogById(758));
        assertEquals(-1, game.mAgeSelected);

        SeekBar seekBar = (SeekBar) gate.findViewById(R.id.seekBar);
        // Calls the seek bar's listener directly as a user drag would, with progress 35, which
        // makes Continue visible.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 35, true);
        assertEquals(View.VISIBLE, next.getVisibility());
        click(gate, R.id.ContinueButton);
        assertRemoved(758);
        // Continue closes the gate and stores the slider value as the age; the privacy dialog
        // follows after an idle.
        assertEquals(35, game.mAgeSelected);
        idle(100);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.privacy_basic_text), text(privacy, R.id.Text));

        // Children may play it: AdMob alone serves its ads.
        click(privacy, R.id.YesButton);
        idle(100);
        // After Yes, the banner container's first child is the ad view showing the loaded
        // placeholder text.
        assertEquals(4, game.mAdNetworkInUse);
        assertEquals("Ad", ((TextView) ((ViewGroup) game.findViewById(game.Get_AdContainerID())).getChildAt(0)).getText().toString());
    }

    @Test
    public void ageLabelShowsTwelveOrUnderYearsAndSixtyPlus() throws Exception {
        game = ExampleStart.start(ExampleGame.class);
        Dialog gate = open(758);
        SeekBar seekBar = (SeekBar) gate.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The cases sit on each side of both boundaries: 12 gets its own label, 13 and 59 the
        // plain count, 60 the 60+ form.
        String[][] cases = {{"12", str(R.string.how_old_are_you_12orunder)}, {"13", "13 years"},
                {"59", "59 years"}, {"60", "60+ years"}};
        for (String[] c : cases) {
            listener.onProgressChanged(seekBar, Integer.parseInt(c[0]), true);
            assertEquals(c[1], text(gate, R.id.Age));
        }
    }

    /**
     * ChessApp's package makes the promo show the chess icon, while the paid button still targets
     * the aifbase package's store page.
     */
    @Test
    @Config(application = ChessApp.class)
    public void paidPromoShowsThisGamesIconAndItsButtonsWork() throws Exception {
        game = ExampleStart.start(ExampleGame.class);
        Dialog promo = open(707);
        assertEquals(str(R.string.paid_version_promo_2), text(promo, R.id.Text));
        assertEquals(R.drawable.chess_384,
                shadowOf(((ImageView) promo.findViewById(R.id.ImageView01)).getDrawable()).getCreatedFromResId());

        shadowOf(game.getApplication()).clearNextStartedActivities();
        click(promo, R.id.PaidButton);
        assertEquals("market://details?id=uk.co.zalnovik.aifbase",
                shadowOf(game.getApplication()).getNextStartedActivity().getDataString());
        click(promo, R.id.NoButton);
        assertRemoved(707);
    }
}
