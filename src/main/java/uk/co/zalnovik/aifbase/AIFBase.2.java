package uk.co.zalnovik.aifbase;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.applovin.mediation.ads.MaxAdView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.onlinepromo.HelperService;

/**
 * Base activity that adds banner loading, consent regions, HelperService binding and a background
 * data-usage monitor on top of AIFBase_Core.
 */
public abstract class AIFBase extends AIFBase_Core implements Handler.Callback {
    // Privacy stuff
    private boolean mLongClickPrivacy = false;
    private ConsentInformation mConsentInformation;
    protected int mAgeSelected, mAdNetworkToInitialise, mAdNetworkMode;

    protected MaxAdView  mBannerAdView_MAX = null;
    protected AdView     mBannerAdView_Admob = null;

    /**
     * These five lists are read by index together. The ad-data email reads entries 0 to 2 of each,
     * so each list must hold at least three entries before that link is tapped.
     */
    public List<Integer> mRecentAds_AdCounter   = new ArrayList<>();
    public List<String>  mRecentAds_AdReviewId  = new ArrayList<>();
    public List<String>  mRecentAds_Id          = new ArrayList<>();
    public List<String>  mRecentAds_Network     = new ArrayList<>();
    public List<Integer> mRecentAds_Actions     = new ArrayList<>();

    // Interstitial Ad Data
	protected Dialog              mInterstitalDialog_Final = null;
	protected CountDownTimer      mInterstitialDialog_CountDownTimer = null;

    // HelperService binder
    protected boolean                      mIsBound = false;
    protected HelperService                mBoundService = null;

    /**
     * The handler is set before startProcessAIFNETFile so the service already has it when
     * processing starts.
     */
    protected ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Called when the connection with the service has been established
            mBoundService = ((HelperService.LocalBinder)service).getService();

            // Give the service a reference to the message handler
            mBoundService.setActivityHandler(mActivityHandler);

