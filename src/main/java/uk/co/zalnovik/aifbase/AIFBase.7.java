package uk.co.zalnovik.aifbase;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;

import uk.co.zalnovik.aifbase_core.AIFBase_Core;

/**
 * Adds the paid promo, privacy, CCPA, Firebase deletion, house interstitial and age gate dialogs
 * on top of those built by AIFBase_Core.
 */
public abstract class AIFBase extends AIFBase_Core implements Handler.Callback  {

    private ConsentInformation mConsentInformation;
    
    protected boolean mPrivacyShown_US;
    
    private boolean mLongClickPrivacy = false;

    protected int mHouseAdCounter_Inter = 0;
    
    /**
     * Values passed to houseAdClick, indexed by mHouseAdCounter_Inter. This list has 33 entries,
     * and the counter must stay below that or the click handler throws.
     */
    protected int[] inter_order_ = { 14, 8, 2, 0, 9, 10, 12, 7, 4, 8, 2, 0, 9, 10, 12, 1, 6, 8, 2, 0, 9, 10, 12, 5, 3, 8, 2, 0, 9, 10, 12, 11, 13};
    /**
     * The list used instead when IsAmazonVersion() is true. It has 27 entries, fewer than
     * inter_order_, so a counter valid for one list can be out of range for the other.
     */
    protected int[] inter_order_a = { 7, 2, 0, 8, 9, 6, 4, 7, 2, 0, 8, 9, 1, 5, 7, 2, 0, 8, 9, 10, 3, 7, 2, 0, 8, 9, 11};
    
    /**
     * Compared with contentEquals against the name cut from the package, so entries must match
     * that substring exactly. Their order ties them to crossProm_Images_Random.
     */
    protected String[] crossProm_Package_Random = {"chess", "checkers", "backgammon",
            "fial", "rr", "solitaire", "moveit", "stickyblocks", "sudoku", "spades",
            "hearts", "ginrummy", "go", "euchre", "tictactoe", "gomoku"};
    
    /**
     * Cancelled by both the house interstitial's ad click and its close button. Null means no
     * countdown is running.
     */
    protected CountDownTimer mInterstitialDialog_CountDownTimer = null;
    
    protected boolean mUserHasOptedOut_CCPA = false;
    
    /**
     * Checked when privacy is accepted, to decide whether ad SDKs can start right away.
     */
    protected boolean mIntroScreenExitedOnce = false;
    
    protected int mAgeSelected;
    /**
     * -1 means no age has been picked in the age gate yet.
     */
    private int mAgeSelected_temp = -1;
    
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
        case 707: // paid version promo
            local_dialog = new Dialog(this, GetDialogStyle());
            local_dialog.setContentView(R.layout.dialog_paid_promo);
            local_dialog.setCancelable(true);
            ((TextView)local_dialog.findViewById(R.id.Text)).setText(getPaidPromoText());
            final String packageName = getApplicationContext().getPackageName();
            // Strips a 16-character prefix and a 4-character suffix from the app's package name to
            // get the game name. For example, "uk.co.zalnovik.chessabcd" has 25 characters, so
            // substring(16, 21) gives "chess". A package name shorter than 20 characters makes
            // substring throw.
            final String gameName = packageName.substring(16, packageName.length() - 4);
            // The image comes from crossProm_Images_Random at the same index as the matched name,
            // so that array must list its entries in the same order as crossProm_Package_Random.
            // If no name matches, the layout's own image is left in place.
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
        
        case 750: // paid version installed
            local_dialog = new Dialog(this, GetDialogStyle());
            local_dialog.setContentView(R.layout.dialog_base_prompt);
            ((LinearLayout)local_dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackground());
            
            local_dialog.setCancelable(false);
            if (GetFont() != null) {
                ((TextView)local_dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
                ((TextView)local_dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
            }
            
            break;
            
        case 711: // basic privacy notice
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
            
        case 712: // privacy and ads with CCPA link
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
            
            // The CCPA button is hidden only when all three hold: AdmobGDPRRegion() is 1,
            // GetCCPAHideCMPArea() is 1, and the user is not in the USA. In any other case it
            // stays visible.
            if ((AdmobGDPRRegion() == 1) && (GetCCPAHideCMPArea() == 1) && (isInUSA() == false)) {
            
                ((Button)local_dialog.findViewById(R.id.CCPA)).setVisibility(View.GONE);
                
            }
            
            
            ((TextView)local_dialog.findViewById(R.id.Text_Privacy)).setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView)local_dialog.findViewById(R.id.Text_Privacy)).setLinkTextColor(Color.BLUE);
            
            // When mLongClickPrivacy is set, the personalised-ads button is hidden. A Firebase
            // data deletion link is also appended to the root view, sized to match Text1.
            if (mLongClickPrivacy == true) {
                ((Button)local_dialog.findViewById(R.id.PersonalisedAds)).setVisibility(View.GONE);
            }
            
