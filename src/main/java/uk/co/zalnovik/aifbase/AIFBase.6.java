package uk.co.zalnovik.aifbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.fireballUI.HelperAPIs;
import uk.co.zalnovik.onlinepromo.HelperService;

public abstract class AIFBase extends AIFBase_Core implements Handler.Callback {

      private static final int[] showPaidPromotionIntervals = { 4,12,40,100 };

      /**
       * A true result means non-floating dialogs. Forcing floating dialogs off wins over forcing
       * them on.
       */
      public boolean getUsingNonFloatingDialogs() {
        if (mForceFloatingDialogsOff) return true;
        if (mForceFloatingDialogsOn) return false;
        return getAIFNETNonFloatingDialogs();
      } // getUsingNonFloatingDialogs

    protected MaxAdView mBannerAdView_MAX = null;
    protected MaxInterstitialAd mInterstitial_MAX = null;

    protected AdView mBannerAdView_Admob = null;
    protected InterstitialAd mInterstitial_Admob = null;

    public boolean mFullScreenAdShowing = false;
    
    protected int mBannerSpecialTreatment = 0;
    protected int mInterSpecialTreatment = 0;


    protected ImageView mHouseAdView = null;
    protected int mHouseAdCounter = 0;
    protected int mHouseAdCounter_Inter = 0;
    public long mTimeInterstitialCached = 0;
    /**
     * This is in milliseconds, like the intervals below. loadSettings_Base overwrites it with a
     * stored value that defaults to 0.
     */
    private long mTimeOfLastInterstitial = -3000000;

    private static long mMinimumTimeBeforeFirstInterstitial = 300000; // 5 min
    private static long			mMinimumTimeBetweenInterstitial = 300000; // 5 min

	protected int mBannerCounter = 0;
    public List<Integer> mRecentAds_AdCounter = new ArrayList<Integer>();
    public List<String> mRecentAds_AdReviewId = new ArrayList<String>();
    public List<String> mRecentAds_Id = new ArrayList<String>();
    public List<String> mRecentAds_Network = new ArrayList<String>();
    public List<Integer> mRecentAds_Actions = new ArrayList<Integer>();

	/**
	 * The Amazon list leaves out "stickyblocks", "tictactoe" and "gomoku", so indexes differ
	 * between the two lists from 6 onwards. Index 6 is "stickyblocks" here but "sudoku" in
	 * crossProm_Packages_a.
	 */
	protected String[] crossProm_Packages_ = { "chess", "checkers", "backgammon", "fial", "rr", "moveit", "stickyblocks", "sudoku", "spades", "hearts", "ginrummy", "go", "euchre",
	                                           "tictactoe", "gomoku" 
    };
    protected String[] crossProm_Packages_a = { "chess", "checkers", "backgammon", "fial", "rr", "moveit", "sudoku", "spades", "hearts", "ginrummy", "go", "euchre" };
 
    protected HelperService mBoundService = null; 
    
    protected int mAdNetworkInUse;
    protected int mAdNetworkToInitialise;
    protected int mAdNetworkMode;

    protected int mGamesSinceLastAd;
    protected int mShowPopupAdCount;
    protected int mAgeSelected;

    public boolean mBlockBannersDueToWebViewBug = false;

    protected boolean mPrivacyShown_US;

    private ConsentForm mConsentForm_Activity;
    private ConsentInformation mConsentInformation;
	
    private boolean mReadyToGetAds = false;

    protected boolean mUserHasOptedOut_CCPA = false;
    protected int mGDPRConsentGiven_Old = -1;

    protected boolean mIntroScreenExitedOnce = false;

    protected String mLastBannerLoadedNetwork = null;
    protected String mLastInterShownID = null;
    protected String mLastInterShownID2 = null;
    protected String mLastInterShownNetwork = null;

    protected int mAIFNETGameStage = 0;

