package uk.co.zalnovik.aifbase;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;

/**
 * Holds banner and interstitial state for AppLovin MAX and AdMob, with bundled house ads as the
 * fallback when a network banner fails.
 */
public abstract class AIFBase extends AIFBase_Core implements Handler.Callback {

    private static final String CONFIG_URL = "https://www.gamestudio.example/nethost/config.txt";

    /****************/
    /* Notification */
    /****************/

    public static final String CHANNEL_ID_REMINDER = "AIF_REMINDERS";
    public static final int NOTIFICATION_ID = 1;
    public static final String DEBUG_TAG = "PingMe";
    public static final String EXTRA_MESSAGE = "uk.co.zalnovik.EXTRA_MESSAGE";
    public static final String EXTRA_TIMER = "uk.co.zalnovik.EXTRA_TIMER";
    public static final String ACTION_PING = "uk.co.zalnovik.ACTION_PING";
    public static final int DEFAULT_TIMER_DURATION = 1000;

    protected String mLastInterShownID = null;
    protected String mLastInterShownID2 = null;
    protected String mLastInterShownNetwork = null;


    protected static final int BASE_DIALOG_NON_PERSONALISED_ADS = 713;
    protected static final int BASE_DIALOG_PRIVACY_AND_ADS_LINK_CCPA = 712;
    protected static final int BASE_DIALOG_PRIVACY_BASIC = 711;
    protected static final int BASE_DIALOG_CCPA_1 = 714;
    protected static final int BASE_DIALOG_CCPA_2 = 715;
    protected static final int BASE_DIALOG_PAID_PROMO = 707;
    protected static final int BASE_DIALOG_PAID_VERSION_INSTALLED = 750;

    protected static final int BASE_DIALOG_FIREBASE_DELETE = 754;
    protected static final int BASE_DIALOG_FIREBASE_DELETE_SUCCESS = 755;
    protected static final int BASE_DIALOG_FIREBASE_DELETE_FAIL = 756;

    protected static final int BASE_DIALOG_HOUSE_INTERSTITIAL = 757;
    protected static final int BASE_DIALOG_AGE_GATE = 758;


    /**
     * House banners refresh every 20 s when online and every 120 s when offline.
     */
    protected static final int HOUSE_BANNER_REFRESH_TIME_ONLINE = 20000;
    protected static final int HOUSE_BANNER_REFRESH_TIME_OFFLINE = 120000;
    protected static final int MAX_RECENT_ADS = 3;

    protected static final boolean FORCE_NO_INTERSTITIALS = false;

    /**
     * 96 periods of 15 minutes each cover 24 hours: 96 × 15 = 1440 minutes.
     */
    protected static final long DATA_96_THRESHOLD_BACKGROUND = 5000000; // 5MB
    protected static final long DATA_SINGLE_THRESHOLD_BACKGROUND = 100000; // 100KB
    protected static final int DATA_PERIODS_LOGGED = 96;
    protected static final int DATA_CHECK_PERIOD = 15 * 60 * 1000; // 15 minutes
    protected static final boolean SHOW_DATA_LOGGING = false;

    private ConsentInformation mConsentInformation;
    private ConsentForm mConsentForm_Activity;
    private boolean mLongClickPrivacy = false;


    /********************/
    /* DELAYED MESSAGES */
    /********************/
    protected static final int MESSAGE_SHOW_INTERSTITIAL = 5001;
    protected static final int MESSAGE_INIT_AIFNET = 5008;
    protected static final int MESSAGE_SHOW_AIFNET_POPUP = 5003;
    protected static final int MESSAGE_SHOW_PAID_PROMO_POPUP = 5004;
    protected static final int MESSAGE_SHOW_NEW_VERSION_POPUP = 5005;

    protected static final int MESSAGE_SHOW_PRIVACY_US = 5007;
    protected static final int MESSAGE_SHOW_HOUSE_INTERSTITIAL = 5009;



    protected int mAgeSelected;