            if (mLongClickPrivacy == true) {
                addFirebaseDeleteLink(((TextView)local_dialog.findViewById(R.id.Text1)).getTextSize(), (LinearLayout)local_dialog.findViewById(R.id.RootView), aDialogID);
            }

            break;
            
        case 714: // CCPA explanation
            local_dialog = new Dialog(this, GetDialogStyle());
            local_dialog.setContentView(R.layout.dialog_ccpa_explain);
            ((LinearLayout)local_dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackground());
            
            local_dialog.setCancelable(true);
            
            // Not every layout variant has a ScrollView, so it is looked up before use.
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
            
        case 715: // CCPA opt-out done
            local_dialog = new Dialog(this, GetDialogStyle());
            local_dialog.setContentView(R.layout.dialog_base_prompt);
            ((LinearLayout)local_dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackground());
            
            local_dialog.setCancelable(false);
            if (GetFont() != null) {
                ((TextView)local_dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
                ((TextView)local_dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
            }
            
            break;
            
        case 754: // delete Firebase data
            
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
            
        case 755: // delete Firebase data succeeded
        // Success and failure share one layout; only the body text set below differs.
        case 756: // delete Firebase data failed
            
            local_dialog = new Dialog(this, GetDialogStyle());
            local_dialog.setContentView(R.layout.dialog_base_prompt);
            ((LinearLayout)local_dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackground());
            
            local_dialog.setCancelable(false);
            if (GetFont() != null) {
                ((TextView)local_dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
                ((TextView)local_dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
            }
            
            break;

        case 757: // house interstitial
            local_dialog = new Dialog(this, GetDialogStyle());
            // Picks the landscape layout when mInLandscape is set. Both layouts must supply the ad
            // and close views that the handlers below look up.
            if (mInLandscape) {
                local_dialog.setContentView(R.layout.dialog_house_interstitial_landscape);
                } else {
                    local_dialog.setContentView(R.layout.dialog_house_interstitial);
                }
            local_dialog.setCancelable(false);
            break;
            
        case 713: // privacy and ads, USA
            local_dialog = new Dialog(this, GetDialogStyle());
            local_dialog.setContentView(R.layout.dialog_base_prompt);
            ((LinearLayout)local_dialog.findViewById(R.id.RootView)).setBackgroundResource(GetDialogBackground());

            local_dialog.setCancelable(false);
            
            if (GetFont() != null) {
                ((TextView)local_dialog.findViewById(R.id.Text)).setTypeface(GetFont(),Typeface.BOLD);
                ((TextView)local_dialog.findViewById(R.id.ContinueButton)).setTypeface(GetFont(),Typeface.BOLD);
            }
            
            break;
            
        case 758: // age gate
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
            // An ID neither this class nor the base class knows yields no dialog.
            return null;
        }
        
        if (local_dialog != null) {
        
            final int dialogID = aDialogID;
            final Dialog final_local_dialog = local_dialog;
            
            // Cancelling removes the dialog by its ID, the same way the buttons close it, so
            // back-press and button close leave the same state.
            local_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
               public void onCancel(DialogInterface dialog) {
                   
                   removeDialog(dialogID);
                   
               }});
            
            switch (aDialogID) 
            {
            case 707:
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
                        // Declining the paid version closes the promo and then tries to cache an
                        // interstitial.
                        removeDialog(707);
                        attemptCacheInterstitial();
                    }});
                break;
                
            case 750:
                
                ((TextView)local_dialog.findViewById(R.id.Text)).setText(R.string.paid_version_installed);
                
