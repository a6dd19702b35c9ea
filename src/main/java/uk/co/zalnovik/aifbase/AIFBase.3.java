package uk.co.zalnovik.aifbase;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentInformation;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.fireballUI.HelperAPIs;
import uk.co.zalnovik.onlinepromo.HelperService;

public abstract class AIFBase extends AIFBase_Core implements Handler.Callback {
    /* ADVERT TIME SETTINGS */
    private static long mMinimumTimeBeforeFirstInterstitial = 5 * 60000; // 5 minutes
    private static long mMinimumTimeBetweenInterstitial = 5 * 60000; // 5 mins default
    protected int mAdNetworkInUse;
    protected int mAdNetworkToInitialise;
    protected int mAgeSelected;
    private ConsentInformation mConsentInformation;
    protected boolean mPrivacyShown_US;
    protected HelperService mBoundService = null;
    /**
     * Each flag lets its method's main body run only once per instance.
     */
    private final AtomicBoolean PreAdSDKInitOrPrivacyPopups_Called = new AtomicBoolean(false);
    private final AtomicBoolean InitAdSDKs_Called = new AtomicBoolean(false);
    private boolean mReadyToGetAds = false;

    protected boolean mOnceOnlyHouseAdsOnlyOverride = false;

    //gdpr
    protected boolean mIntroScreenExitedOnce = false;
    /**
     * -1 means no start-time consent status has been recorded.
     */
    private int mCachedConsentStatus = -1; // not cached yet

    // data checks
    private Handler mDataMonitorHandler = new Handler();
    /**
     * At the 15-minute delay posted in LoadAllAds, 96 slots span 24 hours (96 × 15 min).
     */
    private long[] mDataUsage = new long[96];
    private boolean[] mRunningLog = new boolean[96];
    private int[] mNetworkLog = new int[96];
    private int mDataUsageIndex = 0;
    private PackageInfo m_pInfo = null;

    protected boolean mFirstStartup = false;

    protected int GetCCPAHideCMPArea() {
        if (mBoundService != null) {
            return mBoundService.GetCCPAHideCMPArea();
        }
        return 0;
    }