    /* Paid Version Promotion */
    private static final int[] showPaidPromotionIntervals = {4, 12, 40, 100};
    protected int mGamesSinceLastAd;
    protected int mShowPopupAdCount;

    // Privacy
    protected boolean mPrivacyShown_US;

    /* Network Checks */
    protected static final int NETWORK_NONE = 0;
    protected static final int NETWORK_WIFI = 1;
    protected static final int NETWORK_MOBILE = 2;

    /* Ad Network */
    protected int mAdNetworkInUse;
    protected int mAdNetworkMode;
    protected int mAdNetworkToInitialise;

    /**
     * 5 × 60 × 1000 = 300,000 ms. The two timing fields below are static, so every instance shares
     * them.
     */
    private static final long TIME_BETWEEN_INTERSTITIALS_DEFAULT = (5 * 60 * 1000); // 5 mins
    /** Minimum time before the first interstitial can be shown. */
    private static long mMinimumTimeBeforeFirstInterstitial = (5 * 60 * 1000); // 5 mins
    /** Minimum time between firing interstitials. */
    private static long mMinimumTimeBetweenInterstitial = (5 * 60 * 1000); // 5 mins


    protected static final boolean VERSION_PAID = false;

    /**
     * OnClickListener
     */
    private View.OnClickListener mClickListenerPrivacy = new View.OnClickListener() {
        public void onClick(View v) {
            // Network 3 is AppLovin MAX
            if (isInDebugMode() && mAdNetworkInUse == 3) {
                AppLovinSdk.getInstance(mActivityContext).showMediationDebugger();
            }
            // A short press must clear the flag, or a previous long press would still be seen by
            // the popup.
            mLongClickPrivacy = false;
            launchPrivacyPopup();
        }
    };
    private View.OnLongClickListener mLongClickListenerPrivacy = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            // The long press clears the interstitial timer before the popup opens. The flag is set
            // before launchPrivacyPopup so the popup can tell which press opened it.
            resetTimeOfLastInterstitial();
            mLongClickPrivacy = true;
            launchPrivacyPopup();
            return true;
        }
    };

    /**
     * Max Ads
     */
    protected MaxAdView mBannerAdView_MAX = null;
    protected MaxInterstitialAd mInterstitial_MAX = null;

    /**
     * Admob
     */
    protected AdView mBannerAdView_Admob = null;
    protected InterstitialAd mInterstitial_Admob = null;

    /**
     * Counts consecutive interstitial load failures and drives the backoff delay.
     */
    protected int retryAttempt = 0;

    public boolean mFullScreenAdShowing = false;

    protected int mAdHeight = 0;
    protected int mBannerSpecialTreatment = 0;
    protected int mInterSpecialTreatment = 0;

    protected ImageView mHouseAdView = null;
    protected int mHouseAdCounter = 0;
    protected int mHouseAdCounter_Inter = 0;

    /**
     * Each run requests a network banner again.
     */
    private final Runnable mHouseAdRunnable = new Runnable() {
        public void run() {
            loadBannerAd();
        }
    };
    protected boolean mBannerLoaded = false;
    public boolean mWasIntroInterstitial = false;
    /**
     * Stays 0 until the first interstitial finishes loading.
     */
    public long mTimeInterstitialCached = 0;
    /**
     * Starts at −3,000,000 ms, which is 50 minutes before zero.
     */
    private long mTimeOfLastInterstitial = -3000000L;
    public boolean mShownSamsungBugPopup = false;
    public boolean aStartInterstitialAttempted = false;

    /* House Ads */
    protected int mBannerCounter = 0;

    /* Recent Ads */
    public List<Integer> mRecentAds_AdCounter = new ArrayList<>();
    public List<String> mRecentAds_AdReviewId = new ArrayList<>();
    public List<String> mRecentAds_Id = new ArrayList<>();
    public List<String> mRecentAds_Network = new ArrayList<>();
    public List<Integer> mRecentAds_Actions = new ArrayList<>();


    /**
     * BANNER LISTENER
     */
    private MaxAdViewAdListener mMAXBannerListener = new MaxAdViewAdListener() {

        @Override
        public void onAdExpanded(final MaxAd ad) {
            // Banner ads do not have a fullscreen content callbacks
        }

        @Override
        public void onAdCollapsed(final MaxAd ad) {
            // Banner ads do not have a fullscreen content callbacks
        }

        @Override
        public void onAdLoaded(final MaxAd ad) {

            Log.i("AIFACTORYLOG_BANNER", "Banner loaded");
            // The ad counter resets and the loaded flag is set before BannerAdLoaded_Specific
            // runs, so that hook sees the new state. The house banner is hidden last.
            mGamesSinceLastAd = 0;
            mBannerLoaded = true;

            BannerAdLoaded_Specific();

            if (ad != null) {
                addAdToRecentBannerList(ad);
            }

            hideHouseAd_Banner();

        }

        @Override
        public void onAdDisplayed(final MaxAd ad) {
        }

        @Override
        public void onAdHidden(final MaxAd ad) {
        }

        @Override
        public void onAdClicked(final MaxAd ad) {
            // Click action code 10 is recorded against the recent banner entries.
            updateRecentBannerAction(10);
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {

            if (error != null) {
                Log.i("AIFACTORYLOG_BANNER", "Banner load failed:" + error.getMessage());
                MaxAdWaterfallInfo adWaterfallInfo = error.getWaterfall();
                if (adWaterfallInfo != null) {
                    Log.i("AIFACTORYLOG_BANNER", "Banner load failed waterfall:" + adWaterfallInfo.toString());
                }

            }
            // With no network banner, the house banner takes over and refreshes on the online
            // interval, 20 s.
            mBannerLoaded = false;
            showHouseAd_Banner(HOUSE_BANNER_REFRESH_TIME_ONLINE);
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {

            if (error != null) {
                Log.i("AIFACTORYLOG_BANNER", "Banner display failed:" + error.getMessage());
            }

        }
    };

    /********************
     * INTERSTITIAL LISTENER
     ********************/

    private MaxAdListener mInterstitialListener = new MaxAdViewAdListener() {

        @Override
        public void onAdDisplayed(MaxAd maxAd) {

            Log.i("AIFACTORYLOG_INTER", "MAX DID DISPLAY INTERSTITIAL");

            long timeFinish = System.currentTimeMillis();
            long timeLapse = timeFinish - mTimeInterstitialCached;

            if (maxAd != null) {
                mLastInterShownID = maxAd.getAdReviewCreativeId();
                mLastInterShownID2 = maxAd.getCreativeId();
                mLastInterShownNetwork = maxAd.getNetworkName();


                if (mActivityContext != null) {

                    Context context = mActivityContext;

                    // Persisted under the same names as the fields. It is written only when both
                    // the ad and the context are non-null; the fields above are updated even
                    // without a context. commit() writes synchronously on this thread.
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = settings.edit();

                    editor.putString("mLastInterShownID", mLastInterShownID);
                    editor.putString("mLastInterShownID2", mLastInterShownID2);
                    editor.putString("mLastInterShownNetwork", mLastInterShownNetwork);

                    editor.commit();
                }
            }
            // Stays true from display until onAdHidden; a failed display never sets it.
            mFullScreenAdShowing = true;
            HideActionBar();
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {

            Log.i("AIFACTORYLOG_INTER", "MAX DID DISMISS INTERSTITIAL");
            // The flag is cleared and the action bar restored before the next load starts.
            mFullScreenAdShowing = false;
            ShowActionBar(true);
            // Interstitial ad is hidden. Pre-load the next ad.
            attemptCacheInterstitial();

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {

            Log.i("AIFACTORYLOG_INTER", "MAX DID FAIL TO LOAD INTERSTITIAL: " + error.toString());

            // Retry with exponentially higher delays, up to 64 seconds.

            retryAttempt++;
            // Delay is 2^min(6, retryAttempt) seconds, counted after the increment: failure 1
            // waits 2 s, failure 3 waits 8 s, and failure 6 or later waits the 64 s cap. The count
            // only returns to zero when a load succeeds.
            final long delayMillis = TimeUnit.SECONDS.toMillis( ( long ) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

            // The no-argument Handler binds to the calling thread's Looper, so this callback must
            // run on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    attemptCacheInterstitial();
                }
            }, delayMillis );
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
            // A display failure re-caches at once, with no backoff and no change to retryAttempt.
            attemptCacheInterstitial();
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {

            Log.i("AIFACTORYLOG_INTER", "MAX DID CACHE INTERSTITIAL");

            // Time the ad became ready; onAdDisplayed subtracts this from the display time.
            mTimeInterstitialCached = System.currentTimeMillis();

            // Reset retry attempt
            retryAttempt = 0;
        }

        // Present only because the anonymous class implements MaxAdViewAdListener, although the
        // field is typed as MaxAdListener.
        @Override
        public void onAdExpanded(final MaxAd ad) {
        }

        @Override
        public void onAdCollapsed(final MaxAd ad) {
        }

    };

    /**
     * The five arrays banner_Images_, banner_Images_Large_, inter_Images_, inter_Images_Landscape_
     * and crossProm_Packages_ are parallel: index i is the same game in each. They must grow and
     * shrink together.
     */
    protected int[] banner_Images_ = new int[] {
            R_2.drawable.house_ad_320x50_chess,
            R_2.drawable.house_ad_320x50_checkers,
            R_2.drawable.house_ad_320x50_backgammon,
            R_2.drawable.house_ad_320x50_fial,
            R_2.drawable.house_ad_320x50_reversi,
            R_2.drawable.house_ad_320x50_moveit,
            R_2.drawable.house_ad_320x50_stickyblocks,
            R_2.drawable.house_ad_320x50_sudoku,
            R_2.drawable.house_ad_320x50_spades,
            R_2.drawable.house_ad_320x50_hearts,
            R_2.drawable.house_ad_320x50_ginrummy,
            R_2.drawable.house_ad_320x50_go,
            R_2.drawable.house_ad_320x50_euchre,
            R_2.drawable.house_ad_320x50_xox,
            R_2.drawable.house_ad_320x50_gomoku,
    };
    protected int[] banner_Images_Large_ = new int[] {
            R_2.drawable.house_ad_728x90_chess,
            R_2.drawable.house_ad_728x90_checkers,
            R_2.drawable.house_ad_728x90_backgammon,
            R_2.drawable.house_ad_728x90_fial,
            R_2.drawable.house_ad_728x90_reversi,
            R_2.drawable.house_ad_728x90_moveit,
            R_2.drawable.house_ad_728x90_stickyblocks,
            R_2.drawable.house_ad_728x90_sudoku,
            R_2.drawable.house_ad_728x90_spades,
            R_2.drawable.house_ad_728x90_hearts,
            R_2.drawable.house_ad_728x90_ginrummy,
            R_2.drawable.house_ad_728x90_go,
            R_2.drawable.house_ad_728x90_euchre,
            R_2.drawable.house_ad_728x90_xox,
            R_2.drawable.house_ad_728x90_gomoku,
    };
    protected int[] inter_Images_ = new int[] {
            R_2.drawable.house_ad_320x480_chess,
            R_2.drawable.house_ad_320x480_checkers,
            R_2.drawable.house_ad_320x480_backgammon,
            R_2.drawable.house_ad_320x480_fial,
            R_2.drawable.house_ad_320x480_reversi,
            R_2.drawable.house_ad_320x480_moveit,
            R_2.drawable.house_ad_320x480_stickyblocks,
            R_2.drawable.house_ad_320x480_sudoku,
            R_2.drawable.house_ad_320x480_spades,
            R_2.drawable.house_ad_320x480_hearts,
            R_2.drawable.house_ad_320x480_ginrummy,
            R_2.drawable.house_ad_320x480_go,
            R_2.drawable.house_ad_320x480_euchre,
            R_2.drawable.house_ad_320x480_xox,
            R_2.drawable.house_ad_320x480_gomoku,
    };
    protected int[] inter_Images_Landscape_ = new int[] {
            R_2.drawable.house_ad_480x320_chess,
            R_2.drawable.house_ad_480x320_checkers,
            R_2.drawable.house_ad_480x320_backgammon,
            R_2.drawable.house_ad_480x320_fial,
            R_2.drawable.house_ad_480x320_reversi,
            R_2.drawable.house_ad_480x320_moveit,
            R_2.drawable.house_ad_480x320_stickyblocks,
            R_2.drawable.house_ad_480x320_sudoku,
            R_2.drawable.house_ad_480x320_spades,
            R_2.drawable.house_ad_480x320_hearts,
            R_2.drawable.house_ad_480x320_ginrummy,
            R_2.drawable.house_ad_480x320_go,
            R_2.drawable.house_ad_480x320_euchre,
            R_2.drawable.house_ad_480x320_xox,
            R_2.drawable.house_ad_480x320_gomoku,
    };
    /**
     * Indexes into the five 15-entry arrays above, so every value must stay within 0..14. Indices
     * 8, 2, 0, 9, 10 and 12 repeat in each of the four runs. The length is 33.
     */
    protected int[] inter_order_ = new int[] {
            14, 8, 2, 0, 9, 10, 12, 7,
            4, 8, 2, 0, 9, 10, 12,
            1, 6, 8, 2, 0, 9, 10, 12, 5,
            3, 8, 2, 0, 9, 10, 12,
            11, 13,
    };

    /**
     * Package names pair by index with the images, so "rr" goes with the reversi art and
     * "tictactoe" with the xox art.
     */
    protected String[] crossProm_Packages_ = new String[] {
            "chess",
            "checkers",
            "backgammon",
            "fial",
            "rr",
            "moveit",
            "stickyblocks",
            "sudoku",
            "spades",
            "hearts",
            "ginrummy",
            "go",
            "euchre",
            "tictactoe",
            "gomoku",
    };

    /* VERSION A */
    protected int[] banner_Images_a = new int[] {
            R_2.drawable.house_ad_320x50_chess_a,
            R_2.drawable.house_ad_320x50_checkers_a,
            R_2.drawable.house_ad_320x50_backgammon_a,
            R_2.drawable.house_ad_320x50_fial_a,
            R_2.drawable.house_ad_320x50_reversi_a,
            R_2.drawable.house_ad_320x50_moveit_a,
            R_2.drawable.house_ad_320x50_sudoku_a,
            R_2.drawable.house_ad_320x50_spades_a,
            R_2.drawable.house_ad_320x50_hearts_a,
            R_2.drawable.house_ad_320x50_ginrummy_a,
            R_2.drawable.house_ad_320x50_go_a,
            R_2.drawable.house_ad_320x50_euchre_a
    };
    protected int[] banner_Images_Large_a = new int[] {
            R_2.drawable.house_ad_728x90_chess_a,
            R_2.drawable.house_ad_728x90_checkers_a,
            R_2.drawable.house_ad_728x90_backgammon_a,
            R_2.drawable.house_ad_728x90_fial_a,
            R_2.drawable.house_ad_728x90_reversi_a,
            R_2.drawable.house_ad_728x90_moveit_a,
            R_2.drawable.house_ad_728x90_sudoku_a,
            R_2.drawable.house_ad_728x90_spades_a,
            R_2.drawable.house_ad_728x90_hearts_a,
            R_2.drawable.house_ad_728x90_ginrummy_a,
            R_2.drawable.house_ad_728x90_go_a,
            R_2.drawable.house_ad_728x90_euchre_a
    };
    protected int[] inter_Images_a = new int[] {
            R_2.drawable.house_ad_320x480_chess_a,
            R_2.drawable.house_ad_320x480_checkers_a,
            R_2.drawable.house_ad_320x480_backgammon_a,
            R_2.drawable.house_ad_320x480_fial_a,
            R_2.drawable.house_ad_320x480_reversi_a,
            R_2.drawable.house_ad_320x480_moveit_a,
            R_2.drawable.house_ad_320x480_sudoku_a,
            R_2.drawable.house_ad_320x480_spades_a,
            R_2.drawable.house_ad_320x480_hearts_a,
            R_2.drawable.house_ad_320x480_ginrummy_a,
            R_2.drawable.house_ad_320x480_go_a,
            R_2.drawable.house_ad_320x480_euchre_a
    };
    protected int[] inter_Images_Landscape_a = new int[] {
            R_2.drawable.house_ad_480x320_chess_a,
            R_2.drawable.house_ad_480x320_checkers_a,
            R_2.drawable.house_ad_480x320_backgammon_a,
            R_2.drawable.house_ad_480x320_fial_a,
            R_2.drawable.house_ad_480x320_reversi_a,
            R_2.drawable.house_ad_480x320_moveit_a,
            R_2.drawable.house_ad_480x320_sudoku_a,
            R_2.drawable.house_ad_480x320_spades_a,
            R_2.drawable.house_ad_480x320_hearts_a,
            R_2.drawable.house_ad_480x320_ginrummy_a,
            R_2.drawable.house_ad_480x320_go_a,
            R_2.drawable.house_ad_480x320_euchre_a
    };
    /**
     * Indexes into the 12-entry version A arrays, so every value must stay within 0..11.
     */
    protected int[] inter_order_a = new int[] {
            7, 2, 0, 8, 9, 6, 4,
            7, 2, 0, 8, 9, 1, 5,
            7, 2, 0, 8, 9, 10, 3,
            7, 2, 0, 8, 9, 11,
    };
    protected String[] crossProm_Packages_a = new String[] {
            "chess",
            "checkers",
            "backgammon",
            "fial",
            "rr",
            "moveit",
            "sudoku",
            "spades",
            "hearts",
            "ginrummy",
            "go",
            "euchre"
    };

    /**
     * The six _Random arrays are parallel, with 16 entries each including solitaire and
     * fourinaline. Adding a game means extending all six at the same index.
     */
    protected int[] crossProm_Images_Random = new int[] {
            R_2.drawable.chess_384,
            R_2.drawable.checkers_384,
            R_2.drawable.backgammon_384,
            R_2.drawable.fourinaline_384,
            R_2.drawable.reversi_384,
            R_2.drawable.solitaire_384,
            R_2.drawable.moveit_384,
            R_2.drawable.stickyblocks_384,
            R_2.drawable.sudoku_384,
            R_2.drawable.spades_384,
            R_2.drawable.hearts_384,
            R_2.drawable.ginrummy_384,
            R_2.drawable.go_384,
            R_2.drawable.euchre_384,
            R_2.drawable.xox_384,
            R_2.drawable.gomoku_384,
    };
    protected String[] crossProm_Name_Random = new String[] {
            "Chess",
            "Checkers",
            "Backgammon",
            "Four in a Line",
            "Reversi",
            "Solitaire",
            "Move it!",
            "Sticky Blocks",
            "Sudoku",
            "Spades",
            "Hearts",
            "Gin Rummy",
            "Go",
            "Euchre",
            "Tic Tac Toe",
            "Gomoku",
    };
    protected String[] crossProm_Package_Random = new String[] {
            "chess",
            "checkers",
            "backgammon",
            "fial",
            "rr",
            "solitaire",
            "moveit",
            "stickyblocks",
            "sudoku",
            "spades",
            "hearts",
            "ginrummy",
            "go",
            "euchre",
            "tictactoe",
            "gomoku",
    };
    protected int[] crossProm_Special_Random = new int[] {
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0
    };
    /**
     * Every entry starts as false; nothing in this class sets them.
     */
    protected boolean[] crossProm_Installed_Random = new boolean[] {
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false
    };

    protected boolean mQuickHouseInter = true;
}
