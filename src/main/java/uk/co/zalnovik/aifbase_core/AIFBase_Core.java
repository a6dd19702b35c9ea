/*
 * Base activity that gathers device facts, counts fresh starts, styles dialogs, and holds the More
 * Games slot ids and a consent wait timer for the game layers above it. onCreate reads the
 * version, orientation, screen size in dp, SIM and network country, and whether
 * com.android.vending is installed. It then loads the stored settings, raises and saves the run
 * counter on a fresh start, and calls AfterOnCreate. Its main-looper handler carries the timer,
 * whose runnable calls StartAppWithHouseAds unless CancelWaitTextTimers runs first. Subclasses
 * supply the abstract answers and must store settings through saveSettings_Base for the counter to
 * persist.
 */
package uk.co.zalnovik.aifbase_core;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.zalnovik.aifbase.R;

/**
 * The activity that AIFBase builds on: device facts read at start-up, the run counter, the game
 * lock, dialog styling, the More Games screen's slots and the consent wait timer.
 */
public abstract class AIFBase_Core extends Activity implements Handler.Callback {

    /**
     * The consent answer is awaited this long before the game starts with house ads only.
     */
    private static final long WAIT_TEXT_TIMEOUT = 10000;

    /**
     * Set to this activity in onCreate; null before that.
     */
    protected Activity mActivityContext = null;
    /**
     * Built in onCreate on the main looper with this activity as its callback, so posted runnables
     * and messages run on the UI thread; null until then.
     */
    protected Handler mActivityHandler = null;

    protected String mVersionName = null;
    protected String mEngineVersion = "1.0";
    protected boolean mInLandscape = false;
    /**
     * Screen size in density-independent pixels, e.g. 1080 px wide at density 2.625 gives about
     * 411.4 dp.
     */
    protected float mDpWidth_Core;
    protected float mDpHeight_Core;
    /**
     * Country codes from TelephonyManager; both stay null when that service is absent.
     */
    protected String mSimCountry = null;
    protected String mNetworkCountry = null;
    protected boolean mGooglePlayStoreInstalled = false;

    /**
     * True whenever onCreate got saved state, which covers an orientation change and a restart
     * after the process was killed alike.
     */
    protected boolean mOrientationChange = false;
    protected boolean mRunningForeground = false;
    /**
     * Set by LockGame and cleared by UnlockGame.
     */
    protected boolean mGameLocked = false;
    /**
     * Kept across runs under keys of the same names by loadSettings_Base and saveSettings_Base.
     */
    protected boolean mForceFloatingDialogsOn = false;
    protected boolean mForceFloatingDialogsOff = false;
    /**
     * Number of fresh starts, loaded from preferences and then raised by one in onCreate; 1 means
     * the first run.
     */
    private int mRunCounter = 0;

    /* More Games: slot i shows its icon in crossPromButtons[i], its name in crossPromText[i] and
     * the installed tick in crossPromTick[i]. */
    protected int[] crossPromButtons = {
            R.id.MoreGame01, R.id.MoreGame02, R.id.MoreGame03, R.id.MoreGame04,
            R.id.MoreGame05, R.id.MoreGame06, R.id.MoreGame07, R.id.MoreGame08,
            R.id.MoreGame09, R.id.MoreGame10, R.id.MoreGame11, R.id.MoreGame12
    };
    protected int[] crossPromText = {
            R.id.MoreGameText01, R.id.MoreGameText02, R.id.MoreGameText03, R.id.MoreGameText04,
            R.id.MoreGameText05, R.id.MoreGameText06, R.id.MoreGameText07, R.id.MoreGameText08,
            R.id.MoreGameText09, R.id.MoreGameText10, R.id.MoreGameText11, R.id.MoreGameText12
    };
    protected int[] crossPromTick = {
            R.id.MoreGameTick01, R.id.MoreGameTick02, R.id.MoreGameTick03, R.id.MoreGameTick04,
            R.id.MoreGameTick05, R.id.MoreGameTick06, R.id.MoreGameTick07, R.id.MoreGameTick08,
            R.id.MoreGameTick09, R.id.MoreGameTick10, R.id.MoreGameTick11, R.id.MoreGameTick12
    };
    /**
     * 12, taken from the button array at construction. The three arrays must keep equal length and
     * the same slot order.
     */
    protected int mTotalCrossPromAds = crossPromButtons.length;

