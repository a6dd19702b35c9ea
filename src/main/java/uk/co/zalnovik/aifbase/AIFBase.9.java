package uk.co.zalnovik.aifbase;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.ads.metadata.MetaData;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;

public abstract class AIFBase extends AIFBase_Core implements Handler.Callback{

	//ADS
	protected int mAdNetworkToInitialise;
	protected int mAdNetworkMode;
	protected int mAdNetworkInUse;

    protected MaxAdView mBannerAdView_MAX = null;
    protected MaxInterstitialAd mInterstitial_MAX = null;

	protected int mAgeSelected;
	protected boolean mPrivacyShown_US;
	
    //Various popup ad counters
	protected int mGamesSinceLastAd;
	protected int mShowPopupAdCount;

    //Standard Admob banners and interstitials
    protected AdView mBannerAdView_Admob = null;
    protected InterstitialAd mInterstitial_Admob = null;

    //HouseAds
    protected ImageView mHouseAdView = null;
    protected int mHouseAdCounter = 0;
    protected int mHouseAdCounter_Inter = 0;
    private Handler mHouseAdsHandler = new Handler();
    private final Runnable mHouseAdRunnable = new Runnable() {
        @Override
        public void run() {
            loadBannerAd();
        }
    };

    /**
     * This is a wall-clock time in milliseconds, on the same scale as System.currentTimeMillis(),
     * and it is saved with the other settings.
     */
    private long mTimeOfLastInterstitial = -3000000;
    protected int mBannerCounter = 0;


    public List<Integer> mRecentAds_AdCounter = new ArrayList<>();
    public List<String> mRecentAds_AdReviewId = new ArrayList<>();
    public List<String> mRecentAds_Id = new ArrayList<>();
    public List<String> mRecentAds_Network = new ArrayList<>();
    public List<Integer> mRecentAds_Actions = new ArrayList<>();

    /**
     * Each entry indexes crossProm_Packages_ (valid 0 to 14). showHouseAd_Inter bails out on any
     * value past the end.
     */
    protected int[] inter_order_ = {14, 8, 2, 0, 9, 10, 12, 7, 4, 8, 2, 0, 9, 10, 12, 1, 6, 8, 2, 0, 9, 10, 12, 5, 3, 8, 2, 0, 9, 10, 12, 11, 13};
    /**
     * Each name becomes "uk.co.zalnovik.<name>free" when the current app is excluded from house
     * ads.
     */
    protected String[] crossProm_Packages_ = {
            "chess", "checkers", "backgammon",
            "fial", "rr", "moveit",
            "stickyblocks", "sudoku", "spades",
            "hearts", "ginrummy", "go",
            "euchre", "tictactoe", "gomoku"
    };

    /**
     * Each entry indexes crossProm_Packages_a, which has 12 entries (0 to 11). It is used only on
     * Amazon builds.
     */
    protected int[] inter_order_a = {7, 2, 0, 8, 9, 6, 4, 7, 2, 0, 8, 9, 1, 5, 7, 2, 0, 8, 9, 10, 3, 7, 2, 0, 8, 9, 11};
    protected String[] crossProm_Packages_a = {
            "chess", "checkers", "backgammon",
            "fial", "rr", "moveit",
            "sudoku", "spades",
            "hearts", "ginrummy", "go",
            "euchre"
    };



    /**
     * These arrays are parallel with 16 entries each, and swapIcon keeps every index aligned
     * across them.
     */
    protected String[] crossProm_Name_Random = {
            "Chess", "Checkers", "Backgammon",
            "Four in a Line", "Reversi", "Solitaire",
            "Move it!", "Sticky Blocks", "Sudoku",
            "Spades", "Hearts", "Gin Rummy",
            "Go", "Euchre", "Tic Tac Toe", "Gomoku"
    };
    protected String[] crossProm_Package_Random = {
            "chess", "checkers", "backgammon",
            "fial", "rr", "solitaire",
            "moveit", "stickyblocks", "sudoku",
            "spades", "hearts", "ginrummy",
            "go", "euchre", "tictactoe", "gomoku"
    };
    protected int[] crossProm_Special_Random = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    protected boolean[] crossProm_Installed_Random = {
            false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false
    };



    //PRIVACY SETTINGS
    private boolean mHasOptOutSettingChanged = false;
    protected boolean mUserHasOptedOut_CCPA = false;
    protected int mGDPRConsentGiven_Old = -1;



    protected boolean mIntroScreenExitedOnce = false;