    /**
     * Both modes empty the ad container and stop house ads. Only aForReal destroys and nulls the
     * banners and interstitials. Otherwise the banners are paused so they can be resumed. The
     * AdMob interstitial has no destroy call, so only its reference is dropped.
     */
    protected void killAdViews(boolean aForReal) {

Log.i("AIFACTORYLOG","killAdViews");
    
      ViewGroup lCoreLayout = (ViewGroup) findViewById(Get_AdContainerID());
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
     * This is true only on non-Amazon builds with the Play Store, when the popup count is exactly
     * 4, 12, 40 or 100. Counts between or beyond these never trigger it.
     */
    protected boolean needToShowPaidPromotionDialog() {
      if (!mGooglePlayStoreInstalled) return false;
      if (IsAmazonVersion()) return false;
      
      boolean lAmount_Comparator = false;
      for (int lLoop = 0; lLoop < showPaidPromotionIntervals.length; lLoop++) {
        if (mShowPopupAdCount == showPaidPromotionIntervals[lLoop]) {
          lAmount_Comparator = true;
        }
      }
      
      if (lAmount_Comparator && shouldAppPromotePaidVersion()) {
        return true;
      }
      return false;
    } // needToShowPaidPromotionDialog

    /**
     * Non-Amazon builds assume Play Services are present; Amazon builds check for them.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
      // Non-Amazon builds skip the check and always report true.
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

    @Override
    public boolean handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 5009:
          showHouseAd_Inter();
          break;                          
        
        case 5001:
          showInterstitial();
          break;                   
        
        case 777:
        {
          Log.i("AIFACTORYLOG_AIFNET","AIFNET READY");
          mBannerSpecialTreatment = GetSpecialAdMode(true);
          mInterSpecialTreatment = GetSpecialAdMode(false);
          
          // Only on API 28, and only when parameter 33 is above zero. Finding either seed file
          // sets the flag, and nothing in this class ever clears it.
          if ( (HelperAPIs.getAndroidVersion() == 28) && (GetAIFNETParameter(33) > 0)) { // Android 9
            File lWebView = getDir("webview", Context.MODE_PRIVATE);
            if (lWebView != null) {
              String lGoogleTest = lWebView.getPath() + "/variations_seed";
              try {
                File file = new File(lGoogleTest);
                if (file.exists()) {
                  mBlockBannersDueToWebViewBug = true;
                }
              } finally {
              }

              lGoogleTest = lWebView.getPath() + "/variations_seed_new";
              try {
                File file = new File(lGoogleTest);
                if (file.exists()) {
                  mBlockBannersDueToWebViewBug = true;
                }
              } finally {
              }
            }
          } // Android 9

          // These replace the static 5-minute defaults once the ready message arrives. Both are in
          // milliseconds and are shared by every instance, since the fields are static.
          mMinimumTimeBeforeFirstInterstitial = GetAIFNET_AdStart();
          mMinimumTimeBetweenInterstitial = GetAIFNET_AdRepeat();

          // In debug mode the gap between interstitials is dropped to 0, but the wait before the
          // first one is kept.
          if (isInDebugMode()) {
            mMinimumTimeBetweenInterstitial = 0;
          }

          Log.i("AIFACTORYLOG_AIFNET","INTERSTITIAL TIMES: " + String.valueOf(mMinimumTimeBeforeFirstInterstitial) + " / " + String.valueOf(mMinimumTimeBetweenInterstitial));

          afterAIFNETInit();
        }
        break;
        
        // Failure still calls afterAIFNETInit, so startup continues with the default interstitial
        // timings.
        case 778:
          Log.i("AIFACTORYLOG_AIFNET","AIFNET FAILED");
          afterAIFNETInit();
        break;
        
          case 5005: {
            if (mBoundService != null && mRunningForeground) {
              mBoundService.showNewVersionPopup(GetRunCounter(),IsAmazonVersion(), HelperAPIs.getAndroidVersion()); 
            }
            attemptCacheInterstitial();
          }
          break;
           
        case 5004:
          showDialog(707);
          break;                   

        case 5007:
          showDialog(711);
          break;
            
        case 5003:
          // Stage 0 requests banner slot 1 and stages 1 and 2 request slot 2. Any other stage
          // requests nothing. Ad type is 2 on Amazon builds and 1 otherwise.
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
          // Caching runs even when the service is unbound or the app is in the background.
          attemptCacheInterstitial(); // we have to check interstitials too!
          break; 
    
        case 5008:
          initAIFNET();
          break;
            
      } // (msg.what) 
      
      // Returning false lets the Handler's own handleMessage run after this callback for every
      // message.
      return false;
    } // handleMessage
	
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
	 * aIndex must be valid for the list of the current build: 0..14 normally, 0..11 on Amazon. An
	 * index out of range throws before the try block. Index 0 builds a store link for the package
	 * ending "chessfree", tagged with utm_source set to the app name and utm_campaign set to
	 * backfill.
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
		    // Any exception from startActivity is swallowed, so the click does nothing when no
		    // store app can take the link.
		    try {
		       startActivity(intent);
		   } catch (Exception e) { }
	} // houseAdClick
	
	/**
	 * This only runs for free builds in the foreground. A non-null bound service means it has
	 * already been started.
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
      // A sample rate that is not a number makes parseDouble throw here.
      StartIntent.putExtra("uk.co.zalnovik.onlinepromo.SampleRate", Double.parseDouble(Get_Analytics_SampleRate())); 
      
      // The service is started before it is bound, so it keeps running after an unbind.
      startService(StartIntent);
      doBindService(StartIntent);
    } // initAIFNET
	
	/**
	 * Only the MAX interstitial is created here. AdMob interstitials come into being when a load
	 * succeeds.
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
				// Amazon devices use their own interstitial ID.
				if (IsAmazonDevice()) {
					lInterID = Get_InterstitialID_Amazon();
				}
								
		        if (lInterID != null) {
		          mInterstitial_MAX = new MaxInterstitialAd(lInterID, this);
		        }
		        // The listener is attached only when an ID was available to create the ad.
		        if (mInterstitial_MAX != null) mInterstitial_MAX.setListener(mInterstitialListener);
			}
		}
	} // initInterstitials
	
	
	protected boolean isInterstitialNull() {
	    // For AdMob this never reports null, because the ad object only exists after a load
	    // completes. Any network other than AdMob or 3 counts as null, so nothing gets loaded.
	    if (getNetworkInUseIsAdmob()) return false; // assume something is there
	    if (mAdNetworkInUse == 3) return (mInterstitial_MAX == null); // but not for MAX
	    return true;
	} // isInterstitialNull
	
	/**
	 * Whether an interstitial is loaded and ready to be shown
	 */
    protected boolean isInterstitialReadyToShow() {
      if (isInterstitialNull()) return false;
      if (getNetworkInUseIsAdmob()) return (mInterstitial_Admob != null);
      // Calling isReady here cannot hit null, since isInterstitialNull has already returned false
      // for network 3 only when mInterstitial_MAX is set.
      if (mAdNetworkInUse == 3) return mInterstitial_MAX.isReady();
      return false;
    } // isInterstitialReadyToShow

    /**
     * The form is kept and shown only when consent information already exists. Both dismissal and
     * load failure re-run checkConsentStatus(false).
     */
    public void loadForm(final boolean aOnStartup) {
      UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
        @Override
        public void onConsentFormLoadSuccess(ConsentForm aForm) {
          CancelWaitTextTimers();
          if (mConsentInformation != null) {
            mConsentForm_Activity = aForm;
            // 2 = consent required, 3 = consent obtained (only re-shown outside startup)
            if (mConsentInformation.getConsentStatus() == 2
                || mConsentInformation.getConsentStatus() == 3 && !aOnStartup) {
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

    protected void loadInterstitial() {
      if (isInterstitialNull()) return;

      if (getNetworkInUseIsAdmob()) {
        Bundle lExtras = new Bundle();
        // "npa" = "1" is the AdMob extra that requests non-personalised ads.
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
            mInterstitial_Admob = null;
          }

          @Override
          public void onAdLoaded(InterstitialAd aInterstitial) {
            mInterstitial_Admob = aInterstitial;
            // The cache time is recorded only for AdMob loads.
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
                // The reference is cleared as soon as the ad shows, so the same ad cannot be shown
                // twice. Caching the next one waits for dismissal or failure.
                mInterstitial_Admob = null;
              }
            });
          }
        });
        return;
      }

