/*
 * Lets the user add or edit a saved social media login (title, service, username, password and
 * notes) and writes it to the local database. onCreate wires the views. When the launching intent
 * carries a SocialMediaEntry under "Object", onCreate undoes the stored encoding, fills the form
 * and sets editMode. saveEntry validates the form, encrypts and encodes the fields, then inserts
 * or replaces the row depending on editMode. Every path except a validation or duplicate-title
 * failure returns to the main screen's social media tab, and pausing finishes the activity, so an
 * unsaved form does not survive leaving the screen.
 */
package aaro.remembrall.android.AddClasses;

import aaro.remembrall.android.Classes.Constants;
import aaro.remembrall.android.Classes.CryptoHelper;
import aaro.remembrall.android.Classes.IconSpinnerAdapter;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.MainActivity;
import aaro.remembrall.android.R;
import aaro.remembrall.android.entries.SocialMediaEntry;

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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.mikepenz.iconics.view.IconicsImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddSocialMedia extends AppCompatActivity
{
    /**
     * Application context, used only for reading resources such as the service name array.
     */
    Context context;
    EditText titleField;
    EditText usernameField;
    EditText passwordField;
    EditText notesField;
    Spinner serviceSpinner;
    RemembrallDatabaseHelper database;
    /**
     * Holds the entry being edited; its getTitle() still returns the original title when saveEntry
     * replaces the row, so the old record can be located even if the user renamed it.
     */
    SocialMediaEntry entry;
    /**
     * Last service name chosen in the spinner, kept by the item-selected listener and read by
     * saveEntry instead of querying the spinner directly.
     */
    String selectedService;
    CryptoHelper cipher;
    IconicsImageView passwordToggle;
    Intent intent = null;
    boolean passwordVisible = false;
    /**
     * False for a new entry; set in onCreate when an existing entry was passed in, and makes
     * saveEntry replace instead of insert.
     */
    boolean editMode = false;
    boolean adsDisabled = false;
    PreferenceStore prefs;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The Iconics factory has to be installed before super.onCreate, because AppCompat sets
        // its own inflater factory there; wrapping getDelegate() lets icon views be inflated while
        // other views still go through AppCompat.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        prefs = new PreferenceStore(this);
        // Runs after super.onCreate because it needs the support action bar.
        applyTheme();
        // FLAG_SECURE keeps screenshots and the recent-apps preview from showing the decrypted
        // credentials on this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_add_social_media);
        context = getApplicationContext();
        setTitle(getString(R.string.activity_add));

        try
        {
            serviceSpinner = (Spinner) findViewById(R.id.sServices);
            notesField = (EditText) findViewById(R.id.txtNotes);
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
                    //Toggle password visibility
                    if(!passwordVisible)
                    {
                        passwordToggle.setColor(Color.RED);
                        // Changing the input type can move the cursor, so the selection is put
                        // back at the end of the text in both branches.
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        passwordField.setSelection(passwordField.length());
                        passwordVisible = true;
                    }
                    else
                    {
                        passwordToggle.setColor(android.support.v4.content.ContextCompat.getColor(AddSocialMedia.this, R.color.md_grey_400));
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordField.setSelection(passwordField.length());
                        passwordVisible = false;
                    }
                }
            });

            // Spinner rows come from social_media_array, so the row positions used in the switch
            // below follow that array's order.
            serviceSpinner.setAdapter(new IconSpinnerAdapter(this, R.layout.spinner_row, context.getResources().getStringArray(R.array.social_media_array)));
            serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {
                        // Stored as the item's string form, which saveEntry encrypts as the
                        // service.
                        selectedService = parent.getItemAtPosition(position).toString();
                    }
                    catch (Exception e)
                    {
                        com.crashlytics.android.Crashlytics.logException(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });

            entry = new SocialMediaEntry();
            Bundle extras = getIntent().getExtras();

            // Any non-empty extras are treated as an existing entry to edit, so the add flow must
            // start this activity without extras.
            if(extras != null && !extras.isEmpty())
            {
                // Cast assumes the caller put a SocialMediaEntry under the key "Object"; a missing
                // or different value ends in an exception that the surrounding catch logs, leaving
                // the form blank.
                entry = (SocialMediaEntry) extras.get("Object");
                //-----------------------REMOVE DUPLICATE LAST CHARS FOR DECRYPT------------------------------//
                entry.setUsername(CryptoHelper.removeLastChar(entry.getUsername()));
                entry.setPassword(CryptoHelper.removeLastChar(entry.getPassword()));
                entry.setNotes(CryptoHelper.removeLastChar(entry.getNotes()));
                entry.setService(CryptoHelper.removeLastChar(entry.getService()));
                //-----------------------DECRYPT------------------------------------------------------------//
                entry.setUsername(cipher.decrypt(entry.getUsername()));
                entry.setPassword(cipher.decrypt(entry.getPassword()));
                entry.setNotes(cipher.decrypt(entry.getNotes()));
                entry.setService(cipher.decrypt(entry.getService()));

                notesField.setText(entry.getNotes());
                titleField.setText(entry.getTitle());
                passwordField.setText(entry.getPassword());
                usernameField.setText(entry.getUsername());
                // Places the cursor after the loaded title rather than at its start.
                titleField.setSelection(titleField.length());

                // Maps the decrypted service name to its spinner row; the indices must stay in
                // step with the order of social_media_array, and a name with no case leaves the
                // spinner on its current row.
                switch(entry.getService())
                {
                    case "Facebook":
                        serviceSpinner.setSelection(0);
                        break;
                    case "Twitter":
                        serviceSpinner.setSelection(1);
                        break;
                    case "Youtube":
                        serviceSpinner.setSelection(2);
                        break;
                    case "Instagram":
                        serviceSpinner.setSelection(3);
                        break;
                    case "Sina Weibo":
                        serviceSpinner.setSelection(4);
                        break;
                    case "LinkedIn":
                        serviceSpinner.setSelection(5);
                        break;
                    case "Pinterest":
                        serviceSpinner.setSelection(6);
                        break;
                    case "Google Plus":
                        serviceSpinner.setSelection(7);
                        break;
                    case "Tumblr":
                        serviceSpinner.setSelection(8);
                        break;
                    case "Reddit":
                        serviceSpinner.setSelection(9);
                        break;
                    case "VK":
                        serviceSpinner.setSelection(10);
                        break;
                    case "Flickr":
                        serviceSpinner.setSelection(11);
                        break;
                    case "Vine":
                        serviceSpinner.setSelection(12);
                        break;
                    case "Meetup":
                        serviceSpinner.setSelection(13);
                        break;
                    case "Ask.fm":
                        serviceSpinner.setSelection(14);
                        break;
                    case "Classmates":
                        serviceSpinner.setSelection(15);
                        break;
                    case "DevianArt":
                        serviceSpinner.setSelection(16);
                        break;
                    case "StumbleUpon":
                        serviceSpinner.setSelection(17);
                        break;
                }
                editMode = true;
                setTitle(getString(R.string.activity_edit));
            }

            // Only has an effect when some view already holds focus, see hideKeyboard.
            hideKeyboard();//Hide keyboard on start

            // The flag stored under Constants.inAppPaidKey defaults to false, so ads load unless
            // that flag was set to true.
            adsDisabled = prefs.getBoolean(Constants.inAppPaidKey, false);
            if(!adsDisabled)
            {
                // adView stays null when ads are disabled, which is why onDestroy and onPause
                // check it before destroying.
                adView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
        catch (Exception e)
        {
            // Any failure during setup is only logged; the activity stays open with whatever had
            // been set up before the exception.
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
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with the Iconics wrapper, which works alongside the inflater
        // factory installed in onCreate.
        super.attachBaseContext(com.mikepenz.iconics.context.IconicsContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                //Go to Social Media tab
                intent = new Intent(this, MainActivity.class);
                // TabPos 0 tells MainActivity which tab to open; finish closes this screen so it
                // is not returned to.
                intent.putExtra("TabPos", 0);
                startActivity(intent);
                finish();
                break;
            case R.id.action_save:
                // saveEntry handles the navigation itself after success or error.
                saveEntry();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideKeyboard()
    {
        // Without a focused view there is no window token to pass, so the call is skipped.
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
            // Date stored with the entry as day of month and abbreviated month name, with no year,
            // in the device's default locale.
            String getDate = new SimpleDateFormat("dd MMM").format(c.getTime());

            String title = titleField.getText().toString().trim();
            String username = usernameField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();
            String notes = notesField.getText().toString().trim();
            // Taken from the spinner listener rather than a form field, so it is not trimmed or
            // checked for blank here.
            String service = selectedService;

            // Checks run in the order title, username, password; the first blank field gets focus
            // and an error and the method returns before any database work, leaving the user on
            // the form. Notes may be empty.
            if(title.equalsIgnoreCase(""))
            {
                titleField.requestFocus();
                titleField.setError(getString(R.string.title_no_blank));
                return;
            }

            if(username.equalsIgnoreCase(""))
            {
                usernameField.requestFocus();
                usernameField.setError(getString(R.string.username_no_blank));
                return;
            }

            if (password.equalsIgnoreCase(""))
            {
                passwordField.requestFocus();
                passwordField.setError(getString(R.string.password_no_blank));
                return;
            }
            //---------------------ENCRYPT-------------------------------------------------------//
            username = cipher.encrypt(username);
            password = cipher.encrypt(password);
            notes = cipher.encrypt(notes);
            service = cipher.encrypt(service);
            //-----------------------DUPLICATE LAST CHARS----------------------------------------//
            username = CryptoHelper.duplicateLastChar(username);
            password = CryptoHelper.duplicateLastChar(password);
            notes = CryptoHelper.duplicateLastChar(notes);
            service = CryptoHelper.duplicateLastChar(service);

            // Opened here and closed before each normal return below, including the two
            // duplicate-title returns.
            database.open();

            if(!editMode)
            {
                // New entries are rejected when the title already exists in the social media
                // category "SM"; the early return keeps the user on the form.
                if (database.existsInCategory(title, "SM"))
                {
                    Toast.makeText(AddSocialMedia.this, getString(R.string.title_exists), Toast.LENGTH_LONG).show();
                    database.close();
                    return;
                }

                database.insertSocialMedia(title, service, username, password, notes, getDate);
            }
            else
            {
                // In edit mode isDuplicateTitle decides instead; the row to replace is found by
                // the title the entry had when loaded, so a rename is saved as a replacement of
                // that row.
                if(database.isDuplicateTitle(title, "SM"))
                {
                    Toast.makeText(AddSocialMedia.this, getString(R.string.title_exists), Toast.LENGTH_LONG).show();
                    database.close();
                    return;
                }
                database.replaceSocialMedia(entry.getTitle(), title, service, username, password, notes, getDate);
            }
            database.close();

            // Reached only after a successful insert or replace.
            Toast.makeText(AddSocialMedia.this, getString(R.string.password_success), Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            // An exception anywhere in the block shows a generic error and is logged, and the code
            // below still returns to the main screen.
            Toast.makeText(AddSocialMedia.this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
            com.crashlytics.android.Crashlytics.logException(e);
        }

        // Validation failures and duplicate titles return before this point; success and
        // exceptions both end here, back on the social media tab.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("TabPos", 0);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        //Go to Social Media tab
        intent = new Intent(this, MainActivity.class);
        // Back goes to the social media tab through a new MainActivity intent rather than the back
        // stack, and discards unsaved input.
        intent.putExtra("TabPos", 0);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnu_add, menu);
        // Returning true shows the mnu_add menu, whose save item leads to saveEntry through
        // onOptionsItemSelected.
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
        // Finishing on every pause means leaving this screen for any reason ends the activity and
        // discards unsaved edits; the ad view is destroyed first.
        finish();
    }

    private void applyTheme()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A stored value of 0 means no custom colour was chosen; the secondary and accent colours
        // are only used when the primary one is set.
        int colorPrimary = prefs.getInt("SelectedPrimaryColor", 0);
        int colorSecondary = prefs.getInt("SelectedSecondaryColor", 0);
        int colorAccent = prefs.getInt("SelectedAccentColor", 0);

        if(colorPrimary != 0)
        {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorPrimary));
            // Status and navigation bar colours can only be set from Lollipop on, so older devices
            // get just the action bar colour.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setStatusBarColor(colorSecondary);
                getWindow().setNavigationBarColor(colorAccent);
            }
        }
        else
        {
            // Context.getColor(int) exists from Marshmallow; older versions use the Resources
            // lookup and change only the action bar.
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