    protected String mLastBannerLoadedNetwork = null;
    protected String mLastInterShownID = null;
    protected String mLastInterShownID2 = null;
    protected String mLastInterShownNetwork= null;

	public AIFBase(int numPages) {
		super(numPages);
	}

	public void saveRecentBannerList()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivityContext);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		//we will save just first three banner actions
		for (int i=2; i>=0; i--)
		{
			// The bound comes from mRecentAds_AdReviewId alone, so the other four lists must be at
			// least as long. Slots past the current size are not written, so values saved earlier
			// under those keys remain.
			if (i < mRecentAds_AdReviewId.size()) {
				prefsEditor.putInt("mRecentAds_AdCounter_" + String.valueOf(i), mRecentAds_AdCounter.get(i));

				prefsEditor.putString("mRecentAds_AdReviewId_" + String.valueOf(i), mRecentAds_AdReviewId.get(i));
				prefsEditor.putString("mRecentAds_Id_" + String.valueOf(i), mRecentAds_Id.get(i));
				prefsEditor.putString("mRecentAds_Network_" + String.valueOf(i), mRecentAds_Network.get(i));
				prefsEditor.putInt("mRecentAds_Actions_" + String.valueOf(i), mRecentAds_Actions.get(i));
			}
		}

		prefsEditor.putInt("mBannerCounter", mBannerCounter);
		// commit() writes synchronously on the calling thread.
		prefsEditor.commit();
	}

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
		// The key differs from the field name. Renaming any key here loses values already saved
		// under the old name.
		prefsEditor.putInt("mGDPRConsentGiven", mGDPRConsentGiven_Old);

		// In SharedPreferences a null string removes the key instead of storing null.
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

    protected void setCCPAFlags() {
        // Only the opted-out direction is pushed to the SDKs. Nothing here clears those settings
        // when the flag is false.
        if (mUserHasOptedOut_CCPA) {
            AppLovinPrivacySettings.setDoNotSell(true, this);

            // The loop always covers at least ids 1000 to 1006, because smaller values are raised
            // to 1006. If GetMETA_USLAW returns 1010, it makes 11 calls before the final country-0
            // call.
            int meta_uslaw = GetMETA_USLAW();
            if (meta_uslaw <= 1006) meta_uslaw = 1006;
            for (int propID=1000; propID<=meta_uslaw; propID++) {
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 1, propID);
            }
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);

            final MetaData metaData = new MetaData(this);
            metaData.set("privacy.consent", Boolean.FALSE);
            metaData.commit();
        }

        // This runs whether or not the user opted out, so the stored US privacy string is
        // rewritten either way. A true argument writes "1YYN" and false writes "1YNN".
        setIABConsent_CCPA(mUserHasOptedOut_CCPA);
    }

    protected void setCrashlyticsEnabled(boolean enabled)
    {
        // For apps that could appeal to children the call is skipped entirely, so collection keeps
        // whatever setting it already had.
        if (!CouldAppealToChildren() && FirebaseCrashlytics.getInstance() != null)
        {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

            crashlytics.setCrashlyticsCollectionEnabled(enabled);
        }
    }

	protected void setGDPRFlags() {
        boolean consentGiven = false;

        // This always reports no consent to AppLovin.
        AppLovinPrivacySettings.setHasUserConsent(consentGiven, getApplicationContext());
    }

    protected void setIABConsent_CCPA(boolean optedIn) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("IABUSPrivacy_String", optedIn? "1YYN" : "1YNN");
        prefsEditor.commit();
    }

    protected void setIABConsent_SubjectToGDPR(boolean subjectToGDPR) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // The value is stored as the string "1" or "0", not as a boolean.
        prefsEditor.putString("IABConsent_SubjectToGDPR", subjectToGDPR? "1" : "0");
        prefsEditor.commit();
    }

    private class GetAdTrackingTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            AdvertisingIdClient.Info adInfo = null;

            try {
                if (IsAmazonDevice()) {
                    try {
                        // Amazon devices report ad tracking through this secure setting instead of
                        // Play services. Any non-zero value counts as limited; a missing setting
                        // is ignored and the task falls through to return "---".
                        if (Settings.Secure.getInt(getContentResolver(), "limit_ad_tracking") != 0) {
                            // This task only ever moves the user to opted out, never back. The
                            // fields are written on the background thread and read in
                            // onPostExecute on the UI thread.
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
                    // This blocks on Play services, which is why it runs in doInBackground rather
                    // than on the main thread.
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
            // mHasOptOutSettingChanged is never cleared, so every later run of this task in the
            // same instance saves and reapplies the flags again. The returned id is not used here.
            if (mHasOptOutSettingChanged) {
                SaveAppSettings();
                setCCPAFlags();
            }

        }

    }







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
        Toast.makeText(getApplicationContext(), R_2.string.consent_form_not_available, Toast.LENGTH_SHORT).show();
    }
    

    protected void showHouseAd_Banner(int loadDelay)
	{
        // Nothing is created or shown unless the ad container is in the current layout.
        if (findViewById(Get_AdContainerID()) != null)
        {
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
                        // This reads the counter at click time, so a click goes to whichever
                        // banner is showing then.
                        houseAdClick(mHouseAdCounter);
                    }
                });
            }
            if (mHouseAdView != null)
            {
                // The view is attached only when it has no parent, because adding a view that
                // already has a parent throws.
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
                // The counter moves on before it is used, and wraps to 0 at the array length. For
                // example, with 15 banners, 14 becomes 15 and then 0. It indexes both the image
                // arrays and crossPromPackages, so those must share length and order.
                if (mHouseAdCounter == banner_images.length) mHouseAdCounter = 0;

                String [] crossPromPackages = crossProm_Packages_;
                if (IsAmazonVersion())
                {
                    crossPromPackages = crossProm_Packages_a;
                }

                //Make sure we don't show current app!
                String packName = "uk.co.zalnovik." + crossPromPackages[mHouseAdCounter] + "free";
                // Only one step is skipped, so this relies on neighbouring entries naming
                // different packages.
                if (getPackageName().contentEquals(packName))
                {
                    //We are just trying to load current app banner. Load next!
                    mHouseAdCounter = mHouseAdCounter + 1;
                    if (mHouseAdCounter == banner_images.length) mHouseAdCounter = 0;
                }

                // Network banners are hidden so the house ad is the only one showing.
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
                    // Removing the pending callback first keeps at most one scheduled
                    // loadBannerAd, so a new delay replaces the old one.
                    mHouseAdsHandler.removeCallbacks(mHouseAdRunnable);
                    mHouseAdsHandler.postDelayed(mHouseAdRunnable, (long) (loadDelay));
                }

                BannerAdLoaded_Specific();
            }
        }
	}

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
        // The counter also advances before use. From 32 in inter_order_ (length 33), it goes to
        // 33, wraps to 0, and picks entry 14. An early return leaves the counter advanced.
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

        // The check is repeated because the skip above can land on a different entry.
        if (inter_order[mHouseAdCounter_Inter] >= crossPromPackages.length) {
            //wrong index, fail
            return;
        }

        Log.i("AIFACTORYLOG_INTER", "Show HouseAd INTER: " + crossPromPackages[inter_order[mHouseAdCounter_Inter]]);

        showDialog(757);
	}

	protected void showInterstitial()
	{
	    if (mRunningForeground && AllowedToRequestAdsNow())
        {
            if (!isInterstitialNull())  {

                //Try Show Interstitial cached
                if (isInterstitialReadyToShow()) {
                    Log.i("AIFACTORYLOG_INTER", "INTERSTITIAL CACHED, SO SHOW");
                    // The time is recorded before the show call. For a network value other than
                    // Admob or 3, nothing is shown but the time still changes.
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
        if (mHouseAdsHandler != null && mHouseAdRunnable != null)
        {
            mHouseAdsHandler.removeCallbacks(mHouseAdRunnable);
        }

        // The view is not removed from its container here. The next showHouseAd_Banner builds and
        // attaches a new one.
        mHouseAdView = null;
	}

    public void swapIcon(int i1, int i2)
    {
        // All five arrays are swapped together so an icon never drifts from its name, package,
        // special value or installed flag. Both indices must be valid in each array.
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
        // Index 0 must exist, because an empty list throws here. The change is saved straight
        // away.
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

    public boolean Get_ForceNoInterstitials()
    {
        return false;
    }

    public abstract String Get_InterstitialID();

    public abstract String Get_InterstitialID_Amazon();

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

    @Override
    public boolean IsVersionPaid()
    {
        return false;
    }

    public abstract boolean NeedsLicenceCheck();

    public abstract void PrepareDialogReminder();

    public abstract void SaveAppSettings();

    protected boolean isTooSmallForBannerAds()
    {
        return false;
    }

    public void runAfterAIFNETConnect() {}

    public boolean shouldAppPromotePaidVersion()
    {
        return true;
    }
}