      // MAX is not asked to load while non-personalised ads are forced, so no MAX interstitial is
      // cached in that state.
      if (mAdNetworkInUse == 3 && !getForceNonPersonalisedAds()) {
        mInterstitial_MAX.loadAd();
      }
    } // loadInterstitial
	
    protected void loadRecentBannerList() {
        SharedPreferences Options = PreferenceManager.getDefaultSharedPreferences(mActivityContext);
        mBannerCounter = Options.getInt("mBannerCounter", 0);
        mRecentAds_AdCounter.clear();
        mRecentAds_AdReviewId.clear();
        mRecentAds_Id.clear();
        mRecentAds_Network.clear();
        mRecentAds_Actions.clear();
        // There are always exactly three slots, 0..2. Missing keys give 0 or null, so each list
        // has size 3 afterwards.
        for (int lLoop = 0; lLoop < 3; lLoop++){
            mRecentAds_AdCounter.add(Options.getInt("mRecentAds_AdCounter_" + String.valueOf(lLoop), 0));
            mRecentAds_AdReviewId.add(Options.getString("mRecentAds_AdReviewId_" + String.valueOf(lLoop), null));
            mRecentAds_Id.add(Options.getString("mRecentAds_Id_" + String.valueOf(lLoop), null));
            mRecentAds_Network.add(Options.getString("mRecentAds_Network_" + String.valueOf(lLoop), null));
            mRecentAds_Actions.add(Options.getInt("mRecentAds_Actions_" + String.valueOf(lLoop), 0));
        }
    } // loadRecentBannerList
    
    @Override	
	public void loadSettings_Base(SharedPreferences prefs) {
    	 mPrivacyShown_US = prefs.getBoolean("mPrivacyShown_US", false);

    	// With nothing stored, the defaults are mode 5 and network 4 for both initialise and
    	// in-use.
    	mAdNetworkMode = prefs.getInt("mAdNetworkMode", 5);
		mAdNetworkToInitialise = prefs.getInt("mAdNetworkToInitialise", 4);
    	mAdNetworkInUse = prefs.getInt("mAdNetworkInUse", 4);
    	
    	mAgeSelected = prefs.getInt("mAgeSelected", -1);
    	

    	mGamesSinceLastAd = prefs.getInt("mGamesSinceLastAd", 0);
    	
    	mShowPopupAdCount = prefs.getInt("mShowPopupAdCount", 0);
    
    	mUserHasOptedOut_CCPA = prefs.getBoolean("mUserHasOptedOut_CCPA", false);
    	// The stored key "mGDPRConsentGiven" is read into the _Old field, and -1 means nothing is
    	// stored.
    	mGDPRConsentGiven_Old = prefs.getInt("mGDPRConsentGiven", -1);

    	mLastBannerLoadedNetwork = prefs.getString("mLastBannerLoadedNetwork", null);
    	mLastInterShownID = prefs.getString("mLastInterShownID", null);
        mLastInterShownID2 = prefs.getString("mLastInterShownID2", null);
    	mLastInterShownNetwork = prefs.getString("mLastInterShownNetwork", null);

    	mHouseAdCounter = prefs.getInt("mHouseAdCounter", 0);
    	mHouseAdCounter_Inter = prefs.getInt("mHouseAdCounter_Inter", 0);    	
    	mTimeOfLastInterstitial = prefs.getLong("mTimeOfLastInterstitial", 0);
    	
    	// With no stored value, this is true whenever the run counter is -1 or more.
    	mIntroScreenExitedOnce = prefs.getBoolean("mIntroScreenExitedOnce", GetRunCounter() >= -1);
        loadRecentBannerList();
    	
	    // The recent-banner lists are filled before the core settings load.
	    super.loadSettings_Base(prefs);
	} // loadSettings_Base



}
