/*
 * Lets the user add or edit a saved website login (title, website, username, password and notes)
 * and writes it to the local database. onCreate wires the form. When the intent carries a
 * WebsiteEntry under "Object", onCreate strips the stored encoding, decrypts the fields, fills the
 * form and switches to edit mode. saveEntry validates, encrypts and encodes the fields, then
 * inserts under category "WS" or replaces the loaded row, and returns to the main screen's
 * websites tab. The activity finishes whenever it is paused.
 */
package aaro.remembrall.android.AddClasses;

import aaro.remembrall.android.Classes.Constants;
import aaro.remembrall.android.Classes.CryptoHelper;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.MainActivity;
import aaro.remembrall.android.R;
import aaro.remembrall.android.entries.WebsiteEntry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.mikepenz.iconics.view.IconicsImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddWebsites extends AppCompatActivity
{
    EditText titleField;
    EditText usernameField;
    EditText passwordField;
    EditText notesField;
    EditText websiteField;
    RemembrallDatabaseHelper database;
    /**
     * Original entry when editing; its title is what replaceWebsite uses to find the row, even
     * after the user changes the title field.
     */
    WebsiteEntry entry;
    CryptoHelper cipher;
    boolean passwordVisible = false;
    IconicsImageView passwordToggle;
    Intent intent = null;
    private AdView adView;
    boolean adsDisabled = false;
    /**
     * Chooses between insert and replace in saveEntry; set only when onCreate loads an entry from
     * the intent extras.
     */
    boolean editMode = false;
    PreferenceStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so this factory is in place before AppCompat installs its own;
        // the delegate handles views Iconics does not.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        prefs = new PreferenceStore(this);
        applyTheme();
        // FLAG_SECURE stops screenshots and recent-apps previews from showing the form's decrypted
        // contents.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_add_websites);
        setTitle(getString(R.string.activity_add));

        try
        {
            notesField = (EditText) findViewById(R.id.txtNote);
            websiteField = (EditText) findViewById(R.id.txtWebsite);
            titleField = (EditText) findViewById(R.id.txtTitle);
            usernameField = (EditText) findViewById(R.id.txtUsername);
            passwordField = (EditText) findViewById(R.id.txtPassword);
            passwordToggle = (IconicsImageView) findViewById(R.id.imgViewPw);
            cipher = new CryptoHelper();
            database = new RemembrallDatabaseHelper(this);

            passwordToggle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Switches between visible and masked password input; the red icon marks the
                    // visible state, and the cursor is put back at the end because the input type
                    // change can move it.
                    if(!passwordVisible)
                    {
                        passwordToggle.setColor(Color.RED);
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        passwordField.setSelection(passwordField.length());
                        passwordVisible = true;
                    }
                    else
                    {
                        passwordToggle.setColor(android.support.v4.content.ContextCompat.getColor(AddWebsites.this, R.color.md_grey_400));
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordField.setSelection(passwordField.length());
                        passwordVisible = false;
                    }
                }
            });

            entry = new WebsiteEntry();
            Bundle extras = getIntent().getExtras();
            // Non-empty extras always mean edit mode; the cast expects a WebsiteEntry under
            // "Object", and anything else throws into the catch below, which logs it and leaves
            // the form empty.
            if(extras != null && !extras.isEmpty())
            {
                entry = (WebsiteEntry) extras.get("Object");
                //-----------------------REMOVE DUPLICATE LAST CHARS FOR DECRYPT------------------------------//
                entry.setUsername(CryptoHelper.removeLastChar(entry.getUsername()));
                entry.setPassword(CryptoHelper.removeLastChar(entry.getPassword()));
                entry.setNotes(CryptoHelper.removeLastChar(entry.getNotes()));
                entry.setWebsite(CryptoHelper.removeLastChar(entry.getWebsite()));
                //-----------------------DECRYPT------------------------------------------------------------//
                entry.setPassword(cipher.decrypt(entry.getPassword()));
                entry.setNotes(cipher.decrypt(entry.getNotes()));
                entry.setUsername(cipher.decrypt(entry.getUsername()));
                entry.setWebsite(cipher.decrypt(entry.getWebsite()));
                //Populate fields with decrypted values
                notesField.setText(entry.getNotes());
                titleField.setText(entry.getTitle());
                passwordField.setText(entry.getPassword());
                usernameField.setText(entry.getUsername());
                websiteField.setText(entry.getWebsite());
                titleField.setSelection(titleField.length());

                editMode = true;
                setTitle(getString(R.string.activity_edit));
            }

            // Has no effect unless a view already has focus.
            hideKeyboard();//Hide keyboard on start

            // Ads load unless the flag under Constants.inAppPaidKey is true; when they do not,
            // adView stays null and the null checks in onDestroy and onPause skip it.
            adsDisabled = prefs.getBoolean(Constants.inAppPaidKey, false);
            if(!adsDisabled)
            {
                adView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
        catch (Exception e)
        {
            // Setup errors are logged and the activity remains open in whatever state it reached.
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (adView != null)
        {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                //Navigate to Websites tab
                intent = new Intent(this, MainActivity.class);
                // TabPos 5 opens the websites tab in MainActivity; finish closes this screen so it
                // is not returned to.
                intent.putExtra("TabPos", 5);
                startActivity(intent);
                finish();
                break;
            case R.id.action_save:
                saveEntry();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideKeyboard()
    {
        // Skipped when nothing has focus, since there is then no window token to hide the keyboard
        // from.
        if (getCurrentFocus() != null)
        {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void saveEntry()
    {
        try
        {
            Calendar c = Calendar.getInstance();
            // Day of month and short month name in the default locale, with no year; saved with
            // the entry.
            String getDate = new SimpleDateFormat("dd MMM").format(c.getTime());

            String title = titleField.getText().toString().trim();
            String username = usernameField.getText().toString().trim();
            String website = websiteField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();
            String notes = notesField.getText().toString().trim();

            // Blank checks run title, website, username, password; the first blank one gets focus
            // and an error message and the method returns before touching the database. Notes may
            // be blank.
            if(title.equalsIgnoreCase(""))
            {
                titleField.requestFocus();
                titleField.setError(getString(R.string.title_no_blank));
                return;
            }

            if(website.equalsIgnoreCase(""))
            {
                websiteField.requestFocus();
                websiteField.setError(getString(R.string.website_no_blank));
                return;
            }

            if(username.equalsIgnoreCase(""))
            {
                usernameField.requestFocus();
                usernameField.setError(getString(R.string.username_no_blank));
                return;
            }

            if(password.equalsIgnoreCase(""))
            {
                passwordField.requestFocus();
                passwordField.setError(getString(R.string.password_no_blank));
                return;
            }
            //-----------------------------------------ENCRYPT-------------------------------------//
            username = cipher.encrypt(username);
            password = cipher.encrypt(password);
            notes = cipher.encrypt(notes);
            website = cipher.encrypt(website);
            //-----------------------DUPLICATE LAST CHARS----------------------------------------//
            username = CryptoHelper.duplicateLastChar(username);
            password = CryptoHelper.duplicateLastChar(password);
            notes = CryptoHelper.duplicateLastChar(notes);
            website = CryptoHelper.duplicateLastChar(website);
            database.open();

            if(!editMode)
            {
                // New titles must not already exist in category "WS"; on a clash the database is
                // closed and the user stays on the form.
                if(database.existsInCategory(title, "WS"))
                {
                    Toast.makeText(this, getString(R.string.title_exists), Toast.LENGTH_LONG).show();
                    database.close();
                    return;
                }
                database.insertWebsite(title, website, username, password, notes, getDate);
            }
            else
            {
                // Edit mode checks with isDuplicateTitle instead, then replaces the row found by
                // the entry's original title.
                if(database.isDuplicateTitle(title, "WS"))
                {
                    Toast.makeText(this, getString(R.string.title_exists), Toast.LENGTH_LONG).show();
                    database.close();
                    return;
                }

                database.replaceWebsite(entry.getTitle(), title, website, username, password, notes, getDate);
            }
            database.close();
            Toast.makeText(this, getString(R.string.password_success), Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            // An exception shows a generic error toast; the navigation below still runs.
            Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
        }
        //Go to Websites tab
        Intent intent = new Intent(this, MainActivity.class);
        // Reached after success or an exception, but not after a validation failure or duplicate
        // title, which return earlier.
        intent.putExtra("TabPos", 5);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        //Navigate back to Websites tab
        intent = new Intent(this, MainActivity.class);
        // Back returns to the websites tab via a new MainActivity intent instead of the back
        // stack, discarding unsaved input.
        intent.putExtra("TabPos", 5);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnu_add, menu);
        // Returning true shows mnu_add, whose save item is handled in onOptionsItemSelected.
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (adView != null)
        {
            adView.destroy();
        }
        // Pausing always finishes the activity after destroying the ad view, so leaving the screen
        // ends editing and drops unsaved edits.
        finish();
    }

    private void applyTheme()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 0 means no custom colour is stored; then the app's colour resources are used instead.
        int colorPrimary = prefs.getInt("SelectedPrimaryColor", 0);
        int colorSecondary = prefs.getInt("SelectedSecondaryColor", 0);
        int colorAccent = prefs.getInt("SelectedAccentColor", 0);

        if(colorPrimary != 0)
        {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorPrimary));
            // Bar colours need Lollipop; below it only the action bar takes the custom colour.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setStatusBarColor(colorSecondary);
                getWindow().setNavigationBarColor(colorAccent);
            }
        }
        else
        {
            // Context.getColor(int) needs Marshmallow; older versions fall back to
            // Resources.getColor and set only the action bar.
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
