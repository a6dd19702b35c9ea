package uk.co.zalnovik.aifbase;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.onlinepromo.HelperService;

public abstract class AIFBase extends AIFBase_Core implements Handler.Callback {
    protected int mAdNetworkInUse;
    protected int mAgeSelected;
    protected int mBannerSpecialTreatment = 0;
    protected int mInterSpecialTreatment = 0;
    protected int mShowPopupAdCount;
    protected MaxAdView mBannerAdView_MAX = null;
    protected AdView mBannerAdView_Admob = null;
    protected boolean mBannerLoaded=false;
    protected int mBannerCounter = 0;
    public List<Integer> mRecentAds_AdCounter = new ArrayList<>();
    public List<String> mRecentAds_AdReviewId = new ArrayList<>();
    public List<String> mRecentAds_Id = new ArrayList<>();
    public List<String> mRecentAds_Network = new ArrayList<>();
    public List<Integer> mRecentAds_Actions = new ArrayList<>();
    protected HelperService mBoundService = null;
    public boolean mBlockBannersDueToWebViewBug = false;
    private final AtomicBoolean PreAdSDKInitOrPrivacyPopups_Called = new AtomicBoolean(false);
    private final AtomicBoolean InitAdSDKs_Called = new AtomicBoolean(false);
    private boolean mReadyToGetAds=false;
    protected boolean mOnceOnlyHouseAdsOnlyOverride = false;
    protected boolean mPauseInterstitials = false;
    protected boolean mFirstStartup = false;
    private int mAgeSelected_temp=-1;

    public boolean mWasIntroInterstitial=false;

    protected void SetupBannerAd(final ViewGroup bannerViewGroup, final boolean screenShotMode){
        Log.i("AIFACTORYLOG_BANNER", "SetupBannerAd");

        // Before ads are ready nothing happens, not even interstitial caching.
        if (!mReadyToGetAds){
            Log.e("AIFACTORYLOG_BANNER", "SetupBannerAd: Not Ready For Ads");
            return;
        }

        // With no container, interstitial caching is still attempted.
        if (bannerViewGroup==null){
            Log.e("AIFACTORYLOG_BANNER", "SetupBannerAd: ad container not found");
            attemptCacheInterstitial();
            return;
        }

        boolean largeAds=GetLargeAdsOk();

        boolean altBanner=false;
        boolean altBannerTablet=false;
        final int bucket;

        // Alternative banner choices only apply to network 3 without large ads. Bucket 2 or more
        // selects the medium tablet unit.
        if (mAdNetworkInUse==3 && !largeAds) {
            bucket = getResources().getInteger(R.integer.bucket);
            if (bucket>=2) {
                altBannerTablet=true;
            }
            else if (bucket==1){
                // Uses the smaller side so orientation doesn't matter. For example, 600 x 960 dp
                // gives 600, which is over 500, so altBanner is set.
                final float dpWidth = mDpWidth_Core > mDpHeight_Core ? mDpHeight_Core : mDpWidth_Core;
                if (dpWidth>500) {
                    altBanner=true;
                }
            }
        }

        // wider bucket 1 screens fall back to house banners
        boolean reallocationRequired=altBanner;
        // When requests aren't allowed, house banners are shown instead of a network banner.
        if (!AllowedToRequestAdsNow()) {
            Log.e("AIFACTORYLOG_BANNER", "SetupBannerAd AllowedToRequestAdsNow false");
            reallocationRequired=true;
        }


        // House banners replace any network banner. The container is cleared and running house ads
        // stopped before a new one starts with a 2 minute (120000 ms) value.
        if (mAdNetworkInUse==0 || mBannerSpecialTreatment == 1 || mBlockBannersDueToWebViewBug || reallocationRequired) {
            //houseads time
            Log.i("AIFACTORYLOG_BANNER", "SetupBannerAd: Forced Show House Banners");
            bannerViewGroup.removeAllViews();
            stopHouseAds();
            showHouseAd_Banner(2 * 60 * 1000);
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

                    // In debug mode a fixed ad unit id is used instead of Get_AdmobBannerID_Dual.
                    if (isInDebugMode()){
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
                            // Clearing the flag makes the next SetupBannerAd request a fresh ad
                            // even for a reused view.
                            mBannerLoaded = false;
                            // no fill retries sooner than other errors
                            switch (i.getCode()) {
                                case AdRequest.ERROR_CODE_NO_FILL:
                                case AdRequest.ERROR_CODE_MEDIATION_NO_FILL:
                                    showHouseAd_Banner(20000);
                                    break;
                                default:
                                    showHouseAd_Banner(2 * 60 * 1000);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            Log.i("AIFACTORYLOG_BANNER", "Banner onAdLoaded");
                            mBannerLoaded = true;
                            // A network banner replaces the house banner once it loads.
                            hideHouseAd_Banner();
                            BannerAdLoaded_Specific();
                        }

                        @Override
                        public void onAdOpened() {
                            Log.i("AIFACTORYLOG_BANNER", "Banner onAdOpened");
                        }
                    });
                } else {
                    // A reused Admob view is made visible again and BannerAdLoaded_Specific runs
                    // without waiting for a new load.
                    mBannerAdView_Admob.setVisibility(View.VISIBLE);
                    BannerAdLoaded_Specific();
                }