    /**
     * Runs when the consent wait timer is not cancelled in time, so the game still starts.
     */
    private final Runnable mWaitTextRunnable = new Runnable() {
        public void run() {
            StartAppWithHouseAds();
        }
    };

    public AIFBase_Core() {}

    /**
     * The page count is the game's own; Core keeps nothing of it.
     */
    public AIFBase_Core(int numPages) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivityContext = this;
        mActivityHandler = new Handler(Looper.getMainLooper(), this);

        try {
            // Stays null if the package manager does not know this package.
            mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        mInLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mDpWidth_Core = metrics.widthPixels / metrics.density;
        mDpHeight_Core = metrics.heightPixels / metrics.density;

        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            mSimCountry = telephony.getSimCountryIso();
            mNetworkCountry = telephony.getNetworkCountryIso();
        }
        // The same static check HelperService uses for promos.
        mGooglePlayStoreInstalled = packageIsInstalled("com.android.vending", this);

        // Settings load before the counter is raised, so the stored count is the base for this
        // run: a stored 4 becomes 5 now.
        loadSettings_Base(PreferenceManager.getDefaultSharedPreferences(this));

        // A restart after memory loss or an orientation change is not a new run.
        if (savedInstanceState == null) {
            // On the very first start nothing is stored, so the counter goes from 0 to 1. A
            // recreation with saved state keeps the loaded count and saves nothing.
            mRunCounter++;
            // Saved at once so the raised count survives even if the run ends before any other
            // save. The subclass implements the save, and the counter is only stored if it calls
            // saveSettings_Base.
            SaveAppSettings();
        }
        mOrientationChange = savedInstanceState != null;