                ((Button)local_dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    removeDialog(aDialogID);
                    // After the user acknowledges that the paid version is installed, the new-name
                    // popup follows.
                    showNewNamePopup();
                }});
                
                break;
                
            case 711:
                
                ((Button)local_dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order matters: the privacy flag is set and the game unlocked before the
                    // settings are saved, so the saved state includes both.
                    PlayButtonSFX();
                    removeDialog(aDialogID);
                    mPrivacyShown_US = true;
                    UnlockGame();
                    SaveAppSettings();
                    mOrientationChange = false;
                    
                    // Ad SDKs are started here only if the intro screen has already been left
                    // once; otherwise this handler leaves them unstarted.
                    if (mIntroScreenExitedOnce == true) {
                        InitAdSDKs();
                    }
                }});
                
                break;
                
            case 712:
                ((Button)local_dialog.findViewById(R.id.CCPA)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    showDialog(714);
                }});
                
                ((Button)local_dialog.findViewById(R.id.PersonalisedAds)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    // In GDPR region 1 the consent form is shown only if consent information
                    // exists and a form is available. Ad views are killed before the form loads.
                    // With no form, a toast is shown instead.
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
                        // Outside GDPR region 1, the USA privacy and ads prompt is shown on top of
                        // this dialog.
                        showDialog(713);
                    }
                }});
                
                ((Button)local_dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    removeDialog(aDialogID);
                    // Continue only saves settings and closes the dialog; consent changes go
                    // through the other buttons.
                    SaveAppSettings();
                }});
                break;
                
            case 714:
                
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
                    // The opt-out flag is saved before the CCPA flags are applied. Dialog 714 is
                    // not removed here, so 715 opens over it.
                    mUserHasOptedOut_CCPA = true;
                    SaveAppSettings();
                    setCCPAFlags();
                    showDialog(715);
                }});
                break;
                
            case 715:
                
                ((TextView)local_dialog.findViewById(R.id.Text)).setText(getString(R.string.ccpa_explain_2_new) + getString(R.string.ccpa_explain_3_new));
                
                ((Button)local_dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    removeDialog(aDialogID);
                }});
                break;
                
            case 754:
                
                ((Button)local_dialog.findViewById(R.id.YesButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayButtonSFX();
                        // Crashlytics collection is turned off before the Firebase installation is
                        // deleted. The outcome arrives later and shows 755 on success or 756 on
                        // failure.
                        if (FirebaseCrashlytics.getInstance() != null) {
                            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
                            FirebaseInstallations.getInstance().delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        showDialog(755);
                                    }
                                    else {
                                        // Unable to delete Firebase ID
                                        showDialog(756);
                                    }
                                }});
                                
                        }
                        // The confirmation dialog is removed at once, without waiting for the
                        // deletion to finish.
                        removeDialog(aDialogID);
                    }});
                ((Button)local_dialog.findViewById(R.id.NoButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    removeDialog(aDialogID);
                }});
                break;
                
            case 755:
                ((TextView)local_dialog.findViewById(R.id.Text)).setText(R.string.delete_firebase_data_success);
                ((Button)local_dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    removeDialog(aDialogID);
                }});
                break;
            case 756:
                ((TextView)local_dialog.findViewById(R.id.Text)).setText(R.string.delete_firebase_data_fail);
                ((Button)local_dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayButtonSFX();
                    removeDialog(aDialogID);
                }});
                break;
                
            case 757:
                
                ((ImageView)local_dialog.findViewById(R.id.ad)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                
                    if (IsAmazonVersion()) {
                        // A click on the ad keeps the dialog open but stops the countdown, so the
                        // timer's finish no longer fires.
                        houseAdClick(inter_order_a[mHouseAdCounter_Inter]);
                    } else {
                        houseAdClick(inter_order_[mHouseAdCounter_Inter]);
                    }

                    if (mInterstitialDialog_CountDownTimer != null) {
                        mInterstitialDialog_CountDownTimer.cancel();
                    }
                    
                }});
                
                ((ImageView)local_dialog.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    // Closing removes the dialog and stops the countdown so it cannot act after
                    // the dialog is gone.
                    removeDialog(aDialogID);

                    if (mInterstitialDialog_CountDownTimer != null) {
                        mInterstitialDialog_CountDownTimer.cancel();
                    }
                    
                }});
                
                break;
                
            case 713:
                ((TextView)local_dialog.findViewById(R.id.Text)).setText(R.string.privacy_and_ads_text_3_usa);
                ((Button)local_dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayButtonSFX();
                        
                        removeDialog(aDialogID);
                        }
                    });
                break;
                
            case 758:
                ((Button)local_dialog.findViewById(R.id.ContinueButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mAgeSelected_temp stays -1 until the user moves the slider, so Continue
                        // does nothing before then. The chosen age is committed before the dialog
                        // is removed and the consent request starts.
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
                        // Only user drags count. The setProgress(10) in the build step does not
                        // set an age or reveal Continue.
                        if (fromUser == true) {
                            mAgeSelected_temp = progress;
                            String s = String.valueOf(progress) + " " + getString(R.string.years);
                            // Only the label is capped; the raw slider value is what gets stored.
                            // For example, progress 75 shows "60+ years" but saves 75, and
                            // progress 5 shows the 12-or-under text but saves 5.
                            if (progress <= 12) {
                                s = getString(R.string.how_old_are_you_12orunder);
                            }
                            else if (progress >= 60) {
                                s = "60+" + " " + getString(R.string.years);
                            }
                            
                            ((TextView)final_local_dialog.findViewById(R.id.Age)).setText(s);
                            ((TextView)final_local_dialog.findViewById(R.id.Age)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (((float)((TextView)final_local_dialog.findViewById(R.id.Text)).getTextSize()) * 3f / 2f));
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
    
}