            mBoundService.startProcessAIFNETFile();
        }

        public void onServiceDisconnected(ComponentName className) {
            // After a disconnect, the AIFNET getters below fall back to their defaults.
            mBoundService = null;
        }
    };

    // Blocks banners when set, to work around a WebView bug
    public boolean mBlockBannersDueToWebViewBug = false;

    // Data usage monitor: runs every 15 minutes, keeping a rolling log of 96 slots (24 hours)
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            long rxBytes = TrafficStats.getUidRxBytes(m_pInfo.applicationInfo.uid);
            long txBytes = TrafficStats.getUidTxBytes(m_pInfo.applicationInfo.uid);
            // Returning here also skips the reschedule at the end, so the monitor stops for good
            // on a device without per-UID traffic stats.
            if (rxBytes == -1L || txBytes == -1L) {
                // Traffic stats not supported
                return;
            }

            // Cleared on every tick, so interstitials stay paused only while the 15-minute check
            // below keeps setting it again.
            mPauseInterstitials = false;
            mNetworkLog[mDataUsageIndex] = getNetworkConnection();
            mRunningLog[mDataUsageIndex] = mRunningForeground;
            mDataUsage[mDataUsageIndex] = rxBytes + txBytes;

            // Each slot holds the cumulative byte count at its tick, so usage over a window is the
            // current slot minus an older one. Slots not yet written hold 0, so until the log has
            // filled these differences cover everything counted so far.
            int current = mDataUsageIndex;
            int previous = mDataUsageIndex - 1;
            if (previous < 0) {
                // Wraps to the last slot, e.g. index 0 gives previous 95.
                previous = mDataUsageIndex + 95;
            }
            int hourAgo = mDataUsageIndex - 4;
            if (hourAgo < 0) {
                // Four slots back at 15 minutes each is one hour, e.g. index 2 gives 94.
                hourAgo = mDataUsageIndex + 92;
            }
            // Oldest slot in the log, i.e. 24 hours ago
            int next = mDataUsageIndex + 1;
            // The slot after the current one was written 95 ticks ago, and it is overwritten on
            // the next tick.
            if (next > 95) {
                next = 0;
            }

            long usedLast15Min = mDataUsage[current] - mDataUsage[previous];
            long usedLastHour = mDataUsage[current] - mDataUsage[hourAgo];
            long usedLastDay = mDataUsage[current] - mDataUsage[next];
            // The limit is given in megabytes and converted to bytes here.
            long limit = GetDataLimitForHourInFocus() * 1000000;

            boolean inBackground;
            // Background only when the app was not in the foreground at either of the last two
            // ticks. Then a fixed 100,000-byte limit applies over 15 minutes.
            if (!mRunningLog[current] && !mRunningLog[previous]) {
                limit = 100000L;
                inBackground = true;
            } else {
                inBackground = false;
            }

            // Counts as mobile only when both of the last two samples report connection type 2.
            boolean onMobile = mNetworkLog[current] == 2 && mNetworkLog[previous] == 2;

            if (inBackground) {
                // The megabyte figure passed on is truncated, so a 100,000-byte background breach
                // reports 0.
                if (usedLast15Min >= limit && KillAppDueToDataUsage(inBackground, (int) (usedLast15Min / 1000000L), 15, onMobile)) {
                    return;
                }
                if (mBannerAdView_MAX != null || mBannerAdView_Admob != null) {
                    Log.i("STUDIOLOG_DATAUSE", "Kill Ad Views due to app in background");
                    // Banner views are dropped whenever the app is in the background, even below
                    // the limit.
                    killAdViews(false);
                }
            } else if (usedLastHour >= limit) {
                if (KillAppDueToDataUsage(inBackground, (int) (usedLastHour / 1000000L), 60, onMobile)) {
                    return;
                }
            } else if (usedLast15Min >= limit / 3L) {
                String countries = mSimCountry + "_" + mNetworkCountry + "_";
                trackerSend("AdsPausedForDataLimit", countries + "Foreground", onMobile ? "Mobile" : "Wifi",
                        (int) (usedLast15Min / 1000000L));
                mPauseInterstitials = true;
            }

            // Check the full day only when the app has not been in the foreground at all
            boolean ranInLastDay = false;
            // The whole 24-hour log is scanned, so a single foreground tick in the last day skips
            // the daily 5,000,000-byte check.
            for (int i = 0; i < 96; i++) {
                if (mRunningLog[i]) {
                    ranInLastDay = true;
                    break;
                }
            }
            if (!ranInLastDay && usedLastDay >= 5000000L
                    && KillAppDueToDataUsage(true, (int) (usedLastDay / 1000000L), 1440, onMobile)) {
                return;
            }

            // The index advances only after every check has passed. An early return leaves it in
            // place and does not reschedule.
            mDataUsageIndex++;
            if (mDataUsageIndex >= 96) {
                mDataUsageIndex = 0;
            }
            // Reschedules for 15 minutes (900,000 ms) only while the data tracker is enabled.
            if (GetRunningDataTracker() > 0 && mDataMonitorHandler != null && AIFBase.this.mRunnable != null) {
                mDataMonitorHandler.postDelayed(AIFBase.this.mRunnable, 900000L);
            }
        }
    };

    private final AtomicBoolean PreAdSDKInitOrPrivacyPopups_Called = new AtomicBoolean(false);
    private boolean mHasOptOutSettingChanged = false;
    private final AtomicBoolean InitAdSDKs_Called = new AtomicBoolean(false);
    private boolean mReadyToGetAds = false;
    protected boolean mOnceOnlyHouseAdsOnlyOverride = false;
    protected boolean mUserHasOptedOut_CCPA = false;
    protected int mGDPRConsentGiven_Old = -1;
    protected boolean mIntroScreenExitedOnce = false;
    protected String mLastBannerLoadedNetwork = null;
    protected String mLastInterShownID = null;
    protected String mLastInterShownID2 = null;
    protected String mLastInterShownNetwork = null;
    private int mCachedConsentStatus = -1;
    private Handler mHouseAdsHandler = new Handler();
    private Handler mDataMonitorHandler = new Handler();
    private long[] mDataUsage = new long[96];
    private boolean[] mRunningLog = new boolean[96];
    private int[] mNetworkLog = new int[96];
    private int mDataUsageIndex = 0;
    private PackageInfo m_pInfo = null;
    protected boolean mPauseInterstitials = false;
    protected boolean mFirstStartup = false;
    protected int mAIFNETGameStage = 0;
    private boolean mPrivacy_WarnedOnce = false;
    private int mAgeSelected_temp = -1;

    public AIFBase() {}

    private boolean AllowedToRequestAdsNow()
    {
        return mReadyToGetAds && GetOkToPlayGame();
    }

    private void launchPrivacyPopup()   { showDialog(712); }

    /**
     * Every link here appears only after a long click on privacy. The delete and email links also
     * need the free version. A square spacer the size of the banner height always ends the layout.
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
                    mForceFloatingDialogsOff = false;
                    mForceFloatingDialogsOn = true;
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
                    showDialog(754);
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

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    String text = "";

                    // Fails with IndexOutOfBoundsException if any recent-ads list has fewer than
                    // three entries.
                    for (int i = 0; i < 3; ++i)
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
                    emailIntent.setType("text/plain");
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
     * Personalised ads are allowed only when the app cannot appeal to children and the age is 18
     * or more or was never chosen (negative).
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
	 * Banners are requested only after ads are ready. If the game is not OK to play, a house
	 * banner is shown instead.
	 */
	private void loadBannerAd()
    {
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
            showHouseAd_Banner(120000);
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
                // With non-personalised ads forced, MAX loads nothing and no house banner is shown
                // either.
                if (getForceNonPersonalisedAds())
                {
                    // Just don't advert
                }
                else
                {
                    Log.i("STUDIOLOG_BANNER", "loadBannerAd MAX");
                    hideHouseAd_Banner();
                    mBannerAdView_MAX.loadAd();
                }
            }
            else
            {
                // Instead, show house ad
                Log.i("STUDIOLOG_BANNER", "loadBannerAd House");
                showHouseAd_Banner(120000);
            }
        }
	}

    private void showFinalStartupPopups()
    {
        if (checkIfUserNotRunningPaidVersion())
        {
            showDialog(750);
        }
        else
        {
            showNewNamePopup();
        }
    }

    /**
     * Returns 0 when consent is not required, 1 when it is required or obtained, and -1 with no
     * consent information or any other status.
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

    protected void AfterIntroScreenExit ()
    {
        mOrientationChange = false;

        // SDKs are initialised only on the first exit. The flag is set even when the game is
        // locked, so a locked first exit never initialises them here.
        if (!mGameLocked && !mIntroScreenExitedOnce)
        {
            InitAdSDKs();
        }
        mIntroScreenExitedOnce = true;

        SaveAppSettings();
    }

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

        // On Amazon devices a nonzero limit_ad_tracking setting counts as a CCPA opt-out and is
        // saved. A missing setting is ignored.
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
        if (!mUserHasOptedOut_CCPA)
        {
            // The ad-tracking lookup is skipped once the user has opted out.
            new GetAdTrackingTask().execute();
        }

        setCrashlyticsEnabled(false);

        if (mActivityHandler != null)
        {
            if (isInDebugMode())
            {
                Log.v("STUDIOLOG_INIT", "-------- AfterOnCreate: mActivityHandler.obtainMessage(MESSAGE_INIT_AIFNET) ---------");
            }

            // Posts the message the log calls MESSAGE_INIT_AIFNET after 50 ms. Without a handler
            // nothing is posted.
            mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(5008), 50);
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

        // A missing service or -1 gives the 5-minute default (300,000 ms). Otherwise seconds
        // become milliseconds, e.g. 60 becomes 60,000.
        if (adRepeat == -1)
        {
            return 300000;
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

        // Same rule as the repeat interval: -1 or no service gives 300,000 ms.
        if (adStart == -1)
        {
            return 300000;
        }

        return 1000 * adStart;
    }

    /**
     * Sets mAdNetworkMode from the service and derives mAdNetworkToInitialise from it. With no
     * service both fields keep their previous values.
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

            // This and the Motorola check return before the mapping below, so mAdNetworkMode keeps
            // the service value while network 4 is initialised.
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

            // Modes 5, 8 and 6 split on consent region. Only region 0 (not required) takes the
            // first choice; 1 and -1 take the second. Other modes pass through unchanged.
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

}
