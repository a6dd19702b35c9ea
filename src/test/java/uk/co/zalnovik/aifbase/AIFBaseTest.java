/*
 * Drives the example game under Robolectric to check AIFBase's privacy notice, ad networks, house
 * ads, interstitial timing, promos, data-use limits and lifecycle handling. Most tests start an
 * ExampleGame with ExampleStart and accept the privacy dialog through acceptPrivacy. They then
 * advance the main looper with idle so timed work posted by the game runs. Finally they inspect
 * views, dialogs, shared preferences and the intents the app started. The AIFNET configuration is
 * read from the aifnet.url system property; connectivity is toggled with online, and received
 * bytes are faked through the AppTraffic shadow.
 */
package uk.co.zalnovik.aifbase;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import uk.co.zalnovik.example.ExampleGame;
import uk.co.zalnovik.example.ExampleStart;
import uk.co.zalnovik.onlinepromo.HelperService;

@RunWith(RobolectricTestRunner.class)
public class AIFBaseTest {

    /**
     * Holds the files written by aifnet; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * System properties live for the whole JVM, so resetting here stops a file set by an earlier
     * test's aifnet call from leaking into the next test.
     */
    @Before
    public void pointAIFNETAtTheSample() {
        System.setProperty("aifnet.url", new File("stubs/aifnet/AIFNET.txt").toURI().toString());
    }

    /**
     * Tests call this before ExampleStart.start, so the game reads these lines instead of the
     * sample file.
     */
    private void aifnet(String... lines) throws Exception {
        File file = folder.newFile();
        // Lines are joined with bare newlines and no trailing newline, so ("adnetwork|5",
        // "adstart|60") is written as "adnetwork|5\nadstart|60".
        Files.write(file.toPath(), String.join("\n", lines).getBytes("UTF-8"));
        System.setProperty("aifnet.url", file.toURI().toString());
    }

    /**
     * Robolectric's main looper is paused, so delayed tasks posted by the game run only when this
     * moves the clock forward by the given duration.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The active network is captured once at construction, so online(true) can restore that same
     * object after online(false) replaced it with null.
     */
    private final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    private void online(boolean connected) {
        shadowOf(connectivity).setActiveNetworkInfo(connected ? network : null);
    }

