package uk.co.zalnovik.onlinepromo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import uk.co.zalnovik.aifbase.R;

/**
 * The small dialog-themed popup HelperService starts for a promo or a new version: its text,
 * a button that opens the store page and a button that closes it.
 */
public class HelperPopup extends Activity {

    public static final String EXTRA_TEXT = "uk.co.zalnovik.onlinepromo.PopupText";
    public static final String EXTRA_STORE_URL = "uk.co.zalnovik.onlinepromo.PopupStoreURL";

    protected String mStoreURL = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helper_popup);

        String lText = null;
        Intent lIntent = getIntent();
        if (lIntent != null) {
            lText = lIntent.getStringExtra(EXTRA_TEXT);
            mStoreURL = lIntent.getStringExtra(EXTRA_STORE_URL);
        }

        ((TextView)findViewById(R.id.PopupText)).setText(lText != null ? lText : "");

        findViewById(R.id.PopupStoreButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStoreURL != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mStoreURL));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // No store app to take the link: the click just closes the popup.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) { }
                }
                finish();
            }
        });

        findViewById(R.id.PopupCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
