/*
 * Checks how the AIFNET configuration is fetched, kept and parsed, and how its values reach
 * ExampleGame's getters and the bound HelperService. The aifnet.url system property points at the
 * sample file before each test and is cleared after. aifnetFile and missingFile supply custom or
 * unreachable URIs for tests that override it. Outcomes are read from the AIFACTORYLOG_AIFNET log
 * tag, the game's getters and the HelperPopup intents taken by nextPopup.
 */
package uk.co.zalnovik.aifbase;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import uk.co.zalnovik.example.ExampleGame;
import uk.co.zalnovik.example.ExampleStart;
import uk.co.zalnovik.onlinepromo.HelperPopup;
import uk.co.zalnovik.onlinepromo.HelperService;

@RunWith(RobolectricTestRunner.class)
public class AIFNETTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pointAIFNETAtTheSample() {
        System.setProperty("aifnet.url", new File("stubs/aifnet/AIFNET.txt").toURI().toString());
    }

    /**
     * Clearing the property stops this class's last value from reaching later tests in the same
     * JVM.
     */
    @After
    public void clearURL() {
        System.clearProperty("aifnet.url");
    }

    /**
     * Files.write with a list ends every line, the last included, with the line separator, and the
     * caller puts the returned URI into aifnet.url.
     */
    private String aifnetFile(String... lines) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), List.of(lines));
        return file.toURI().toString();
    }

    /**
     * The path sits under the temp root but is never created, so any fetch from it fails.
     */
    private String missingFile() {
        return new File(folder.getRoot(), "missing.txt").toURI().toString();
    }

    /**
     * Returns only the message texts, in the order they were logged.
     */
    private static List<String> aifnetLog() {
        return ShadowLog.getLogsForTag("AIFACTORYLOG_AIFNET").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Throws if nothing was started. The flag is masked so other flags set on the intent don't
     * affect the check.
     */
    private Intent nextPopup() {
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(HelperPopup.class.getName(), popup.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, popup.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return popup;
    }

    /**
     * Loading the sample file should log READY and mark this session as downloaded. It should also
     * give 120000 and 180000 for ad start and repeat, a more-games frequency of 3, "Welcome" as
     * string parameter 1 and a CCPA value of 1.
     */
    @Test
    public void fetchedFileReachesAIFBase() throws Exception {
        ExampleGame game = ExampleStart.start(ExampleGame.class);

        assertTrue(aifnetLog().contains("AIFNET READY"));
        assertTrue(game.GetAIFNETDownloadedThisSession());
        assertEquals(120000, game.GetAIFNET_AdStart());
        assertEquals(180000, game.GetAIFNET_AdRepeat());
        assertEquals(3, game.GetMoreGamesFrequency());
        assertEquals("Welcome", game.GetAIFNETStringParameter(1));
        assertEquals(1, game.GetCCPAHideCMPArea());
    }

    @Test
    public void failedFetchFallsBackOnTheKeptCopy() throws Exception {
        // The first start fetches the sample and keeps a copy; the log is cleared so only the
        // second start's messages are checked.
        ExampleStart.start(ExampleGame.class);
        ShadowLog.clear();
        System.setProperty("aifnet.url", missingFile());

        // The fetch fails, yet READY is logged and the values (120000, parameter 5 of 10) come
        // from the kept copy, with this session not marked as downloaded.
        ExampleGame game = ExampleStart.start(ExampleGame.class);

        assertTrue(aifnetLog().contains("AIFNET READY"));
        assertFalse(game.GetAIFNETDownloadedThisSession());
        assertEquals(120000, game.GetAIFNET_AdStart());
        assertEquals(10, game.GetAIFNETParameter(5));
    }

    /**
     * With no file and no earlier run, FAILED is logged but the privacy dialog still shows, and
     * every getter returns its built-in default, including -1 for parameter 5 and the banner
     * lookup.
     */
    @Test
    public void noFileAndNoKeptCopyFailsButStartUpGoesOn() throws Exception {
        System.setProperty("aifnet.url", missingFile());

        ExampleGame game = ExampleStart.start(ExampleGame.class);

        assertTrue(aifnetLog().contains("AIFNET FAILED"));
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertNotNull(privacy.findViewById(R.id.YesButton));
        assertFalse(game.GetAIFNETDownloadedThisSession());
        assertEquals(300000, game.GetAIFNET_AdStart());
        assertEquals(300000, game.GetAIFNET_AdRepeat());
        assertEquals(5, game.mBoundService.GetAdNetwork());
        assertEquals(0, game.GetCCPAHideCMPArea());
        assertEquals(60, game.GetDataLimitForHourInFocus());
        assertEquals(-1, game.GetAIFNETParameter(5));
        assertEquals(-1, game.mBoundService.TestGetBanner(1, 1));
    }

    @Test
    public void entriesMissingFromTheFileGiveTheDefaults() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // The file mixes a valid parameter, a special entry for the running SDK, a non-numeric
        // adstart and an unknown key.
        System.setProperty("aifnet.url", aifnetFile("param|5|10", "special|inter|" + sdk + "|2", "adstart|soon", "bogus|1"));

        ExampleGame game = ExampleStart.start(ExampleGame.class);

        assertTrue(aifnetLog().contains("AIFNET READY"));
        assertEquals(10, game.GetAIFNETParameter(5));
        assertEquals(2, game.GetSpecialAdMode(false));
        assertEquals(0, game.GetSpecialAdMode(true));
        assertEquals(0, game.mBannerSpecialTreatment);
        // "soon" is not numeric, so ad start stays at the 300000 default, as does repeat, which
        // the file lacks.
        assertEquals(300000, game.GetAIFNET_AdStart());
        assertEquals(300000, game.GetAIFNET_AdRepeat());
        assertEquals(-1, game.GetAIFNETParameter(31));
        assertEquals(60, game.GetDataLimitForHourInFocus());
        assertEquals(1, game.GetRunningDataTracker());
        assertEquals(4, game.GetMoreGamesFrequency());
        assertNull(game.GetAIFNETStringParameter(1));
        assertEquals(0, game.GetCCPAHideCMPArea());
        assertEquals(5, game.mBoundService.GetAdNetwork());
        // A file that loads but lists no banners gives 0 here, where no file at all gave -1.
        assertEquals(0, game.mBoundService.TestGetBanner(1, 1));
        assertFalse(game.mBoundService.needToShowNewVersionPopup(game.GetRunCounter(), false, sdk));
    }

    @Test
    public void promosRotateSkipInstalledAndShowInThePopup() throws Exception {
        ExampleGame game = ExampleStart.start(ExampleGame.class);
        HelperService service = game.mBoundService;

        // The sample's promos alternate 1, 2, 1 as GetBanner is called with true, and no activity
        // is started along the way.
        assertEquals(1, service.TestGetBanner(1, 1));
        service.GetBanner(1, 1, true);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, service.TestGetBanner(1, 1));
        service.GetBanner(1, 1, true);
        assertEquals(1, service.TestGetBanner(1, 1));

        PackageInfo sudoku = new PackageInfo();
        sudoku.packageName = "uk.co.zalnovik.sudokufree";
        shadowOf(app.getPackageManager()).installPackage(sudoku);
        // Once the sudoku package is installed, both banner lookups return 0 instead of offering
        // it.
        assertEquals(0, service.TestGetBanner(1, 1));
        assertEquals(0, service.TestGetBanner(2, 2));

        // The stage is set directly and message 5003 is sent by hand, so the test doesn't have to
        // play to that point.
        game.mAIFNETGameStage = 1;
        game.handleMessage(Message.obtain(null, 5003));
        Intent popup = nextPopup();
        assertEquals("Fancy a game of Hearts?", popup.getStringExtra(HelperPopup.EXTRA_TEXT));
        assertEquals("market://details?id=uk.co.zalnovik.heartsfree", popup.getStringExtra(HelperPopup.EXTRA_STORE_URL));
    }

    @Test
    public void newVersionPopupShowsOnceARunForAHigherVersion() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ExampleGame game = ExampleStart.start(ExampleGame.class);
        HelperService service = game.mBoundService;
        int run = game.GetRunCounter();

        // The sample's entry matches the running SDK but not SDK 20.
        assertTrue(service.needToShowNewVersionPopup(run, false, sdk));
        assertFalse(service.needToShowNewVersionPopup(run, false, 20));

        game.handleMessage(Message.obtain(null, 5005));
        Intent popup = nextPopup();
        assertEquals("A new version of this game is out: update now!", popup.getStringExtra(HelperPopup.EXTRA_TEXT));
        assertEquals("market://details?id=uk.co.zalnovik.aifbase", popup.getStringExtra(HelperPopup.EXTRA_STORE_URL));
        // After message 5005 shows the popup, it is not due again in the same run but is due on
        // the next run.
        assertFalse(service.needToShowNewVersionPopup(run, false, sdk));
        assertTrue(service.needToShowNewVersionPopup(run + 1, false, sdk));

        // With this entry in the file, a fresh start finds no popup due for the running SDK.
        System.setProperty("aifnet.url", aifnetFile("newversion|1|1|21|Same version"));
        game = ExampleStart.start(ExampleGame.class);
        assertFalse(game.mBoundService.needToShowNewVersionPopup(game.GetRunCounter(), false, sdk));
    }
}