    /**
     * Assumes the privacy dialog is the latest dialog and fails if it is not showing; the 100 ms
     * idle lets tasks posted by the Yes click run before the test checks ads.
     */
    private static void acceptPrivacy() {
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.YesButton).performClick();
        idle(Duration.ofMillis(100));
    }

    /**
     * Returns the first child of the ad container that is an instance of type, or null. The tests
     * look up the network banner as a TextView and the house banner as an ImageView.
     */
    private static View banner(ExampleGame game, Class<?> type) {
        ViewGroup adContainer = game.findViewById(game.Get_AdContainerID());
        for (int i = 0; i < adContainer.getChildCount(); i++) {
            if (type.isInstance(adContainer.getChildAt(i))) {
                return adContainer.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Maps the drawable back to the resource id it was created from, then to that id's entry name,
     * e.g. "house_ad_320x50_checkers". This works only for drawables loaded from a resource id.
     */
    private static String imageName(ImageView image) {
        return image.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /**
     * After the privacy text and its clickable link are checked, accepting the dialog should leave
     * no dialog 711, record acceptance in mPrivacyShown_US, select network 3 and show a visible
     * "Ad" banner.
     */
    @Test
    public void privacyAcceptedStartsMaxAndItsBanner() throws Exception {
        ExampleGame game = ExampleStart.start(ExampleGame.class);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.privacy_basic_text), ((TextView) privacy.findViewById(R.id.Text)).getText().toString());
        assertTrue(((TextView) privacy.findViewById(R.id.Text_Privacy)).getMovementMethod() instanceof LinkMovementMethod);
        acceptPrivacy();

        assertNull(shadowOf(game).getDialogById(711));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("mPrivacyShown_US", false));
        assertEquals(3, game.mAdNetworkInUse);
        TextView banner = (TextView) banner(game, TextView.class);
        assertEquals("Ad", banner.getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    /**
     * Going offline before accepting makes the network banner fail, so the house ImageView shows
     * and the TextView is gone. Twenty seconds online later, the network banner is back in front.
     */
    @Test
    public void failedMaxBannerGivesWayToHouseBannerUntilANetworkBannerLoads() throws Exception {
        ExampleGame game = ExampleStart.start(ExampleGame.class);
        online(false);
        acceptPrivacy();

        ImageView house = (ImageView) banner(game, ImageView.class);
        assertEquals(View.VISIBLE, house.getVisibility());
        assertTrue(imageName(house).startsWith("house_ad_320x50_"));
        assertEquals(View.GONE, banner(game, TextView.class).getVisibility());

        online(true);
        idle(Duration.ofSeconds(20));
        assertEquals(View.GONE, house.getVisibility());
        assertEquals("Ad", ((TextView) banner(game, TextView.class)).getText().toString());
    }

    /** The TextView under view showing exactly this text; DialogsTest uses it too. */
    static View viewWithText(View view, String text) {
        // This is a depth-first search that checks the view itself before its children, so the
        // first match in child order wins. contentEquals compares characters only, so styled text
        // still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Throws if no "End round" view is on screen; the 200 ms idle lets the round-end handling post
     * and show whatever follows.
     */
    private static void endRound(ExampleGame game) {
        viewWithText(game.getWindow().getDecorView(), "End round").performClick();
        idle(Duration.ofMillis(200));
    }

    /**
     * Each call removes one intent from the application's started-activity queue and returns null
     * when the queue is empty.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * With no connection, network 0 is used and only house ads appear. The banner rotates from
     * checkers to backgammon within two minutes, and its click opens the store with the backfill
     * campaign. Ending a round shows the spades house interstitial as a dialog.
     */
    @Test
    public void withoutConsentInformationOnlyHouseAdsShow() throws Exception {
        aifnet("adnetwork|5", "adstart|60", "adrepeat|60");
        online(false);
        ExampleGame game = ExampleStart.start(ExampleGame.class);
        acceptPrivacy();

        assertEquals(0, game.mAdNetworkInUse);
        ImageView house = (ImageView) banner(game, ImageView.class);
        assertEquals("house_ad_320x50_checkers", imageName(house));
        idle(Duration.ofMinutes(2));
        assertEquals("house_ad_320x50_backgammon", imageName(house));
        house.performClick();
        assertEquals("market://details?id=uk.co.zalnovik.backgammonfree&referrer=utm_source%3DAIFBase%26utm_campaign%3Dbackfill",
                nextStarted().getDataString());

        endRound(game);
        Dialog houseInterstitial = ShadowDialog.getLatestDialog();
        assertTrue(houseInterstitial.isShowing());
        assertEquals("house_ad_320x480_spades", imageName(houseInterstitial.findViewById(R.id.ad)));
    }

    /**
     * Even though an interstitial is cached, the round ending right after start shows none. After
     * 60 s of idle the next round shows the cached one, which is closed again with another already
     * ready. A third round at once leaves the last-shown id as it was.
     */
    @Test
    public void cachedInterstitialShowsOnlyAfterTheGap() throws Exception {
        aifnet("adnetwork|5", "adstart|60", "adrepeat|60");
        ExampleGame game = ExampleStart.start(ExampleGame.class);
        acceptPrivacy();
        assertTrue(game.isInterstitialReadyToShow());

        endRound(game);
        assertNull(game.mLastInterShownID);

        idle(Duration.ofSeconds(60));
        endRound(game);
        assertEquals("review-example-max-inter-1", game.mLastInterShownID);
        assertFalse(game.mFullScreenAdShowing);
        assertTrue(game.isInterstitialReadyToShow());

        endRound(game);
        assertEquals("review-example-max-inter-1", game.mLastInterShownID);
    }

    /**
     * With the sample file, the round after two minutes starts the new-version popup. The round
     * three minutes later starts the Hearts promo popup, and no interstitial has been recorded.
     */
    @Test
    public void newVersionPopupComesBeforeTheAIFNETPromo() throws Exception {
        ExampleGame game = ExampleStart.start(ExampleGame.class);
        acceptPrivacy();

        idle(Duration.ofMinutes(2));
        endRound(game);
        assertEquals("A new version of this game is out: update now!",
                nextStarted().getStringExtra("uk.co.zalnovik.onlinepromo.PopupText"));

        idle(Duration.ofMinutes(3));
        endRound(game);
        assertEquals("Fancy a game of Hearts?", nextStarted().getStringExtra("uk.co.zalnovik.onlinepromo.PopupText"));
        assertNull(game.mLastInterShownID);
    }

    @Test
    public void paidPromoShowsAtItsCountsWhenThePlayStoreIsInstalled() throws Exception {
        // A gap of zero removes any wait between ads, so the popup count alone decides the
        // outcome.
        aifnet("adnetwork|5", "adstart|0", "adrepeat|0");
        install("com.android.vending");
        // commit writes synchronously, so the stored count of 2 is in place before the game reads
        // it at start-up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("mShowPopupAdCount", 2).commit();
        ExampleGame game = ExampleStart.start(ExampleGame.class);
        acceptPrivacy();

        // The first round raises the count from 2 to 3; the second round opens a fresh dialog that
        // has the PaidButton.
        endRound(game);
        assertEquals(3, game.mShowPopupAdCount);
        Dialog before = ShadowDialog.getLatestDialog();
        endRound(game);
        Dialog promo = ShadowDialog.getLatestDialog();
        assertNotSame(before, promo);
        assertNotNull(promo.findViewById(R.id.PaidButton));
    }

    /**
     * A German SIM brings up a consent form instead of the privacy notice. Accepting it selects
     * network 4 with GDPR region 1, and no other dialog follows.
     */
    @Test
    public void consentInTheEEAStartsAdMobWithoutThePrivacyNotice() throws Exception {
        shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        ExampleGame game = ExampleStart.start(ExampleGame.class);
        android.app.AlertDialog form = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        form.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(100));

        assertEquals(1, game.AdmobGDPRRegion());
        assertEquals(4, game.mAdNetworkInUse);
        assertSame(form, ShadowDialog.getLatestDialog());
        assertEquals("Ad", ((TextView) banner(game, TextView.class)).getText().toString());
    }

    /**
     * Registers a package with only its name set, which is enough for lookups by package name to
     * find it.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Builds the id name with a two-digit slot, so prefix "MoreGameText" and slot 7 give
     * "MoreGameText07", and resolves it at run time.
     */
    private static View slotView(ExampleGame game, String idPrefix, int slot) {
        return game.findViewById(game.getResources().getIdentifier(String.format("%s%02d", idPrefix, slot), "id", game.getPackageName()));
    }

    /**
     * Gomoku and Sticky Blocks are listed in the AIFNET file, and fourteen other game packages are
     * installed. Every one of the 12 slots should then show a visible overlay: "new" for Gomoku,
     * "new_version" for Sticky Blocks, and a tick for every other slot.
     */
    @Test
    public void moreGamesPromotesSpecialGamesAndTicksInstalledOnes() throws Exception {
        aifnet("moregames|uk.co.zalnovik.gomokufree|1", "moregames|uk.co.zalnovik.stickyblocksfree|2");
        for (String game : new String[] {"chess", "checkers", "backgammon", "fial", "rr", "solitaire", "moveit",
                "sudoku", "spades", "hearts", "ginrummy", "go", "euchre", "tictactoe"}) {
            install("uk.co.zalnovik." + game);
        }
        ExampleGame game = ExampleStart.start(ExampleGame.class);
        viewWithText(game.getWindow().getDecorView(), "More Games").performClick();

        // Stays null, and the click below throws, if no slot is titled Gomoku.
        View gomoku = null;
        for (int slot = 1; slot <= 12; slot++) {
            String name = ((TextView) slotView(game, "MoreGameText", slot)).getText().toString();
            ImageView tick = (ImageView) slotView(game, "MoreGameTick", slot);
            assertEquals(View.VISIBLE, tick.getVisibility());
            if (name.equals("Gomoku")) {
                gomoku = slotView(game, "MoreGame", slot);
                assertEquals("icon_overlay_new", imageName(tick));
            } else if (name.equals("Sticky Blocks")) {
                assertEquals("icon_overlay_new_version", imageName(tick));
            } else {
                assertEquals("icon_tick", imageName(tick));
            }
        }
        gomoku.performClick();
        Intent store = nextStarted();
        // The store intent must carry the moregames campaign and be aimed at the
        // com.android.vending package.
        assertEquals("market://details?id=uk.co.zalnovik.gomokufree&referrer=utm_source%3DAIFBase%26utm_campaign%3Dmoregames",
                store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    /** Per-app traffic that the test sets: Robolectric reports none. */
    @Implements(TrafficStats.class)
    public static class AppTraffic {
        /**
         * This is the received-byte total that every uid reports; useData adds to it, and the
         * transmitted count always stays zero.
         */
        static long bytes = 0;

        @Implementation
        protected static long getUidRxBytes(int uid) { return bytes; }

        @Implementation
        protected static long getUidTxBytes(int uid) { return 0; }
    }

    /**
     * Adds to the fake total and then idles 15 minutes, so the game's timed data checks read the
     * new figure.
     */
    private static void useData(long bytes) {
        AppTraffic.bytes += bytes;
        idle(Duration.ofMinutes(15));
    }

    /**
     * Connection type 2 is expected. After 25,000,000 bytes, interstitials pause but the game
     * keeps running. Another 40,000,000 bytes bring the total to 65,000,000, and the game
     * finishes.
     */
    @Test
    @Config(shadows = AppTraffic.class)
    public void heavyForegroundUsePausesInterstitialsThenClosesTheGameOnMobileData() throws Exception {
        ExampleGame game = ExampleStart.start(ExampleGame.class);
        acceptPrivacy();
        assertEquals(2, game.getNetworkConnection());

        useData(25000000);
        assertTrue(game.mPauseInterstitials);
        assertFalse(game.isFinishing());

        useData(40000000);
        assertTrue(game.isFinishing());
    }

    /**
     * While paused, 10,000 and then 50,000 bytes (60,000 in all) drop the network banner but keep
     * the game open. Another 200,000 bytes (260,000 in all) close it.
     */
    @Test
    @Config(shadows = AppTraffic.class)
    public void inTheBackgroundBannersAreDroppedAndMoreThan100KBClosesTheGame() throws Exception {
        ExampleGame game = ExampleStart.start(ExampleGame.class);
        acceptPrivacy();
        game.onPause();

        useData(10000);
        useData(50000);
        assertNull(banner(game, TextView.class));
        assertFalse(game.isFinishing());

        useData(200000);
        assertTrue(game.isFinishing());
    }

    @Test
    public void limitedAdTrackingOptsOutOfCCPASaleOnAmazonAndPlayDevices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // With ad tracking limited and this manufacturer, the opt-out and the "1YYN" string are
        // saved during start itself, with no idling.
        Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", 1);
        ShadowBuild.setManufacturer("Amazon");
        ExampleStart.start(ExampleGame.class);
        assertTrue(prefs.getBoolean("mUserHasOptedOut_CCPA", false));
        assertEquals("1YYN", prefs.getString("IABUSPrivacy_String", null));

        // On a Play device the ad-id task finds out in the background and saves it when done.
        prefs.edit().clear().commit();
        ShadowBuild.setManufacturer("Google");
        install("com.google.android.gms");
        ExampleStart.start(ExampleGame.class);
        // This polls up to 100 times: the real sleep gives the background task time to finish, and
        // the idle runs whatever it posted to the main looper, so the wait is bounded at about 2 s
        // of wall time.
        for (int step = 0; step < 100 && !prefs.getBoolean("mUserHasOptedOut_CCPA", false); step++) {
            Thread.sleep(20);
            idle(Duration.ofMillis(50));
        }
        assertTrue(prefs.getBoolean("mUserHasOptedOut_CCPA", false));
        assertEquals("1YYN", prefs.getString("IABUSPrivacy_String", null));
    }

    /**
     * With the house banner showing offline, three minutes of pause keep its image, record 1 in
     * mRecentAds_Actions_0, and a forced rotation detaches the view. After resume, a different
     * house image is back. Stopping right after "End round" shows no new dialog, and destroying
     * unbinds and stops HelperService.
     */
    @Test
    public void pauseHoldsHouseBannersResumeBringsThemBackStopDropsAPendingInterstitialDestroyStopsTheService() throws Exception {
        aifnet("adnetwork|5", "adstart|60", "adrepeat|60");
        ExampleGame game = ExampleStart.start(ExampleGame.class);
        online(false);
        acceptPrivacy();
        ImageView house = (ImageView) banner(game, ImageView.class);
        String shown = imageName(house);

        game.onPause();
        idle(Duration.ofMinutes(3));
        assertEquals(shown, imageName(house));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(game).getInt("mRecentAds_Actions_0", 0));
        game.showHouseAd_Banner(120000);
        assertNull(house.getParent());

        game.onResume();
        idle(Duration.ofMinutes(2));
        ImageView back = (ImageView) banner(game, ImageView.class);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertNotEquals(shown, imageName(back));

        Dialog before = ShadowDialog.getLatestDialog();
        viewWithText(game.getWindow().getDecorView(), "End round").performClick();
        game.onStop();
        idle(Duration.ofSeconds(5));
        assertSame(before, ShadowDialog.getLatestDialog());

        game.onDestroy();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(HelperService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void reminderChannelIsRegisteredAtLowImportance() throws Exception {
        ExampleGame game = ExampleStart.start(ExampleGame.class);
        // Called directly, so the channel under CHANNEL_ID_REMINDER is checked right after this
        // call.
        game.createNotificationChannel();
        NotificationChannel channel = game.getSystemService(NotificationManager.class).getNotificationChannel(AIFBase.CHANNEL_ID_REMINDER);
        assertEquals(game.getString(R.string.reminders), channel.getName().toString());
        assertEquals(game.getString(R.string.reminders_desc), channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
    }

    /**
     * The first run accepts privacy, gets its network banner and presses "Play", which opens a
     * notice. A second offline start opens no new dialog, goes on with the backgammon house banner
     * and keeps the same ad review id.
     */
    @Test
    public void aSecondStartAfterPrivacyWasAcceptedIsUnlockedAtOnceAndKeepsHouseAdsAndRecentBanners() throws Exception {
        ExampleGame first = ExampleStart.start(ExampleGame.class);
        online(false);
        acceptPrivacy();
        online(true);
        idle(Duration.ofSeconds(20));
        viewWithText(first.getWindow().getDecorView(), "Play").performClick();

        Dialog notice = ShadowDialog.getLatestDialog();
        online(false);
        ExampleGame second = ExampleStart.start(ExampleGame.class);
        assertSame(notice, ShadowDialog.getLatestDialog());
        // Ads start only once the game is unlocked; the house banners go on from the first run's.
        assertEquals("house_ad_320x50_backgammon", imageName((ImageView) banner(second, ImageView.class)));
        assertEquals(first.mRecentAds_AdReviewId, second.mRecentAds_AdReviewId);
    }
}
