package uk.co.zalnovik.aifbase;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.io.File;
import java.util.Random;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;
import uk.co.zalnovik.fireballUI.HelperAPIs;
import uk.co.zalnovik.onlinepromo.HelperService;

/**
 * This abstract activity base adds house interstitials, the More Games screen, banner pausing and
 * the consent request on top of AIFBase_Core.
 */
public abstract class AIFBase extends AIFBase_Core implements Handler.Callback {
    protected int mAgeSelected;

    // AppLovin MAX Banner
    protected MaxAdView mBannerAdView_MAX = null;

    protected int mHouseAdCounter_Inter = 0;

    /**
     * Entries index the non-Amazon house image arrays, and mHouseAdCounter_Inter indexes this
     * array. The counter must stay below 33 here, or below 27 for inter_order_a.
     */
    protected int[] inter_order_ = {
            14, 8, 2, 0, 9, 10, 12, 7,
            4, 8, 2, 0, 9, 10, 12, 1,
            6, 8, 2, 0, 9, 10, 12, 5,
            3, 8, 2, 0, 9, 10, 12, 11
            , 13
    };
    protected int[] inter_order_a = {
            7, 2, 0, 8, 9, 6, 4,
            7, 2, 0, 8, 9, 1, 5,
            7, 2, 0, 8, 9, 10, 3,
            7, 2, 0, 8, 9, 11
    };

    /**
     * Name, package, special and installed arrays are read with the same index as
     * crossProm_Images_Random. Each needs at least that many entries (16 here), and entry i of
     * every array must describe the same game.
     */
    protected String[] crossProm_Name_Random = {
            "Chess", "Checkers", "Backgammon", "Four in a Line", "Reversi",
            "Solitaire", "Move it!", "Sticky Blocks",
            "Sudoku", "Spades", "Hearts", "Gin Rummy",
            "Go", "Euchre", "Tic Tac Toe", "Gomoku"
    };
    protected String[] crossProm_Package_Random = {
            "chess", "checkers", "backgammon", "fial", "rr",
            "solitaire", "moveit", "stickyblocks",
            "sudoku", "spades", "hearts", "ginrummy",
            "go", "euchre", "tictactoe", "gomoku"
    };
    protected int[] crossProm_Special_Random = {
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0
    };
    protected boolean[] crossProm_Installed_Random = {
            false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false
    };

    protected boolean mQuickHouseInter = true;
    protected Dialog mInterstitalDialog_Final = null;
    protected CountDownTimer mInterstitialDialog_CountDownTimer = null;

    public boolean aStartInterstitialAttempted = false;
    private ConsentInformation mConsentInformation;

    // Bound helper service
    protected HelperService mBoundService = null;

    private Handler mHouseAdsHandler = new Handler();
    private Handler mDataMonitorHandler = new Handler();

    private boolean[] mRunningLog = new boolean[96];
    private int mDataUsageIndex = 0;

    /**
     * Only auto refresh stops here; the banner view is kept.
     */
    protected void pauseBannerAds() {
        Log.i("AIFACTORYLOG_BANNER", "Pause Banner Ad Views");

        if (mBannerAdView_MAX != null)
            mBannerAdView_MAX.stopAutoRefresh();
    }

    /**
     * Both this initial value and resetTimeOfLastInterstitial use -3000000 ms, which is 50 minutes
     * below zero. Keep the two in step.
     */
    private long mTimeOfLastInterstitial = -3000000L;

    public void resetTimeOfLastInterstitial() {
        mTimeOfLastInterstitial = -3000000L;
        if (this.isInDebugMode())
            Log.i("AIFACTORYLOG_INTER", "resetTimeOfLastInterstitial: "+String.valueOf(mTimeOfLastInterstitial));
    }