                // The banner view may still be attached to an earlier container. Android rejects
                // adding a view that already has a parent, so it is detached first.
                bannerViewGroup.removeAllViews();
                ViewGroup parentViewGroup2 = (ViewGroup) mBannerAdView_Admob.getParent();
                if (parentViewGroup2 != null) {
                    parentViewGroup2.removeView(mBannerAdView_Admob);
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                bannerViewGroup.addView(mBannerAdView_Admob, lp);

                // load an ad if the view is new or nothing has loaded yet
                if ((!needToCreate) && mBannerLoaded)
                    ;
                else {
                    loadBannerAd();
                }
            }
            else if (mAdNetworkInUse == 3){
                if (getForceNonPersonalisedAds()) return; // bail out if non-personalised ads are requested

                Log.i("AIFACTORYLOG_BANNER", "SetupBannerAd: MAX Banner Setup");
                boolean needToCreate = false;
                if (mBannerAdView_MAX == null) {
                    needToCreate = true;

                    String bannerAdUnitId = Get_BannerID();

                    // On Amazon devices the Amazon unit wins over the tablet unit.
                    if (IsAmazonDevice()){
                        bannerAdUnitId=Get_BannerID_Amazon();
                    }
                    else {
                        if (altBannerTablet) {
                            bannerAdUnitId = Get_BannerID_GP_MediumTablet();
                        }
                    }

                    mBannerAdView_MAX = new MaxAdView(bannerAdUnitId, this);
                    getString(R.dimen.banner_height);
                    final int heightPx = getResources().getDimensionPixelSize(R.dimen.banner_height);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
                    lp.gravity = Gravity.CENTER;
                    mBannerAdView_MAX.setLayoutParams(lp);
                    mBannerAdView_MAX.setBackgroundColor(Color.TRANSPARENT);
                    mBannerAdView_MAX.setListener(mMAXBannerListener);

                    // Without large ads the MAX view is held to a standard banner.
                    if (!largeAds) {
                        mBannerAdView_MAX.setExtraParameter("force_banner", "true");
                    }
                } else {
                    mBannerAdView_MAX.setVisibility(View.VISIBLE);
                    // A reused MAX view is shown again and its auto refresh restarted before being
                    // re-added.
                    mBannerAdView_MAX.startAutoRefresh();
                    BannerAdLoaded_Specific();
                }


                // Same detach-then-attach step as the Admob path, for the reused MAX view.
                bannerViewGroup.removeAllViews();
                ViewGroup parentViewGroup2 = (ViewGroup) mBannerAdView_MAX.getParent();
                if (parentViewGroup2 != null) {
                    parentViewGroup2.removeView(mBannerAdView_MAX);
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                bannerViewGroup.addView(mBannerAdView_MAX, lp);

                // load an ad if the view is new or nothing has loaded yet
                if ((!needToCreate) && mBannerLoaded)
                    ;
                else {
                    loadBannerAd();
                }
            }
        }
        // Runs after every banner path that doesn't return early. The MAX non-personalised
        // bail-out skips it.
        attemptCacheInterstitial();
    }

    @Override
    public void StartAppWithHouseAds(){
        // Runs only once neither initialisation step has begun. It sets the house-ads-only
        // override before starting the pre-init flow.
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

    public void addAdToRecentBannerList(MaxAd ad){
        if (ad!=null) {
            // The five recent-ad lists are parallel and must keep the same length and order. They
            // hold at most 3 entries, newest at index 0, so index 2 is the oldest and is dropped
            // when full.
            if (mRecentAds_AdReviewId.size() >= 3){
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

        // The counter advances even for a null ad, so stored counters count every call, not only
        // recorded ads.
        mBannerCounter++;
        saveRecentBannerList();
    }


    public void afterAIFNETInit(){
        if (UseAgeGate()) {
            // -1 means no age chosen yet. Dialog 758 is shown instead of the consent request;
            // otherwise requestGoogleCMP runs directly.
            if (mAgeSelected == -1) {
                mAgeSelected_temp = -1;
                showDialog(758);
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
     * Caches an interstitial only when the version isn't paid, ads are ready and allowed, an
     * interstitial exists and isn't forced off, it isn't paused or specially treated, and none is
     * already cached. A paid promotion, first-ever startup, a cross-promotion screen or a pending
     * AIFNET item then each cancel it.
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

                        // The count is raised for this check only and lowered right after, so
                        // needToShowPaidPromotionDialog sees the value the next popup would have,
                        // and mShowPopupAdCount ends unchanged.
                        ++mShowPopupAdCount;
                        if (needToShowPaidPromotionDialog()){
                            forceIt=false;
                            Log.i("AIFACTORYLOG_INTER", "DONT CACHE INTERSTITIAL, PAID PROMO COMING");
                        }else {
                            forceIt=true;
                        }
                        --mShowPopupAdCount;

                        // On the first ever startup, nothing is cached at the start of the app.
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
                                    // A positive result means an AIFNET item will fill this slot,
                                    // so no interstitial is cached.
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
                            // Records whether this cached interstitial was requested at the start
                            // of the app.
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
}
