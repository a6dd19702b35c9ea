/*
 * Builds a minimal game screen on the AIFBase activity and answers the base's configuration
 * questions with fixed values. onCreate lets the base set-up run first. It then lays out a
 * vertical column of a title, three buttons and a banner-height FrameLayout, and gives the column
 * and title to createPrivacyLink. The base finds the FrameLayout through Get_AdContainerID.
 * SaveAppSettings writes the base's settings to the default preferences, the same store
 * AIFBase_Core's onCreate loads from.
 */
package uk.co.zalnovik.example;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.zalnovik.aifbase.AIFBase;
import uk.co.zalnovik.aifbase.R;

/**
 * The smallest game that AIFBase serves: plain answers to its questions, and a screen with the ad
 * container, the privacy link and three buttons.
 */
public class ExampleGame extends AIFBase {

    /**
     * Given to the ad container in onCreate and returned by Get_AdContainerID, so code that only
     * has the activity, such as ExampleStart, can find the container with findViewById.
     */
    public static final int AD_CONTAINER_ID = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity's set-up runs before any view here is built.
        super.onCreate(savedInstanceState);

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("Example Game");
        screen.addView(title);

        addButton(screen, "Play", new View.OnClickListener() {
            public void onClick(View v) {
                AfterIntroScreenExit();
            }
        });
        addButton(screen, "End round", new View.OnClickListener() {
            public void onClick(View v) {
                attemptShowInterstitial(true, false, false, 1);
            }
        });
        addButton(screen, "More Games", new View.OnClickListener() {
            public void onClick(View v) {
                // The More Games screen replaces this whole column. prepareMoreGamesLayout is
                // called after setContentView so the views of R.layout.more_games exist when it
                // runs.
                setContentView(R.layout.more_games);
                prepareMoreGamesLayout();
            }
        });

        // Hands the column and the title to the base with none of the disclaimer, frame or splash
        // flags set.
        createPrivacyLink(screen, title, false, false, false);

        FrameLayout adContainer = new FrameLayout(this);
        adContainer.setId(AD_CONTAINER_ID);
        // Full width and R.dimen.banner_height tall, added last so the banner area sits below the
        // buttons.
        screen.addView(adContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.banner_height)));

        setContentView(screen);
    }

    /**
     * Appends one button to the column; buttons show in the order of the calls in onCreate.
     */
    private void addButton(LinearLayout screen, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        screen.addView(button);
    }

    @Override
    public void SaveAppSettings() {
        // The same store that AIFBase_Core.onCreate reads through loadSettings_Base, so the run
        // counter saved here is the one loaded on the next start.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        saveSettings_Base(editor);
        // commit writes synchronously, so the values are stored before the method returns.
        editor.commit();
    }

    /**
     * Each question gets one constant answer, and the hooks with empty bodies do nothing.
     */
    @Override public boolean CouldAppealToChildren() { return false; }
    @Override public boolean DoPrivacyPolicy() { return true; }
    @Override public boolean GetAIFNET_AreWeAtStartOfApp() { return false; }
    @Override public int GetAIFNET_Default_Pop() { return 100; }
    @Override public int GetAIFNET_Default_StartPop() { return 100; }
    @Override public boolean GetAppAboutToShowCrossPromotionScreen() { return false; }
    @Override public boolean GetLargeAdsOk() { return false; }
    /**
     * Hands the base the same id the container got in onCreate.
     */
    @Override public int Get_AdContainerID() { return AD_CONTAINER_ID; }
    @Override public String Get_AdmobBannerID_AdmobGDPRSubset() { return "example-admob-banner-gdpr"; }
    @Override public String Get_AdmobBannerID_AdmobOnly() { return "example-admob-banner"; }
    @Override public String Get_AdmobBannerID_Mediation() { return "example-admob-banner-mediation"; }
    @Override public String Get_AdmobInterstitialID_AdmobGDPRSubset() { return "example-admob-inter-gdpr"; }
    @Override public String Get_AdmobInterstitialID_AdmobOnly() { return "example-admob-inter"; }
    @Override public String Get_AdmobInterstitialID_Mediation() { return "example-admob-inter-mediation"; }
    @Override public String Get_Analytics_SampleRate() { return "100.0"; }
    @Override public String Get_Analytics_TrackingID() { return "example-tracking"; }
    @Override public String Get_BannerID() { return "example-max-banner"; }
    @Override public String Get_BannerID_Amazon() { return "example-max-banner-amazon"; }
    @Override public String Get_BannerID_GP_MediumTablet() { return "example-max-banner-tablet"; }
    @Override public String Get_InterstitialID() { return "example-max-inter"; }
    @Override public String Get_InterstitialID_Amazon() { return "example-max-inter-amazon"; }
    @Override public String Get_VungleAppID() { return "example-vungle"; }
    @Override public boolean NeedsLicenceCheck() { return false; }
    @Override public void PrepareDialogReminder() {}
    @Override public boolean IsAmazonVersion() { return false; }
    @Override public boolean Get_ScreenTransitions() { return false; }
    @Override public void BannerAdLoaded_Specific() {}
    @Override public void showNewNamePopup() {}
}