        // Because a recreation keeps the counter at 1, aFirstStartup is also true on every
        // recreation during the first run.
        AfterOnCreate(mRunCounter == 1, savedInstanceState != null);
    }

    /**
     * Hook for subclasses, called last in onCreate; it does nothing here.
     */
    protected void AfterOnCreate(boolean aFirstStartup, boolean aRestartedAfterMemoryLoss) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True from onResume until onPause, i.e. while the activity is in the foreground.
        mRunningForeground = true;
    }

    @Override
    protected void onPause() {
        mRunningForeground = false;
        super.onPause();
    }

    /**
     * Core has no messages of its own.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The framework's managed-dialog callbacks are routed to the _Base hooks, which subclasses
        // override; null means no dialog for that id.
        return onCreateDialog_Base(id);
    }

    /**
     * Core has no dialogs of its own.
     */
    protected Dialog onCreateDialog_Base(int aDialogID) {
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The framework's preparation runs first, then the subclass hook.
        onPrepareDialog_Base(id, dialog);
    }

    protected void onPrepareDialog_Base(int id, Dialog dialog) {
    }

    public void loadSettings_Base(SharedPreferences prefs) {
        // Keys match saveSettings_Base; absent keys give 0 and false.
        mRunCounter = prefs.getInt("mRunCounter", 0);
        mForceFloatingDialogsOn = prefs.getBoolean("mForceFloatingDialogsOn", false);
        mForceFloatingDialogsOff = prefs.getBoolean("mForceFloatingDialogsOff", false);
    }

    public void saveSettings_Base(SharedPreferences.Editor prefsEditor) {
        // Writes into the caller's editor without committing it; the caller commits, as
        // ExampleGame.SaveAppSettings does.
        prefsEditor.putInt("mRunCounter", mRunCounter);
        prefsEditor.putBoolean("mForceFloatingDialogsOn", mForceFloatingDialogsOn);
        prefsEditor.putBoolean("mForceFloatingDialogsOff", mForceFloatingDialogsOff);
    }

    public int GetRunCounter() {
        return mRunCounter;
    }

    public void LockGame() {
        mGameLocked = true;
    }

    public void UnlockGame() {
        mGameLocked = false;
    }

    public boolean isInDebugMode() {
        // Tests the FLAG_DEBUGGABLE bit of the application's flags, which is set for debuggable
        // builds.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void logDebugOnly_v(String tag, String text) {
        // Verbose lines reach logcat only in debuggable builds.
        if (isInDebugMode()) {
            Log.v(tag, text);
        }
    }

    public void trackerSend(String category, String action, String label, int value) {
        // Only logs: the fields are joined by " | ", e.g. ("menu", "tap", "play", 2) logs menu |
        // tap | play | 2.
        Log.i("AIFACTORYLOG_TRACKER", category + " | " + action + " | " + label + " | " + value);
    }

    public void PlayButtonSFX() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            // Plays the system key click; does nothing when the audio service is absent.
            audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    public void HideActionBar() {
        // Activities without an action bar return null here, so these calls then do nothing.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    public void ShowActionBar(boolean show) {
        if (getActionBar() != null) {
            if (show) {
                getActionBar().show();
            } else {
                getActionBar().hide();
            }
        }
    }

    public int GetDialogStyle() {
        // Non-floating dialogs get a full-screen light theme; otherwise the floating light dialog
        // theme is used. Neither has an action bar.
        if (getUsingNonFloatingDialogs()) {
            return android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen;
        }
        return android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar;
    }

    public int GetDialogBackground() {
        return R.drawable.dialog_background;
    }

    /**
     * Null keeps the system's typeface.
     */
    public Typeface GetFont() {
        return null;
    }

    public String Get_AppName() {
        // The manifest label, resolved through the package manager.
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /**
     * The builds for that store end with the suffix that More Games also uses.
     */
    public boolean IsAmazonUnderground() {
        return getPackageName().endsWith("ultimata");
    }

    public boolean isInUSA() {
        // True if either the SIM or the network country is us, in any letter case. Calling
        // equalsIgnoreCase on the literal tolerates null codes.
        return "us".equalsIgnoreCase(mSimCountry) || "us".equalsIgnoreCase(mNetworkCountry);
    }

    /**
     * The paid game is this package without "free"; with no store app the click does nothing.
     */
    public void openStoreURLForPaidApp() {
        // Every "free" in the package name is removed, e.g. com.example.gamefree becomes
        // com.example.game.
        String paidPackage = getPackageName().replace("free", "");
        String storeURL = "market://details?id=" + paidPackage;
        // IsAmazonVersion switches to the amzn link for the same package.
        if (IsAmazonVersion()) {
            storeURL = "amzn://apps/android?p=" + paidPackage;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeURL));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static boolean packageIsInstalled(String packageName, Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a package the device does not have,
            // which yields false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void TriggerWaitTextChangeTimer() {
        // Cancelling first leaves at most one pending run, so each call restarts the full 10000 ms
        // wait.
        CancelWaitTextTimers();
        // Needs onCreate to have built the handler; only CancelWaitTextTimers checks it for null.
        mActivityHandler.postDelayed(mWaitTextRunnable, WAIT_TEXT_TIMEOUT);
    }

    public void CancelWaitTextTimers() {
        if (mActivityHandler != null) {
            // Removes the one shared runnable, so a cancel after the timer has fired does nothing.
            mActivityHandler.removeCallbacks(mWaitTextRunnable);
        }
    }

    /**
     * Hands the id of a clicked More Games slot on.
     */
    public View.OnClickListener getOnClickListener() {
        // A new listener each call. The clicked view's id, which for a slot is one of
        // crossPromButtons, goes to processMoreGamesIconClick.
        return new View.OnClickListener() {
            public void onClick(View v) {
                processMoreGamesIconClick(v.getId());
            }
        };
    }

    public abstract boolean IsVersionPaid();

    public abstract boolean IsAmazonVersion();

    public abstract boolean Get_ScreenTransitions();

    public abstract void BannerAdLoaded_Specific();

    public abstract void showNewNamePopup();

    public abstract void StartAppWithHouseAds();

    protected abstract void createPrivacyLink(ViewGroup viewGroup, TextView textView, boolean bOnDisclaimer, boolean bOnFrame, boolean bIsSplash);

    protected abstract void prepareMoreGamesLayout();

    protected abstract void processMoreGamesIconClick(int aID);

    public abstract boolean getUsingNonFloatingDialogs();

    public abstract void SaveAppSettings();
}
