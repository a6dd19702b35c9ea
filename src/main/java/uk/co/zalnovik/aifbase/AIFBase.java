/*
 * Drives consent, ad SDK start-up and ad display on top of AIFBase_Core. AfterOnCreate locks play
 * and posts MESSAGE_INIT_AIFNET, and initAIFNET binds HelperService. On MSG_AIFNET_READY or
 * MSG_AIFNET_FAILED, the age gate or requestGoogleCMP runs, and its consent result reaches
 * PreAdSDKInitOrPrivacyPopups. InitAdSDKs then starts AdMob, AppLovin MAX or no network and ends
 * in LoadAllAds. SetupBannerAd and attemptCacheInterstitial keep network ads cached, with bundled
 * house images as the fallback. attemptShowInterstitial rations full-screen items and posts
 * delayed messages that handleMessage carries out. A 15-minute monitor over 96 byte-count slots
 * can pause interstitials or finish the activity.
 */
package uk.co.zalnovik.aifbase;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.facebook.ads.AdSettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.unity3d.ads.metadata.MetaData;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.fireballUI.HelperAPIs;
import uk.co.zalnovik.onlinepromo.HelperService;

/**
 * Holds banner and interstitial state for AppLovin MAX and AdMob, with bundled house ads as the
 * fallback when a network banner fails.
 *
 * Base activity that adds banner loading, consent regions, HelperService binding and a background
 * data-usage monitor on top of AIFBase_Core.
 *
 * Adds the paid promo, privacy, CCPA, Firebase deletion, house interstitial and age gate dialogs
 * on top of those built by AIFBase_Core.
 *
 * This abstract activity base adds house interstitials, the More Games screen, banner pausing and
 * the consent request on top of AIFBase_Core.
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

    /**
     * Identifiers of the last interstitial that MAX displayed. The display callback commits them
     * to default shared preferences, and saveSettings_Base writes them again. The long-press email
     * link in the privacy dialog adds them to its report.
     */
    protected String mLastInterShownID = null;
    protected String mLastInterShownID2 = null;
    protected String mLastInterShownNetwork = null;


    /**
     * Dialog ids that onCreateDialog_Base handles only when AIFBase_Core returns no dialog for the
     * id. A core dialog with the same number would therefore win, so these values must not collide
     * with the core's ids.
     */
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

    /**
     * Both dialogs are built here and shown by other methods. showHouseAd_Inter shows the house
     * interstitial, and onPrepareDialog_Base fills it in on every show. afterAIFNETInit shows the
     * age gate when no age has been stored.
     */
    protected static final int BASE_DIALOG_HOUSE_INTERSTITIAL = 757;
    protected static final int BASE_DIALOG_AGE_GATE = 758;


    /**
     * Delays in ms before mHouseAdRunnable calls loadBannerAd again. 20,000 follows a MAX load
     * failure or an AdMob no-fill. 120,000 applies when ads are not allowed, when no network view
     * exists, or after any other AdMob error.
     */
    protected static final int HOUSE_BANNER_REFRESH_TIME_ONLINE = 20000;
    protected static final int HOUSE_BANNER_REFRESH_TIME_OFFLINE = 120000;
    /**
     * Size of the five recent-banner lists. addAdToRecentBannerList removes index 2 before
     * inserting at index 0, so that hard-coded index and this value must change together.
     */
    protected static final int MAX_RECENT_ADS = 3;

    protected static final boolean FORCE_NO_INTERSTITIALS = false;

    /**
     * Data-monitor thresholds in bytes. 5,000,000 applies over the whole 96-slot day when no slot
     * shows foreground use. 100,000 applies per 15-minute slot while the app is in the background.
     */
    protected static final long DATA_96_THRESHOLD_BACKGROUND = 5000000; // 5MB
    protected static final long DATA_SINGLE_THRESHOLD_BACKGROUND = 100000; // 100KB
    /**
     * 96 slots of 15 minutes cover 24 hours. The monitor's ring arithmetic hard-codes 95, 92 and
     * 96 from this count, so changing it means changing those numbers too.
     */
    protected static final int DATA_PERIODS_LOGGED = 96;
    protected static final int DATA_CHECK_PERIOD = 15 * 60 * 1000; // 15 minutes
    protected static final boolean SHOW_DATA_LOGGING = false;

    /**
     * UMP consent state, obtained in requestGoogleCMP and set to null in onDestroy. While it is
     * null, AdmobGDPRRegion returns -1, so ads are forced off and GetOkToPlayGame depends on the
     * privacy flag.
     */
    private ConsentInformation mConsentInformation;
    private ConsentForm mConsentForm_Activity;
    /**
     * True after a long press on a privacy link, false after a plain tap. onCreateDialog_Base
     * reads it when it builds the privacy dialog, to hide the personalised-ads button and add the
     * extra links.
     */
    private boolean mLongClickPrivacy = false;


    /********************/
    /* DELAYED MESSAGES */
    /********************/
    protected static final int MESSAGE_SHOW_INTERSTITIAL = 5001;
    /**
     * Handler message codes for delayed UI work. handleMessage routes each code. onStop removes
     * the AIFNET, interstitial and house-interstitial messages, so those never fire after the
     * activity stops.
     */
    protected static final int MESSAGE_INIT_AIFNET = 5008;
    protected static final int MESSAGE_SHOW_AIFNET_POPUP = 5003;
    protected static final int MESSAGE_SHOW_PAID_PROMO_POPUP = 5004;
    protected static final int MESSAGE_SHOW_NEW_VERSION_POPUP = 5005;

    protected static final int MESSAGE_SHOW_PRIVACY_US = 5007;
    protected static final int MESSAGE_SHOW_HOUSE_INTERSTITIAL = 5009;



    /**
     * Age picked on the age-gate slider, or -1 when none has been picked. It drives the forced
     * non-personalised ads, the AdMob under-age tagging and the under-16 flag in the consent
     * request, and it is saved with the settings.
     */
    protected int mAgeSelected;

    /* Paid Version Promotion */
    private static final int[] showPaidPromotionIntervals = {4, 12, 40, 100};
    protected int mGamesSinceLastAd;
    /**
     * Counts the attemptShowInterstitial calls that got past the early cancels.
     * needToShowPaidPromotionDialog compares it with 4, 12, 40 and 100. It is saved, so the count
     * carries across sessions.
     */
    protected int mShowPopupAdCount;

    // Privacy
    protected boolean mPrivacyShown_US;

    /* Network Checks */
    protected static final int NETWORK_NONE = 0;
    /**
     * Connection codes returned by getNetworkConnection and stored per slot in mNetworkLog. The
     * monitor treats a slot as mobile only when it holds NETWORK_MOBILE.
     */
    protected static final int NETWORK_WIFI = 1;
    protected static final int NETWORK_MOBILE = 2;

    /* Ad Network */
    protected int mAdNetworkInUse;
    /**
     * mAdNetworkMode is the service's setting, mAdNetworkToInitialise is the choice after region,
     * age and device rules, and mAdNetworkInUse is what InitAdSDKs started. Codes 2, 4 and 7 mean
     * AdMob, 3 means MAX and 0 means house ads only.
     */
    protected int mAdNetworkMode;
    protected int mAdNetworkToInitialise;

    /**
     * Used by GetAIFNET_AdRepeat when the service is unbound or has no repeat value. The statics
     * below start at the same five minutes and are replaced on MSG_AIFNET_READY.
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
        // A plain tap on the version or privacy link clears the long-press flag before the privacy
        // dialog is built, so the dialog shows only its normal buttons.
        public void onClick(View v) {
            // Network 3 is AppLovin MAX
            if (isInDebugMode() && mAdNetworkInUse == 3) {
                AppLovinSdk.getInstance(mActivityContext).showMediationDebugger();
            }
            mLongClickPrivacy = false;
            launchPrivacyPopup();
        }
    };
    private View.OnLongClickListener mLongClickListenerPrivacy = new View.OnLongClickListener() {
        // The long press also resets the interstitial clock, so the gap check in
        // attemptShowInterstitial passes on the next attempt.
        public boolean onLongClick(View v) {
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
     * Counts MAX interstitial load failures in a row. onAdLoadFailed uses it for the back-off
     * delay, and onAdLoaded sets it back to 0.
     */
    protected int retryAttempt = 0;

    /**
     * True while a network interstitial covers the screen. The MAX display and hide callbacks and
     * the AdMob full-screen callbacks set and clear it.
     */
    public boolean mFullScreenAdShowing = false;

    protected int mAdHeight = 0;
    /**
     * Set from GetSpecialAdMode when MSG_AIFNET_READY arrives. A banner value of 1 makes
     * SetupBannerAd show house banners only. An interstitial value of 1 stops
     * attemptCacheInterstitial from loading.
     */
    protected int mBannerSpecialTreatment = 0;
    protected int mInterSpecialTreatment = 0;

    /**
     * House banner view. showHouseAd_Banner creates and attaches it on demand, and stopHouseAds
     * detaches it and clears this field. The two counters index the banner arrays and the
     * inter_order arrays and are saved with the settings.
     */
    protected ImageView mHouseAdView = null;
    protected int mHouseAdCounter = 0;
    protected int mHouseAdCounter_Inter = 0;

    /**
     * Posted by showHouseAd_Banner after each house banner. When it fires, loadBannerAd tries a
     * network banner again or shows the next house banner.
     */
    private final Runnable mHouseAdRunnable = new Runnable() {
        public void run() {
            loadBannerAd();
        }
    };
    /**
     * Whether a network banner has loaded. SetupBannerAd loads again only if the view is new or
     * this is false.
     */
    protected boolean mBannerLoaded = false;
    public boolean mWasIntroInterstitial = false;
    public long mTimeInterstitialCached = 0;
    /**
     * Start value of -3,000,000 ms, so now minus it is far larger than any gap and the first
     * attempt is never held back by time. resetTimeOfLastInterstitial restores this value.
     */
    private long mTimeOfLastInterstitial = -3000000L;
    public boolean mShownSamsungBugPopup = false;
    /**
     * Set by the first attemptShowInterstitial that passes the early checks, and by
     * prepareMoreGamesLayout. After that, a later call with onStartup true is cancelled.
     */
    public boolean aStartInterstitialAttempted = false;

    /* House Ads */
    protected int mBannerCounter = 0;

    /* Recent Ads */
    public List<Integer> mRecentAds_AdCounter = new ArrayList<>();
    /**
     * Five parallel lists, newest first, kept at MAX_RECENT_ADS entries. Every insert and removal
     * touches all five, so index i describes one banner. The actions entry is a sum: 10 per click
     * and 1 per pause, so 21 means two clicks and one pause.
     */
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
            // A loaded MAX banner resets the games-since-ad count, marks the banner loaded and
            // records it in the recent lists.
            mGamesSinceLastAd = 0;
            mBannerLoaded = true;

            BannerAdLoaded_Specific();

            // ad is already known to be non-null here. The helper still advances mBannerCounter
            // and saves the lists even when it is given null.
            if (ad != null) {
                addAdToRecentBannerList(ad);
            }

            // Shows the MAX view again in place of the house image, if a house view exists.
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
            // Adds 10 to index 0, the most recently loaded banner, which is assumed to be the one
            // clicked.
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
            // Falls back to a house banner. Its runnable calls loadBannerAd again after 20 s.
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

            // Records the creative and network of the shown interstitial. commit() writes
            // synchronously, so the values are on disk before the ad finishes.
            if (maxAd != null) {
                mLastInterShownID = maxAd.getAdReviewCreativeId();
                mLastInterShownID2 = maxAd.getCreativeId();
                mLastInterShownNetwork = maxAd.getNetworkName();


                if (mActivityContext != null) {

                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivityContext);
                    SharedPreferences.Editor editor = settings.edit();

                    editor.putString("mLastInterShownID", mLastInterShownID);
                    editor.putString("mLastInterShownID2", mLastInterShownID2);
                    editor.putString("mLastInterShownNetwork", mLastInterShownNetwork);

                    editor.commit();
                }
            }
            // Hides the action bar while the ad covers the screen. onAdHidden shows it again.
            mFullScreenAdShowing = true;
            HideActionBar();
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {

            Log.i("AIFACTORYLOG_INTER", "MAX DID DISMISS INTERSTITIAL");
            // Clears the showing flag and restores the action bar before caching the next ad.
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
            // For example, the first failure waits 2 s, the second 4 s and the fifth 32 s. From
            // the sixth failure on, min(6, attempt) stays 6, so every wait is 64 s.
            final long delayMillis = TimeUnit.SECONDS.toMillis( ( long ) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

            // The retry goes through attemptCacheInterstitial, not a direct load, so every gate
            // (foreground permission, pause flags, already cached) is checked again when it fires.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    attemptCacheInterstitial();
                }
            }, delayMillis );
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
            // A failed show is treated like a finished one: the next ad is cached at once.
            attemptCacheInterstitial();
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {

            Log.i("AIFACTORYLOG_INTER", "MAX DID CACHE INTERSTITIAL");

            // Load time of the cached ad. The AdMob load callback stamps the same field.
            mTimeInterstitialCached = System.currentTimeMillis();

            // Reset retry attempt
            retryAttempt = 0;
        }

        @Override
        public void onAdExpanded(final MaxAd ad) {
        }

        @Override
        public void onAdCollapsed(final MaxAd ad) {
        }

    };

    /**
     * House banner images. Index k matches crossProm_Packages_[k] and banner_Images_Large_[k], so
     * the four ...Images_ arrays and crossProm_Packages_ must keep the same order and length of
     * 15.
     */
    protected int[] banner_Images_ = new int[] {
            R.drawable.house_ad_320x50_chess,
            R.drawable.house_ad_320x50_checkers,
            R.drawable.house_ad_320x50_backgammon,
            R.drawable.house_ad_320x50_fial,
            R.drawable.house_ad_320x50_reversi,
            R.drawable.house_ad_320x50_moveit,
            R.drawable.house_ad_320x50_stickyblocks,
            R.drawable.house_ad_320x50_sudoku,
            R.drawable.house_ad_320x50_spades,
            R.drawable.house_ad_320x50_hearts,
            R.drawable.house_ad_320x50_ginrummy,
            R.drawable.house_ad_320x50_go,
            R.drawable.house_ad_320x50_euchre,
            R.drawable.house_ad_320x50_xox,
            R.drawable.house_ad_320x50_gomoku,
    };
    protected int[] banner_Images_Large_ = new int[] {
            R.drawable.house_ad_728x90_chess,
            R.drawable.house_ad_728x90_checkers,
            R.drawable.house_ad_728x90_backgammon,
            R.drawable.house_ad_728x90_fial,
            R.drawable.house_ad_728x90_reversi,
            R.drawable.house_ad_728x90_moveit,
            R.drawable.house_ad_728x90_stickyblocks,
            R.drawable.house_ad_728x90_sudoku,
            R.drawable.house_ad_728x90_spades,
            R.drawable.house_ad_728x90_hearts,
            R.drawable.house_ad_728x90_ginrummy,
            R.drawable.house_ad_728x90_go,
            R.drawable.house_ad_728x90_euchre,
            R.drawable.house_ad_728x90_xox,
            R.drawable.house_ad_728x90_gomoku,
    };
    /**
     * Interstitial images for portrait and landscape. They are reached only through inter_order_,
     * never by the counter directly.
     */
    protected int[] inter_Images_ = new int[] {
            R.drawable.house_ad_320x480_chess,
            R.drawable.house_ad_320x480_checkers,
            R.drawable.house_ad_320x480_backgammon,
            R.drawable.house_ad_320x480_fial,
            R.drawable.house_ad_320x480_reversi,
            R.drawable.house_ad_320x480_moveit,
            R.drawable.house_ad_320x480_stickyblocks,
            R.drawable.house_ad_320x480_sudoku,
            R.drawable.house_ad_320x480_spades,
            R.drawable.house_ad_320x480_hearts,
            R.drawable.house_ad_320x480_ginrummy,
            R.drawable.house_ad_320x480_go,
            R.drawable.house_ad_320x480_euchre,
            R.drawable.house_ad_320x480_xox,
            R.drawable.house_ad_320x480_gomoku,
    };
    protected int[] inter_Images_Landscape_ = new int[] {
            R.drawable.house_ad_480x320_chess,
            R.drawable.house_ad_480x320_checkers,
            R.drawable.house_ad_480x320_backgammon,
            R.drawable.house_ad_480x320_fial,
            R.drawable.house_ad_480x320_reversi,
            R.drawable.house_ad_480x320_moveit,
            R.drawable.house_ad_480x320_stickyblocks,
            R.drawable.house_ad_480x320_sudoku,
            R.drawable.house_ad_480x320_spades,
            R.drawable.house_ad_480x320_hearts,
            R.drawable.house_ad_480x320_ginrummy,
            R.drawable.house_ad_480x320_go,
            R.drawable.house_ad_480x320_euchre,
            R.drawable.house_ad_480x320_xox,
            R.drawable.house_ad_480x320_gomoku,
    };
    /**
     * Play order of house interstitials. Each value indexes inter_Images_ and crossProm_Packages_,
     * and games listed several times come up more often. It has 33 entries, walked by
     * mHouseAdCounter_Inter, and every value must stay below 15.
     */
    protected int[] inter_order_ = new int[] {
            14, 8, 2, 0, 9, 10, 12, 7,
            4, 8, 2, 0, 9, 10, 12,
            1, 6, 8, 2, 0, 9, 10, 12, 5,
            3, 8, 2, 0, 9, 10, 12,
            11, 13,
    };

    /**
     * Package stems for house ads. houseAdClick builds the store id as the uk.co.zalnovik. prefix,
     * then the stem, then "free". The show methods compare the same string with this app's package
     * to skip the app's own game.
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
            R.drawable.house_ad_320x50_chess_a,
            R.drawable.house_ad_320x50_checkers_a,
            R.drawable.house_ad_320x50_backgammon_a,
            R.drawable.house_ad_320x50_fial_a,
            R.drawable.house_ad_320x50_reversi_a,
            R.drawable.house_ad_320x50_moveit_a,
            R.drawable.house_ad_320x50_sudoku_a,
            R.drawable.house_ad_320x50_spades_a,
            R.drawable.house_ad_320x50_hearts_a,
            R.drawable.house_ad_320x50_ginrummy_a,
            R.drawable.house_ad_320x50_go_a,
            R.drawable.house_ad_320x50_euchre_a
    };
    /**
     * The ..._a arrays hold 12 entries. They leave out sticky blocks, tic tac toe and gomoku, and
     * IsAmazonVersion() selects them. They must keep the same order and length among themselves.
     */
    protected int[] banner_Images_Large_a = new int[] {
            R.drawable.house_ad_728x90_chess_a,
            R.drawable.house_ad_728x90_checkers_a,
            R.drawable.house_ad_728x90_backgammon_a,
            R.drawable.house_ad_728x90_fial_a,
            R.drawable.house_ad_728x90_reversi_a,
            R.drawable.house_ad_728x90_moveit_a,
            R.drawable.house_ad_728x90_sudoku_a,
            R.drawable.house_ad_728x90_spades_a,
            R.drawable.house_ad_728x90_hearts_a,
            R.drawable.house_ad_728x90_ginrummy_a,
            R.drawable.house_ad_728x90_go_a,
            R.drawable.house_ad_728x90_euchre_a
    };
    protected int[] inter_Images_a = new int[] {
            R.drawable.house_ad_320x480_chess_a,
            R.drawable.house_ad_320x480_checkers_a,
            R.drawable.house_ad_320x480_backgammon_a,
            R.drawable.house_ad_320x480_fial_a,
            R.drawable.house_ad_320x480_reversi_a,
            R.drawable.house_ad_320x480_moveit_a,
            R.drawable.house_ad_320x480_sudoku_a,
            R.drawable.house_ad_320x480_spades_a,
            R.drawable.house_ad_320x480_hearts_a,
            R.drawable.house_ad_320x480_ginrummy_a,
            R.drawable.house_ad_320x480_go_a,
            R.drawable.house_ad_320x480_euchre_a
    };
    protected int[] inter_Images_Landscape_a = new int[] {
            R.drawable.house_ad_480x320_chess_a,
            R.drawable.house_ad_480x320_checkers_a,
            R.drawable.house_ad_480x320_backgammon_a,
            R.drawable.house_ad_480x320_fial_a,
            R.drawable.house_ad_480x320_reversi_a,
            R.drawable.house_ad_480x320_moveit_a,
            R.drawable.house_ad_480x320_sudoku_a,
            R.drawable.house_ad_480x320_spades_a,
            R.drawable.house_ad_480x320_hearts_a,
            R.drawable.house_ad_480x320_ginrummy_a,
            R.drawable.house_ad_480x320_go_a,
            R.drawable.house_ad_480x320_euchre_a
    };
    /**
     * 27 entries, each an index below 12 into the ..._a arrays.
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
     * Five parallel 16-entry More Games tables. swapIcon swaps the same index in all of them, so
     * they must keep the same length and order.
     */
    protected int[] crossProm_Images_Random = new int[] {
            R.drawable.chess_384,
            R.drawable.checkers_384,
            R.drawable.backgammon_384,
            R.drawable.fourinaline_384,
            R.drawable.reversi_384,
            R.drawable.solitaire_384,
            R.drawable.moveit_384,
            R.drawable.stickyblocks_384,
            R.drawable.sudoku_384,
            R.drawable.spades_384,
            R.drawable.hearts_384,
            R.drawable.ginrummy_384,
            R.drawable.go_384,
            R.drawable.euchre_384,
            R.drawable.xox_384,
            R.drawable.gomoku_384,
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
    /**
     * Badge code per game, filled by prepareMoreGamesLayout. 0 means no badge, 1 the "new" overlay
     * and 2 the "new version" overlay. 3 marks this app itself: it shows no overlay but still
     * counts as special when visible slots are chosen.
     */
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
     * Every entry starts as false; prepareMoreGamesLayout sets them.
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

    /**
     * When true, the house interstitial's close button shows at once. When false, a 5-second
     * countdown runs before it appears.
     */
    protected boolean mQuickHouseInter = true;

    // Interstitial Ad Data
	protected Dialog              mInterstitalDialog_Final = null;
	/**
	 * Dialog and timer of the house interstitial on screen. The timer is cancelled on close, on a
	 * click on the ad, and before each new prepare, so only one countdown ever runs.
	 */
	protected CountDownTimer      mInterstitialDialog_CountDownTimer = null;

    // HelperService binder
    protected boolean                      mIsBound = false;
    /**
     * Service reference, set in onServiceConnected. While it is null, every AIFNET getter returns
     * its fallback, such as -1, null, false or a fixed default.
     */
    protected HelperService                mBoundService = null;

    /**
     * Gives the service the activity handler before starting its file processing, so the service
     * has a handler to post to. handleMessage's MSG_AIFNET_READY and MSG_AIFNET_FAILED cases
     * continue the start-up.
     */
    protected ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Called when the connection with the service has been established
            mBoundService = ((HelperService.LocalBinder)service).getService();

            // Give the service a reference to the message handler
            mBoundService.setActivityHandler(mActivityHandler);

            mBoundService.startProcessAIFNETFile();
        }

        // Only drops the reference. mIsBound stays true until doUnbindService runs.
        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };

    // Blocks banners when set, to work around a WebView bug
    public boolean mBlockBannersDueToWebViewBug = false;

    // Data usage monitor: runs every 15 minutes, keeping a rolling log of 96 slots (24 hours)
    private final Runnable mDataMonitorRunnable = new Runnable() {
        @Override
        public void run() {
            // Byte totals since boot for this app's uid. When either total is
            // TrafficStats.UNSUPPORTED (-1), the method returns before rescheduling, so the
            // monitor stops for good.
            long rxBytes = TrafficStats.getUidRxBytes(m_pInfo.applicationInfo.uid);
            long txBytes = TrafficStats.getUidTxBytes(m_pInfo.applicationInfo.uid);
            if (rxBytes == -1L || txBytes == -1L) {
                // Traffic stats not supported
                return;
            }

            // Each run starts by unpausing interstitials. They are paused again below only if the
            // last 15 minutes are still heavy.
            mPauseInterstitials = false;
            // The current slot takes this period's connection type, foreground state and running
            // byte total. Every usage figure below is a difference between two running totals.
            mNetworkLog[mDataUsageIndex] = getNetworkConnection();
            mRunningLog[mDataUsageIndex] = mRunningForeground;
            mDataUsage[mDataUsageIndex] = rxBytes + txBytes;

            int current = mDataUsageIndex;
            // Ring arithmetic over 96 slots. At index 0 the previous slot is 95 and the hour-ago
            // slot is 92. At index 2 they are 1 and 94.
            int previous = mDataUsageIndex - 1;
            if (previous < 0) {
                previous = mDataUsageIndex + 95;
            }
            int hourAgo = mDataUsageIndex - 4;
            if (hourAgo < 0) {
                hourAgo = mDataUsageIndex + 92;
            }
            // Oldest slot in the log, i.e. 24 hours ago
            int next = mDataUsageIndex + 1;
            if (next > 95) {
                next = 0;
            }

            // Example: totals of 80 MB now, 79 MB one slot back, 60 MB four slots back and 30 MB
            // in the oldest slot give 1 MB in 15 minutes, 20 MB in the hour and 50 MB in the day.
            long usedLast15Min = mDataUsage[current] - mDataUsage[previous];
            long usedLastHour = mDataUsage[current] - mDataUsage[hourAgo];
            long usedLastDay = mDataUsage[current] - mDataUsage[next];
            // The service parameter is in megabytes. The default of 60 gives a foreground hourly
            // limit of 60,000,000 bytes.
            long limit = GetDataLimitForHourInFocus() * 1000000;

            boolean inBackground;
            // Background means the app was not in the foreground in this slot or the previous one.
            // The limit then drops to 100,000 bytes per 15 minutes.
            if (!mRunningLog[current] && !mRunningLog[previous]) {
                limit = DATA_SINGLE_THRESHOLD_BACKGROUND;
                inBackground = true;
            } else {
                inBackground = false;
            }

            // Counts as mobile only if both this slot and the previous one were on mobile data, so
            // one switch off Wi-Fi does not trigger the mobile rule.
            boolean onMobile = mNetworkLog[current] == NETWORK_MOBILE && mNetworkLog[previous] == NETWORK_MOBILE;

            if (inBackground) {
                // In the background, more than 100,000 bytes in 15 minutes finishes the activity,
                // because KillAppDueToDataUsage always does so when background is true. Below
                // that, any banner views are detached and paused.
                if (usedLast15Min >= limit && KillAppDueToDataUsage(inBackground, (int) (usedLast15Min / 1000000L), 15, onMobile)) {
                    return;
                }
                if (mBannerAdView_MAX != null || mBannerAdView_Admob != null) {
                    Log.i("STUDIOLOG_DATAUSE", "Kill Ad Views due to app in background");
                    killAdViews(false);
                }
            } else if (usedLastHour >= limit) {
                // In the foreground, going over the hourly limit always reports the event but
                // finishes the activity only on mobile data. On Wi-Fi the monitor carries on.
                if (KillAppDueToDataUsage(inBackground, (int) (usedLastHour / 1000000L), 60, onMobile)) {
                    return;
                }
            } else if (usedLast15Min >= limit / 3L) {
                // A third of the hourly limit within 15 minutes (20,000,000 bytes at the default)
                // reports the event and pauses interstitials until the next run clears the flag.
                String countries = mSimCountry + "_" + mNetworkCountry + "_";
                trackerSend("AdsPausedForDataLimit", countries + "Foreground", onMobile ? "Mobile" : "Wifi",
                        (int) (usedLast15Min / 1000000L));
                mPauseInterstitials = true;
            }

            // Check the full day only when the app has not been in the foreground at all
            boolean ranInLastDay = false;
            // The daily check applies only if no slot in the ring records foreground use. The
            // foreground state is written on each run and in onResume.
            for (int i = 0; i < DATA_PERIODS_LOGGED; i++) {
                if (mRunningLog[i]) {
                    ranInLastDay = true;
                    break;
                }
            }
            // Passing true as the background argument makes a full day over 5,000,000 bytes always
            // finish the activity, on any network.
            if (!ranInLastDay && usedLastDay >= DATA_96_THRESHOLD_BACKGROUND
                    && KillAppDueToDataUsage(true, (int) (usedLastDay / 1000000L), 1440, onMobile)) {
                return;
            }

            // Advances the ring, wrapping from 95 to 0. The run is posted again only while
            // parameter 32 allows it (on when there is no value) and the handler is still set.
            // onDestroy sets the handler to null, which ends the loop.
            mDataUsageIndex++;
            if (mDataUsageIndex >= DATA_PERIODS_LOGGED) {
                mDataUsageIndex = 0;
            }
            if (GetRunningDataTracker() > 0 && mDataMonitorHandler != null && AIFBase.this.mDataMonitorRunnable != null) {
                mDataMonitorHandler.postDelayed(AIFBase.this.mDataMonitorRunnable, DATA_CHECK_PERIOD);
            }
        }
    };

    /**
     * Once-only guards. getAndSet(true) lets the first caller through and turns every later call
     * away, even from another thread.
     */
    private final AtomicBoolean PreAdSDKInitOrPrivacyPopups_Called = new AtomicBoolean(false);
    /**
     * Set by GetAdTrackingTask when it turns the opt-out on, so its onPostExecute knows to save
     * and apply the CCPA flags.
     */
    private boolean mHasOptOutSettingChanged = false;
    private final AtomicBoolean InitAdSDKs_Called = new AtomicBoolean(false);
    /**
     * Set by LoadAllAds. Until then no banner or interstitial is requested, and
     * AllowedToRequestAdsNow is false.
     */
    private boolean mReadyToGetAds = false;
    /**
     * Set by StartAppWithHouseAds. GetForced_ADNETWORK_OFF then returns true, so InitAdSDKs picks
     * no network and only house ads show.
     */
    protected boolean mOnceOnlyHouseAdsOnlyOverride = false;
    protected boolean mUserHasOptedOut_CCPA = false;
    protected int mGDPRConsentGiven_Old = -1;
    protected boolean mIntroScreenExitedOnce = false;
    protected String mLastBannerLoadedNetwork = null;
    /**
     * Consent status recorded by PreAdSDKInitOrPrivacyPopups(true). A later false call compares
     * against it to detect consent that has become required.
     */
    private int mCachedConsentStatus = -1;
    /**
     * Created with the activity and set to null in onDestroy. Every use checks for null first, so
     * late callbacks do nothing.
     */
    private Handler mHouseAdsHandler = new Handler();
    private Handler mDataMonitorHandler = new Handler();
    /**
     * Ring buffers for the data monitor, 96 slots each. LoadAllAds seeds them, and both the
     * monitor and onResume write to them.
     */
    private long[] mDataUsage = new long[DATA_PERIODS_LOGGED];
    private boolean[] mRunningLog = new boolean[DATA_PERIODS_LOGGED];
    private int[] mNetworkLog = new int[DATA_PERIODS_LOGGED];
    private int mDataUsageIndex = 0;
    /**
     * Package info for this app, filled by LoadAllAds in the free version. The two usage getters
     * return 0 while it is null.
     */
    private PackageInfo m_pInfo = null;
    protected boolean mPauseInterstitials = false;
    protected boolean mFirstStartup = false;
    protected int mAIFNETGameStage = 0;
    private boolean mPrivacy_WarnedOnce = false;
    /**
     * Slider value picked but not yet confirmed. -1 until the user moves the slider, and Continue
     * commits it only when it is 0 or more.
     */
    private int mAgeSelected_temp = -1;

    public AIFBase() {}

    /**
     * True only after LoadAllAds and while GetOkToPlayGame holds, which means consent obtained in
     * a GDPR region or the basic privacy notice accepted elsewhere.
     */
    private boolean AllowedToRequestAdsNow()
    {
        return mReadyToGetAds && GetOkToPlayGame();
    }

    private void launchPrivacyPopup()   { showDialog(BASE_DIALOG_PRIVACY_AND_ADS_LINK_CCPA); }

    /**
     * Appends the long-press extras to the privacy dialog: two links that force floating dialogs
     * on or off and close the dialog, then, in the free version, a Firebase delete link and a link
     * that emails the recent ad data. A banner-height spacer always ends the layout. Each block
     * rechecks mLongClickPrivacy itself.
     */
    private void addFirebaseDeleteLink(float fontSize, LinearLayout dialogLayout, int aDialogID)
    {
        if (mLongClickPrivacy)
        {
            TextView linkText = new TextView(AIFBase.this);
            LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linkParams.gravity = Gravity.CENTER;
            linkText.setGravity(Gravity.CENTER);
            linkText.setClickable(true);
            linkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize );
            linkText.setTextColor(Color.BLACK);
            linkText.setLayoutParams(linkParams);
            linkText.setPadding(0, (int)(fontSize) / 2, 0, (int)(fontSize) / 2);
            linkText.setText(R.string.force_floating_dialog_on);
            linkText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    PlayButtonSFX();
                    // getUsingNonFloatingDialogs reads this pair. Each link sets one flag and
                    // clears the other, so at most one is ever true.
                    mForceFloatingDialogsOff = false;
                    mForceFloatingDialogsOn = true;
                    // Removing the dialog makes the next showDialog build it again.
                    removeDialog(aDialogID);
                }
            });
            dialogLayout.addView(linkText);
        }
        if (mLongClickPrivacy)
        {
            TextView linkText = new TextView(AIFBase.this);
            LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linkParams.gravity = Gravity.CENTER;
            linkText.setGravity(Gravity.CENTER);
            linkText.setClickable(true);
            linkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize );
            linkText.setTextColor(Color.BLACK);
            linkText.setLayoutParams(linkParams);
            linkText.setPadding(0, 0, 0, (int)(fontSize) / 2);
            linkText.setText(R.string.force_floating_dialog_off);
            linkText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    PlayButtonSFX();
                    mForceFloatingDialogsOff = true;
                    mForceFloatingDialogsOn = false;
                    removeDialog(aDialogID);
                }
            });
            dialogLayout.addView(linkText);
        }
        if (!IsVersionPaid() && mLongClickPrivacy)
        {
            TextView linkText = new TextView(AIFBase.this);
            LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linkParams.gravity = Gravity.CENTER;
            linkText.setGravity(Gravity.CENTER);
            linkText.setClickable(true);
            linkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize );
            linkText.setTextColor(Color.BLACK);
            linkText.setLayoutParams(linkParams);
            linkText.setPadding(0, (int)(fontSize) / 2, 0, (int)(fontSize) / 2);
            linkText.setText(R.string.delete_firebase_data);
            linkText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    PlayButtonSFX();
                    showDialog(BASE_DIALOG_FIREBASE_DELETE);
                }
            });
            dialogLayout.addView(linkText);
        }

        if (!IsVersionPaid() && mLongClickPrivacy)
        {
            TextView linkText = new TextView(AIFBase.this);
            LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linkParams.gravity = Gravity.CENTER;
            linkText.setGravity(Gravity.CENTER);
            linkText.setClickable(true);
            linkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize );
            linkText.setTextColor(Color.BLACK);
            linkText.setLayoutParams(linkParams);
            linkText.setPadding(0, 0, 0, 0);
            linkText.setText(R.string.email_last_ad_data);
            linkText.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    PlayButtonSFX();

                    // ACTION_SENDTO with a bare mailto: URI keeps the chooser to mail apps. The
                    // body lists three recent banners and then the last interstitial, each field
                    // wrapped in <<! !>> markers.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    String text = "";

                    // Reads indexes 0 to 2 of all five lists. loadRecentBannerList fills each list
                    // to exactly MAX_RECENT_ADS entries, and the add path keeps that length.
                    for (int i = 0; i < MAX_RECENT_ADS; ++i)
                    {
                        text += "[[" + "\n";
                        text += "<<! " + mRecentAds_AdCounter.get(i).toString() + " !>>" + "\n";
                        text += "<<! " + mRecentAds_AdReviewId.get(i) + " !>>" + "\n";
                        text += "<<! " + mRecentAds_Id.get(i) + " !>>" + "\n";
                        text += "<<! " + mRecentAds_Network.get(i) + " !>>" + "\n";
                        text += "<<! " + mRecentAds_Actions.get(i).toString() + " !>>" + "\n";
                        text += "]]" + "\n\n\n";
                    }
                    text += "Inter:" + "\n\n ";
                    text += "<<! " + mLastInterShownNetwork + " !>>" + "\n";
                    text += "<<! " + mLastInterShownID + " !>>" + "\n";
                    text += "<<! " + mLastInterShownID2 + " !>>" + "\n";

                    emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@gamestudio.example" });
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Ad Information");
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                }
            });
            dialogLayout.addView(linkText);
        }

        // Force a small gap at the end
        int bannerHeight = getResources().getDimensionPixelSize(R.dimen.banner_height);
        FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(bannerHeight, bannerHeight );
        layoutParameters.gravity = Gravity.CENTER;

        FrameLayout emptyLayout = new FrameLayout(AIFBase.this);
        emptyLayout.setLayoutParams(layoutParameters);
        dialogLayout.addView(emptyLayout);
    }

    /**
     * Non-personalised ads are forced for apps that could appeal to children, and for any age from
     * 0 to 17. An unset age (-1) or 18 and over allows personalised ads. For example, 17 returns
     * true and 18 returns false.
     */
    private boolean getForceNonPersonalisedAds()
    {
        if (!CouldAppealToChildren() && ((mAgeSelected >= 18) || (mAgeSelected < 0)))
        {
            return false;
        }
        return true;
    }

	/**
	 * Loads one network banner or falls back to a house banner. AdMob always loads, with the npa
	 * extra when non-personalised ads are forced. MAX is skipped entirely in that case, and no
	 * house banner is shown. With neither view, a house banner shows and its runnable calls back
	 * here after 2 minutes.
	 */
	private void loadBannerAd()
    {
        // Returns silently before LoadAllAds. Unlike the permission check below, it does not show
        // a house banner.
        if (!mReadyToGetAds)
        {
            Log.i("STUDIOLOG_BANNER", "loadBannerAd: Not ready for ads");
            return;
        }

        //====================================
        // Limits Checks
        if (!AllowedToRequestAdsNow())
        {
            Log.e("STUDIOLOG_BANNER", "loadBannerAd AllowedToRequestAdsNow false");
            // Instead, show house ad
            showHouseAd_Banner(HOUSE_BANNER_REFRESH_TIME_OFFLINE);
            return;
        }

        //================
        // Load the ad
        if (mBannerAdView_Admob != null)
        {
            Log.i("STUDIOLOG_BANNER", "loadBannerAd Admob");

            Bundle extras = new Bundle();
            if (getForceNonPersonalisedAds())
            {
                // The npa = "1" extra on the AdMobAdapter bundle asks AdMob for non-personalised
                // ads.
                extras.putString("npa", "1");
            }
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            mBannerAdView_Admob.loadAd(adRequest);
        }
        else
        {
            if (mBannerAdView_MAX != null)
            {
                if (getForceNonPersonalisedAds())
                {
                    // Just don't advert
                }
                else
                {
                    Log.i("STUDIOLOG_BANNER", "loadBannerAd MAX");
                    // Hides the house banner before loading so the MAX view is visible. The
                    // listener shows the house banner again if the load fails.
                    hideHouseAd_Banner();
                    mBannerAdView_MAX.loadAd();
                }
            }
            else
            {
                // Instead, show house ad
                Log.i("STUDIOLOG_BANNER", "loadBannerAd House");
                showHouseAd_Banner(HOUSE_BANNER_REFRESH_TIME_OFFLINE);
            }
        }
	}

    /**
     * Final start-up popup. When this free build finds its paid package installed, it shows a
     * notice whose Continue button then calls showNewNamePopup. Otherwise showNewNamePopup runs at
     * once.
     */
    private void showFinalStartupPopups()
    {
        if (checkIfUserNotRunningPaidVersion())
        {
            showDialog(BASE_DIALOG_PAID_VERSION_INSTALLED);
        }
        else
        {
            showNewNamePopup();
        }
    }

    /**
     * Maps UMP status to a region code. No consent information, or status UNKNOWN, gives -1.
     * NOT_REQUIRED gives 0. REQUIRED or OBTAINED gives 1.
     */
    protected int AdmobGDPRRegion()
    {
        if (null == mConsentInformation)
        {
            return -1;
        }
        else
        {
            switch (mConsentInformation.getConsentStatus())
            {
                case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                    return 0;
                case ConsentInformation.ConsentStatus.REQUIRED:
                case ConsentInformation.ConsentStatus.OBTAINED:
                    return 1;
            }
        }
        return -1;
    }

    /**
     * Runs when the intro screen is left. The first exit starts the ad SDKs if play is already
     * unlocked. Otherwise the consent handlers start them later, because they see the flag set
     * here. The flag is saved, so later exits and restarts skip this step.
     */
    protected void AfterIntroScreenExit ()
    {
        // Cleared so InitAdAndAnalyticsStuff_AfterAdSDKsInit treats this as a real start and shows
        // the start-up popups.
        mOrientationChange = false;

        if (!mGameLocked && !mIntroScreenExitedOnce)
        {
            InitAdSDKs();
        }
        mIntroScreenExitedOnce = true;

        SaveAppSettings();
    }

    /**
     * Play stays locked from here until consent or the privacy notice is settled. The CCPA opt-out
     * is read and applied before the service is started 50 ms later through MESSAGE_INIT_AIFNET.
     */
    @Override
    protected void AfterOnCreate (boolean aFirstStartup, boolean aRestartedAfterMemoryLoss)
    {
        super.AfterOnCreate(aFirstStartup, aRestartedAfterMemoryLoss);

        if (isInDebugMode())
        {
            Log.v("STUDIOLOG_INIT", "-------- AfterOnCreate ---------");
        }


        // Lock the game
        LockGame();

        // Setup members
        mFirstStartup = aFirstStartup;

        // On devices whose manufacturer string is amazon, a non-zero limit_ad_tracking secure
        // setting turns the CCPA opt-out on and saves it. A missing setting is ignored.
        if (IsAmazonDevice() && !mUserHasOptedOut_CCPA)
        {
            try
            {
                if (Settings.Secure.getInt(getContentResolver(), "limit_ad_tracking") != 0)
                {
                    mUserHasOptedOut_CCPA = true;
                    SaveAppSettings();
                }
            }
            catch (Settings.SettingNotFoundException e)
            {
            }
        }

        // CCPA, GDPR
        setCCPAFlags();
        // Without an opt-out, a background task checks the ad-tracking limit and may turn the
        // opt-out on. Its onPostExecute then saves and applies the flags.
        if (!mUserHasOptedOut_CCPA)
        {
            new GetAdTrackingTask().execute();
        }

        // Crash collection starts off. InitAdAndAnalyticsStuff_AfterAdSDKsInit turns it on only in
        // a region where consent is not required and with personalised ads.
        setCrashlyticsEnabled(false);

        if (mActivityHandler != null)
        {
            if (isInDebugMode())
            {
                Log.v("STUDIOLOG_INIT", "-------- AfterOnCreate: mActivityHandler.obtainMessage(MESSAGE_INIT_AIFNET) ---------");
            }

            // Posts MESSAGE_INIT_AIFNET after 50 ms. Without a handler nothing is posted.
            mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_INIT_AIFNET), 50);
        }
        else
        {
            if (isInDebugMode())
            {
                Log.v("STUDIOLOG_INIT", "-------- AfterOnCreate: mActivityHandler == null ---------");
            }
        }
    }

    protected boolean GetAIFNETDownloadedThisSession()
    {
        if (mBoundService != null)
        {
            return mBoundService.GetAIFNETDownloadedThisSession();
        }

        return false;
    }

    /**
     * Parameter getters forward to the bound service and return -1, or null for strings, while it
     * is unbound.
     */
    protected int GetAIFNETParameter(int aParameterIndex)
    {
        if (mBoundService != null)
        {
            return mBoundService.GetAIFNETParameter(aParameterIndex);
        }

        return -1;
    }

    protected String GetAIFNETStringParameter(int aAgs)
    {
        if (mBoundService != null)
        {
            return mBoundService.GetAIFNETStringParameter(aAgs);
        }

        return null;
    }

    // Ad repeat interval in milliseconds
    protected long GetAIFNET_AdRepeat()
    {
        int adRepeat;

        if (mBoundService != null)
        {
            adRepeat = mBoundService.GetAIFNETParameter_AdRepeat();
        }
        else
        {
            adRepeat = -1;
        }

        // -1 means no value, so the default is used. Otherwise the value is read as seconds: 90
        // gives 90,000 ms.
        if (adRepeat == -1)
        {
            return TIME_BETWEEN_INTERSTITIALS_DEFAULT;
        }

        return 1000 * adRepeat;
    }

    // Ad start delay in milliseconds
    protected long GetAIFNET_AdStart()
    {
        int adStart;

        if (mBoundService != null)
        {
            adStart = mBoundService.GetAIFNETParameter_AdStart();
        }
        else
        {
            adStart = -1;
        }

        // 300,000 ms is five minutes. A value of 120 gives 120,000 ms.
        if (adStart == -1)
        {
            return 300000;
        }

        return 1000 * adStart;
    }

    /**
     * Chooses the ad network for this session. When ads are forced off, both fields become 0.
     * Without the service, both keep their loaded values. Otherwise mode 1 becomes 5, and forced
     * non-personalised ads or the matched device model give 4. Modes 5, 8 and 6 split by region: 5
     * gives 3 outside GDPR and 4 inside, 8 gives 2 or 7, and 6 gives 3 or 7. Other modes pass
     * through unchanged.
     */
    protected void GetAdNetworkToInitialise()
    {
    	if (GetForced_ADNETWORK_OFF())
    	{
            // They are in an unknown location
    		mAdNetworkToInitialise = 0;
    		mAdNetworkMode = 0;

            Log.i("STUDIOLOG_INIT", "GetAdNetworkToInitialise: Ads Off, location unknown" );

    		return;
    	}

    	if (mBoundService != null)
    	{
	        // Get the value to use this session, taking into account
	        // of any limitations in the game
            mAdNetworkMode = mBoundService.GetAdNetwork();

            // Network 1 is treated as network 5
            if (mAdNetworkMode == 1)
            {
                mAdNetworkMode = 5;
            }

            if (getForceNonPersonalisedAds())
			{
				mAdNetworkToInitialise = 4;
				return;
			}

            // Motorola Pure devices use a fixed network
            if (IsMotorolaPureDevice())
            {
                mAdNetworkToInitialise = 4;
                return;
            }


	        Log.i("STUDIOLOG_INIT", "GetAdNetworkToInitialise: mAdNetworkMode = " + String.valueOf(mAdNetworkMode) );

	        mAdNetworkToInitialise = mAdNetworkMode;

            // The region is 0 or 1 here, because -1 makes GetForced_ADNETWORK_OFF return true and
            // this method return early.
            if (mAdNetworkMode == 5)
            {
                if (AdmobGDPRRegion() == 0)
                {
                    mAdNetworkToInitialise = 3;
                }
                else
                {
                    mAdNetworkToInitialise = 4;
                }
            }
	        else if (mAdNetworkMode == 8)
	        {
                if (AdmobGDPRRegion() == 0)
                {
                    mAdNetworkToInitialise = 2;
                }
                else
                {
                    mAdNetworkToInitialise = 7;
                }
	        }
            else if (mAdNetworkMode == 6)
            {
                if (AdmobGDPRRegion() == 0)
                {
                    mAdNetworkToInitialise = 3;
                }
                else
                {
                    mAdNetworkToInitialise = 7;
                }
            }
	        else if (mAdNetworkMode == 1)
	        {
                mAdNetworkToInitialise = 3;
	        }
	        Log.i("STUDIOLOG_INIT", "GetAdNetworkToInitialise: mAdNetworkToInitialise = " + String.valueOf(mAdNetworkToInitialise) );
    	}
        else
        {
            Log.i("STUDIOLOG_INIT", "GetAdNetworkToInitialise: No AIFNET" );
        }
    }

    /**
     * 1 lets the privacy dialog hide its CCPA button for GDPR users outside the USA. 0 while
     * unbound.
     */
    protected int GetCCPAHideCMPArea() {
        if (mBoundService != null) {
            return mBoundService.GetCCPAHideCMPArea();
        }
        return 0;
    }

    /**
     * Hourly foreground data limit in megabytes, from remote parameter 31. 60 when there is no
     * value or the service is unbound.
     */
    protected int GetDataLimitForHourInFocus() {
        if (mBoundService != null) {
            int iRet = mBoundService.GetAIFNETParameter(31);
            if (iRet != -1) {
                return iRet;
            } else {
                return 60;
            }
        }
        return 60;
    }

    /**
     * True when ads must stay off: the once-only house-ads override, an unknown consent region, or
     * a GDPR region where consent has not been obtained.
     */
    protected boolean GetForced_ADNETWORK_OFF() {
        if (mOnceOnlyHouseAdsOnlyOverride) {
            return true;
        }

        if (AdmobGDPRRegion() == -1) return true;

        // in a GDPR region, ads stay off until consent has been obtained
        if (AdmobGDPRRegion() == 1) {
            if (mConsentInformation == null) return true;
            else {
                if (mConsentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.OBTAINED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Upper end of the Meta processing-option ids that setCCPAFlags loops over. -1 while unbound,
     * which setCCPAFlags raises to 1006.
     */
    protected int GetMETA_USLAW() {
        if (mBoundService != null) {
            return mBoundService.GetAIFNETParameter(39);
        }
        return -1;
    }

    /**
     * Remote parameter 15, with 4 as the default.
     */
    protected int GetMoreGamesFrequency() {
        if (mBoundService != null) {
            int m = mBoundService.GetAIFNETParameter(15);
            if (m != -1) {
                return m;
            }
        }
        return 4;
    }

    /**
     * GDPR users may play only once consent is OBTAINED. Everyone else may play once the basic
     * privacy notice has been accepted, which the PRIVACY_BASIC Yes button records.
     */
    protected boolean GetOkToPlayGame() {
        if (AdmobGDPRRegion() == 1) {

            if (mConsentInformation == null) return false;

            return (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED);
        } else if (AdmobGDPRRegion() <= 0)
        {
            // outside the GDPR region this flag tells whether the privacy notice has been shown
            return mPrivacyShown_US;
        }
        return false;
    }

    /**
     * Popup ad percentage from a per-game remote parameter, picked by a substring of the package
     * name, with GetAIFNET_Pop() as the index for unlisted games. It is 100 when the screen is too
     * small for banners, -1 while unbound, and the game default when the parameter has no value.
     * Order matters: the first substring that matches decides.
     */
    protected int GetPopupAdPercentage() {
        if (isTooSmallForBannerAds()) {
            return 100;
        }
        if (mBoundService != null) {
            int parameterIndex;

            String pn = getPackageName();
            if (pn.contains("chess"))
                parameterIndex = 5;
            else if (pn.contains("checkers"))
                parameterIndex = 4;
            else if (pn.contains("spades"))
                parameterIndex = 6;
            else if (pn.contains("ginrummy"))
                parameterIndex = 10;
            else if (pn.contains("hearts"))
                parameterIndex = 9;
            else if (pn.contains("backgammon"))
                parameterIndex = 8;
            else if (pn.contains("euchre"))
                parameterIndex = 12;
            else if (pn.contains("solitaire"))
                parameterIndex = 3;
            else if (pn.contains("zalnovik.rr"))
                parameterIndex = 7;
            else if (pn.contains("sudoku"))
                parameterIndex = 11;
            else
                parameterIndex = GetAIFNET_Pop();

            // The service returns -1 when it has no value, and then the game's default applies.
            int ret = mBoundService.GetAIFNETParameter(parameterIndex);
            int out;
            if (ret != -1) {
                out = ret;
            } else {
                out = GetAIFNET_Default_Pop();
            }
            return out;
        }
        return -1;
    }

    /**
     * Same lookup for popups after a hand. Unlisted packages use parameter 3, and a missing value
     * gives 0 instead of a game default.
     */
    protected int GetPopupAdPercentage_AfterHand() {
        if (mBoundService != null) {
            int parameterIndex = 3;

            String pn = getPackageName();
            if (pn.contains("chess"))
                parameterIndex = 5;
            else if (pn.contains("checkers"))
                parameterIndex = 4;
            else if (pn.contains("spades"))
                parameterIndex = 23;
            else if (pn.contains("ginrummy"))
                parameterIndex = 27;
            else if (pn.contains("hearts"))
                parameterIndex = 17;
            else if (pn.contains("backgammon"))
                parameterIndex = 8;
            else if (pn.contains("euchre"))
                parameterIndex = 12;
            else if (pn.contains("zalnovik.rr"))
                parameterIndex = 7;
            else if (pn.contains("sudoku"))
                parameterIndex = 11;

            int ret = mBoundService.GetAIFNETParameter(parameterIndex);
            return ret == -1 ? 0 : ret;
        }
        return -1;
    }

    /**
     * Start-of-app variant, with its own parameter indices, fallback index and default.
     */
    protected int GetPopupAdPercentage_Start() {
        if (isTooSmallForBannerAds()) {
            return 100;
        }
        if (mBoundService != null) {
            int parameterIndex;

            String pn = getPackageName();
            if (pn.contains("chess"))
                parameterIndex = 20;
            else if (pn.contains("checkers"))
                parameterIndex = 22;
            else if (pn.contains("spades"))
                parameterIndex = 6;
            else if (pn.contains("ginrummy"))
                parameterIndex = 10;
            else if (pn.contains("hearts"))
                parameterIndex = 26;
            else if (pn.contains("backgammon"))
                parameterIndex = 25;
            else if (pn.contains("euchre"))
                parameterIndex = 29;
            else if (pn.contains("solitaire"))
                parameterIndex = 21;
            else if (pn.contains("zalnovik.rr"))
                parameterIndex = 24;
            else if (pn.contains("sudoku"))
                parameterIndex = 28;
            else
                parameterIndex = GetAIFNET_StartPop();

            int ret = mBoundService.GetAIFNETParameter(parameterIndex);
            int out;
            if (ret != -1) {
                out = ret;
            } else {
                out = GetAIFNET_Default_StartPop();
            }
            return out;
        }
        return -1;
    }

    /**
     * Remote switch 32 for the data monitor. Any value above 0, a missing value or an unbound
     * service keeps it running.
     */
    protected int GetRunningDataTracker() {
        if (mBoundService != null) {
            int iRet = mBoundService.GetAIFNETParameter(32);
            if (iRet != -1) {
                return iRet;
            }
        }
        return 1; // on by default
    }

    /**
     * The three getters return Android version thresholds from parameters 37, 38 and 36.
     * getAIFNETNonFloatingDialogs compares them with the device version. -1 while unbound.
     */
    protected int GetSamsungDialogBug_AllFix() {
        if (mBoundService != null) {
            return mBoundService.GetAIFNETParameter(37);
        }
        return -1;
    }

    protected int GetSamsungDialogBug_LargeTabletFix() {
        if (mBoundService != null) {
            return mBoundService.GetAIFNETParameter(38);
        }
        return -1;
    }

    protected int GetSamsungDialogBug_SmallTabletFix() {
        if (mBoundService != null) {
            return mBoundService.GetAIFNETParameter(36);
        }
        return -1;
    }

    /**
     * Parameter 30 above 0 turns the paid link on. A value of 0 or less, or an unbound service,
     * leaves it off.
     */
    protected boolean GetShowPaidLink() {
        if (mBoundService != null) {
            int iRet = mBoundService.GetAIFNETParameter(30);
            if (iRet > 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Ignores both arguments and returns true whenever the service is bound.
     */
    protected boolean GetShowPopupNow(boolean after, boolean quit) {
        return mBoundService != null;
    }

    /**
     * The service picks the special ad mode from the testing flag and the Android version. 0,
     * meaning no special treatment, while unbound.
     */
    protected int GetSpecialAdMode(boolean testing) {
        if (mBoundService != null) {
            int sdk = HelperAPIs.getAndroidVersion();
            return mBoundService.getSpecialAdMode(testing, sdk);
        }
        return 0;
    }

    protected int GetSpecialMoreGamesTreatment(String game) {
        if (mBoundService != null) {
            return mBoundService.getMoreGamesSpecialTreatment(game);
        }
        return 0;
    }

    /**
     * Parameter 19 above 0 means true. Anything else, or an unbound service, means false.
     */
    protected boolean GetStopAdBlocking() {
        if (mBoundService != null) {
            int iRet = mBoundService.GetAIFNETParameter(19);
            if (iRet > 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Network 4 uses AdMob-only unit ids, 7 uses the GDPR-subset ids, and any other value
     * (including 2) uses the mediation ids. The interstitial getter below follows the same rule.
     */
    public String Get_AdmobBannerID_Dual() {
        if (mAdNetworkInUse == 4) {
            return Get_AdmobBannerID_AdmobOnly();
        }
        if (mAdNetworkInUse == 7) {
            return Get_AdmobBannerID_AdmobGDPRSubset();
        }
        return Get_AdmobBannerID_Mediation();
    }

    public String Get_AdmobInterstitialID_Dual() {
        if (mAdNetworkInUse == 4) {
            return Get_AdmobInterstitialID_AdmobOnly();
        }
        if (mAdNetworkInUse == 7) {
            return Get_AdmobInterstitialID_AdmobGDPRSubset();
        }
        return Get_AdmobInterstitialID_Mediation();
    }

    /**
     * Runs once the chosen SDK is ready, or directly when ads are off. It mutes MAX, sets crash
     * collection, tags AdMob requests for young users, unlocks play and loads ads. The start-up
     * popups follow only on a real start, not after an orientation change.
     */
    protected void InitAdAndAnalyticsStuff_AfterAdSDKsInit() {
        // Without a handler nothing below runs, including UnlockGame.
        if (mActivityHandler == null) return;

            if (mAdNetworkInUse == 3) {
                AppLovinSdk.getInstance(this).getSettings().setMuted(true);

            }
            if (isInDebugMode()) {
                if (mAdNetworkInUse == 3) {
                    AppLovinSdk.getInstance( mActivityContext ).getSettings().setVerboseLogging( true );
                }
            }

            // A 20-year-old outside a GDPR region enables crash collection. A 15-year-old
            // anywhere, or any user in a GDPR region, does not.
            boolean OkToSendCrashData = (AdmobGDPRRegion() == 0) &&
            (!getForceNonPersonalisedAds())
            ;
            setCrashlyticsEnabled(OkToSendCrashData);

        if (getNetworkInUseIsAdmob()) {
            // Child-appealing apps always tag under age of consent. Otherwise ages 0 to 15 in a
            // GDPR region get that tag, and ages 0 to 12 elsewhere get the child-directed tag. For
            // example, 14 in a GDPR region gets the first tag, 14 elsewhere gets none, and 10
            // elsewhere gets the second.
            if (CouldAppealToChildren()) {
                MobileAds.setRequestConfiguration(
                        MobileAds.getRequestConfiguration()
                                .toBuilder()
                                .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                                .build());
                if (isInDebugMode()) {
                    Log.v("AIFACTORYLOG_INIT", "-------- TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, forced ---------");
                }
            } else {
                if ((mAgeSelected >= 0) && (mAgeSelected < 16) && (AdmobGDPRRegion() == 1)) {
                    MobileAds.setRequestConfiguration(
                            MobileAds.getRequestConfiguration()
                                    .toBuilder()
                                    .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                                    .build());
                    if (isInDebugMode()) {
                        Log.v("AIFACTORYLOG_INIT", "-------- TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, by age ---------");
                    }
                } else if ((mAgeSelected >= 0) && (mAgeSelected < 13)) {
                    MobileAds.setRequestConfiguration(
                            MobileAds.getRequestConfiguration()
                                    .toBuilder()
                                    .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                                    .build());
                    if (isInDebugMode()) {
                        Log.v("AIFACTORYLOG_INIT", "-------- TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, by age ---------");
                    }
                }
            }
        }

            // Play is unlocked before LoadAllAds, which finishes the activity if play is still
            // locked.
            UnlockGame();
            if (!mOrientationChange) {
                LoadAllAds();
                showFinalStartupPopups();
            } else {
                LoadAllAds();
            }
    }

    /**
     * Starts the chosen ad SDK once per activity instance. The locked-game check comes before the
     * atomic guard, so a call refused while locked can be retried, but a started one cannot. AdMob
     * (2, 4, 7) and MAX (3) reach InitAdAndAnalyticsStuff_AfterAdSDKsInit from their completion
     * callbacks. Any other value runs it directly with no network.
     */
    protected void InitAdSDKs() {
        if (isInDebugMode())
            Log.v("AIFACTORYLOG_INIT", "InitAdSDKs");
        if (mGameLocked) {
            Log.e("AIFACTORYLOG_INIT", "mGameLocked failed in InitAdSDKs");
            return;
        }

        if ((InitAdSDKs_Called.getAndSet(true))) {
            Log.w("AIFACTORYLOG_INIT", "InitAdSDKs called again");
            return; // called twice
        }

        GetAdNetworkToInitialise();
        // Saves the network fields now, so a restart reloads them even if the SDK never finishes
        // starting.
        SaveAppSettings(); // cache n/w
        if ((mAdNetworkToInitialise == 2) ||
                (mAdNetworkToInitialise == 4) ||
                (mAdNetworkToInitialise == 7)) {
            Log.v("AIFACTORYLOG_INIT", "InitAdSDKs ADMOB CHOSEN");
            mAdNetworkInUse = mAdNetworkToInitialise;
            // AdMob-only mode turns off mediation adapter start-up before initialize runs.
            if (mAdNetworkInUse == 4) {
                MobileAds.disableMediationAdapterInitialization(this);
            }
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                    for (String adapterClass : statusMap.keySet()) {
                        AdapterStatus status = statusMap.get(adapterClass);
                        Log.d("MyApp", String.format(
                                "Adapter name: %s, Description: %s, Latency: %d",
                                adapterClass, status.getDescription(), status.getLatency()));
                    }
                    MobileAds.setAppMuted(true);
                    InitAdAndAnalyticsStuff_AfterAdSDKsInit();
                }
            });
        } else if (mAdNetworkToInitialise == 3) {
            logDebugOnly_v("AIFACTORYLOG_INIT", "InitAdSDKs MAX CHOSEN");
            mAdNetworkInUse = mAdNetworkToInitialise;

            // MAX starts with user consent off. setGDPRFlags writes the same false value on every
            // consent check.
            AppLovinPrivacySettings.setHasUserConsent( false, getApplicationContext() );

            AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                    .builder("YOUR_APPLOVIN_SDK_KEY", AIFBase.this)
                    .setMediationProvider("max")
                    .build();

            AppLovinSdk.getInstance( AIFBase.this ).getSettings().setMuted(true);
            AppLovinSdk.getInstance( AIFBase.this )
                    .initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                            // limited data use for Meta when the additional consent is refused
                            Boolean canCollectDeviceLocationData = AppLovinPrivacySettings.getAdditionalConsentStatus(89);
                            // A null status means nothing is known, and no data-processing option
                            // is set.
                            if (canCollectDeviceLocationData != null && !canCollectDeviceLocationData) {
                                AdSettings.setDataProcessingOptions(new String[] {"LDU"}, 0, 0);
                            }

                            InitAdAndAnalyticsStuff_AfterAdSDKsInit();

                        }
                    });
        } else {
            Log.v("AIFACTORYLOG_INIT", "InitAdSDKs ADS OFF");
            mAdNetworkInUse = 0;
            InitAdAndAnalyticsStuff_AfterAdSDKsInit();
        }
    }

    protected boolean IsAmazonDevice() {
        return (Build.MANUFACTURER.toLowerCase().equals("amazon"));
    }

    /**
     * True for the manufacturer string and model substrings checked below.
     * GetAdNetworkToInitialise then forces network 4.
     */
    protected boolean IsMotorolaPureDevice() {
        if (Build.MANUFACTURER.toLowerCase().equals("motorola")) {
            String model = Build.MODEL;
            if (model.toLowerCase().contains("ellis") || model.toLowerCase().contains("pure")) {
                return true;
            }
        }
        return false;
    }

    protected boolean IsSamsungDevice() {
        return (Build.MANUFACTURER.toLowerCase().equals("samsung"));
    }

    /**
     * Reports a data-usage event, then finishes the activity and returns true when on mobile data
     * or in the background, which stops the monitor. Callers pass the megabytes used as the second
     * argument and the window in minutes (15, 60 or 1440) as the third. The event is
     * KilledDueToDataUsage on mobile and HighDataUsage otherwise.
     */
    protected boolean KillAppDueToDataUsage(boolean background, int Rx_limit_bytes, int TotalUsage_bytes, boolean on_mobileData) {
        String count = mSimCountry + "_" + mNetworkCountry + "_";

        String data;
        String event;
        if (on_mobileData) {
            data = "Mobile";
            event = "KilledDueToDataUsage";
        } else {
            data = "NotMobile";
            event = "HighDataUsage";
        }

        if (background) {
            trackerSend(event, count + "Back_" + data, String.valueOf(TotalUsage_bytes), Rx_limit_bytes);
        } else {
            trackerSend(event, count + "Fore_" + data, String.valueOf(TotalUsage_bytes), Rx_limit_bytes);
        }
        if ((on_mobileData) || (background)) { // kill dead
            finish();
            return true;
        }
        return false;
    }

    /**
     * Last start-up step. It holds off the first interstitial on a first start, marks ads ready,
     * sets up the banner and interstitial, caches one, and in the free version seeds the data
     * monitor, whose first run comes 15 minutes later.
     */
    protected void LoadAllAds() {
        if (mGameLocked) {
            Log.e("AIFACTORYLOG_INIT", "mGameLocked failed in LoadAllAds");
            finish();
        }

        if (mActivityHandler == null) return;

        if (mFirstStartup) {
            // on first startup, hold off the first interstitial
            if (!mOrientationChange) {
                // Sets the last-show time as if an ad had just shown, so the first one waits
                // mMinimumTimeBeforeFirstInterstitial. With 2 minutes before the first and a
                // 5-minute gap, the last show is set 3 minutes ago, leaving 2 minutes to wait.
                setTimeOfLastInterstitial((System.currentTimeMillis() - mMinimumTimeBetweenInterstitial) + mMinimumTimeBeforeFirstInterstitial);
                if (isInDebugMode()) {
                    Log.i("AIFACTORYLOG_INTER", "setTimeOfLastInterstitial: FIRST STARTUP");
                }
            }
        }

        // From here AllowedToRequestAdsNow can be true, so the banner and interstitial calls below
        // can make requests.
        mReadyToGetAds = true;

        if (findViewById(Get_AdContainerID()) != null) {
            SetupBannerAd(findViewById(Get_AdContainerID()), false);
        }
        initInterstitials();
        attemptCacheInterstitial();

        if (!(IsVersionPaid())) {
            try {
                m_pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                long rxBytes = TrafficStats.getUidRxBytes(m_pInfo.applicationInfo.uid);
                long txBytes = TrafficStats.getUidTxBytes(m_pInfo.applicationInfo.uid);
                if (((rxBytes != TrafficStats.UNSUPPORTED) && (txBytes != TrafficStats.UNSUPPORTED))) {
                    int n = getNetworkConnection();

                    // seed every slot of the data log with the current totals
                    long dataToday = rxBytes + txBytes;
                    // Every slot starts with the current total and foreground state, so early
                    // differences count only bytes used after start-up, and neither the background
                    // nor the daily check fires on the first runs.
                    for (int i = 0; i < DATA_PERIODS_LOGGED; i++) {
                        mNetworkLog[i] = n;
                        mRunningLog[i] = true;
                        mDataUsage[i] = dataToday;
                    }
                    // Moves past the seeded slot, so the first monitor run writes the next slot.
                    mDataUsageIndex++;
                    if (GetRunningDataTracker() > 0) {
                        if ( mDataMonitorHandler != null && mDataMonitorRunnable != null ) {
                            mDataMonitorHandler.postDelayed( mDataMonitorRunnable, DATA_CHECK_PERIOD );
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts on a consent result. With start true it records the status; a later false call turns
     * crash collection off if consent has become required since. The comparison runs before the
     * once-only guard, so the second call still does it. The first call to pass either unlocks
     * play and starts the SDKs if the intro has been left, or locks play and posts
     * MESSAGE_SHOW_PRIVACY_US for the basic notice.
     */
    public void PreAdSDKInitOrPrivacyPopups(boolean start) {
        if (isInDebugMode())
            Log.v("AIFACTORYLOG_INIT", "PreAdSDKInitOrPrivacyPopups");
        if (mConsentInformation == null) {
            Log.e("AIFACTORYLOG_INIT", "mConsentInformation null");
            return;
        }

        if (start) {
            mCachedConsentStatus = mConsentInformation.getConsentStatus();
        } else {
            if (mCachedConsentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                if ((mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) || (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED)) {
                    // halt crashlytics
                    setCrashlyticsEnabled(false);
                }
            }
        }

        CancelWaitTextTimers();
        if ((PreAdSDKInitOrPrivacyPopups_Called.getAndSet(true))) {
            Log.w("AIFACTORYLOG_INIT", "PreAdSDKInitOrPrivacyPopups called again");
            return; // called twice
        }

        if (isInDebugMode())
            Log.v("AIFACTORYLOG_INIT", "Cached consent status = " + String.valueOf(mCachedConsentStatus));
        if (GetOkToPlayGame()) {
            UnlockGame();
            if (mIntroScreenExitedOnce == true) {
                InitAdSDKs();
            }
        } else {
            // consent not settled yet: lock the game and ask the handler for the consent flow
            LockGame();
            if (mActivityHandler != null) {
                mActivityHandler.sendMessage(mActivityHandler.obtainMessage(MESSAGE_SHOW_PRIVACY_US));
            }
        }
    }

    /**
     * Puts a banner into the given container. It returns early before LoadAllAds, and caches an
     * interstitial when the container is missing. House banners are forced when ads are off, not
     * allowed, blocked by the WebView check, under special treatment 1, or on a wide bucket-1 MAX
     * screen. Otherwise it reuses or creates the AdMob or MAX view, moves it into the container,
     * and loads when the view is new or nothing has loaded.
     */
    protected void SetupBannerAd(final ViewGroup bannerViewGroup, final boolean screenShotMode){
        Log.i("AIFACTORYLOG_BANNER", "SetupBannerAd");

        if (!mReadyToGetAds){
            Log.e("AIFACTORYLOG_BANNER", "SetupBannerAd: Not Ready For Ads");
            return;
        }

        if (bannerViewGroup==null){
            Log.e("AIFACTORYLOG_BANNER", "SetupBannerAd: ad container not found");
            attemptCacheInterstitial();
            return;
        }

        boolean largeAds=GetLargeAdsOk();

        boolean altBanner=false;
        boolean altBannerTablet=false;
        final int bucket;

        // Only MAX without large ads looks at the screen bucket. Bucket 2 or more selects the
        // medium-tablet unit id. Bucket 1 with a shorter side over 500 dp sends the app to house
        // banners: at 600 x 960 dp, 600 is over 500.
        if (mAdNetworkInUse==3 && !largeAds) {
            bucket = getResources().getInteger(R.integer.bucket);
            if (bucket>=2) {
                altBannerTablet=true;
            }
            else if (bucket==1){
                final float dpWidth = mDpWidth_Core > mDpHeight_Core ? mDpHeight_Core : mDpWidth_Core;
                if (dpWidth>500) {
                    altBanner=true;
                }
            }
        }

        // wider bucket 1 screens fall back to house banners
        boolean reallocationRequired=altBanner;
        if (!AllowedToRequestAdsNow()) {
            Log.e("AIFACTORYLOG_BANNER", "SetupBannerAd AllowedToRequestAdsNow false");
            reallocationRequired=true;
        }


        if (mAdNetworkInUse==0 || mBannerSpecialTreatment == 1 || mBlockBannersDueToWebViewBug || reallocationRequired) {
            //houseads time
            Log.i("AIFACTORYLOG_BANNER", "SetupBannerAd: Forced Show House Banners");
            // The container is emptied and the old house view dropped, so showHouseAd_Banner
            // builds and attaches a fresh one.
            bannerViewGroup.removeAllViews();
            stopHouseAds();
            showHouseAd_Banner(HOUSE_BANNER_REFRESH_TIME_OFFLINE);
        }
        else {
            if (getNetworkInUseIsAdmob()) {
                boolean needToCreate = false;

                Log.i("AIFACTORYLOG_BANNER", "SetupBannerAd: Admob Banner Setup");
                if (mBannerAdView_Admob == null) {
                    needToCreate = true;

                    mBannerAdView_Admob = new AdView(this);

                    if (largeAds) {
                        mBannerAdView_Admob.setAdSize(AdSize.LEADERBOARD);
                    }
                    else {
                        mBannerAdView_Admob.setAdSize(AdSize.BANNER);
                    }

                    if (isInDebugMode()){
                        // Debug builds use Google's public sample banner unit.
                        mBannerAdView_Admob.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
                    }
                    else {
                        mBannerAdView_Admob.setAdUnitId(Get_AdmobBannerID_Dual());
                    }

                    mBannerAdView_Admob.setAdListener(new AdListener(){

                        @Override
                        public void onAdClicked() {
                            Log.i("AIFACTORYLOG_BANNER", "Banner onAdClicked");
                        }

                        @Override
                        public void onAdClosed() {
                            Log.i("AIFACTORYLOG_BANNER", "Banner onAdClosed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError i) {
                            Log.i("AIFACTORYLOG_BANNER", "Banner onAdFailedToLoad: " + i.toString());
                            mBannerLoaded = false;
                            // no fill retries sooner than other errors
                            switch (i.getCode()) {
                                case AdRequest.ERROR_CODE_NO_FILL:
                                case AdRequest.ERROR_CODE_MEDIATION_NO_FILL:
                                    showHouseAd_Banner(HOUSE_BANNER_REFRESH_TIME_ONLINE);
                                    break;
                                default:
                                    showHouseAd_Banner(HOUSE_BANNER_REFRESH_TIME_OFFLINE);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.i("AIFACTORYLOG_BANNER", "Banner onAdLoaded");
                            mBannerLoaded = true;
                            hideHouseAd_Banner();
                            BannerAdLoaded_Specific();
                        }

                        @Override
                        public void onAdOpened() {
                            Log.i("AIFACTORYLOG_BANNER", "Banner onAdOpened");
                        }
                    });
                } else {
                    // An existing view is shown again and keeps the ad it already loaded. The load
                    // below runs only if none has loaded.
                    mBannerAdView_Admob.setVisibility(View.VISIBLE);
                    BannerAdLoaded_Specific();
                }

                bannerViewGroup.removeAllViews();
                // A view can have only one parent, so it is detached from any earlier container
                // before being added here.
                ViewGroup parentViewGroup = (ViewGroup) mBannerAdView_Admob.getParent();
                if (parentViewGroup != null) {
                    parentViewGroup.removeView(mBannerAdView_Admob);
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                bannerViewGroup.addView(mBannerAdView_Admob, lp);

                // load an ad if the view is new or nothing has loaded yet
                if (needToCreate || !mBannerLoaded) {
                    loadBannerAd();
                }
            }
            else if (mAdNetworkInUse == 3){
                // With non-personalised ads forced, MAX gets no banner, and this return also skips
                // the interstitial caching at the end.
                if (getForceNonPersonalisedAds()) return; // bail out if non-personalised ads are requested

                Log.i("AIFACTORYLOG_BANNER", "SetupBannerAd: MAX Banner Setup");
                boolean needToCreate = false;
                if (mBannerAdView_MAX == null) {
                    needToCreate = true;

                    // Amazon devices use their own unit. Other devices use the medium-tablet unit
                    // when it was picked above.
                    String bannerAdUnitId = Get_BannerID();

                    if (IsAmazonDevice()){
                        bannerAdUnitId=Get_BannerID_Amazon();
                    }
                    else {
                        if (altBannerTablet) {
                            bannerAdUnitId = Get_BannerID_GP_MediumTablet();
                        }
                    }

                    mBannerAdView_MAX = new MaxAdView(bannerAdUnitId, this);
                    final int heightPx = getResources().getDimensionPixelSize(R.dimen.banner_height);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
                    lp.gravity = Gravity.CENTER;
                    mBannerAdView_MAX.setLayoutParams(lp);
                    mBannerAdView_MAX.setBackgroundColor(Color.TRANSPARENT);
                    mBannerAdView_MAX.setListener(mMAXBannerListener);

                    if (!largeAds) {
                        mBannerAdView_MAX.setExtraParameter("force_banner", "true");
                    }
                } else {
                    mBannerAdView_MAX.setVisibility(View.VISIBLE);
                    // Restarts the auto-refresh that pauseBannerAds stopped.
                    mBannerAdView_MAX.startAutoRefresh();
                    BannerAdLoaded_Specific();
                }


                bannerViewGroup.removeAllViews();
                ViewGroup parentViewGroup = (ViewGroup) mBannerAdView_MAX.getParent();
                if (parentViewGroup != null) {
                    parentViewGroup.removeView(mBannerAdView_MAX);
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                bannerViewGroup.addView(mBannerAdView_MAX, lp);

                // load an ad if the view is new or nothing has loaded yet
                if (needToCreate || !mBannerLoaded) {
                    loadBannerAd();
                }
            }
        }
        // Every path except the early returns ends by trying to cache an interstitial.
        attemptCacheInterstitial();
    }

    /**
     * If neither start-up stage has run, turns on the house-ads-only override and runs the consent
     * step now. PreAdSDKInitOrPrivacyPopups returns at once if no consent information has been
     * obtained.
     */
    @Override
    public void StartAppWithHouseAds(){
        if (InitAdSDKs_Called.get() || PreAdSDKInitOrPrivacyPopups_Called.get()) {

        }
        else {
            if (isInDebugMode()) Log.v("AIFACTORYLOG_INIT", "-------- StartAppWithHouseAds ---------");
            mOnceOnlyHouseAdsOnlyOverride=true;
            PreAdSDKInitOrPrivacyPopups(false);
        }
    }


    public boolean UseAgeGate(){
        return (CouldAppealToChildren());
    }

    /**
     * Inserts a MAX banner at the front of the five lists, first removing index 2 when three are
     * held, then saves. For example, [A, B, C] plus D gives [D, A, B]. New entries start with 0
     * actions and the current counter, which then advances.
     */
    public void addAdToRecentBannerList(MaxAd ad){
        if (ad!=null) {
            if (mRecentAds_AdReviewId.size() >= MAX_RECENT_ADS){
                mRecentAds_AdCounter.remove(2);
                mRecentAds_AdReviewId.remove(2);
                mRecentAds_Id.remove(2);
                mRecentAds_Network.remove(2);
                mRecentAds_Actions.remove(2);
            }

            mRecentAds_AdCounter.add(0, Integer.valueOf(mBannerCounter));
            mRecentAds_AdReviewId.add(0, ad.getAdReviewCreativeId());
            mRecentAds_Id.add(0, ad.getCreativeId());
            mRecentAds_Network.add(0, ad.getNetworkName());
            mRecentAds_Actions.add(0, Integer.valueOf(0));
        }

        mBannerCounter++;
        saveRecentBannerList();
    }


    /**
     * After the service reports ready or failed, child-appealing apps with no stored age show the
     * age gate, whose Continue button calls requestGoogleCMP. Every other case calls it at once.
     */
    public void afterAIFNETInit(){
        if (UseAgeGate()) {
            if (mAgeSelected == -1) {
                mAgeSelected_temp = -1;
                showDialog(BASE_DIALOG_AGE_GATE);
            }
            else {
                requestGoogleCMP();
            }
        }
        else {
            requestGoogleCMP();
        }
    }

    /**
     * Loads an interstitial only when the next full-screen slot will need one. It does nothing in
     * the paid version, before LoadAllAds, without permission, with no interstitial object, when
     * forced off, under special treatment 1, when paused by the data monitor, or when one is
     * already cached. It also skips the load when the paid promo, the first start, the
     * cross-promotion screen or an AIFNET popup will take the slot.
     */
    protected void attemptCacheInterstitial() {
        if (!IsVersionPaid() && mReadyToGetAds) {

            boolean forceIt=false;

            if (!AllowedToRequestAdsNow()) {
                Log.e("AIFACTORYLOG_BANNER", "attemptCacheInterstitial AllowedToRequestAdsNow false");
                return;
            }


            if (isInterstitialNull() || Get_ForceNoInterstitials()) {

            } else {
                if (mInterSpecialTreatment == 1 || mPauseInterstitials) {

                }
                else {
                    if (!isInterstitialReadyToShow()) {

                        // The count is raised and then lowered to ask whether the next
                        // attemptShowInterstitial, which increments first, lands on a promo count.
                        // At 3 the check sees 4 and skips the load, and the count goes back to 3.
                        ++mShowPopupAdCount;
                        if (needToShowPaidPromotionDialog()){
                            forceIt=false;
                            Log.i("AIFACTORYLOG_INTER", "DONT CACHE INTERSTITIAL, PAID PROMO COMING");
                        }else {
                            forceIt=true;
                        }
                        --mShowPopupAdCount;

                        if (forceIt && GetAIFNET_AreWeAtStartOfApp() && mFirstStartup) {
                            forceIt = false;
                            Log.i("AIFACTORYLOG_INTER", "DONT CACHE INTERSTITIAL, FIRST EVER STARTUP");
                        }

                        if (forceIt && GetAppAboutToShowCrossPromotionScreen()) {
                            forceIt = false;
                            Log.i("AIFACTORYLOG_INTER", "DONT CACHE INTERSTITIAL, CROSS PROM SCREEN COMING");
                        }

                        if (forceIt) {
                            if (mBoundService != null) {
                                // network: 1 = Google Play, 2 = Amazon; slot: 1 = startup, 2 = end of win
                                if (GetAIFNET_AreWeAtStartOfApp()) {
                                    if (mBoundService.TestGetBanner(IsAmazonVersion() ? 2 : 1, 1) > 0) {
                                        forceIt = false;
                                        Log.i("AIFACTORYLOG_INTER", "DONT CACHE INTERSTITIAL, AIFNET COMING (STARTUP)");
                                    } else {
                                        Log.i("AIFACTORYLOG_INTER", "NO AIFNET THIS TIME (STARTUP)");
                                    }
                                } else {
                                    if (mBoundService.TestGetBanner(IsAmazonVersion() ? 2 : 1, 2) > 0) {
                                        forceIt = false;
                                        Log.i("AIFACTORYLOG_INTER", "DONT CACHE INTERSTITIAL, AIFNET COMING (ENDOFWIN)");
                                    } else {
                                        Log.i("AIFACTORYLOG_INTER", "NO AIFNET THIS TIME (ENDOFWIN)");
                                    }
                                }
                            } else {
                                Log.i("AIFACTORYLOG_INTER", "AIFNET NOT RUNNING, SO CACHE AD");
                            }
                        }

                        if (forceIt) {
                            Log.i("AIFACTORYLOG_INTER", "NEXT POPUP WILL BE INTERSTITIAL, SO TRY TO CACHE INTERSTITIAL");
                            // Records whether this load is for the start-of-app slot.
                            mWasIntroInterstitial = GetAIFNET_AreWeAtStartOfApp();
                            loadInterstitial();
                        }
                    }
                    else {
                        Log.i("AIFACTORYLOG_INTER", "INTERSTITIAL ALREADY CACHED, NO NEED TO TEST AGAIN");
                    }
                }
            }
        }
    }

    /**
     * Decides what full-screen item follows a game event and posts it as a delayed message. In
     * order: the paid promo at its counts, the time gap, no popup at stage 0 on a first start, a
     * new-version popup, an AIFNET popup, and finally a cached network interstitial or a house
     * interstitial. Delays are 1800 ms when a screen transition plays. checkAreGameStages true
     * always cancels.
     */
    protected void attemptShowInterstitial(boolean isGameTransition, boolean onStartup, boolean checkAreGameStages, int nGameStage) {

        Log.i("AIFACTORYLOG_INTER", "ShowPopupAd called");

        if (IsVersionPaid() == true)
            return;

        if (mRunningForeground == false) {
            Log.i("AIFACTORYLOG_INTER", "Cancel ad, not in foreground");
            return;
        }

        if (checkAreGameStages == true) {
            Log.i("AIFACTORYLOG_INTER", "Cancel ad, not between rounds");
            return;
        }

        if (onStartup == true) {
            if (aStartInterstitialAttempted == true) {
                Log.i("AIFACTORYLOG_INTER", "Cancel ad, we've already done the startup interstitial");
                return;
            }
        }

        // Set before the later checks, so a startup attempt stopped by the time gap still counts
        // as done.
        aStartInterstitialAttempted = true;

        mShowPopupAdCount++;

        if (needToShowPaidPromotionDialog() == true) {
            Log.i("AIFACTORYLOG_INTER", "Show PAID PROMO");

            if (mActivityHandler != null)
                mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_SHOW_PAID_PROMO_POPUP), isGameTransition && Get_ScreenTransitions() == true ? 1800 : 20);
            return;
        }

        long curTime = System.currentTimeMillis();

        // A stored time in the future, as after the clock moves back, is reset so the gap check
        // below passes.
        if (curTime < mTimeOfLastInterstitial) {
            resetTimeOfLastInterstitial();
        }

        // With a 300,000 ms gap, a last show 200 s ago returns here, and a last show 301 s ago
        // goes on.
        if (curTime - mTimeOfLastInterstitial < mMinimumTimeBetweenInterstitial) {
            Log.i("AIFACTORYLOG_INTER", "LAST POPUP SHOWN TOO RECENTLY: " + String.valueOf((curTime - mTimeOfLastInterstitial) / 1000) + " seconds ago (" + String.valueOf(mMinimumTimeBetweenInterstitial / 1000) + " sec wait)");
            return;
        }

        mAIFNETGameStage = nGameStage;

        if ((mAIFNETGameStage == 0) && (mFirstStartup == true)) {
            Log.i("AIFACTORYLOG_INTER", "FIRST EVER STARTUP, SO NO POPUP");
            return;
        }

        boolean bUpdatePopupShow = false;

        if ( mBoundService != null )
        {
            bUpdatePopupShow = mBoundService.needToShowNewVersionPopup(GetRunCounter(), IsAmazonVersion(), HelperAPIs.getAndroidVersion());
            if (bUpdatePopupShow == true) {
                Log.i("AIFACTORYLOG_INTER", "SHOW NEW VERSION POPUP");
                if (mActivityHandler != null) {
                    mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_SHOW_NEW_VERSION_POPUP), isGameTransition && Get_ScreenTransitions() == true ? 1800 : 20);
                }
                // The new-version popup takes the slot and restarts the gap. bUpdatePopupShow then
                // keeps the AIFNET and ad paths below from running.
                setTimeOfLastInterstitial();
            }
        }

        int nShowInterAIFNET = 0;

        if (Get_ForceNoInterstitials() == true)
            return;
        else {
            boolean bShowAIFNETInter = false;

            if (bUpdatePopupShow == false) {
                if (mBoundService != null) {
                    if (mAIFNETGameStage == 0) {
                        // Stage 0 uses AIFNET slot 1, and stages 1 and 2 use slot 2. A count of at
                        // least 1 means an AIFNET popup is ready. Otherwise GetBanner is called
                        // with true.
                        nShowInterAIFNET = mBoundService.TestGetBanner(IsAmazonVersion() == true ? 2 : 1, 1);
                        if (nShowInterAIFNET >= 1)
                            bShowAIFNETInter = true;
                        else
                            mBoundService.GetBanner(IsAmazonVersion() == true ? 2 : 1, 1, true);
                    }
                    else if ((mAIFNETGameStage == 1) || (mAIFNETGameStage == 2))
                    {
                        nShowInterAIFNET = mBoundService.TestGetBanner(IsAmazonVersion() == true ? 2 : 1, 2);
                        if (nShowInterAIFNET >= 1)
                            bShowAIFNETInter = true;
                        else
                            mBoundService.GetBanner(IsAmazonVersion() == true ? 2 : 1, 2, true);
                    }

                    if (bShowAIFNETInter == true) {
                        Log.i("AIFACTORYLOG_INTER", "AIFNET READY, SO SHOW AIFNET NOW");

                        if (mActivityHandler != null)
                            mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_SHOW_AIFNET_POPUP), isGameTransition == true && Get_ScreenTransitions() == true ? 1800 : 20);

                        setTimeOfLastInterstitial();
                    } else
                        Log.i("AIFACTORYLOG_INTER", "NOT SHOWING AIFNET AT THIS TIME");
                }
            }
        }

        // The ad path runs only when no AIFNET popup was found and no new-version popup was
        // posted.
        if (nShowInterAIFNET == 0) {
            if (bUpdatePopupShow == false) {
                if (mRunningForeground == true) {
                    boolean showHouseAd = false;

                    if ( AllowedToRequestAdsNow() == false)
                    {
                        Log.e("AIFACTORYLOG_BANNER", "initInterstitials AllowedToRequestAdsNow false");
                        showHouseAd = true;
                    }

                    if (mAdNetworkInUse == 0) {
                        Log.i("AIFACTORYLOG_INTER", "ADNETWORK_OFF, SO HOUSE ADS ONLY");
                        showHouseAd = true;
                    }

                    boolean ready = false;

                    // A cached network ad is used unless a flag above asked for a house ad.
                    if ((isInterstitialNull() == false) && (isInterstitialReadyToShow() == true)) {
                        ready = true;
                    } else {
                        Log.i("AIFACTORYLOG_INTER", "INTERSTITIAL NOT CACHED YET, SO TRY HOUSE AD");
                        // Nothing cached, so a house ad is always the fallback
                        showHouseAd = true;
                        attemptCacheInterstitial();

                        // With MAX at startup and nothing cached, nothing is shown and the clock
                        // is left alone.
                        if ((mAdNetworkInUse == 3) && (onStartup == true))
                            return;

                        if (onStartup == false)
                            ready = true;
                    }

                    // If an ad was ready, or this is not startup, the full gap restarts. Otherwise
                    // the clock is set back 3/5 of the gap so the next attempt comes sooner: with
                    // a 300 s gap the last show is set 180 s ago, leaving 120 s.
                    if (showHouseAd == true) {
                        if (ready == true) {
                            setTimeOfLastInterstitial();
                        } else {
                            long timeToEnsureNextLoad = mMinimumTimeBetweenInterstitial * 3;
                            timeToEnsureNextLoad /= 5;
                            long alteredTime = System.currentTimeMillis() - timeToEnsureNextLoad;
                            setTimeOfLastInterstitial(alteredTime);
                        }

                        Log.i("AIFACTORYLOG_INTER", "SENT HOUSE INTERSTITIAL MESSAGE TO UI");
                        if (mActivityHandler != null)
                            mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_SHOW_HOUSE_INTERSTITIAL), isGameTransition == true && Get_ScreenTransitions() == true ? 1800 : Get_ShortInterstitialDelay());
                    } else {

                        Log.i("AIFACTORYLOG_INTER", "SENT INTERSTITIAL MESSAGE TO UI");
                        if (mActivityHandler != null)
                            mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_SHOW_INTERSTITIAL), isGameTransition == true && Get_ScreenTransitions() == true ? 1800 : Get_ShortInterstitialDelay());
                    }
                }
            }
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not already running. mIsBound tells
     * doUnbindService that there is a binding to release.
     */
    protected void doBindService(Intent serviceIntent) {
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * Drops the reference here, because onServiceDisconnected does not run when the activity
     * unbinds itself.
     */
    protected void doUnbindService() {
        if (mIsBound == true) {
            unbindService(mConnection);
            mIsBound = false;
            mBoundService = null;
        }
    }

    public long getTimeOfLastInterstitial()
    {
        if (isInDebugMode())
            Log.i("AIFACTORYLOG_INTER", "getTimeOfLastInterstitial (" + String.valueOf(mTimeOfLastInterstitial) + ")");

        return mTimeOfLastInterstitial;
    }

    /**
     * Wi-Fi wins when both are connected, so Wi-Fi plus mobile gives NETWORK_WIFI. Mobile alone
     * gives NETWORK_MOBILE. No connection, or no ConnectivityManager, gives NETWORK_NONE.
     */
    protected int getNetworkConnection() {
        boolean bWifiOn = false;
        boolean bMobile = false;
        int nNetwork = NETWORK_NONE;

        final ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        if ( connMgr != null ) {

            // check WiFi
            NetworkInfo wifiNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean bWifi = (wifiNetwork != null) && wifiNetwork.isConnected();

            if (bWifi) {
                bWifiOn = true;
                nNetwork = NETWORK_WIFI;
            }

            NetworkInfo mobileNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            bMobile = (mobileNetwork != null) && mobileNetwork.isConnected();

            if (bMobile) {
                if (bWifiOn == false) {
                    nNetwork = NETWORK_MOBILE;
                }
            }
        }

        return nNetwork;
    }

    /**
     * True when this package name contains "free" and the same name without it is installed. For
     * example, a ...chessfree build finding ...chess.
     */
    protected boolean checkIfUserNotRunningPaidVersion()
    {
        String pack = this.getPackageName();
        if (pack.contains("free"))
        {
            if (packageIsInstalled(pack.replace("free",""), this) == true) {
               return true;
            }
        }

        return false;
    }

    public String getPaidPromoText()
    {
        return getString(R.string.paid_version_promo_2);
    }

    /**
     * Turns the UMP state into the next start-up step. With bCached true (the direct call in
     * requestGoogleCMP), it goes on only if ads can already be requested. With false (after the
     * update or the form), it also goes on when the status is UNKNOWN. Any other state waits for a
     * later call.
     */
    public void checkConsentStatus(boolean bCached)
    {
        if ( mConsentInformation == null )
        {
            if ( bCached == true )
                Log.v("AIFACTORYLOG_INIT", "No Cached Consent Information");
        }
        else {
            if (bCached == false)
                CancelWaitTextTimers();

            if (isInDebugMode()) {
                Log.v("AIFACTORYLOG_INIT", "--------------------------");
                Log.v("AIFACTORYLOG_INIT", "checkConsentStatus: aCached = " + String.valueOf(bCached));
                Log.v("AIFACTORYLOG_INIT", "checkConsentStatus: ConsentStatus = " + String.valueOf(mConsentInformation.getConsentStatus()));
                Log.v("AIFACTORYLOG_INIT", "checkConsentStatus: canRequestAds = " + String.valueOf(mConsentInformation.canRequestAds()));
                Log.v("AIFACTORYLOG_INIT", "--------------------------");
            }
            // Writes the MAX consent value, which is always false, before the next step.
            setGDPRFlags();

            if (mConsentInformation.canRequestAds() == true)
                PreAdSDKInitOrPrivacyPopups(bCached);
            else if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                if (bCached == false)
                    PreAdSDKInitOrPrivacyPopups(bCached);
            }
        }
    }

    public void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            CharSequence name = getString(R.string.reminders);
            String description = getString(R.string.reminders_desc);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_REMINDER, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Adds a bottom-right row to viewGroup with a version label and, in the free version, a
     * privacy-and-ads link. Both use the tap and long-press listeners. The passed textView is
     * enlarged by 20% and supplies the size and colour. The engine version is added on the splash
     * screen or in debug builds when it is known.
     */
    @Override
    protected void createPrivacyLink(ViewGroup viewGroup, TextView textView, boolean bOnDisclaimer, boolean bOnFrame, boolean bIsSplash) {
        float floatTextSize = textView.getTextSize();
        float floatTextSizeBigger = floatTextSize * 1.20f;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, floatTextSizeBigger);

        textView.setClickable(true);

        int linecolour = textView.getCurrentTextColor();

        // Overall layout for both links
        float scale = getResources().getDisplayMetrics().density;
        // 5 dp in pixels, rounded: at density 2.0 this is 10.5, which truncates to 10.
        int padding5 = (int) (5 * scale + 0.5f);

        LinearLayout layout = new LinearLayout(this);

        if (bOnFrame == true) {
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            frameLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layout.setLayoutParams(frameLayoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layout.setLayoutParams(layoutParams);
        }

        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

        // Version link

        TextView versionTextView = new TextView(this);
        LinearLayout.LayoutParams versionLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        versionLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        versionTextView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        versionTextView.setClickable(true);
        versionTextView.setLongClickable(true);
        if (IsVersionPaid() == false) {
            versionTextView.setOnClickListener(mClickListenerPrivacy);
            versionTextView.setOnLongClickListener(mLongClickListenerPrivacy);
        }
        versionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, floatTextSizeBigger);
        versionTextView.setTextColor(linecolour);
        versionTextView.setLayoutParams(versionLayoutParams);
        if (bOnDisclaimer == true)
            versionTextView.setPadding(0, 0, padding5 * 2, padding5 * 2);
        else
            versionTextView.setPadding(0, 0, padding5 * 2, padding5 / 3);
        if (((bIsSplash == false) && (isInDebugMode() == false)) || (mEngineVersion == null))
            versionTextView.setText("v " + mVersionName);
        else
            versionTextView.setText("v " + mVersionName + " (" + mEngineVersion + ")");

        layout.addView(versionTextView);

        // Privacy/ads link

        if (IsVersionPaid() == false) {

            TextView adsTextView = new TextView(this);
            LinearLayout.LayoutParams adsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            adsLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

            adsTextView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            adsTextView.setClickable(true);
            adsTextView.setLongClickable(true);
            if (IsVersionPaid() == false) {
                adsTextView.setOnClickListener(mClickListenerPrivacy);
                adsTextView.setOnLongClickListener(mLongClickListenerPrivacy);
            }
            adsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, floatTextSizeBigger);
            adsTextView.setTextColor(linecolour);
            adsTextView.setLayoutParams(adsLayoutParams);
            if (bOnDisclaimer == true)
                adsTextView.setPadding(0, 0, padding5, padding5 * 2);
            else
                adsTextView.setPadding(0, 0, padding5, padding5 / 3);
            adsTextView.setText(R.string.privacy_policy_and_ads);

            layout.addView(adsTextView);
        }

        // Whole shabam

        viewGroup.addView(layout);
    }

    /**
     * Same row, but the privacy link is a Button with the given text colour and a background
     * drawable.
     */
    protected void createPrivacyLink_Button (ViewGroup viewGroup, TextView textView, boolean bOnDisclaimer, boolean bOnFrame, boolean bIsSplash, int color) {
        float floatTextSize = textView.getTextSize();
        float floatTextSizeBigger = floatTextSize * 1.20f;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, floatTextSizeBigger);

        textView.setClickable(true);

        int linecolour = textView.getCurrentTextColor();

        // Overall layout for both links
        float scale = getResources().getDisplayMetrics().density;
        int padding5 = (int) (5 * scale + 0.5f);

        LinearLayout layout = new LinearLayout(this);

        if (bOnFrame == true) {
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            frameLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            frameLayoutParams.setMargins(0, 0, padding5 * 2, padding5 / 3);
            layout.setLayoutParams(frameLayoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layoutParams.setMargins(0, 0, padding5 * 2, padding5 / 3);
            layout.setLayoutParams(layoutParams);
        }

        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

        // Version link

        TextView versionTextView = new TextView(this);
        LinearLayout.LayoutParams versionLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        versionLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        versionTextView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        versionTextView.setClickable(true);
        versionTextView.setLongClickable(true);
        if (IsVersionPaid() == false) {
            versionTextView.setOnClickListener(mClickListenerPrivacy);
            versionTextView.setOnLongClickListener(mLongClickListenerPrivacy);
        }
        versionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, floatTextSizeBigger);
        versionTextView.setTextColor(linecolour);
        versionTextView.setLayoutParams(versionLayoutParams);
        versionTextView.setPadding(0, 0, padding5 * 2, padding5 / 3);
        if (((bIsSplash == false) && (isInDebugMode() == false)) || (mEngineVersion == null))
            versionTextView.setText("v " + mVersionName);
        else
            versionTextView.setText("v " + mVersionName + " (" + mEngineVersion + ")");

        layout.addView(versionTextView);

        // Privacy/ads button

        if (IsVersionPaid() == false) {

            Button keyButtonTextView = new Button(this);
            // The height uses the already enlarged size: 20 px text becomes 24 px, which gives a
            // 60 px button.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(textView.getTextSize() * 2.5f));
            buttonParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

            keyButtonTextView.setGravity(Gravity.CENTER);
            keyButtonTextView.setClickable(true);
            keyButtonTextView.setLongClickable(true);
            if (IsVersionPaid() == false) {
                keyButtonTextView.setOnClickListener(mClickListenerPrivacy);
                keyButtonTextView.setOnLongClickListener(mLongClickListenerPrivacy);
            }
            keyButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
            keyButtonTextView.setTextColor(color);
            keyButtonTextView.setBackgroundResource(R.drawable.privacy_ads);
            keyButtonTextView.setAllCaps(false);
            keyButtonTextView.setLayoutParams(buttonParams);
            keyButtonTextView.setText(R.string.privacy_policy_and_ads_no_underline);

            layout.addView(keyButtonTextView);
        }

        // Whole shabam

        viewGroup.addView(layout);
    }

    /**
     * Bytes received since boot for this uid. 0 before LoadAllAds sets m_pInfo, and -1 where
     * TrafficStats is unsupported.
     */
    public long getCurrentDataUsage_Received()
    {
        if ( m_pInfo == null)
            return 0;

        return TrafficStats.getUidRxBytes(m_pInfo.applicationInfo.uid);
    }

    public long getCurrentDataUsage_Sent()
    {
        if ( m_pInfo == null)
            return 0;

        return TrafficStats.getUidTxBytes(m_pInfo.applicationInfo.uid);
    }

    /**
     * Non-floating dialogs for devices matched by IsSamsungDevice when a remote Android-version
     * threshold is met. Parameter 36 applies to bucket 2, 38 to bucket 3 and up, and 37 to every
     * bucket. A threshold of 0 or -1 is off. For example, 36 set to 28 on a bucket-2 device
     * running 29 returns true.
     */
    public boolean getAIFNETNonFloatingDialogs()
    {
        if ( IsSamsungDevice() == true )
        {
            int nSamsungBucket;
            final int CONST_SAMSUNGBUCKET_SMALL_TABLET = 2;
            final int CONST_SAMSUNGBUCKET_BIG_TABLET = 3;

            nSamsungBucket = getResources().getInteger(R.integer.bucket);

            int nSmallTabletFix = GetSamsungDialogBug_SmallTabletFix();
            int nLargeTabletFix = GetSamsungDialogBug_LargeTabletFix();
            int nAllFix = GetSamsungDialogBug_AllFix();

            if ((nSmallTabletFix > 0) && (HelperAPIs.getAndroidVersion() >= nSmallTabletFix) && (nSamsungBucket == CONST_SAMSUNGBUCKET_SMALL_TABLET)) {
                return true;
            }
            if ((nLargeTabletFix > 0) && (HelperAPIs.getAndroidVersion() >= nLargeTabletFix) && (nSamsungBucket >= CONST_SAMSUNGBUCKET_BIG_TABLET)) {
                return true;
            }
            if ((nAllFix > 0) && (HelperAPIs.getAndroidVersion() >= nAllFix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Weight 3 for certain sibling games, chosen by this app's package name. The else-if chain
     * means the first substring that matches picks the list. Anything else gives 0.
     */
    public int getGameSpecificHardcodedPushes(String gameID)
    {
        final int CONST_WEIGHT_INITIAL = 3;

        String overallPackLaunch = getPackageName();

        if (overallPackLaunch.contains("spades") == true) {
            if (gameID.contentEquals("uk.co.zalnovik.hearts"))
                return CONST_WEIGHT_INITIAL;

            if (gameID.contentEquals("uk.co.zalnovik.euchre"))
                return CONST_WEIGHT_INITIAL;

            if (gameID.contentEquals("uk.co.zalnovik.ginrummy"))
                return CONST_WEIGHT_INITIAL;

            if (gameID.contentEquals("uk.co.zalnovik.solitaire"))
                return CONST_WEIGHT_INITIAL;
        }


        else if (overallPackLaunch.contains("backgammon") == true) {
            if (gameID.contentEquals("uk.co.zalnovik.solitaire"))
                return CONST_WEIGHT_INITIAL;
        }


        else if (overallPackLaunch.contains("euchre") == true) {
            if (gameID.contentEquals("uk.co.zalnovik.ginrummy"))
                return CONST_WEIGHT_INITIAL;

            if (gameID.contentEquals("uk.co.zalnovik.spades"))
                return CONST_WEIGHT_INITIAL;

            if (gameID.contentEquals("uk.co.zalnovik.hearts"))
                return CONST_WEIGHT_INITIAL;

            if (gameID.contentEquals("uk.co.zalnovik.solitaire"))
                return CONST_WEIGHT_INITIAL;
        }


        else if (overallPackLaunch.contains("ginrummy") == true) {
            if (gameID.contentEquals("uk.co.zalnovik.hearts"))
                return CONST_WEIGHT_INITIAL;

            if (gameID.contentEquals("uk.co.zalnovik.spades"))
                return CONST_WEIGHT_INITIAL;

            if (gameID.contentEquals("uk.co.zalnovik.euchre"))
                return CONST_WEIGHT_INITIAL;

            if (gameID.contentEquals("uk.co.zalnovik.solitaire"))
                return CONST_WEIGHT_INITIAL;
        }

        else if (overallPackLaunch.contains("hearts") == true) {
            if (gameID.contentEquals("uk.co.zalnovik.spades"))
                return CONST_WEIGHT_INITIAL;

            if (gameID.contentEquals("uk.co.zalnovik.ginrummy"))
                return CONST_WEIGHT_INITIAL;

            if (gameID.contentEquals("uk.co.zalnovik.euchre"))
                return CONST_WEIGHT_INITIAL;

            if (gameID.contentEquals("uk.co.zalnovik.solitaire"))
                return CONST_WEIGHT_INITIAL;
        }

        return 0;
    }

    protected boolean getNetworkInUseIsAdmob()
    {
        return ((mAdNetworkInUse == 2) || (mAdNetworkInUse == 4) || (mAdNetworkInUse == 7));
    }

      /**
       * The manual choice from the privacy dialog wins over the remote rule. Forced off means
       * non-floating dialogs.
       */
      public boolean getUsingNonFloatingDialogs() {
        if (mForceFloatingDialogsOff) return true;
        if (mForceFloatingDialogsOn) return false;
        return getAIFNETNonFloatingDialogs();
      } // getUsingNonFloatingDialogs

    /**
     * Empties the ad container and drops the house banner in both modes. With aForReal it destroys
     * and forgets every banner and interstitial object, so the next SetupBannerAd and
     * initInterstitials build new ones. Without it, only MAX auto-refresh stops.
     */
    protected void killAdViews(boolean aForReal) {

Log.i("AIFACTORYLOG","killAdViews");
    
      ViewGroup lCoreLayout = findViewById(Get_AdContainerID());
      if (lCoreLayout != null) {
        lCoreLayout.removeAllViews();
      }

      stopHouseAds();

      if (aForReal) {
Log.i("AIFACTORYLOG_BANNER","Kill Banner Ad Views");
        if (mBannerAdView_MAX != null) {
          mBannerAdView_MAX.destroy();
          mBannerAdView_MAX = null;
        }
        if (mBannerAdView_Admob != null) {
          mBannerAdView_Admob.destroy();
          mBannerAdView_Admob = null;
        }
Log.i("AIFACTORYLOG_INTER","Kill Inter Ad Views");
        if (mInterstitial_Admob != null) {
          mInterstitial_Admob = null;
        }
        if (mInterstitial_MAX != null) {
          mInterstitial_MAX.destroy();
          mInterstitial_MAX = null;
        }
      }
      else {
        pauseBannerAds();
      }
    } // killAdViews

    /**
     * True only at the promo counts 4, 12, 40 and 100, with the Play Store installed, outside the
     * Amazon build, and when shouldAppPromotePaidVersion allows.
     */
    protected boolean needToShowPaidPromotionDialog() {
      if (!mGooglePlayStoreInstalled) return false;
      if (IsAmazonVersion()) return false;
      
      boolean lAtPromoInterval = false;
      for (int lLoop = 0; lLoop < showPaidPromotionIntervals.length; lLoop++) {
        if (mShowPopupAdCount == showPaidPromotionIntervals[lLoop]) {
          lAtPromoInterval = true;
        }
      }
      
      if (lAtPromoInterval && shouldAppPromotePaidVersion()) {
        return true;
      }
      return false;
    } // needToShowPaidPromotionDialog

    /**
     * Non-Amazon builds assume Play Services are present; Amazon builds check for them.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
      if (!IsAmazonVersion()) return true;
      GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
      int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
      if(status != ConnectionResult.SUCCESS) {
        return false;
      }
      return true;
    } // isGooglePlayServicesAvailable

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    } // onCreate

    /**
     * Runs the core's handling first, then this layer's cases. Always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case MESSAGE_SHOW_HOUSE_INTERSTITIAL:
          showHouseAd_Inter();
          break;                          
        
        case MESSAGE_SHOW_INTERSTITIAL:
          showInterstitial();
          break;                   
        
        case HelperService.MSG_AIFNET_READY:
        {
          Log.i("AIFACTORYLOG_AIFNET","AIFNET READY");
          // true asks for the banner mode, false for the interstitial mode.
          mBannerSpecialTreatment = GetSpecialAdMode(true);
          mInterSpecialTreatment = GetSpecialAdMode(false);
          
          // On Android 9 with parameter 33 set, either WebView variations seed file blocks network
          // banners for this session. onDestroy deletes the files under the same condition.
          if ( (HelperAPIs.getAndroidVersion() == 28) && (GetAIFNETParameter(33) > 0)) { // Android 9
            File lWebView = getDir("webview", Context.MODE_PRIVATE);
            if (lWebView != null) {
              String lSeedPath = lWebView.getPath() + "/variations_seed";
              File file = new File(lSeedPath);
              if (file.exists()) {
                mBlockBannersDueToWebViewBug = true;
              }

              lSeedPath = lWebView.getPath() + "/variations_seed_new";
              file = new File(lSeedPath);
              if (file.exists()) {
                mBlockBannersDueToWebViewBug = true;
              }
            }
          } // Android 9

          // Remote timing replaces the five-minute values. Debug builds set the gap to 0, so every
          // attempt can show.
          mMinimumTimeBeforeFirstInterstitial = GetAIFNET_AdStart();
          mMinimumTimeBetweenInterstitial = GetAIFNET_AdRepeat();

          if (isInDebugMode()) {
            mMinimumTimeBetweenInterstitial = 0;
          }

          Log.i("AIFACTORYLOG_AIFNET","INTERSTITIAL TIMES: " + String.valueOf(mMinimumTimeBeforeFirstInterstitial) + " / " + String.valueOf(mMinimumTimeBetweenInterstitial));

          afterAIFNETInit();
        }
        break;
        
        case HelperService.MSG_AIFNET_FAILED:
          Log.i("AIFACTORYLOG_AIFNET","AIFNET FAILED");
          afterAIFNETInit();
        break;
        
          case MESSAGE_SHOW_NEW_VERSION_POPUP: {
            if (mBoundService != null && mRunningForeground) {
              mBoundService.showNewVersionPopup(GetRunCounter(),IsAmazonVersion(), HelperAPIs.getAndroidVersion()); 
            }
            attemptCacheInterstitial();
          }
          break;
           
        case MESSAGE_SHOW_PAID_PROMO_POPUP:
          showDialog(BASE_DIALOG_PAID_PROMO);
          break;                   

        case MESSAGE_SHOW_PRIVACY_US:
          showDialog(BASE_DIALOG_PRIVACY_BASIC);
          break;
            
        case MESSAGE_SHOW_AIFNET_POPUP:
          // Shows the AIFNET popup for the stage that attemptShowInterstitial saved. Ad type 2 is
          // for Amazon builds and 1 for the rest.
          if (mBoundService != null && mRunningForeground) {
            if (mAIFNETGameStage == 0) {
              int lAdType = 1; 
              if (IsAmazonVersion()) lAdType = 2; 
              mBoundService.GetBanner(lAdType,1,false);
            }
            else if ( (mAIFNETGameStage == 1) || (mAIFNETGameStage == 2) ){
              int lAdType = 1; 
              if (IsAmazonVersion()) lAdType = 2; 
              mBoundService.GetBanner(lAdType,2,false);
            }
          }
          // Whether or not the popup showed, the next slot may need a network ad cached.
          attemptCacheInterstitial(); // we have to check interstitials too!
          break; 
    
        case MESSAGE_INIT_AIFNET:
          initAIFNET();
          break;
            
      } // (msg.what) 
      
      return false;
    } // handleMessage
	
	/**
	 * Acts only when a house view exists. The network views are made visible again.
	 */
	protected void hideHouseAd_Banner() {
		if (mHouseAdView != null) {
			mHouseAdView.setVisibility(View.GONE);
			if (mBannerAdView_Admob != null) {
				mBannerAdView_Admob.setVisibility(View.VISIBLE);
			}
			if (mBannerAdView_MAX != null) {
				mBannerAdView_MAX.setVisibility(View.VISIBLE);
			}
		}
	} // hideHouseAd_Banner
	
	/**
	 * Opens the store page of the house-ad game at aIndex in its free package form, with a
	 * referrer naming this app and the backfill campaign. The scheme is chosen by build. A failed
	 * start, such as no store app, is caught and ignored. The index must be valid for the build's
	 * package array.
	 */
	protected void houseAdClick(int aIndex) {
			String[] lCrossPromList = crossProm_Packages_;
			if (IsAmazonVersion()) {
				lCrossPromList = crossProm_Packages_a;
			}
			String lStoreURL = "market://details?id=uk.co.zalnovik." + lCrossPromList[aIndex] + "free";
			if (IsAmazonVersion()) {
				lStoreURL = "amzn://apps/android?p=uk.co.zalnovik." + lCrossPromList[aIndex] + "free";
			}
			lStoreURL += "&referrer=utm_source%3D" + Get_AppName() + "%26utm_campaign%3Dbackfill";
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(lStoreURL));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    try {
		       startActivity(intent);
		   } catch (Exception e) { }
	} // houseAdClick
	
	/**
	 * Starts and binds the service at most once, only in the free version and in the foreground.
	 * The extras pass the package name, an ad-support level of 6, a default file location and the
	 * analytics settings. The sample-rate string must parse as a double or this throws.
	 */
	protected void initAIFNET() {
      if (IsVersionPaid()) return; // we are paid
      if (!mRunningForeground) return;
      
      if (mBoundService != null) {
        // AIFNET is already setup and running
        return;
      }

      Intent StartIntent = new Intent(getApplicationContext(), HelperService.class);
      StartIntent.putExtra("uk.co.zalnovik.onlinepromo.PackageName",getPackageName()); 
      StartIntent.putExtra("uk.co.zalnovik.onlinepromo.AdSupport",6); 
      StartIntent.putExtra("uk.co.zalnovik.onlinepromo.DefaultURL","https://www.promo-host.example/nethost/AIFNET.txt"); 
      StartIntent.putExtra("uk.co.zalnovik.onlinepromo.TrackerID",Get_Analytics_TrackingID()); 
      StartIntent.putExtra("uk.co.zalnovik.onlinepromo.SampleRate", Double.parseDouble(Get_Analytics_SampleRate())); 
      
      startService(StartIntent);
      doBindService(StartIntent);
    } // initAIFNET
	
	/**
	 * For network 3, creates the MAX interstitial object once ads are allowed, choosing the unit
	 * by device. AdMob creates its ad object at load time instead, and other networks create
	 * nothing.
	 */
	protected void initInterstitials() {
		if (!mReadyToGetAds) return;
		if (Get_ForceNoInterstitials()) return;

        if (!AllowedToRequestAdsNow()) {
            Log.e("AIFACTORYLOG_BANNER","initInterstitials AllowedToRequestAdsNow false");
            return;
        }

		
		if (!getNetworkInUseIsAdmob() ) {
			if (mAdNetworkInUse == 3) {
				// initialise new interstitial
				String lInterID = Get_InterstitialID();
				if (IsAmazonDevice()) {
					lInterID = Get_InterstitialID_Amazon();
				}
								
		        if (lInterID != null) {
		          mInterstitial_MAX = new MaxInterstitialAd(lInterID, this);
		        }
		        if (mInterstitial_MAX != null) mInterstitial_MAX.setListener(mInterstitialListener);
			}
		}
	} // initInterstitials
	
	
	/**
	 * AdMob counts as non-null because its object only exists after a load. MAX is null until
	 * initInterstitials. Any other network counts as null, which stops both caching and showing.
	 */
	protected boolean isInterstitialNull() {
	    if (getNetworkInUseIsAdmob()) return false; // assume something is there
	    if (mAdNetworkInUse == 3) return (mInterstitial_MAX == null); // but not for MAX
	    return true;
	} // isInterstitialNull
	
	/**
	 * Whether an interstitial is loaded and ready to be shown
	 */
    protected boolean isInterstitialReadyToShow() {
      // The AdMob object is non-null only between a load and its show, so non-null means ready.
      // MAX asks the object itself.
      if (isInterstitialNull()) return false;
      if (getNetworkInUseIsAdmob()) return (mInterstitial_Admob != null);
      if (mAdNetworkInUse == 3) return mInterstitial_MAX.isReady();
      return false;
    } // isInterstitialReadyToShow

    /**
     * Loads the UMP form and shows it when consent is REQUIRED, or OBTAINED outside start-up,
     * which is the privacy dialog's personalised-ads path. Dismissal and load failure both lead to
     * checkConsentStatus(false), and a failure also shows a toast.
     */
    public void loadForm(final boolean aOnStartup) {
      UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
        @Override
        public void onConsentFormLoadSuccess(ConsentForm aForm) {
          CancelWaitTextTimers();
          if (mConsentInformation != null) {
            // Java groups && before ||, so the condition below reads REQUIRED || (OBTAINED &&
            // !aOnStartup).
            mConsentForm_Activity = aForm;
            // An obtained consent is only re-shown outside startup
            if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED
                || mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED && !aOnStartup) {
              aForm.show(mActivityContext, new ConsentForm.OnConsentFormDismissedListener() {
                @Override
                public void onConsentFormDismissed(FormError aError) {
                  if (aError != null) {
                    Log.w("AIFACTORYLOG_INIT", String.format("%s: %s", Integer.valueOf(aError.getErrorCode()), aError.getMessage()));
                  }
                  if (isInDebugMode()) {
                    Log.v("AIFACTORYLOG_INIT", "onConsentFormDismissed");
                  }
                  checkConsentStatus(false);
                }
              });
            }
          }
        }
      }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
        @Override
        public void onConsentFormLoadFailure(FormError aError) {
          if (aError != null) {
            Log.w("AIFACTORYLOG_INIT", String.format("%s: %s", Integer.valueOf(aError.getErrorCode()), aError.getMessage()));
          }
          showConsentFormNotAvailableToast();
          checkConsentStatus(false);
        }
      });
    } // loadForm

    /**
     * Requests one interstitial. AdMob loads asynchronously, with npa when forced, and keeps the
     * ad on success. Its callbacks clear the reference on show, dismiss or failure, and caching
     * restarts after dismiss or failure. MAX loads into its existing object unless
     * non-personalised ads are forced.
     */
    protected void loadInterstitial() {
      if (isInterstitialNull()) return;

      if (getNetworkInUseIsAdmob()) {
        Bundle lExtras = new Bundle();
        if (getForceNonPersonalisedAds()) {
          lExtras.putString("npa", "1");
        }
        AdRequest lRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, lExtras).build();
        String lInterID = Get_AdmobInterstitialID_Dual();
        if (isInDebugMode()) {
          // Google's public test interstitial unit
          lInterID = "ca-app-pub-3940256099942544/1033173712";
        }
        InterstitialAd.load(this, lInterID, lRequest, new InterstitialAdLoadCallback() {
          @Override
          public void onAdFailedToLoad(LoadAdError aError) {
            Log.i("AIFACTORYLOG_INTER", "INTERSTITIAL FAILED TO LOAD: " + aError.getMessage());
            // Leaves nothing cached, so the next attemptCacheInterstitial loads again.
            mInterstitial_Admob = null;
          }

          @Override
          public void onAdLoaded(InterstitialAd aInterstitial) {
            mInterstitial_Admob = aInterstitial;
            mTimeInterstitialCached = System.currentTimeMillis();
            Log.i("AIFACTORYLOG_INTER", "ADMOB DID CACHE INTERSTITIAL");
            mInterstitial_Admob.setFullScreenContentCallback(new FullScreenContentCallback() {
              @Override
              public void onAdDismissedFullScreenContent() {
                Log.i("AIFACTORYLOG_INTER", "ADMOB DID DISMISS INTERSTITIAL");
                mFullScreenAdShowing = false;
                ShowActionBar(true);
                mInterstitial_Admob = null;
                attemptCacheInterstitial();
              }

              @Override
              public void onAdFailedToShowFullScreenContent(AdError aError) {
                Log.d("TAG", "ADMOB The ad failed to show.");
                mFullScreenAdShowing = false;
                ShowActionBar(true);
                mInterstitial_Admob = null;
                attemptCacheInterstitial();
              }

              @Override
              public void onAdShowedFullScreenContent() {
                Log.i("AIFACTORYLOG_INTER", "ADMOB DID DISPLAY INTERSTITIAL");
                mFullScreenAdShowing = true;
                HideActionBar();
                // Cleared at show time, so isInterstitialReadyToShow no longer reports this ad as
                // cached.
                mInterstitial_Admob = null;
              }
            });
          }
        });
        return;
      }

      if (mAdNetworkInUse == 3 && !getForceNonPersonalisedAds()) {
        mInterstitial_MAX.loadAd();
      }
    } // loadInterstitial
	
    /**
     * Rebuilds the five lists at exactly MAX_RECENT_ADS entries from preferences, with 0 or null
     * for missing keys, so reads of indexes 0 to 2 stay in range.
     */
    protected void loadRecentBannerList() {
        SharedPreferences Options = PreferenceManager.getDefaultSharedPreferences(mActivityContext);
        mBannerCounter = Options.getInt("mBannerCounter", 0);
        mRecentAds_AdCounter.clear();
        mRecentAds_AdReviewId.clear();
        mRecentAds_Id.clear();
        mRecentAds_Network.clear();
        mRecentAds_Actions.clear();
        for (int lLoop = 0; lLoop < MAX_RECENT_ADS; lLoop++){
            mRecentAds_AdCounter.add(Options.getInt("mRecentAds_AdCounter_" + String.valueOf(lLoop), 0));
            mRecentAds_AdReviewId.add(Options.getString("mRecentAds_AdReviewId_" + String.valueOf(lLoop), null));
            mRecentAds_Id.add(Options.getString("mRecentAds_Id_" + String.valueOf(lLoop), null));
            mRecentAds_Network.add(Options.getString("mRecentAds_Network_" + String.valueOf(lLoop), null));
            mRecentAds_Actions.add(Options.getInt("mRecentAds_Actions_" + String.valueOf(lLoop), 0));
        }
    } // loadRecentBannerList
    
    /**
     * Reads this layer's saved state before the core's. Defaults are network mode 5, to-initialise
     * and in-use 4, age -1, no opt-out, last interstitial time 0 and house counters 0.
     */
    @Override	
	public void loadSettings_Base(SharedPreferences prefs) {
    	 mPrivacyShown_US = prefs.getBoolean("mPrivacyShown_US", false);

    	mAdNetworkMode = prefs.getInt("mAdNetworkMode", 5);
		mAdNetworkToInitialise = prefs.getInt("mAdNetworkToInitialise", 4);
    	mAdNetworkInUse = prefs.getInt("mAdNetworkInUse", 4);
    	
    	mAgeSelected = prefs.getInt("mAgeSelected", -1);
    	

    	mGamesSinceLastAd = prefs.getInt("mGamesSinceLastAd", 0);
    	
    	mShowPopupAdCount = prefs.getInt("mShowPopupAdCount", 0);
    
    	mUserHasOptedOut_CCPA = prefs.getBoolean("mUserHasOptedOut_CCPA", false);
    	mGDPRConsentGiven_Old = prefs.getInt("mGDPRConsentGiven", -1);

    	mLastBannerLoadedNetwork = prefs.getString("mLastBannerLoadedNetwork", null);
    	mLastInterShownID = prefs.getString("mLastInterShownID", null);
        mLastInterShownID2 = prefs.getString("mLastInterShownID2", null);
    	mLastInterShownNetwork = prefs.getString("mLastInterShownNetwork", null);

    	mHouseAdCounter = prefs.getInt("mHouseAdCounter", 0);
    	mHouseAdCounter_Inter = prefs.getInt("mHouseAdCounter_Inter", 0);    	
    	mTimeOfLastInterstitial = prefs.getLong("mTimeOfLastInterstitial", 0);
    	
    	// The default is true whenever GetRunCounter() returns -1 or more.
    	mIntroScreenExitedOnce = prefs.getBoolean("mIntroScreenExitedOnce", GetRunCounter() >= -1);
        loadRecentBannerList();
    	
	    super.loadSettings_Base(prefs);
	} // loadSettings_Base

    /**
     * Builds this layer's dialogs when the core returns none. The first switch inflates and styles
     * each layout, and the second wires its buttons. Cancelling removes the dialog, so every
     * showDialog builds it afresh and picks up current state such as mLongClickPrivacy. Unknown
     * ids return null.
     */
    @Override
    protected Dialog onCreateDialog_Base(final int aDialogID) {
        
        // First try the dialogs from the new Base
        Dialog local_dialog = super.onCreateDialog_Base(aDialogID);
        
        if (local_dialog != null) {
            return local_dialog;
        }
        
        // Else handle our own dialogs if they haven't already been defined
        switch (aDialogID) 
        {
        case BASE_DIALOG_PAID_PROMO: // paid version promo
            local_dialog = new Dialog(this, GetDialogStyle());
            local_dialog.setContentView(R.layout.dialog_paid_promo);
            local_dialog.setCancelable(true);
            ((TextView)local_dialog.findViewById(R.id.Text)).setText(getPaidPromoText());
            final String packageName = getApplicationContext().getPackageName();
            // Strips the 15-character prefix "uk.co.zalnovik." and a 4-character suffix from the
            // app's package name to get the game name. For example, "uk.co.zalnovik.chessfree" has
            // 24 characters, so substring(15, 20) gives "chess". A package name shorter than 19
            // characters makes substring throw.
            final String gameName = packageName.substring(15, packageName.length() - 4);
            // Shows the icon whose package stem matches this game. With no match, the layout's own
            // image stays.
            for (int g=0; g<crossProm_Package_Random.length; g++) {
                if (gameName.contentEquals(crossProm_Package_Random[g])) {
                    ((ImageView)local_dialog.findViewById(R.id.ImageView01)).setImageResource(crossProm_Images_Random[g]);
                    break;
                }
            }
            ((LinearLayout)local_dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackground());
            
            if (GetFont() != null) {
                ((TextView)local_dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
                ((Button)local_dialog.findViewById(R.id.PaidButton)).setTypeface(GetFont(),Typeface.BOLD);
                ((Button)local_dialog.findViewById(R.id.NoButton)).setTypeface(GetFont(),Typeface.BOLD);
            }
            
            break;
        
        case BASE_DIALOG_PAID_VERSION_INSTALLED: // paid version installed
            local_dialog = new Dialog(this, GetDialogStyle());
            local_dialog.setContentView(R.layout.dialog_base_prompt);
            ((LinearLayout)local_dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackground());
            
            local_dialog.setCancelable(false);
            if (GetFont() != null) {
                ((TextView)local_dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
                ((TextView)local_dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
            }
            
            break;
            
        case BASE_DIALOG_PRIVACY_BASIC: // basic privacy notice
            local_dialog = new Dialog(this, GetDialogStyle());
            local_dialog.setContentView(R.layout.dialog_privacy_basic);
            local_dialog.setCancelable(false);
            ((LinearLayout)local_dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackground());
            
            if (GetFont() != null) {
                ((TextView)local_dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
                ((Button)local_dialog.findViewById(R.id.YesButton)).setTypeface(GetFont(),Typeface.BOLD);
                ((TextView)local_dialog.findViewById(R.id.Text_Privacy)).setTypeface(GetFont(),Typeface.BOLD);
            }
            
            ((TextView)local_dialog.findViewById(R.id.Text_Privacy)).setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView)local_dialog.findViewById(R.id.Text_Privacy)).setLinkTextColor(Color.BLUE);

            break;
            
        case BASE_DIALOG_PRIVACY_AND_ADS_LINK_CCPA: // privacy and ads with CCPA link
            local_dialog = new Dialog(this, GetDialogStyle());
            local_dialog.setContentView(R.layout.dialog_privacy_ads_ccpa_link);
            local_dialog.setCancelable(false);
            ((LinearLayout)local_dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackground());
            
            if (GetFont() != null) {
                ((TextView)local_dialog.findViewById(R.id.Text1)).setTypeface(GetFont(),Typeface.BOLD);
                ((TextView)local_dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
                ((TextView)local_dialog.findViewById(R.id.Text_Privacy)).setTypeface(GetFont(),Typeface.BOLD);
                ((Button)local_dialog.findViewById(R.id.CCPA)).setTypeface(GetFont(),Typeface.BOLD);
                ((Button)local_dialog.findViewById(R.id.PersonalisedAds)).setTypeface(GetFont(),Typeface.BOLD);
            }
            
            // Hides the CCPA button for GDPR users outside the USA when the service asks for it.
            if ((AdmobGDPRRegion() == 1) && (GetCCPAHideCMPArea() == 1) && (isInUSA() == false)) {
            
                ((Button)local_dialog.findViewById(R.id.CCPA)).setVisibility(View.GONE);
                
            }
            
            
            ((TextView)local_dialog.findViewById(R.id.Text_Privacy)).setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView)local_dialog.findViewById(R.id.Text_Privacy)).setLinkTextColor(Color.BLUE);
            
            // The long-press version drops the personalised-ads button and adds the extra links
            // below.
            if (mLongClickPrivacy == true) {
                ((Button)local_dialog.findViewById(R.id.PersonalisedAds)).setVisibility(View.GONE);
            }
            
            if (mLongClickPrivacy == true) {
                addFirebaseDeleteLink(((TextView)local_dialog.findViewById(R.id.Text1)).getTextSize(), (LinearLayout)local_dialog.findViewById(R.id.RootView), aDialogID);
            }

            break;
            
        case BASE_DIALOG_CCPA_1: // CCPA explanation
            local_dialog = new Dialog(this, GetDialogStyle());
            local_dialog.setContentView(R.layout.dialog_ccpa_explain);
            ((LinearLayout)local_dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackground());
            
            local_dialog.setCancelable(true);
            
            if (local_dialog.findViewById(R.id.ScrollView) != null) {
                ((ScrollView)local_dialog.findViewById(R.id.ScrollView)).setScrollbarFadingEnabled(false);
            }
            
            if (GetFont() != null) {
                ((TextView)local_dialog.findViewById(R.id.TextTitle)).setTypeface(GetFont(),Typeface.BOLD);
                ((TextView)local_dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
                ((TextView)local_dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
                ((TextView)local_dialog.findViewById(R.id.Text_Privacy)).setTypeface(GetFont(),Typeface.BOLD);
                ((TextView)local_dialog.findViewById(R.id.Text_CCPA_Opt_Out)).setTypeface(GetFont(),Typeface.BOLD);
            }
            
            ((TextView)local_dialog.findViewById(R.id.Text_Privacy)).setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView)local_dialog.findViewById(R.id.Text_Privacy)).setLinkTextColor(Color.BLUE);

            break;
            
        case BASE_DIALOG_CCPA_2: // CCPA opt-out done
            local_dialog = new Dialog(this, GetDialogStyle());
            local_dialog.setContentView(R.layout.dialog_base_prompt);
            ((LinearLayout)local_dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackground());
            
            local_dialog.setCancelable(false);
            if (GetFont() != null) {
                ((TextView)local_dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
                ((TextView)local_dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
            }
            
            break;
            
        case BASE_DIALOG_FIREBASE_DELETE: // delete Firebase data
            
            local_dialog = new Dialog(this, GetDialogStyle());
            local_dialog.setContentView(R.layout.dialog_base_yesno);
            
            ((LinearLayout)local_dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackground());
            ((TextView)local_dialog.findViewById(R.id.Text)).setText(R.string.delete_firebase_data_body);

            local_dialog.setCancelable(true);
            
            if (GetFont() != null) {
                ((TextView)local_dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
                ((Button)local_dialog.findViewById(R.id.YesButton)).setTypeface(GetFont(),Typeface.BOLD);
                ((Button)local_dialog.findViewById(R.id.NoButton)).setTypeface(GetFont(),Typeface.BOLD);
            }
            
            break;
            
        case BASE_DIALOG_FIREBASE_DELETE_SUCCESS: // delete Firebase data succeeded
        case BASE_DIALOG_FIREBASE_DELETE_FAIL: // delete Firebase data failed
            
            local_dialog = new Dialog(this, GetDialogStyle());
            local_dialog.setContentView(R.layout.dialog_base_prompt);
            ((LinearLayout)local_dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackground());
            
            local_dialog.setCancelable(false);
            if (GetFont() != null) {
                ((TextView)local_dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
                ((TextView)local_dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
            }
            
            break;

        case BASE_DIALOG_HOUSE_INTERSTITIAL: // house interstitial
            local_dialog = new Dialog(this, GetDialogStyle());
            // The layout is chosen by orientation when the dialog is built. onPrepareDialog_Base
            // sets the image on each show.
            if (mInLandscape) {
                local_dialog.setContentView(R.layout.dialog_house_interstitial_landscape);
                } else {
                    local_dialog.setContentView(R.layout.dialog_house_interstitial);
                }
            local_dialog.setCancelable(false);
            break;
            
        case BASE_DIALOG_NON_PERSONALISED_ADS: // privacy and ads, USA
            local_dialog = new Dialog(this, GetDialogStyle());
            local_dialog.setContentView(R.layout.dialog_base_prompt);
            ((LinearLayout)local_dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackground());

            local_dialog.setCancelable(false);
            
            if (GetFont() != null) {
                ((TextView)local_dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
                ((TextView)local_dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
            }
            
            break;
            
        case BASE_DIALOG_AGE_GATE: // age gate
            local_dialog = new Dialog(this, GetDialogStyle());
            local_dialog.setContentView(R.layout.dialog_age_gate);
            local_dialog.setCancelable(false);
            ((LinearLayout)local_dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackground());
            
            ((TextView)local_dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
            ((TextView)local_dialog.findViewById(R.id.Text2)).setTypeface(GetFont(),Typeface.BOLD);
            ((TextView)local_dialog.findViewById(R.id.Age)).setTypeface(GetFont(),Typeface.BOLD);
            ((TextView)local_dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);

            ((SeekBar)local_dialog.findViewById(R.id.seekBar)).setProgress(10);
            ((TextView)local_dialog.findViewById(R.id.Age)).setText(R.string.how_old_are_you_slider);
            ((TextView)local_dialog.findViewById(R.id.Age)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)local_dialog.findViewById(R.id.Text)).getTextSize());
            ((Button)local_dialog.findViewById(R.id.ContinueButton)).setVisibility(View.INVISIBLE);
            
            
            break;
            
        default:
            return null;
        }
        
        if (local_dialog != null) {
        
            final int dialogID = aDialogID;
            final Dialog final_local_dialog = local_dialog;
            
            local_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
               public void onCancel(DialogInterface dialog) {
                   
                   removeDialog(dialogID);
                   
               }});
            
            switch (aDialogID) 
            {
            case BASE_DIALOG_PAID_PROMO:
                ((Button)local_dialog.findViewById(R.id.PaidButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayButtonSFX();
                        openStoreURLForPaidApp();
                    }});
                
                ((Button)local_dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayButtonSFX();
                        removeDialog(BASE_DIALOG_PAID_PROMO);
                        attemptCacheInterstitial();
                    }});
                break;
                
            case BASE_DIALOG_PAID_VERSION_INSTALLED:
                
                ((TextView)local_dialog.findViewById(R.id.Text)).setText(R.string.paid_version_installed);
                
                ((Button)local_dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    removeDialog(aDialogID);
                    showNewNamePopup();
                }});
                
                break;
                
            case BASE_DIALOG_PRIVACY_BASIC:
                
                ((Button)local_dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    removeDialog(aDialogID);
                    // Accepting the notice records mPrivacyShown_US, which makes GetOkToPlayGame
                    // true outside GDPR regions. The SDKs start now only if the intro has been
                    // left; otherwise AfterIntroScreenExit starts them.
                    mPrivacyShown_US = true;
                    UnlockGame();
                    SaveAppSettings();
                    mOrientationChange = false;
                    
                    if (mIntroScreenExitedOnce == true) {
                        InitAdSDKs();
                    }
                }});
                
                break;
                
            case BASE_DIALOG_PRIVACY_AND_ADS_LINK_CCPA:
                ((Button)local_dialog.findViewById(R.id.CCPA)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    showDialog(BASE_DIALOG_CCPA_1);
                }});
                
                ((Button)local_dialog.findViewById(R.id.PersonalisedAds)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    // GDPR users get the UMP form again after the ad objects are destroyed, so the
                    // next SetupBannerAd builds new ones. Everyone else gets the
                    // non-personalised-ads note.
                    if (AdmobGDPRRegion() == 1) {
                        if ((mConsentInformation != null) && (mConsentInformation.isConsentFormAvailable())) {
                            killAdViews(true);
                            loadForm(false);
                        }
                        else {
                            showConsentFormNotAvailableToast();
                        }
                    }
                    else {
                        showDialog(BASE_DIALOG_NON_PERSONALISED_ADS);
                    }
                }});
                
                ((Button)local_dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    removeDialog(aDialogID);
                    SaveAppSettings();
                }});
                break;
                
            case BASE_DIALOG_CCPA_1:
                
                ((Button)local_dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    removeDialog(aDialogID);
                }});
                
                ((TextView)local_dialog.findViewById(R.id.Text_CCPA_Opt_Out)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    // The opt-out is saved and applied to the ad SDKs at once, then the
                    // confirmation dialog shows over this one.
                    mUserHasOptedOut_CCPA = true;
                    SaveAppSettings();
                    setCCPAFlags();
                    showDialog(BASE_DIALOG_CCPA_2);
                }});
                break;
                
            case BASE_DIALOG_CCPA_2:
                
                ((TextView)local_dialog.findViewById(R.id.Text)).setText(getString(R.string.ccpa_explain_2_new) + getString(R.string.ccpa_explain_3_new));
                
                ((Button)local_dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    removeDialog(aDialogID);
                }});
                break;
                
            case BASE_DIALOG_FIREBASE_DELETE:
                
                ((Button)local_dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayButtonSFX();
                        // Turns crash collection off and deletes the Firebase installation. The
                        // result dialog comes later from the task callback, after this dialog has
                        // been removed.
                        if (FirebaseCrashlytics.getInstance() != null) {
                            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
                            FirebaseInstallations.getInstance().delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        showDialog(BASE_DIALOG_FIREBASE_DELETE_SUCCESS);
                                    }
                                    else {
                                        // Unable to delete Firebase ID
                                        showDialog(BASE_DIALOG_FIREBASE_DELETE_FAIL);
                                    }
                                }});
                                
                        }
                        removeDialog(aDialogID);
                    }});
                ((Button)local_dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    removeDialog(aDialogID);
                }});
                break;
                
            case BASE_DIALOG_FIREBASE_DELETE_SUCCESS:
                ((TextView)local_dialog.findViewById(R.id.Text)).setText(R.string.delete_firebase_data_success);
                ((Button)local_dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    removeDialog(aDialogID);
                }});
                break;
            case BASE_DIALOG_FIREBASE_DELETE_FAIL:
                ((TextView)local_dialog.findViewById(R.id.Text)).setText(R.string.delete_firebase_data_fail);
                ((Button)local_dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    removeDialog(aDialogID);
                }});
                break;
                
            case BASE_DIALOG_HOUSE_INTERSTITIAL:
                
                ((ImageView)local_dialog.findViewById(R.id.ad)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                
                    if (IsAmazonVersion()) {
                        // Uses the order index that showHouseAd_Inter chose, so the click opens
                        // the game that is shown.
                        houseAdClick(inter_order_a[mHouseAdCounter_Inter]);
                    } else {
                        houseAdClick(inter_order_[mHouseAdCounter_Inter]);
                    }

                    // Stops the countdown so it no longer changes the dialog. The dialog itself
                    // stays open.
                    if (mInterstitialDialog_CountDownTimer != null) {
                        mInterstitialDialog_CountDownTimer.cancel();
                    }
                    
                }});
                
                ((ImageView)local_dialog.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    removeDialog(aDialogID);

                    if (mInterstitialDialog_CountDownTimer != null) {
                        mInterstitialDialog_CountDownTimer.cancel();
                    }
                    
                }});
                
                break;
                
            case BASE_DIALOG_NON_PERSONALISED_ADS:
                ((TextView)local_dialog.findViewById(R.id.Text)).setText(R.string.privacy_and_ads_text_3_usa);
                ((Button)local_dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayButtonSFX();
                        
                        removeDialog(aDialogID);
                        }
                    });
                break;
                
            case BASE_DIALOG_AGE_GATE:
                ((Button)local_dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Continue commits only a value the user picked by moving the slider. The
                        // raw slider position is stored, so 5 is stored even though the label
                        // reads 12 or under.
                        if (mAgeSelected_temp >= 0) {
                            mAgeSelected = mAgeSelected_temp;
                            removeDialog(aDialogID);
                            PlayButtonSFX();
                            requestGoogleCMP();
                        }
                    }
                    });
                
                ((SeekBar)local_dialog.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser == true) {
                            mAgeSelected_temp = progress;
                            String s = String.valueOf(progress) + " " + getString(R.string.years);
                            // Labels: 12 or less shows the 12-or-under text, 60 or more shows 60+,
                            // and anything else shows the number with "years". The label grows to
                            // 1.5 times the body size and Continue appears.
                            if (progress <= 12) {
                                s = getString(R.string.how_old_are_you_12orunder);
                            }
                            else if (progress >= 60) {
                                s = "60+" + " " + getString(R.string.years);
                            }
                            
                            ((TextView)final_local_dialog.findViewById(R.id.Age)).setText(s);
                            ((TextView)final_local_dialog.findViewById(R.id.Age)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)final_local_dialog.findViewById(R.id.Text)).getTextSize() * 3f / 2f);
                            ((Button)final_local_dialog.findViewById(R.id.ContinueButton)).setVisibility(View.VISIBLE);
                            
                        }
                        
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                });
                // seekbar listener to update and enable continue
                
                
                break;
                
            default:
            }
    
        } // end if local_dialog
        
        
        return local_dialog;
    } 

    /**
     * Only MAX has auto-refresh to stop. AdMob views are left as they are.
     */
    protected void pauseBannerAds() {
        Log.i("AIFACTORYLOG_BANNER", "Pause Banner Ad Views");

        if (mBannerAdView_MAX != null)
            mBannerAdView_MAX.stopAutoRefresh();
    }

    /**
     * Restores the start value, so the gap check lets the next interstitial through.
     */
    public void resetTimeOfLastInterstitial() {
        mTimeOfLastInterstitial = -3000000L;
        if (this.isInDebugMode())
            Log.i("AIFACTORYLOG_INTER", "resetTimeOfLastInterstitial: "+String.valueOf(mTimeOfLastInterstitial));
    }

    /**
     * Removes the pending monitor run and drops the handlers and consent information. It then
     * destroys the ad objects, deletes the WebView seed files under the same Android 9 rule as
     * handleMessage, and in the free version unbinds and stops the service.
     */
    @Override
    protected void onDestroy() {
        Log.i("AIFACTORYLOG", "ON DESTROY");

        super.onDestroy();

        // Pending data-monitor callbacks are removed before the handler is dropped, so the monitor
        // does not run after destroy.
        if (mDataMonitorHandler != null && mDataMonitorRunnable != null)
            mDataMonitorHandler.removeCallbacks(mDataMonitorRunnable);
        mDataMonitorHandler = null;

        mConsentInformation = null;

        killAdViews(true);

        mHouseAdsHandler = null;

        if (HelperAPIs.getAndroidVersion() == 28) {
            if (this.GetAIFNETParameter(33) > 0) {
                // Delete the WebView variations seed files
                File dir = this.getDir("webview", Context.MODE_PRIVATE);
                if (dir != null) {
                    String variationsSeed = dir.getPath() + "/variations_seed";
                    File seedFile = new File(variationsSeed);
                    if (seedFile.exists())
                        seedFile.delete();

                    variationsSeed = dir.getPath() + "/variations_seed_new";
                    seedFile = new File(variationsSeed);
                    if (seedFile.exists())
                        seedFile.delete();
                }
            }
        }

        // Unbind and stop the helper service
        if (IsVersionPaid() == false) {
            if (HelperAPIs.getAndroidVersion() >= 8) {
                doUnbindService();
                Intent intent = new Intent(getApplicationContext(), HelperService.class);
                stopService(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        Log.i("AIFACTORYLOG", "ON PAUSE");

        // Adds 1 to the newest recent entry's action sum on each pause while a MAX view exists.
        if (mBannerAdView_MAX != null)
            updateRecentBannerAction(1);

        // Stops the house refresh and drops the house view. onResume's SetupBannerAd brings
        // banners back.
        stopHouseAds();

        super.onPause();
    }

    /**
     * Resets the house interstitial on every show. It cancels any old countdown, then either shows
     * the close button at once or runs a 5-second countdown before showing it. It sets the image
     * for the current order index, orientation and build.
     */
    protected void onPrepareDialog_Base(int id, final Dialog interstitalDialog) {
        switch (id) {
            case BASE_DIALOG_HOUSE_INTERSTITIAL:
                if (mInterstitialDialog_CountDownTimer != null)
                    mInterstitialDialog_CountDownTimer.cancel();

                mInterstitalDialog_Final = interstitalDialog;
                ((TextView) interstitalDialog.findViewById(R.id.close_text)).setVisibility(View.VISIBLE);
                ((ImageView) interstitalDialog.findViewById(R.id.close)).setVisibility(View.INVISIBLE);

                if (mQuickHouseInter == true) {
                    ((TextView) mInterstitalDialog_Final.findViewById(R.id.close_text)).setVisibility(View.INVISIBLE);
                    ((ImageView) mInterstitalDialog_Final.findViewById(R.id.close)).setVisibility(View.VISIBLE);
                } else {
                    mInterstitialDialog_CountDownTimer = new CountDownTimer(5000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            // (millis + 999) / 1000 rounds up: 4,980 ms shows 5, and 1 ms shows 1.
                            if (mInterstitalDialog_Final != null)
                                ((TextView) mInterstitalDialog_Final.findViewById(R.id.close_text))
                                        .setText(String.valueOf((millisUntilFinished+999) / 1000));
                        }

                        public void onFinish() {
                            if (mInterstitalDialog_Final != null) {
                                ((TextView) mInterstitalDialog_Final.findViewById(R.id.close_text)).setVisibility(View.INVISIBLE);
                                ((ImageView) mInterstitalDialog_Final.findViewById(R.id.close)).setVisibility(View.VISIBLE);
                            }
                        }
                    }.start();
                }

                // This is setting the actual house ad banner image
                if (this.IsAmazonVersion()) {
                    if (this.mInLandscape == true)
                        ((ImageView) interstitalDialog.findViewById(R.id.ad)).setImageResource(this.inter_Images_Landscape_a[this.inter_order_a[this.mHouseAdCounter_Inter]]);
                        else
                        ((ImageView) interstitalDialog.findViewById(R.id.ad)).setImageResource(this.inter_Images_a[this.inter_order_a[this.mHouseAdCounter_Inter]]);
                } else {
                    if (this.mInLandscape == true)
                        ((ImageView) interstitalDialog.findViewById(R.id.ad)).setImageResource(this.inter_Images_Landscape_[this.inter_order_[this.mHouseAdCounter_Inter]]);
                        else
                        ((ImageView) interstitalDialog.findViewById(R.id.ad)).setImageResource(this.inter_Images_[this.inter_order_[this.mHouseAdCounter_Inter]]);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        Log.i("AIFACTORYLOG", "ON RESUME");

        // Mark the previous usage slot with the foreground state
        int aIndex = mDataUsageIndex - 1;
        if (aIndex < 0)
            aIndex = 95;
        // Records whether the app is in the foreground in the slot the monitor last wrote, so the
        // background rule sees the resume.
        mRunningLog[aIndex] = mRunningForeground;

        // SetupBannerAd returns early before LoadAllAds, so this only rebuilds banners after
        // start-up.
        if (this.IsVersionPaid() == false && findViewById(this.Get_AdContainerID()) != null) {
            Log.i("AIFACTORYLOG", "SetupBannerAd on restore");
            this.SetupBannerAd(findViewById(this.Get_AdContainerID()), true);
        }

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i("AIFACTORYLOG", "ON STOP");

        // Drops pending show messages, so no ad or popup appears after the activity stops.
        // Paid-promo and new-version messages stay queued.
        if ((mActivityHandler != null)) {
            mActivityHandler.removeMessages(MESSAGE_SHOW_AIFNET_POPUP);
            mActivityHandler.removeMessages(MESSAGE_SHOW_INTERSTITIAL);
            mActivityHandler.removeMessages(MESSAGE_SHOW_HOUSE_INTERSTITIAL);
        }

        super.onStop();
    }

    // More Games
    @Override
    protected void prepareMoreGamesLayout() {
        // Opening More Games counts as the startup interstitial attempt.
        aStartInterstitialAttempted = true;

        // For each of the 16 games, it is marked installed if the plain or free package is
        // present, or the ultimata package when IsAmazonUnderground() is true. Otherwise its badge
        // comes from the hard-coded list and is overridden by any positive service value. This
        // app's own package always gets code 3.
        for (int i=0; i<this.crossProm_Images_Random.length; i++) {
            String aPackage = "uk.co.zalnovik." + this.crossProm_Package_Random[i];
            crossProm_Installed_Random[i] = false;

            if (IsAmazonUnderground() == true) {
                if (AIFBase_Core.packageIsInstalled(aPackage+"ultimata", this))
                    crossProm_Installed_Random[i] = true;
            } else {
                if (AIFBase_Core.packageIsInstalled(aPackage, this))
                    crossProm_Installed_Random[i] = true;
                else
                if (AIFBase_Core.packageIsInstalled(aPackage+"free", this))
                    crossProm_Installed_Random[i] = true;
                else {
                    // Check to see if there is a Special Treatment
                    crossProm_Special_Random[i] = this.getGameSpecificHardcodedPushes(aPackage);

                    int aResultCode = this.GetSpecialMoreGamesTreatment(aPackage+"free");
                    if (aResultCode > 0)
                        crossProm_Special_Random[i] = aResultCode;
                }
            }

            // Special Cases
            if (this.getPackageName().contentEquals(aPackage))
                crossProm_Special_Random[i] = 3;
            else
            if (this.getPackageName().contentEquals(aPackage+"free"))
                crossProm_Special_Random[i] = 3;
        }

        // Randomise the order of the icons
        Random rand = new Random();
        // 32 random pair swaps shuffle all five parallel arrays together.
        for (int i=0; i<this.crossProm_Images_Random.length*2; i++) {
            int aIndexA = rand.nextInt(this.crossProm_Images_Random.length);
            int aIndexB = rand.nextInt(this.crossProm_Images_Random.length);
            swapIcon(aIndexA, aIndexB);
        }

        // Each special game beyond the visible mTotalCrossPromAds slots is swapped into the first
        // visible plain slot. With 12 visible slots and a special game at 14, it moves to the
        // first code-0 slot among 0 to 11.
        for (int i=mTotalCrossPromAds; i<this.crossProm_Images_Random.length; i++) {
            if (crossProm_Special_Random[i] > 0) {
                for (int j = 0; j < mTotalCrossPromAds; j++) {
                    if (crossProm_Special_Random[j] == 0) {  // We have a slot that isn't special, put the special one here
                        swapIcon(i, j);
                        break;
                    }
                }
            }
        }

        // Amazon builds swap sticky blocks, tic tac toe and gomoku into the last index in that
        // order. Each later swap moves the game already there to the slot the next one came from.
        if (this.IsAmazonVersion()) {
            // Check for Sticky Blocks
            for (int i=0; i<this.crossProm_Images_Random.length-1; i++) {
                if (this.crossProm_Package_Random[i].contentEquals("stickyblocks")) {
                    swapIcon(i, this.crossProm_Images_Random.length-1);
                    break;
                }
            }

            // Check for Tic Tac Toe
            for (int i=0; i<this.crossProm_Images_Random.length-1; i++) {
                if (this.crossProm_Package_Random[i].contentEquals("tictactoe")) {
                    swapIcon(i, this.crossProm_Images_Random.length-1);
                    break;
                }
            }
            // Check for Gomoku
            for (int i=0; i<this.crossProm_Images_Random.length-1; i++) {
                if (this.crossProm_Package_Random[i].contentEquals("gomoku")) {
                    swapIcon(i, this.crossProm_Images_Random.length-1);
                    break;
                }
            }
        }

        // The button click on image from array.
        for (int i=0; i<mTotalCrossPromAds; i++) {
            // Visible buttons use the first mTotalCrossPromAds entries. Installed games get the
            // tick and a dimmed icon. Codes 1 and 2 get an overlay with a pulsing animation, and
            // every other game gets no overlay.
            ImageButton aThisMoreGame =  findViewById(crossPromButtons[i]);
            aThisMoreGame.setImageResource(crossProm_Images_Random[i]);
            aThisMoreGame.setOnClickListener(this.getOnClickListener());

            // Set the Name of the Game
            ((TextView) findViewById(crossPromText[i])).setText(crossProm_Name_Random[i]);
            if (GetFont() != null)
                ((TextView) findViewById(crossPromText[i])).setTypeface(GetFont(), Typeface.BOLD);

            if (crossProm_Installed_Random[i]) {
                findViewById(crossPromTick[i]).setVisibility(View.VISIBLE);
                // ImageView.setAlpha(int) takes 0 to 255. 70 dims installed games, and 255 is
                // fully opaque.
                aThisMoreGame.setAlpha(70);
            } else {
                if (crossProm_Special_Random[i] == 1) {
                    findViewById(crossPromTick[i]).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(crossPromTick[i])).setImageResource(R.drawable.icon_overlay_new);
                    aThisMoreGame.setAlpha(255);
                } else
                if (crossProm_Special_Random[i] == 2) {
                    findViewById(crossPromTick[i]).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(crossPromTick[i])).setImageResource(R.drawable.icon_overlay_new_version);
                    aThisMoreGame.setAlpha(255);
                } else {
                    findViewById(crossPromTick[i]).setVisibility(View.INVISIBLE);
                    aThisMoreGame.setAlpha(255);
                    continue;
                }

                // Setup any animations
                AnimationSet animSet = new AnimationSet(true);

                {
                    // The overlay fades to transparent and shrinks to 90% around its centre over 1
                    // s, then reverses, forever.
                    Animation blink = new AlphaAnimation(1.0f, 0.0f);
                    blink.setDuration(1000);
                    blink.setStartTime(0);
                    blink.setStartOffset(0);
                    blink.setFillBefore(false);
                    blink.setFillAfter(false);
                    blink.setRepeatCount(Animation.INFINITE);
                    blink.setRepeatMode(Animation.REVERSE);
                    animSet.addAnimation(blink);
                }

                {
                    Animation grow = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    grow.setDuration(1000);
                    grow.setStartTime(0);
                    grow.setStartOffset(0);
                    grow.setFillBefore(false);
                    grow.setFillAfter(false);
                    grow.setRepeatCount(Animation.INFINITE);
                    grow.setRepeatMode(Animation.REVERSE);
                    animSet.addAnimation(grow);
                    grow.setRepeatCount(Animation.INFINITE);
                    grow.setRepeatMode(Animation.REVERSE);
                }

                animSet.setStartTime(0);
                (findViewById(crossPromTick[i])).startAnimation(animSet);
            }
        }

        // Time to Check to see if New Version Popup needs to shown
        if (mBoundService != null && mBoundService.needToShowNewVersionPopup(
                this.GetRunCounter(), this.IsAmazonVersion(), HelperAPIs.getAndroidVersion())) {
            // A due new-version popup is posted 800 ms or 20 ms later and takes up the
            // interstitial slot.
            Log.i("AIFACTORYLOG", "SHOW NEW VERSION POPUP");

            if (mActivityHandler != null)
                mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(MESSAGE_SHOW_NEW_VERSION_POPUP), this.Get_ScreenTransitions() ? 800 : 20);

            setTimeOfLastInterstitial();
        }

    }

    @Override
    protected void processMoreGamesIconClick(int aID) {
        // Maps the clicked button to slots 1 to 11; any other id counts as slot 0. It then opens
        // the store page, pointing at the paid package when that is installed and at the ultimata
        // package when IsAmazonUnderground() is true. Nothing opens when the target is this app. A
        // failed start is ignored.
        int aGame = 0;

        if (aID == this.crossPromButtons[1])
            aGame = 1;
        else if (aID == this.crossPromButtons[2])
            aGame = 2;
        else if (aID == this.crossPromButtons[3])
            aGame = 3;
        else if (aID == this.crossPromButtons[4])
            aGame = 4;
        else if (aID == this.crossPromButtons[5])
            aGame = 5;
        else if (aID == this.crossPromButtons[6])
            aGame = 6;
        else if (aID == this.crossPromButtons[7])
            aGame = 7;
        else if (aID == this.crossPromButtons[8])
            aGame = 8;
        else if (aID == this.crossPromButtons[9])
            aGame = 9;
        else if (aID == this.crossPromButtons[10])
            aGame = 10;
        else if (aID == this.crossPromButtons[11])
            aGame = 11;

        // Clicked on a More Games Icon
        Intent i = new Intent(Intent.ACTION_VIEW);
        String aPackageUniversal = "uk.co.zalnovik." + this.crossProm_Package_Random[aGame] + "free";
        String aPackagePaid = "uk.co.zalnovik." + this.crossProm_Package_Random[aGame];
        String aURL = "market://details?id=uk.co.zalnovik." + this.crossProm_Package_Random[aGame] + "free";
        boolean aAlreadyRunning = false;
        if (this.IsAmazonVersion()) {
            aURL = "amzn://apps/android?p=uk.co.zalnovik." + this.crossProm_Package_Random[aGame] + "free";
        } else {
            // Play Store links go to the store app only.
            i.setPackage("com.android.vending");
        }

        if (IsAmazonUnderground() == true) {
            aPackageUniversal = "uk.co.zalnovik." + this.crossProm_Package_Random[aGame] + "ultimata";
            aPackagePaid = "uk.co.zalnovik." + this.crossProm_Package_Random[aGame] + "ultimata";
        }

        // If this game is currently running, don't restart it!
        if (aPackageUniversal.contentEquals(mActivityContext.getPackageName()))
            aAlreadyRunning = true;
        else if (aPackagePaid.contentEquals(mActivityContext.getPackageName()))
            aAlreadyRunning = true;

        // If the paid version is installed, the link points at the paid page.
        if (packageIsInstalled(aPackagePaid, mActivityContext)) {
            aURL = "market://details?id=uk.co.zalnovik." + this.crossProm_Package_Random[aGame];
            if (this.IsAmazonVersion()) {
                aURL = "amzn://apps/android?p=uk.co.zalnovik." + this.crossProm_Package_Random[aGame];
            } else {
                i.setPackage("com.android.vending");
            }
        }

        if (IsAmazonUnderground() == true) {
            aURL = "amzn://apps/android?p=uk.co.zalnovik." + this.crossProm_Package_Random[aGame] + "ultimata";
        }

        if (aAlreadyRunning == false) {
            i.setData(Uri.parse(aURL + "&referrer=utm_source%3D" + Get_AppName() + "%26utm_campaign%3Dmoregames"));

            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                startActivity(i);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Requests a consent update, with the under-16 flag when an age is known and debug settings in
     * debug builds. On success it loads the form when one is available and consent is required,
     * and otherwise checks status. Failure also checks status. checkConsentStatus(true) runs at
     * once on the cached state, before either callback.
     */
    public void requestGoogleCMP() {
        if (this.isInDebugMode()) {
            Log.v("AIFACTORYLOG_INIT", "-------- requestGoogleCMP ---------");
        }

        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                .addTestDeviceHashedId("A88A496BA2C23FC2F9ED0B4C42698295")
                .build();

        ConsentRequestParameters params = null;

        if (this.isInDebugMode() == true) {
            // Google's Consent Management Platform
            if (mAgeSelected >= 0) {
                params = new ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(mAgeSelected < 16)    // The normal age gate is 16
                        .setConsentDebugSettings(debugSettings)
                        .build();
            } else {
                params = new ConsentRequestParameters.Builder()
                        .setConsentDebugSettings(debugSettings)
                        .build();
            }
        } else {
            if (mAgeSelected >= 0) {
                params = new ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(mAgeSelected < 16)    // The normal age gate is 16
                        .build();
            } else {
                params = new ConsentRequestParameters.Builder()
                        .build();
            }

        }

        // Replaces any earlier instance, so every consent check from here on reads this one.
        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);

        // Wait-text timers run until checkConsentStatus(false) or a loaded form cancels them.
        this.TriggerWaitTextChangeTimer();

        mConsentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    // Null after onDestroy, so a late callback does nothing.
                    if (mConsentInformation != null) {
                        boolean aFormAvailable = mConsentInformation.isConsentFormAvailable();
                        int aConsentStatus = mConsentInformation.getConsentStatus();

                        // A required consent with a form available shows the form. Every other
                        // result goes straight to the status check.
                        if ((aFormAvailable == true) && (aConsentStatus == ConsentInformation.ConsentStatus.REQUIRED)) {
                            loadForm(true);
                            return;
                        }

                        checkConsentStatus(false);
                    }
                },
                formError -> {
                    Log.w("AIFACTORYLOG_INIT", String.format("%s: %s",
                            formError.getErrorCode(), formError.getMessage()));

                    checkConsentStatus(false);
                });

        // Acts on whatever is cached from an earlier session, so a stored consent can unlock play
        // before the network answers.
        checkConsentStatus(true);
    }

	public AIFBase(int numPages) {
		super(numPages);
	}

	/**
	 * Writes up to three entries, from index 2 down to 0 and only those present, plus the counter,
	 * and commits synchronously. Keys that are not written keep their old values.
	 */
	public void saveRecentBannerList()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivityContext);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		//we will save just first three banner actions
		for (int i=2; i>=0; i--)
		{
			// Skips indexes beyond the list size, so a shorter list writes fewer keys.
			if (i < mRecentAds_AdReviewId.size()) {
				prefsEditor.putInt("mRecentAds_AdCounter_" + String.valueOf(i), mRecentAds_AdCounter.get(i));

				prefsEditor.putString("mRecentAds_AdReviewId_" + String.valueOf(i), mRecentAds_AdReviewId.get(i));
				prefsEditor.putString("mRecentAds_Id_" + String.valueOf(i), mRecentAds_Id.get(i));
				prefsEditor.putString("mRecentAds_Network_" + String.valueOf(i), mRecentAds_Network.get(i));
				prefsEditor.putInt("mRecentAds_Actions_" + String.valueOf(i), mRecentAds_Actions.get(i));
			}
		}

		prefsEditor.putInt("mBannerCounter", mBannerCounter);
		prefsEditor.commit();
	}

    /**
     * Mirror of loadSettings_Base, using the same keys. mGDPRConsentGiven_Old is stored under
     * mGDPRConsentGiven.
     */
    @Override
	public void saveSettings_Base(SharedPreferences.Editor prefsEditor)
	{
		prefsEditor.putInt("mAdNetworkToInitialise", mAdNetworkToInitialise);
		prefsEditor.putInt("mAdNetworkMode", mAdNetworkMode);
		prefsEditor.putInt("mAdNetworkInUse", mAdNetworkInUse);

		prefsEditor.putInt("mAgeSelected", mAgeSelected);
		prefsEditor.putBoolean("mPrivacyShown_US", mPrivacyShown_US);

		prefsEditor.putInt("mGamesSinceLastAd", mGamesSinceLastAd);
		prefsEditor.putInt("mShowPopupAdCount", mShowPopupAdCount);

		prefsEditor.putBoolean("mUserHasOptedOut_CCPA", mUserHasOptedOut_CCPA);
		prefsEditor.putInt("mGDPRConsentGiven", mGDPRConsentGiven_Old);

		prefsEditor.putString("mLastBannerLoadedNetwork", mLastBannerLoadedNetwork);
        prefsEditor.putString("mLastInterShownID", mLastInterShownID);
        prefsEditor.putString("mLastInterShownID2", mLastInterShownID2);
        prefsEditor.putString("mLastInterShownNetwork", mLastInterShownNetwork);

		prefsEditor.putInt("mHouseAdCounter", mHouseAdCounter);
		prefsEditor.putInt("mHouseAdCounter_Inter", mHouseAdCounter_Inter);
		prefsEditor.putLong("mTimeOfLastInterstitial", mTimeOfLastInterstitial);

		prefsEditor.putBoolean("mIntroScreenExitedOnce", mIntroScreenExitedOnce);

		super.saveSettings_Base(prefsEditor);
	}

    /**
     * With an opt-out, it sets MAX do-not-sell, Meta limited data use for every state id from 1000
     * to GetMETA_USLAW (at least 1006), the general limited-data-use option, and Unity consent
     * false. Without an opt-out, only the IAB string is written.
     */
    protected void setCCPAFlags() {
        if (mUserHasOptedOut_CCPA) {
            AppLovinPrivacySettings.setDoNotSell(true, this);

            int meta_uslaw = GetMETA_USLAW();
            // A value of 1010 gives ids 1000 to 1010, which is 11 calls. -1 or 1000 give ids 1000
            // to 1006, which is 7 calls.
            if (meta_uslaw <= 1006) meta_uslaw = 1006;
            for (int propID=1000; propID<=meta_uslaw; propID++) {
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 1, propID);
            }
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);

            final MetaData metaData = new MetaData(this);
            metaData.set("privacy.consent", Boolean.FALSE);
            metaData.commit();
        }

        setIABConsent_CCPA(mUserHasOptedOut_CCPA);
    }

    /**
     * Does nothing for apps that could appeal to children, so collection stays at its existing
     * setting there.
     */
    protected void setCrashlyticsEnabled(boolean enabled)
    {
        if (!CouldAppealToChildren() && FirebaseCrashlytics.getInstance() != null)
        {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

            crashlytics.setCrashlyticsCollectionEnabled(enabled);
        }
    }

	/**
	 * Always sets MAX consent to false, whatever the UMP result.
	 */
	protected void setGDPRFlags() {
        boolean consentGiven = false;

        AppLovinPrivacySettings.setHasUserConsent(consentGiven, getApplicationContext());
    }

    /**
     * IAB US privacy string: version 1, notice given, then Y or N for the sale opt-out, then N.
     */
    protected void setIABConsent_CCPA(boolean optedOut) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("IABUSPrivacy_String", optedOut? "1YYN" : "1YNN");
        prefsEditor.commit();
    }

    protected void setIABConsent_SubjectToGDPR(boolean subjectToGDPR) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("IABConsent_SubjectToGDPR", subjectToGDPR? "1" : "0");
        prefsEditor.commit();
    }

    /**
     * Checks the device's ad-tracking limit off the UI thread: the secure setting on devices whose
     * manufacturer is amazon, and the advertising id info elsewhere. When tracking is limited it
     * turns the opt-out on and marks the change. onPostExecute then saves and applies the flags.
     */
    private class GetAdTrackingTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            AdvertisingIdClient.Info adInfo = null;

            try {
                if (IsAmazonDevice()) {
                    try {
                        // A non-zero value means tracking is limited. A missing setting falls
                        // through to return the placeholder id.
                        if (Settings.Secure.getInt(getContentResolver(), "limit_ad_tracking") != 0) {
                            if (mUserHasOptedOut_CCPA == false) {
                                mHasOptOutSettingChanged = true;
                                mUserHasOptedOut_CCPA = true;
                            }
                            return " ";
                        }
                    } catch (Settings.SettingNotFoundException e) {
                    }
                }
                else {
                    // This call blocks, which is why it runs in the background task.
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    if (adInfo != null && adInfo.isLimitAdTrackingEnabled()) {
                        if (mUserHasOptedOut_CCPA == false) {
                            mHasOptOutSettingChanged = true;
                            mUserHasOptedOut_CCPA = true;
                        }
                        return " "; // Don't bother trying to access the ID
                    }
                }
            } catch (IOException e) {
                // Unrecoverable error connecting to Google Play services (e.g.,
                // the old version of the service doesn't support getting AdvertisingId).
                e.printStackTrace();
            } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
                // Google Play services is not available entirely. But if we are on Amazon devices which don't have Google Play Services
                // this isn't important+expected to happen occasionally
                if (!IsAmazonVersion())
                    e.printStackTrace();
            } catch (com.google.android.gms.common.GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            if (adInfo!= null)
                return adInfo.getId();
            else
                return "---";
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            // Runs after doInBackground returns, so it sees the flags the task wrote.
            if (mHasOptOutSettingChanged) {
                SaveAppSettings();
                setCCPAFlags();
            }

        }

    }







	/**
	 * Sets the clock to a computed time. LoadAllAds and the house-ad fallback use this to shorten
	 * or lengthen the wait.
	 */
	public void setTimeOfLastInterstitial(long newTime)
	{
		mTimeOfLastInterstitial = newTime;

		if (isInDebugMode())
		{
			Log.i("AIFACTORYLOG_INTER", "setTimeOfLastInterstitial: " + String.valueOf(newTime));
		}

	}

	public void setTimeOfLastInterstitial()
	{
		mTimeOfLastInterstitial = System.currentTimeMillis();

		if (isInDebugMode())
		{
			Log.i("AIFACTORYLOG_INTER", "setTimeOfLastInterstitial: " + String.valueOf(mTimeOfLastInterstitial));
		}
	}

    public void showConsentFormNotAvailableToast() {
        Toast.makeText(getApplicationContext(), R.string.consent_form_not_available, Toast.LENGTH_SHORT).show();
    }
    

    /**
     * Shows the next house banner and schedules a network retry loadDelay ms later. The view is
     * created and attached on first use. The counter advances, wraps at the array length and skips
     * this app's own game once. Network views are hidden, and images are large or small by
     * GetLargeAdsOk. Does nothing without a container.
     */
    protected void showHouseAd_Banner(int loadDelay)
	{
        if (findViewById(Get_AdContainerID()) != null)
        {
            // Clicking opens the game that the counter points at when the click happens.
            if (mHouseAdView == null)
            {
                Log.i("AIFACTORYLOG_BANNER", "Create HouseAd");
                mHouseAdView = new ImageView(this);
                mHouseAdView.setClickable(true);
                mHouseAdView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        houseAdClick(mHouseAdCounter);
                    }
                });
            }
            if (mHouseAdView != null)
            {
                // The view is attached only if it has no parent, so repeat calls reuse it in
                // place.
                if (mHouseAdView.getParent() == null)
                {
                    //Attach
                    Log.i("AIFACTORYLOG_BANNER", "Attach HouseAd");
                    ViewGroup vg = findViewById(Get_AdContainerID());
                    if (vg != null) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        vg.addView(mHouseAdView, lp);
                    }
                }

                int [] banner_images = banner_Images_;
                int [] banner_images_large = banner_Images_Large_;
                if (IsAmazonVersion())
                {
                    banner_images = banner_Images_a;
                    banner_images_large = banner_Images_Large_a;
                }

                //Determine next banner
                mHouseAdCounter = mHouseAdCounter + 1;
                // With 15 images, the counter goes from 14 to 15 and wraps to 0.
                if (mHouseAdCounter == banner_images.length) mHouseAdCounter = 0;

                String [] crossPromPackages = crossProm_Packages_;
                if (IsAmazonVersion())
                {
                    crossPromPackages = crossProm_Packages_a;
                }

                //Make sure we don't show current app!
                String packName = "uk.co.zalnovik." + crossPromPackages[mHouseAdCounter] + "free";
                // One skip is enough, because the next entry is a different game.
                if (getPackageName().contentEquals(packName))
                {
                    //We are just trying to load current app banner. Load next!
                    mHouseAdCounter = mHouseAdCounter + 1;
                    if (mHouseAdCounter == banner_images.length) mHouseAdCounter = 0;
                }

                // Network views are hidden while the house image shows. hideHouseAd_Banner
                // reverses this.
                if (mBannerAdView_Admob != null) mBannerAdView_Admob.setVisibility(View.GONE);
                if (mBannerAdView_MAX != null) mBannerAdView_MAX.setVisibility(View.GONE);

                mHouseAdView.setVisibility(View.VISIBLE);
                if (IsAmazonVersion()) {
                    if (GetLargeAdsOk())
                        mHouseAdView.setImageResource(banner_images_large[mHouseAdCounter]);
                    else
                        mHouseAdView.setImageResource(banner_images[mHouseAdCounter]);
                } else {
                    if (GetLargeAdsOk())
                        mHouseAdView.setImageResource(banner_images_large[mHouseAdCounter]);
                    else
                        mHouseAdView.setImageResource(banner_Images_[mHouseAdCounter]);
                }

                Log.i("AIFACTORYLOG_BANNER", "Show HouseAd: " + crossPromPackages[mHouseAdCounter]);

                //Try Refresh...
                if (mHouseAdsHandler != null && mHouseAdRunnable != null)
                {
                    // Any pending retry is replaced, so only one runnable waits at a time.
                    mHouseAdsHandler.removeCallbacks(mHouseAdRunnable);
                    mHouseAdsHandler.postDelayed(mHouseAdRunnable, loadDelay);
                }

                BannerAdLoaded_Specific();
            }
        }
	}

    /**
     * Advances the order index, skipping this app's own game once, and shows the dialog that
     * onPrepareDialog_Base fills from that index. If an order value is outside the package list,
     * it returns without showing.
     */
    protected void showHouseAd_Inter()
	{
        int [] inter_order = inter_order_;
        if (IsAmazonVersion()) inter_order = inter_order_a;

        String [] crossPromPackages = crossProm_Packages_;
        if (IsAmazonVersion())
        {
            crossPromPackages = crossProm_Packages_a;
        }

        //Determine next interstitial
        mHouseAdCounter_Inter = mHouseAdCounter_Inter + 1;
        // The Play order has 33 entries: index 32 advances to 33, wraps to 0, and points at game
        // 14.
        if (mHouseAdCounter_Inter == inter_order.length) mHouseAdCounter_Inter = 0;
        if (inter_order[mHouseAdCounter_Inter] >= crossPromPackages.length) {
            //wrong index, fail
            return;
        }

        //Make sure we don't show current app!
        String packName = "uk.co.zalnovik." + crossPromPackages[inter_order[mHouseAdCounter_Inter]] + "free";
        if (getPackageName().contentEquals(packName))
        {
            //We are just trying to load current app interstitial. Load next!
            mHouseAdCounter_Inter = mHouseAdCounter_Inter + 1;
            if (mHouseAdCounter_Inter == inter_order.length) mHouseAdCounter_Inter = 0;
        }

        if (inter_order[mHouseAdCounter_Inter] >= crossPromPackages.length) {
            //wrong index, fail
            return;
        }

        Log.i("AIFACTORYLOG_INTER", "Show HouseAd INTER: " + crossPromPackages[inter_order[mHouseAdCounter_Inter]]);

        // The dialog's image is set in onPrepareDialog_Base from the index chosen above.
        showDialog(BASE_DIALOG_HOUSE_INTERSTITIAL);
	}

	protected void showInterstitial()
	{
	    // Shows the cached network ad only in the foreground and when allowed, and restarts the
	    // gap first. No house ad is used as a fallback here.
	    if (mRunningForeground && AllowedToRequestAdsNow())
        {
            if (!isInterstitialNull())  {

                //Try Show Interstitial cached
                if (isInterstitialReadyToShow()) {
                    Log.i("AIFACTORYLOG_INTER", "INTERSTITIAL CACHED, SO SHOW");
                    setTimeOfLastInterstitial();

                    if (getNetworkInUseIsAdmob())  {
                        mInterstitial_Admob.show(this);
                    }
                    else if (mAdNetworkInUse == 3) {
                        mInterstitial_MAX.showAd();
                    }
                }

            }
        }
	}

	protected void stopHouseAds()
	{
        // Cancels any pending refresh, so no retry runs after the house view is gone.
        if (mHouseAdsHandler != null && mHouseAdRunnable != null)
        {
            mHouseAdsHandler.removeCallbacks(mHouseAdRunnable);
        }

        // The view is taken out of its container, so the next showHouseAd_Banner builds and
        // attaches a new one in its place.
        if (mHouseAdView != null && mHouseAdView.getParent() != null)
            ((ViewGroup) mHouseAdView.getParent()).removeView(mHouseAdView);
        mHouseAdView = null;
	}

    /**
     * Swaps i1 and i2 in all five parallel arrays, so each slot keeps its image, name, package,
     * badge code and installed flag together.
     */
    public void swapIcon(int i1, int i2)
    {
        int curImage = crossProm_Images_Random[i1];
        crossProm_Images_Random[i1] = crossProm_Images_Random[i2];
        crossProm_Images_Random[i2] = curImage;

        String curString = crossProm_Name_Random[i1];
        crossProm_Name_Random[i1] = crossProm_Name_Random[i2];
        crossProm_Name_Random[i2] = curString;

        curString = crossProm_Package_Random[i1];
        crossProm_Package_Random[i1] = crossProm_Package_Random[i2];
        crossProm_Package_Random[i2] = curString;

        int curInt = crossProm_Special_Random[i1];
        crossProm_Special_Random[i1] = crossProm_Special_Random[i2];
        crossProm_Special_Random[i2] = curInt;

        boolean curBool = crossProm_Installed_Random[i1];
        crossProm_Installed_Random[i1] = crossProm_Installed_Random[i2];
        crossProm_Installed_Random[i2] = curBool;
    }

    public void updateRecentBannerAction(int actionArgument) {
        // Adds to the newest entry's action sum: 10 per MAX click and 1 per pause. It reads index
        // 0, so the lists must already be loaded.
        int newActions = mRecentAds_Actions.get(0) + actionArgument;
        mRecentAds_Actions.set(0, newActions);
        saveRecentBannerList();
    }

    protected boolean BannerAdsReady()
    {
        return false;
    }

    public abstract boolean CouldAppealToChildren();

    public abstract boolean DoPrivacyPolicy();

    public abstract boolean GetAIFNET_AreWeAtStartOfApp();

    public abstract int GetAIFNET_Default_Pop();

    public abstract int GetAIFNET_Default_StartPop();

    public int GetAIFNET_MidPop()
    {
        return 100;
    }

    /**
     * Used by GetPopupAdPercentage as the parameter index for unlisted packages, not as a
     * percentage. GetAIFNET_StartPop plays the same role for the start variant.
     */
    public int GetAIFNET_Pop()
    {
        return 100;
    }

    public int GetAIFNET_StartPop()
    {
        return 100;
    }

    public abstract boolean GetAppAboutToShowCrossPromotionScreen();

    public ViewGroup GetBaseLayoutForAdWarning()
    {
        return null;
    }

    public abstract boolean GetLargeAdsOk();

    public abstract int Get_AdContainerID();

    public abstract String Get_AdmobBannerID_AdmobGDPRSubset();

    public abstract String Get_AdmobBannerID_AdmobOnly();

    public abstract String Get_AdmobBannerID_Mediation();

    public abstract String Get_AdmobInterstitialID_AdmobGDPRSubset();

    public abstract String Get_AdmobInterstitialID_AdmobOnly();

    public abstract String Get_AdmobInterstitialID_Mediation();

    public abstract String Get_Analytics_SampleRate();

    public abstract String Get_Analytics_TrackingID();

    public abstract String Get_BannerID();

    public abstract String Get_BannerID_Amazon();

    public abstract String Get_BannerID_GP_MediumTablet();

    /**
     * Subclasses return true to stop every interstitial load and show.
     */
    public boolean Get_ForceNoInterstitials()
    {
        return false;
    }

    public abstract String Get_InterstitialID();

    public abstract String Get_InterstitialID_Amazon();

    /**
     * Delay in ms for show messages when no screen transition plays.
     */
    public int Get_ShortInterstitialDelay()
    {
        return 100;
    }

    public String Get_SmaatoUnifiedBiddingID_Banner()
    {
        return null;
    }

    public String Get_SmaatoUnifiedBiddingID_Interstitial()
    {
        return null;
    }

    public abstract String Get_VungleAppID();

    /**
     * The free build. Every paid-version check in this class reads this.
     */
    @Override
    public boolean IsVersionPaid()
    {
        return false;
    }

    public abstract boolean NeedsLicenceCheck();

    public abstract void PrepareDialogReminder();

    public abstract void SaveAppSettings();

    /**
     * When true, the popup percentage getters return 100 without asking the service.
     */
    protected boolean isTooSmallForBannerAds()
    {
        return false;
    }

    public void runAfterAIFNETConnect() {}

    /**
     * Consulted only at the promo counts.
     */
    public boolean shouldAppPromotePaidVersion()
    {
        return true;
    }
}