    @Override
    protected void onDestroy() {
        Log.i("AIFACTORYLOG", "ON DESTROY");

        super.onDestroy();

        // Pending data-monitor callbacks are removed before the handler is dropped, so mRunnable
        // does not run after destroy.
        if (mDataMonitorHandler != null && mRunnable != null)
            mDataMonitorHandler.removeCallbacks(mRunnable);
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
                    // Each seed file is deleted only if it exists, independently of the other.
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
            // The service is unbound before it is stopped, and only in free versions.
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

        // The banner action is recorded and house ads stopped before super.onPause.
        if (mBannerAdView_MAX != null)
            updateRecentBannerAction(1);

        stopHouseAds();

        super.onPause();
    }

    protected void onPrepareDialog_Base(int id, final Dialog interstitalDialog) {
        switch (id) {
            case 757:
                if (mInterstitialDialog_CountDownTimer != null)
                    mInterstitialDialog_CountDownTimer.cancel();

                // The close text is shown and the close icon hidden first. The quick path below
                // then flips both at once.
                mInterstitalDialog_Final = interstitalDialog;
                ((TextView) interstitalDialog.findViewById(R.id.close_text)).setVisibility(View.VISIBLE);
                ((ImageView) interstitalDialog.findViewById(R.id.close)).setVisibility(View.INVISIBLE);

                if (mQuickHouseInter == true) {
                    ((TextView) mInterstitalDialog_Final.findViewById(R.id.close_text)).setVisibility(View.INVISIBLE);
                    ((ImageView) mInterstitalDialog_Final.findViewById(R.id.close)).setVisibility(View.VISIBLE);
                } else {
                    // The close button stays hidden for 5000 ms with 1000 ms ticks.
                    // (millis+999)/1000 rounds up, so 4001 ms shows "5" and 1 ms shows "1"; zero
                    // is never shown because onFinish swaps the text for the button.
                    new CountDownTimer(5000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            // Callbacks read the field rather than the parameter and do nothing
                            // once it is null.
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
        mRunningLog[aIndex] = mRunningForeground;

        // Free versions rebuild the banner on resume only when the current layout has the ad
        // container.
        if (this.IsVersionPaid() == false && findViewById(this.Get_AdContainerID()) != null) {
            Log.i("AIFACTORYLOG", "SetupBannerAd on restore");
            this.SetupBannerAd((ViewGroup)findViewById(this.Get_AdContainerID()), true);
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

        // Pending messages of these kinds are dropped so they are not handled while the activity
        // is stopped.
        if ((mActivityHandler != null)) {
            mActivityHandler.removeMessages(5003);
            mActivityHandler.removeMessages(5001);
            mActivityHandler.removeMessages(5009);
        }

        super.onStop();
    }

    // More Games
    @Override
    protected void prepareMoreGamesLayout() {
        aStartInterstitialAttempted = true;

        for (int i=0; i<this.crossProm_Images_Random.length; i++) {
            // The paid package is the bare prefixed name, and the free one adds "free".
            // Underground builds check only the "ultimata" suffix.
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

                    // A positive treatment result for the free package overrides the hardcoded
                    // push code.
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
        for (int i=0; i<this.crossProm_Images_Random.length*2; i++) {
            int aIndexA = rand.nextInt(this.crossProm_Images_Random.length);
            int aIndexB = rand.nextInt(this.crossProm_Images_Random.length);
            swapIcon(aIndexA, aIndexB);
        }

        // After the shuffle, any special entry (nonzero code) lying past the first
        // mTotalCrossPromAds visible slots is swapped into the first visible slot whose code is 0.
        // A special game stays hidden only when every visible slot is already special.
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

        // The three swaps into the last slot run in order, and each one moves the previous
        // occupant out to the position the next game came from. So only gomoku is sure to end
        // last. This runs after the special promotion, so it can move a promoted entry again.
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
            ImageButton aThisMoreGame =  findViewById(crossPromButtons[i]);
            aThisMoreGame.setImageResource(crossProm_Images_Random[i]);
            aThisMoreGame.setOnClickListener(this.getOnClickListener());

            // Set the Name of the Game
            ((TextView) findViewById(crossPromText[i])).setText(crossProm_Name_Random[i]);
            if (GetFont() != null)
                ((TextView) findViewById(crossPromText[i])).setTypeface(GetFont(), Typeface.BOLD);

            // Installed games get the tick and alpha 70 on the 0-255 scale, with no animation.
            // Code 1 gets the "new" overlay and code 2 the "new version" overlay. Any other code
            // hides the overlay and skips the animation.
            if (crossProm_Installed_Random[i]) {
                findViewById(crossPromTick[i]).setVisibility(View.VISIBLE);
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
            Log.i("AIFACTORYLOG", "SHOW NEW VERSION POPUP");

            if (mActivityHandler != null)
                mActivityHandler.sendMessageDelayed(mActivityHandler.obtainMessage(5005), this.Get_ScreenTransitions() ? 800 : 20);

            setTimeOfLastInterstitial();
        }

    }

    @Override
    protected void processMoreGamesIconClick(int aID) {
        // aGame defaults to 0, so crossPromButtons[0] and any unmatched id both open the game in
        // slot 0. Only slots 0 to 11 are recognised.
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
            // %3D and %26 keep "=" and "&" inside the referrer value, giving for example
            // "&referrer=utm_source%3D<name>%26utm_campaign%3Dmoregames".
            i.setData(Uri.parse(aURL + "&referrer=utm_source%3D" + Get_AppName() + "%26utm_campaign%3Dmoregames"));

            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Any failure to start the store, such as no handler for the URL, is ignored, and the
            // click does nothing.
            try {
                startActivity(i);
            } catch (Exception e) {

            }
        }
    }

    public void requestGoogleCMP() {
        if (this.isInDebugMode()) {
            Log.v("AIFACTORYLOG_INIT", "-------- requestGoogleCMP ---------");
        }

        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                .addTestDeviceHashedId("A83D508D4EEE0634E08002F771502BD0")
                .build();

        ConsentRequestParameters params = null;

        // Debug settings are attached only in debug mode. A negative mAgeSelected leaves the
        // under-age tag unset, and ages below 16 are tagged.
        if (this.isInDebugMode() == true) {
            // Google's Consent Management Platform
            if (mAgeSelected >= 0) {
                params = new ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent((mAgeSelected < 16) ? true : false)    // The normal age gate is 16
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
                        .setTagForUnderAgeOfConsent((mAgeSelected < 16) ? true : false)    // The normal age gate is 16
                        .build();
            } else {
                params = new ConsentRequestParameters.Builder()
                        .build();
            }

        }

        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);

        this.TriggerWaitTextChangeTimer();

        AIFBase xxx = this;

        // If a form is available and consent is REQUIRED, the form is loaded and
        // checkConsentStatus is skipped. Otherwise, including on error, checkConsentStatus(false)
        // runs.
        mConsentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    // mConsentInformation is cleared in onDestroy, so a late success callback does
                    // nothing.
                    if (mConsentInformation != null) {
                        boolean aFormAvailable = mConsentInformation.isConsentFormAvailable();
                        int aConsentStatus = mConsentInformation.getConsentStatus();

                        if ((aFormAvailable == true) && (aConsentStatus == ConsentInformation.ConsentStatus.REQUIRED)) {
                            xxx.loadForm(true);
                            return;
                        }

                        xxx.checkConsentStatus(false);
                    }
                },
                formError -> {
                    Log.w("AIFACTORYLOG_INIT", String.format("%s: %s",
                            formError.getErrorCode(), formError.getMessage()));

                    xxx.checkConsentStatus(false);
                });

        // This runs at once, before the async result. checkConsentStatus is therefore usually
        // called twice: with true now and with false later.
        checkConsentStatus(true);
    }

}
