/*
 * Base activity that applies the user's saved colour scheme and a toolbar-backed action bar to
 * each screen. onCreate reads the primary, secondary and accent colours from PreferenceStore and
 * uses them for the action bar, status bar and navigation bar, falling back to theme resources
 * when no primary colour is saved. setContentView then installs the layout's toolbar as the action
 * bar and recolours it, and onPostCreate turns on the Up arrow. Subclasses must call
 * setContentView after super.onCreate, with a layout that contains R.id.toolbar.
 */
package aaro.remembrall.android.Classes;

import aaro.remembrall.android.R;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewConfiguration;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;

public class ThemedActivity extends AppCompatActivity {


    private Toolbar toolbar;
    private PreferenceStore prefs;
    protected Context activity;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Running after super.setContentView means the layout's toolbar already exists for
        // findViewById.
        initToolbar();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // initToolbar reads prefs, which is only set in onCreate, so setContentView must follow
        // super.onCreate.
        setSupportActionBar(toolbar);
        // onCreate ran before there was a toolbar to colour
        int primaryColor = prefs.getInt("SelectedPrimaryColor", 0);
        // Only the primary colour is applied again here; the status and navigation bar colours set
        // in onCreate stay as they are.
        if (primaryColor != 0) getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
    }

    private void enableHomeUp() {
        // Called from onPostCreate, after setContentView has installed the toolbar, so the Up
        // arrow goes on the toolbar's action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        enableHomeUp();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Gives subclasses and their inner classes this activity as a Context.
        activity = this;
        try {
            // Show the overflow menu even on devices with a hardware menu key
            ViewConfiguration config = ViewConfiguration.get(this);
            // Reflects on a private framework field. If the field is absent, an exception is
            // thrown, logged below, and the activity carries on.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                // Setting the flag to false on the shared configuration makes the framework report
                // no hardware menu key.
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        try {
            // Make sure each Activity has the right colors
            this.prefs = new PreferenceStore(this);
            int primaryColor = prefs.getInt("SelectedPrimaryColor", 0);
            int secondaryColor = prefs.getInt("SelectedSecondaryColor", 0);
            int accentColor = prefs.getInt("SelectedAccentColor", 0);

            // This is null when the theme has no window action bar, since the toolbar is only
            // installed later in setContentView; hence the null checks.
            ActionBar actionBar = getSupportActionBar();

            // Use the saved colors
            if (primaryColor != 0) {
                if(actionBar != null) {
                    actionBar.setBackgroundDrawable(new ColorDrawable(primaryColor));
                }
                // Status and navigation bar colours need API 21; on older versions only the action
                // bar is coloured.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(secondaryColor);
                    getWindow().setNavigationBarColor(accentColor);
                }
            } else {
                // No saved colors, fall back to the default theme colors
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Context.getColor needs API 23, so this branch reads the theme colours from
                    // resources for all three bars.
                    if(actionBar != null) {
                        actionBar.setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
                    }
                    getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
                    getWindow().setNavigationBarColor(getColor(R.color.colorAccent));
                } else {
                    if(actionBar != null) {
                        // Before API 23 the deprecated Resources.getColor is used, and only the
                        // action bar gets the default colour.
                        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                    }
                }
            }

        } catch (Exception e) {
            // Any failure is logged, and the activity keeps whatever colours the theme gives it.
            Crashlytics.logException(e);
        }
    }
}
