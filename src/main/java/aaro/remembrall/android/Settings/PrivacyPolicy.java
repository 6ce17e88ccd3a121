/*
 * Shows a short privacy screen with a button that opens the full policy in a browser, using the
 * saved theme colours for the system bars and button. A flag set by the button keeps the screen
 * alive while the browser covers it; any other pause finishes it. Back and up both reopen AboutUs.
 */
package aaro.remembrall.android.Settings;

import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class PrivacyPolicy extends AppCompatActivity {
    PreferenceStore preferences;
    Intent intent = null;
    /**
     * Set by the read-more button so the next onPause does not finish the activity.
     */
    boolean readMoreClicked = false;
    private int primaryColor, secondaryColor, accentColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new PreferenceStore(this);
        // Colours are read before the layout so accentColor is ready for the button below.
        applyThemeColors();getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_privacy_policy);

        Button button = (Button) findViewById(R.id.btnReadMore);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readMoreClicked = true;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/privacy-policy/pub"));
                startActivity(browserIntent);
            }
        });
        button.setBackgroundColor(accentColor);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The browser launch pauses this screen once; the flag lets that pause pass and is then
        // cleared, so the next pause finishes the activity.
        if(!readMoreClicked){
            finish();
        }
        readMoreClicked = false;
    }

    private void applyThemeColors() {
        primaryColor = preferences.getInt("SelectedPrimaryColor", 0);
        secondaryColor = preferences.getInt("SelectedSecondaryColor", 0);
        accentColor = preferences.getInt("SelectedAccentColor", 0);
        // Without an action bar here only the status and navigation bars are tinted; on defaults
        // this happens on API 23 and later only.
        if(primaryColor!=0) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(secondaryColor);
                getWindow().setNavigationBarColor(accentColor);
            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
                getWindow().setNavigationBarColor(getColor(R.color.colorAccent));
            }
        }
    }

    @Override
    public void onBackPressed() {
        intent = new Intent(PrivacyPolicy.this, AboutUs.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            intent = new Intent(PrivacyPolicy.this, AboutUs.class);
            startActivity(intent);
            finish();
        }
        // Returns true for every item, so the superclass handling is skipped.
        return true;
    }
}
