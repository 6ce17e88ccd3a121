/*
 * Shows a bundled FAQ page in a full-screen WebView, tinted with the user's saved theme colours
 * and hidden from screenshots. Leaving the screen ends the activity, and the back and up actions
 * both reopen AboutUs in place of returning through the task stack.
 */
package aaro.remembrall.android.Settings;

import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.R;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;

public class FAQ extends AppCompatActivity {
    PreferenceStore preferences;
    Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new PreferenceStore(this);
        // The theme is applied before setContentView and right after the preference store exists,
        // since it reads colours from it. FLAG_SECURE blocks screenshots and blanks the window in
        // the recent-apps view.
        applyThemeColors(); getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_faq);
        setTitle(getString(R.string.faq));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView web = (WebView)findViewById(R.id.webview);
        // JavaScript is enabled for the local asset page, which is loaded from the APK's assets
        // folder.
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl("file:///android_asset/FAQ.html");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, including a dialog from another app or the home button, finishes this screen,
        // so it is never resumed.
        finish();
    }


    private void applyThemeColors() {
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        int primaryColor = preferences.getInt("SelectedPrimaryColor", 0);
        int secondaryColor = preferences.getInt("SelectedSecondaryColor", 0);
        final int accentColor = preferences.getInt("SelectedAccentColor", 0);
        // A stored colour of 0 means no theme was chosen; otherwise primary tints the action bar,
        // secondary the status bar and accent the navigation bar, with bar colours only on
        // Lollipop and later.
        if(primaryColor!=0) {
            ab.setBackgroundDrawable(new ColorDrawable(primaryColor));
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(secondaryColor);
                getWindow().setNavigationBarColor(accentColor);
            }
        }else {
            // Context.getColor needs API 23, so older devices only get the default action bar
            // colour through the older Resources call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ab.setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
                getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
                getWindow().setNavigationBarColor(getColor(R.color.colorAccent));
            } else {
                ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens a fresh AboutUs and finishes this one.
        intent = new Intent(FAQ.this, AboutUs.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            intent = new Intent(FAQ.this, AboutUs.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
