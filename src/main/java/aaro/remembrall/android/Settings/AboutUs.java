/*
 * Lists the about pages using about_array and SettingsRowAdapter. Tapping a row starts the page at
 * that position and finishes this screen. Back and the Up arrow both start a fresh SettingsHome
 * and finish. Row position indexes pages directly, so about_array must keep the same order and
 * length.
 */
package aaro.remembrall.android.Settings;

import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.Classes.SettingsRowAdapter;
import aaro.remembrall.android.R;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mikepenz.iconics.context.IconicsLayoutInflater;

/**
 * The about pages, as a list in the order of about_array and SettingsRowAdapter's icons. Each
 * page goes back to a new AboutUs, so this screen finishes when it opens one.
 */
public class AboutUs extends AppCompatActivity {
    Intent navIntent = null;
    /**
     * Position 0 opens FirebaseNotificationActivity and position 4 opens ReportAnIssue. A row
     * beyond the fifth would index past the end of this array.
     */
    private static final Class<?>[] pages = {FirebaseNotificationActivity.class, PrivacyPolicy.class,
            Credits.class, FAQ.class, ReportAnIssue.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Iconics factory must be installed before super.onCreate, because a LayoutInflater
        // accepts only one factory. Passing the AppCompat delegate keeps AppCompat's own widget
        // inflation behind it.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitle(getString(R.string.about_us));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A stored 0 means no colour was chosen, and the theme's action bar colour stays.
        int primaryColor = new PreferenceStore(this).getInt("SelectedPrimaryColor", 0);
        if (primaryColor != 0) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
        }

        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(new SettingsRowAdapter(this, getResources().getStringArray(R.array.about_array)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                navIntent = new Intent(AboutUs.this, pages[position]);
                startActivity(navIntent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow takes the same path as Back, so both lead to SettingsHome.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The hub finished itself when it opened this screen.
        navIntent = new Intent(this, SettingsHome.class);
        startActivity(navIntent);
        finish();
    }
}
