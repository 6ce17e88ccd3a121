/*
 * Shows the settings list and maps each tapped row position to a destination. Positions 0, 1, 2
 * and 4 open another settings screen and finish this one, while 3 opens a share chooser and keeps
 * this screen open. The back button and the action bar home button both start MainActivity and
 * finish. Theme colors stored in PreferenceStore are applied before the list is filled.
 */
package aaro.remembrall.android.Settings;

import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.Classes.SettingsIconAdapter;
import aaro.remembrall.android.MainActivity;
import aaro.remembrall.android.R;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mikepenz.iconics.context.IconicsLayoutInflater;

/**
 * The hub of settings activities, shown as a list view.
 */

public class SettingsHome extends AppCompatActivity {
	
	// Declaration of the intent responsible for navigation from this class to another.
    Intent navIntent = null;
	
	//General Items
	// Integers to store the selected theme colors.
	private int primaryColor, secondaryColor, accentColor;
    /**
     * Created in onCreate before applyThemeColors, which reads the stored colors from it.
     */
    PreferenceStore preferences;
	
	//Utility Variables
	private static int sharedCounter = 0;
	private static String logTag = "REMEMBRALL";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Iconics factory is set before super.onCreate, so AppCompat finds a factory already
        // installed; passing the delegate lets AppCompat still handle its own views.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and the recent-apps thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_settings_home);
        // Must be assigned before applyThemeColors runs, since that method reads from it.
        preferences = new PreferenceStore(this);
        applyThemeColors();
        // The layout must contain a ListView with the platform list id; otherwise this is null and
        // setAdapter below fails.
        ListView listView = (ListView) findViewById(android.R.id.list);
        setTitle(getString(R.string.sett_name));


		// Rows come from the settings_array string array, so the positions in the switch below
		// depend on that array's order.
		SettingsIconAdapter settAdapter = new SettingsIconAdapter(this, getResources().getStringArray(R.array.settings_array));
		listView.setAdapter(settAdapter);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener(){
                    @Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Positions are zero-based list indexes; a position outside 0 to 4 matches
                        // no case and does nothing.
                        switch(position)
                        {
                            case 0:
                                // Lets the user change his/her recovery email address/password.
                                navIntent = new Intent(SettingsHome.this, sett_accounts.class);
                                startActivity(navIntent);
                                // Finishing means back from the next screen cannot return here;
                                // that screen restarts SettingsHome itself, as sett_accounts does.
                                finish();
                                break;
                            case 1:
                                // Lets the user backup/restore their secret notes.
                                navIntent = new Intent(SettingsHome.this, ExportImport.class);
                                startActivity(navIntent);
                                finish();
                                break;
                            case 2:
                                // Opens the premium version purchase screen.
                                navIntent = new Intent(SettingsHome.this, BuyPremiumVersion.class);
                                startActivity(navIntent);
                                finish();
                                break;
                            case 3:
                                // Allows the user to share the app with others.
                                // There is no difference between the flag values set in the if
                                // and the else statements.
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                // The version check picks the flag name the running platform
                                // provides.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                } else {
                                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                }
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.share_subject));
                                shareIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.share_body));
                                // createChooser shows the app picker every time instead of using a
                                // default app; no finish here, so this list stays beneath the
                                // chooser.
                                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_chooser)));
                                break;
                            case 4:
                                // Provides credits(more like thanks, but credits is shorter)
                                navIntent = new Intent(SettingsHome.this, AboutUs.class);
                                startActivity(navIntent);
                                finish();
                                break;
						}
                    }
               });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled here; any other item goes straight to the superclass.
        switch(item.getItemId())
        {
            case android.R.id.home:
                navIntent = new Intent(this, MainActivity.class);
                startActivity(navIntent);
                finish();
                break;
        }
        // Reached even after the home case, so the superclass result decides whether the item
        // counts as handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
	public void onBackPressed() {
		// Back starts MainActivity rather than popping the back stack, matching the home button.
		navIntent = new Intent(this, MainActivity.class);
        startActivity(navIntent);
        finish();
    }
    
    /**
     * A stored primary color selects the custom path, which also uses the secondary and accent
     * colors for the status and navigation bars.
     */
    private void applyThemeColors()
    {
        /***
         * Gets the stored colors. These will be 0 if none are stored.
         */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        primaryColor   = preferences.getInt("SelectedPrimaryColor", 0);
        secondaryColor = preferences.getInt("SelectedSecondaryColor", 0);
        accentColor    = preferences.getInt("SelectedAccentColor", 0);

        // Example: with no stored primary color on API 23, the action bar, status bar and
        // navigation bar take colorPrimary, colorPrimaryDark and colorAccent; on API 21 or 22 only
        // the action bar is tinted.
        if(primaryColor != 0)
        {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
            // Status and navigation bar colors can only be set from Lollipop on; below it only the
            // action bar changes.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setStatusBarColor(secondaryColor);
                getWindow().setNavigationBarColor(accentColor);
            }
        }
        else
        {
            // Context.getColor exists only from Marshmallow, so older versions fall back to the
            // Resources lookup.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
                getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
                getWindow().setNavigationBarColor(getColor(R.color.colorAccent));
            }
            else
            {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            }
        }
    }
}
