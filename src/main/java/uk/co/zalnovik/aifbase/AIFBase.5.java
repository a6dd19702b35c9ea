package uk.co.zalnovik.aifbase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.ump.ConsentInformation;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.fireballUI.HelperAPIs;
import uk.co.zalnovik.onlinepromo.HelperService;

abstract public class AIFBase
        extends AIFBase_Core
        implements Handler.Callback {

    /**
     * Long press resets the interstitial timer and records the long press before opening the
     * privacy popup. The listener returns true so no click also fires.
     */
    private View.OnLongClickListener mLongClickListenerPrivacy = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            resetTimeOfLastInterstitial();
            mLongClickPrivacy = true;
            launchPrivacyPopup();
            return true;
        }
    };

    /**
     * 1 * 5 * 60 * 1000 = 300000 ms, a five minute minimum gap between interstitials.
     */
    static private long mMinimumTimeBetweenInterstitial = 1 * 5 * 60 * 1000;
    /**
     * Starts 50 minutes before the epoch, so the gap test passes on the first call.
     */
    private long mTimeOfLastInterstitial = -50 * 60 * 1000;

    public boolean aStartInterstitialAttempted = false;

    protected int mAdNetworkInUse;
    private ConsentInformation mConsentInformation;

    protected boolean mIsBound = false;
    protected HelperService mBoundService = null;

    private PackageInfo m_pInfo = null;
    protected int mAIFNETGameStage = 0;

    protected boolean mFirstStartup = false;

    protected int mShowPopupAdCount;

    /**
     * Decides which popup, if any, to show, and posts it to mActivityHandler. The order is: paid
     * promo, time gap, first startup, new version popup, AIFNET, then network or house
     * interstitial. The first one chosen returns or suppresses the rest. The delay is 1800 ms when
     * this is a game transition with screen transitions on, otherwise a short delay.
     */
    protected void attemptShowInterstitial(boolean isGameTransition, boolean onStartup, boolean checkAreGameStages, int nGameStage) {

        Log.i("AIFACTORYLOG_INTER", "ShowPopupAd called");

        if (IsVersionPaid() == true)
            return;

        if (mRunningForeground == false) {
            Log.i("AIFACTORYLOG_INTER", "Cancel ad, not in foreground");
            return;
        }

        // Any call with checkAreGameStages true returns here, whatever the stage.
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

        // This is set for every call that gets this far, not only startup calls. Any earlier
        // attempt therefore stops a later startup interstitial.
        aStartInterstitialAttempted = true;

        // Counts attempts that pass the first checks, including paid promos and calls later
        // refused by the time gap, not ads actually shown.
        mShowPopupAdCount++;

        if (needToShowPaidPromotionDialog() == true) {
            Log.i("AIFACTORYLOG_INTER", "Show PAID PROMO");

            if (mActivityHandler != null)
                mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(5004), isGameTransition && Get_ScreenTransitions() == true ? 1800 : 20);
            return;
        }

        long curTime = System.currentTimeMillis();

        // A last-shown time in the future, for example after the clock is set back, would keep the
        // gap below negative and block every ad. So it is reset before the gap test.
        if (curTime < mTimeOfLastInterstitial) {
            resetTimeOfLastInterstitial();
        }

        if (curTime - mTimeOfLastInterstitial < mMinimumTimeBetweenInterstitial) {
            Log.i("AIFACTORYLOG_INTER", "LAST POPUP SHOWN TOO RECENTLY: " + String.valueOf((curTime - mTimeOfLastInterstitial) / 1000) + " seconds ago (" + String.valueOf(mMinimumTimeBetweenInterstitial / 1000) + " sec wait)");
            return;
        }

        mAIFNETGameStage = nGameStage;

        // Stage 0 on the very first startup never shows anything. This check comes after the time
        // gap test, so the timer is not touched.
        if ((mAIFNETGameStage == 0) && (mFirstStartup == true)) {
            Log.i("AIFACTORYLOG_INTER", "FIRST EVER STARTUP, SO NO POPUP");
            return;
        }

        boolean bUpdatePopupShow = false;

        if ( mBoundService != null )
        {
            // When the update popup is shown it counts as the interstitial. bUpdatePopupShow then
            // blocks both the AIFNET and the network paths below.
            bUpdatePopupShow = mBoundService.needToShowNewVersionPopup(GetRunCounter(), IsAmazonVersion(), HelperAPIs.getAndroidVersion());
            if (bUpdatePopupShow == true) {
                Log.i("AIFACTORYLOG_INTER", "SHOW NEW VERSION POPUP");
                if (mActivityHandler != null) {
                    mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(5005), isGameTransition && Get_ScreenTransitions() == true ? 1800 : 20);
                }
                setTimeOfLastInterstitial();
            }
        }

        int nShowInterAIFNET = 0;

        // Forcing no interstitials returns after the update popup, so that popup can still appear.
        if (Get_ForceNoInterstitials() == true)
            return;
        else {
            boolean bShowAIFNETInter = false;

            if (bUpdatePopupShow == false) {
                if (mBoundService != null) {
                    if (mAIFNETGameStage == 0) {
                        // The first argument is 2 for Amazon builds and 1 otherwise. The second is
                        // 1 for stage 0 and 2 for stages 1 and 2.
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
                            mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(5003), isGameTransition == true && Get_ScreenTransitions() == true ? 1800 : 20);

                        setTimeOfLastInterstitial();
                    } else
                        Log.i("AIFACTORYLOG_INTER", "NOT SHOWING AIFNET AT THIS TIME");
                }
            }
        }

        // A negative result from TestGetBanner also leaves nShowInterAIFNET non-zero, which skips
        // both the AIFNET path and this network/house path. Only 0 reaches here: no bound service,
        // a stage outside 0..2, or a zero test result.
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

                    // Both checks must pass to use the cached network interstitial. Otherwise a
                    // house ad is used and a cache request is started for next time.
                    if ((isInterstitialNull() == false) && (isInterstitialReadyToShow() == true)) {
                        ready = true;
                    } else {
                        Log.i("AIFACTORYLOG_INTER", "INTERSTITIAL NOT CACHED YET, SO TRY HOUSE AD");
                        // Nothing cached, so a house ad is always the fallback
                        showHouseAd = true;
                        attemptCacheInterstitial();

                        // With network code 3 on startup, no house ad is shown. The call only
                        // starts caching and leaves the timer untouched.
                        if ((mAdNetworkInUse == 3) && (onStartup == true))
                            return;

                        // Outside startup, a house ad shown in place of an uncached interstitial
                        // counts as a full show. On startup it gets the shorter backdated gap
                        // below.
                        if (onStartup == false)
                            ready = true;
                    }

                    if (showHouseAd == true) {
                        if (ready == true) {
                            setTimeOfLastInterstitial();
                        } else {
                            // Fallback that is not counted as a full show: 300000 * 3 / 5 = 180000
                            // ms, so the last time is backdated by three minutes. The next attempt
                            // then needs only two more minutes, not five. Multiplying before
                            // dividing keeps the long arithmetic exact.
                            long timeToEnsureNextLoad = mMinimumTimeBetweenInterstitial * 3;
                            timeToEnsureNextLoad /= 5;
                            long alteredTime = System.currentTimeMillis() - timeToEnsureNextLoad;
                            setTimeOfLastInterstitial(alteredTime);
                        }

                        Log.i("AIFACTORYLOG_INTER", "SENT HOUSE INTERSTITIAL MESSAGE TO UI");
                        if (mActivityHandler != null)
                            mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(5009), isGameTransition == true && Get_ScreenTransitions() == true ? 1800 : Get_ShortInterstitialDelay());
                    } else {

                        Log.i("AIFACTORYLOG_INTER", "SENT INTERSTITIAL MESSAGE TO UI");
                        if (mActivityHandler != null)
                            mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(5001), isGameTransition == true && Get_ScreenTransitions() == true ? 1800 : Get_ShortInterstitialDelay());
                    }
                }
            }
        }
    }

    protected void doBindService(Intent serviceIntent) {
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * The flag guard stops a second unbindService, which throws for a connection that is not
     * bound. Nulling mBoundService makes later ad checks skip the service.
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
     * Returns 0 for no connection, 1 for WiFi and 2 for mobile only. WiFi wins when both are
     * connected.
     */
    protected int getNetworkConnection() {
        boolean bWifiOn = false;
        boolean bMobile = false;
        int nNetwork = 0;

        final ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        if ( connMgr != null ) {

            // check WiFi
            NetworkInfo wifiNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean bWifi = (wifiNetwork != null) && wifiNetwork.isConnected();

            if (bWifi) {
                bWifiOn = true;
                nNetwork = 1;
            }

            NetworkInfo mobileNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            bMobile = (mobileNetwork != null) && mobileNetwork.isConnected();

            if (bMobile) {
                if (bWifiOn == false) {
                    nNetwork = 2;
                }
            }
        }

        return nNetwork;
    }

    /**
     * True only when this package name contains "free" and the same name with every "free" removed
     * is installed. For example, a.bfree checks a.b.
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
     * bCached false means a fresh consent result, so the wait text timers are cancelled. Ads
     * proceed when allowed. UNKNOWN status proceeds only on a fresh result. Any other status does
     * nothing, and null consent info only logs.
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
            setGDPRFlags();

            if (mConsentInformation.canRequestAds() == true)
                PreAdSDKInitOrPrivacyPopups(bCached);
            else if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                if (bCached == false)
                    PreAdSDKInitOrPrivacyPopups(bCached);
            }
        }
    }

    /**
     * Creating a channel whose id already exists does not change its importance, so repeated calls
     * are harmless.
     */
    public void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            CharSequence name = getString(R.string.reminders);
            String description = getString(R.string.reminders_desc);
            NotificationChannel channel = new NotificationChannel("AIF_REMINDERS", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    protected void createPrivacyLink(ViewGroup viewGroup, TextView textView, boolean bOnDisclaimer, boolean bOnFrame, boolean bIsSplash) {
        // getTextSize is in pixels, so it is set back with COMPLEX_UNIT_PX. The passed textView
        // itself is also enlarged by 20%.
        float floatTextSize = textView.getTextSize();
        float floatTextSizeBigger = floatTextSize * 1.20f;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, floatTextSizeBigger);

        textView.setClickable(true);

        int linecolour = textView.getCurrentTextColor();

        // Overall layout for both links
        float scale = getResources().getDisplayMetrics().density;
        // 5 dp rounded to pixels: density 2.0 gives 10 px, and 1.5 gives 8 px (7.5 + 0.5
        // truncated). padding5 / 3 is integer division, so 10 gives 3.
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
        // Paid versions get no privacy listeners and no privacy link, only the version text.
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
        // The engine version is appended only on the splash or in debug mode, and only when it is
        // not null.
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
            // textView was already enlarged above, so the button is 2.5 times the enlarged size.
            // For example, 20 px grows to 24 px, giving a 60 px tall button with 24 px text.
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

    public long getCurrentDataUsage_Received()
    {
        // Returns 0 without package info. TrafficStats itself returns UNSUPPORTED (-1) where
        // per-uid stats are unavailable.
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

    public boolean getAIFNETNonFloatingDialogs()
    {
        // Only Samsung devices qualify. A threshold of 0 or less turns its rule off. Bucket 2
        // matches the small tablet rule, and any bucket of 3 or more matches the big tablet rule.
        // The third rule applies to every bucket.
        if ( IsSamsungDevice() == true )
        {
            int nSamsungBucket;
            final int CONST_SAMSUNGBUCKET_SMALL_TABLET = 2;
            final int CONST_SAMSUNGBUCKET_BIG_TABLET = 3;

            nSamsungBucket = getResources().getInteger(R.integer.bucket);

            int nBugDroid1 = GetSamsungDialogBug_SmallTabletFix();
            int nBugDroid2 = GetSamsungDialogBug_LargeTabletFix();
            int nBugDroid3 = GetSamsungDialogBug_AllFix();

            if ((nBugDroid1 > 0) && (HelperAPIs.getAndroidVersion() >= nBugDroid1) && (nSamsungBucket == CONST_SAMSUNGBUCKET_SMALL_TABLET)) {
                return true;
            }
            if ((nBugDroid2 > 0) && (HelperAPIs.getAndroidVersion() >= nBugDroid2) && (nSamsungBucket >= CONST_SAMSUNGBUCKET_BIG_TABLET)) {
                return true;
            }
            if ((nBugDroid3 > 0) && (HelperAPIs.getAndroidVersion() >= nBugDroid3)) {
                return true;
            }
        }

        return false;
    }

    public int getGameSpecificHardcodedPushes(String gameID)
    {
        final int CONST_WEIGHT_INITIAL = 3;

        // The branches are tested in order with substring matches, so a package name containing
        // two game words uses the first branch. gameID must match exactly. Any game not listed
        // gets weight 0.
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
        // True only for network codes 2, 4 and 7.
        return ((mAdNetworkInUse == 2) || (mAdNetworkInUse == 4) || (mAdNetworkInUse == 7));
    }
}