    /**
     * The limit is 60 both when the service is unbound and when the parameter is unset.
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

    protected boolean GetForced_ADNETWORK_OFF() {
        if (mOnceOnlyHouseAdsOnlyOverride) {
            return true;
        }

        // A region of -1 keeps ads off.
        if (AdmobGDPRRegion() == -1) return true;

        // in a GDPR region, ads stay off until consent has been obtained
        if (AdmobGDPRRegion() == 1) {
            if (mConsentInformation == null) return true;
            else {
                // Ads stay off until consent is obtained, and also while consent information is
                // missing.
                if (mConsentInformation.getConsentStatus() != 3) { // 3 = OBTAINED
                    return true;
                }
            }
        }
        return false;
    }

    protected int GetMETA_USLAW() {
        if (mBoundService != null) {
            return mBoundService.GetAIFNETParameter(39);
        }
        return -1;
    }

    protected int GetMoreGamesFrequency() {
        if (mBoundService != null) {
            int m = mBoundService.GetAIFNETParameter(15);
            if (m != -1) {
                return m;
            }
        }
        // Falls back to 4 when unbound or when the parameter is unset.
        return 4;
    }

    protected boolean GetOkToPlayGame() {
        if (AdmobGDPRRegion() == 1) {

            if (mConsentInformation == null) return false;

            return (mConsentInformation.getConsentStatus() == 3); // OBTAINED
        } else if (AdmobGDPRRegion() <= 0)
        {
            // outside the GDPR region this flag tells whether the privacy notice has been shown
            return mPrivacyShown_US;
        }
        // Any region value above 1 blocks play.
        return false;
    }

    protected int GetPopupAdPercentage() {
        // Screens too small for banners always get a pop-up.
        if (isTooSmallForBannerAds()) {
            return 100;
        }
        if (mBoundService != null) {
            int POP_PERCENTAGE;

            String pn = getPackageName();
            // Matching is by substring and the first match wins, so the order of these checks
            // decides the index when a package name contains more than one keyword.
            if (pn.contains("chess"))
                POP_PERCENTAGE = 5;
            else if (pn.contains("checkers"))
                POP_PERCENTAGE = 4;
            else if (pn.contains("spades"))
                POP_PERCENTAGE = 6;
            else if (pn.contains("ginrummy"))
                POP_PERCENTAGE = 10;
            else if (pn.contains("hearts"))
                POP_PERCENTAGE = 9;
            else if (pn.contains("backgammon"))
                POP_PERCENTAGE = 8;
            else if (pn.contains("euchre"))
                POP_PERCENTAGE = 12;
            else if (pn.contains("solitaire"))
                POP_PERCENTAGE = 3;
            else if (pn.contains("zalnovik.rr"))
                POP_PERCENTAGE = 7;
            else if (pn.contains("sudoku"))
                POP_PERCENTAGE = 11;
            else
                POP_PERCENTAGE = GetAIFNET_Pop();

            // POP_PERCENTAGE holds a parameter index, not a percentage. The service returns -1
            // when it has no value, and then the game's default applies.
            int ret = mBoundService.GetAIFNETParameter(POP_PERCENTAGE);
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

    protected int GetPopupAdPercentage_AfterHand() {
        if (mBoundService != null) {
            // Index 3 is the fallback for any package not listed, which includes solitaire. A
            // missing value gives 0 here rather than a default, and an unbound service gives -1.
            int POP_PERCENTAGE = 3;

            String pn = getPackageName();
            if (pn.contains("chess"))
                POP_PERCENTAGE = 5;
            else if (pn.contains("checkers"))
                POP_PERCENTAGE = 4;
            else if (pn.contains("spades"))
                POP_PERCENTAGE = 23;
            else if (pn.contains("ginrummy"))
                POP_PERCENTAGE = 27;
            else if (pn.contains("hearts"))
                POP_PERCENTAGE = 17;
            else if (pn.contains("backgammon"))
                POP_PERCENTAGE = 8;
            else if (pn.contains("euchre"))
                POP_PERCENTAGE = 12;
            else if (pn.contains("zalnovik.rr"))
                POP_PERCENTAGE = 7;
            else if (pn.contains("sudoku"))
                POP_PERCENTAGE = 11;

            int ret = mBoundService.GetAIFNETParameter(POP_PERCENTAGE);
            return ret == -1 ? 0 : ret;
        }
        return -1;
    }

    protected int GetPopupAdPercentage_Start() {
        if (isTooSmallForBannerAds()) {
            return 100;
        }
        if (mBoundService != null) {
            int POP_PERCENTAGE;

            String pn = getPackageName();
            if (pn.contains("chess"))
                POP_PERCENTAGE = 20;
            else if (pn.contains("checkers"))
                POP_PERCENTAGE = 22;
            else if (pn.contains("spades"))
                POP_PERCENTAGE = 6;
            else if (pn.contains("ginrummy"))
                POP_PERCENTAGE = 10;
            else if (pn.contains("hearts"))
                POP_PERCENTAGE = 26;
            else if (pn.contains("backgammon"))
                POP_PERCENTAGE = 25;
            else if (pn.contains("euchre"))
                POP_PERCENTAGE = 29;
            else if (pn.contains("solitaire"))
                POP_PERCENTAGE = 21;
            else if (pn.contains("zalnovik.rr"))
                POP_PERCENTAGE = 24;
            else if (pn.contains("sudoku"))
                POP_PERCENTAGE = 28;
            else
                POP_PERCENTAGE = GetAIFNET_StartPop();

            int ret = mBoundService.GetAIFNETParameter(POP_PERCENTAGE);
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

    protected int GetRunningDataTracker() {
        if (mBoundService != null) {
            int iRet = mBoundService.GetAIFNETParameter(32);
            if (iRet != -1) {
                return iRet;
            }
        }
        // Defaults to 1 when the service is unbound or the parameter is unset.
        return 1; // on by default
    }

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

    protected boolean GetShowPaidLink() {
        if (mBoundService != null) {
            int iRet = mBoundService.GetAIFNETParameter(30);
            // Only a positive value turns the paid link on. Zero, -1 or no service means off.
            if (iRet > 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    protected boolean GetShowPopupNow(boolean after, boolean quit) {
        return mBoundService != null;
    }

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

    protected boolean GetStopAdBlocking() {
        if (mBoundService != null) {
            int iRet = mBoundService.GetAIFNETParameter(19);
            // Only a positive value turns this on.
            if (iRet > 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    public String Get_AdmobBannerID_Dual() {
        // Networks 4 and 7 have their own IDs. Every other value, including 2 and 3, uses the
        // mediation IDs.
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

    protected void InitAdAndAnalyticsStuff_AfterAdSDKsInit() {
        // Same as mActivityHandler == null: without a handler nothing below runs, including
        // UnlockGame.
        if (mActivityHandler != null == false) return;

            if (mAdNetworkInUse == 3) {
                AppLovinSdk.getInstance(this).getSettings().setMuted(true);

            }
            if (isInDebugMode()) {
                if (mAdNetworkInUse == 3) {
                    AppLovinSdk.getInstance( mActivityContext ).getSettings().setVerboseLogging( true );
                }
            }

            // Crash data is sent only when AdmobGDPRRegion() is exactly 0, so -1 disables it as
            // well, and only when personalised ads are not forced off.
            boolean OkToSendCrashData = (AdmobGDPRRegion() == 0) &&
            (!getForceNonPersonalisedAds())
            ;
            setCrashlyticsEnabled(OkToSendCrashData);

        if (getNetworkInUseIsAdmob()) {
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
                // Order matters: under 16 in the GDPR region is tagged under age of consent, even
                // under 13. Under 13 elsewhere is tagged child-directed. A negative age or 13 to
                // 15 outside the region adds no tag.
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

            UnlockGame();
            // Ads reload after every orientation change, but the final startup popups show only on
            // a fresh start.
            if (!mOrientationChange) {
                LoadAllAds();
                showFinalStartupPopups();
            } else {
                LoadAllAds();
            }
    }

    protected void InitAdSDKs() {
        if (isInDebugMode())
            Log.v("AIFACTORYLOG_INIT", "InitAdSDKs");
        if (mGameLocked) {
            Log.e("AIFACTORYLOG_INIT", "mGameLocked failed in InitAdSDKs");
            return;
        }

        // getAndSet lets only the first caller through, even across threads. The flag is set
        // before any SDK work, so a failed init is never retried. The lock check runs first, so a
        // call made while the game is locked does not use up the flag.
        if ((InitAdSDKs_Called.getAndSet(true))) {
            Log.w("AIFACTORYLOG_INIT", "InitAdSDKs called again");
            return; // called twice
        }

        GetAdNetworkToInitialise();
        SaveAppSettings(); // cache n/w
        if ((mAdNetworkToInitialise == 2) ||
                (mAdNetworkToInitialise == 4) ||
                (mAdNetworkToInitialise == 7)) {
            Log.v("AIFACTORYLOG_INIT", "InitAdSDKs ADMOB CHOSEN");
            // Set before initialize so the callbacks and the ID getters see the chosen network.
            mAdNetworkInUse = mAdNetworkToInitialise;
            if (mAdNetworkInUse == 4) {
                // Network 4 starts the AdMob SDK without its mediation adapters.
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
                    // Ads are loaded only from this callback, after the SDK reports it is ready.
                    InitAdAndAnalyticsStuff_AfterAdSDKsInit();
                }
            });
        } else if (mAdNetworkToInitialise == 3) {
            logDebugOnly_v("AIFACTORYLOG_INIT", "InitAdSDKs MAX CHOSEN");
            mAdNetworkInUse = mAdNetworkToInitialise;

            // Set before initialize, so the SDK starts with no user consent recorded.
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
                            // The status is a Boolean that may be null. Only an explicit false
                            // switches Meta to limited data use.
                            if (canCollectDeviceLocationData != null && !canCollectDeviceLocationData) {
                                AdSettings.setDataProcessingOptions(new String[] {"LDU"}, 0, 0);
                            }

                            InitAdAndAnalyticsStuff_AfterAdSDKsInit();

                        }
                    });
        } else {
            // Any other value, including 0, means no ad network. The follow-up still runs so the
            // game unlocks.
            Log.v("AIFACTORYLOG_INIT", "InitAdSDKs ADS OFF");
            mAdNetworkInUse = 0;
            InitAdAndAnalyticsStuff_AfterAdSDKsInit();
        }
    }

    protected boolean IsAmazonDevice() {
        return (Build.MANUFACTURER.toLowerCase().equals("amazon"));
    }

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
        // The app is closed only when on mobile data or in the background. Heavy foreground use on
        // other networks is just reported, and the call returns false.
        if ((on_mobileData) || (background)) { // kill dead
            finish();
            return true;
        }
        return false;
    }

    protected void LoadAllAds() {
        if (mGameLocked) {
            Log.e("AIFACTORYLOG_INIT", "mGameLocked failed in LoadAllAds");
            finish();
        }

        if (mActivityHandler == null) return;

        if (mFirstStartup) {
            // on first startup, hold off the first interstitial
            if (!mOrientationChange) {
                // Treats the last interstitial as shown at now minus the gap plus the first-show
                // delay, so the next one is allowed only after
                // mMinimumTimeBeforeFirstInterstitial. With both at 5 minutes this stores now, so
                // nothing shows for the first 5 minutes.
                setTimeOfLastInterstitial((System.currentTimeMillis() - mMinimumTimeBetweenInterstitial) + mMinimumTimeBeforeFirstInterstitial);
                if (isInDebugMode()) {
                    Log.i("AIFACTORYLOG_INTER", "setTimeOfLastInterstitial: FIRST STARTUP");
                }
            }
        }

        mReadyToGetAds = true;

        if (findViewById(Get_AdContainerID()) != null) {
            SetupBannerAd((ViewGroup) findViewById(Get_AdContainerID()), false);
        }
        initInterstitials();
        attemptCacheInterstitial();

        if (!(IsVersionPaid())) {
            try {
                m_pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                long rxBytes = TrafficStats.getUidRxBytes(m_pInfo.applicationInfo.uid);
                long txBytes = TrafficStats.getUidTxBytes(m_pInfo.applicationInfo.uid);
                // UNSUPPORTED means the device gives no per-UID traffic figures. In that case the
                // log is not seeded and no monitoring is scheduled.
                if (((rxBytes != TrafficStats.UNSUPPORTED) && (txBytes != TrafficStats.UNSUPPORTED))) {
                    int n = getNetworkConnection();

                    // seed every slot of the data log with the current totals
                    long dataToday = rxBytes + txBytes;
                    // Every slot gets the same baseline, so differences between slots start at
                    // zero and traffic before this point is not counted.
                    for (int i = 0; i < 96; i++) {
                        mNetworkLog[i] = n;
                        mRunningLog[i] = true;
                        mDataUsage[i] = dataToday;
                    }
                    mDataUsageIndex++;
                    if (GetRunningDataTracker() > 0) {
                        if ( mDataMonitorHandler != null && mRunnable != null ) {
                            // The first check runs 15 minutes (900,000 ms) later. It is scheduled
                            // only when the tracker parameter is positive, which is the default
                            // when the service is unbound.
                            mDataMonitorHandler.postDelayed( mRunnable, 15 * 60 * 1000 );
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void PreAdSDKInitOrPrivacyPopups(boolean start) {
        if (isInDebugMode())
            Log.v("AIFACTORYLOG_INIT", "PreAdSDKInitOrPrivacyPopups");
        if (mConsentInformation == null) {
            Log.e("AIFACTORYLOG_INIT", "mConsentInformation null");
            return;
        }

        // The start call records the consent status. A later call compares against that record,
        // and -1 (no start call yet) matches no branch.
        if (start) {
            mCachedConsentStatus = mConsentInformation.getConsentStatus();
        } else {
            // Consent went from NOT_REQUIRED to REQUIRED or OBTAINED during this run, so crash
            // reporting that was enabled on the old status is turned off.
            if (mCachedConsentStatus == 1) { // NOT_REQUIRED
                if ((mConsentInformation.getConsentStatus() == 2) || (mConsentInformation.getConsentStatus() == 3)) { // REQUIRED or OBTAINED
                    // halt crashlytics
                    setCrashlyticsEnabled(false);
                }
            }
        }

        CancelWaitTextTimers();
        // The consent snapshot and the timer cancel above run on every call. Only the unlock, lock
        // and init steps below are limited to the first call.
        if ((PreAdSDKInitOrPrivacyPopups_Called.getAndSet(true))) {
            Log.w("AIFACTORYLOG_INIT", "PreAdSDKInitOrPrivacyPopups called again");
            return; // called twice
        }

        if (isInDebugMode())
            Log.v("AIFACTORYLOG_INIT", "Cached consent status = " + String.valueOf(mCachedConsentStatus));
        if (GetOkToPlayGame()) {
            UnlockGame();
            // Unlocks now but defers ad SDK init until the intro screen has been left once.
            if (mIntroScreenExitedOnce == true) {
                InitAdSDKs();
            }
        } else {
            // consent not settled yet: lock the game and ask the handler for the consent flow
            LockGame();
            if (mActivityHandler != null) {
                mActivityHandler.sendMessage(mActivityHandler.obtainMessage(5007));
            }
        }
    }
}
