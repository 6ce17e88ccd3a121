/*
 * Activity screen that creates or edits one email login record. onCreate wires up the form. When
 * the launching intent carries an entry under "Object", it reverses the stored encoding
 * (removeLastChar, then decrypt), fills the fields and switches to edit mode. The spinner listener
 * keeps selectedAccount current, and the save action runs saveEntry. saveEntry validates the
 * input, encrypts each field except the title, applies duplicateLastChar, and inserts or replaces
 * a row through the database helper. Save, toolbar home and back all start MainActivity with tab
 * position 4 and finish this activity.
 */
package aaro.remembrall.android.AddClasses;

import aaro.remembrall.android.Classes.CryptoHelper;
import aaro.remembrall.android.Classes.EmailSpinnerAdapter;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.MainActivity;
import aaro.remembrall.android.R;
import aaro.remembrall.android.entries.EmailEntry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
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
import com.mikepenz.iconics.view.IconicsImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddEmails extends AppCompatActivity {

    EditText txtTitle, txtEmail, txtPassword, txtNotes;
    Spinner spAccount;
    CryptoHelper crypto;
    RemembrallDatabaseHelper db;
    /**
     * Last account name reported by the spinner listener; saveEntry stores it as the account, and
     * it stays null until that listener runs.
     */
    String selectedAccount;
    Intent intent = null;
    IconicsImageView imgPassword;
    /**
     * Holds the decrypted values of the record being edited; its title stays the old one and is
     * the key handed to replaceEmailAccount, even after the title field is changed.
     */
    EmailEntry entry;
    PreferenceStore prefs;

    /**
     * True while the password field shows plain text; flipped on each tap of the eye icon.
     */
    boolean pwVisible = false;
    /**
     * Set only when an entry arrived in the intent extras; makes saveEntry replace instead of
     * insert.
     */
    boolean editMode = false;
    /**
     * Read from the paid in-app preference; when true, mAdView is never looked up and stays null.
     */
    boolean adDisabled = false;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate so the inflater has no factory yet; the Iconics inflater
        // wraps the AppCompat delegate so icon views and AppCompat widgets both inflate.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new com.mikepenz.iconics.context.IconicsLayoutInflater(getDelegate())); //Applying font to all layouts
        super.onCreate(savedInstanceState);
        prefs = new PreferenceStore(this);
        // Needs prefs and the support action bar, so it runs after prefs is created and before the
        // layout is set.
        this.applyTheme();
        // FLAG_SECURE blocks screenshots and hides the window contents in the recent apps list
        // while passwords are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_add_emails);
        setTitle(getString(R.string.activity_add));
        //Function to add new emails and update existing emails
        try {
            // Any exception in this setup is caught below and only logged, so the steps after the
            // failing one, such as listeners or ad loading, are skipped.
            spAccount = (Spinner) findViewById(R.id.spAccount);
            txtNotes = (EditText) findViewById(R.id.txtNotes);
            txtTitle = (EditText) findViewById(R.id.txtTitle);
            txtEmail = (EditText) findViewById(R.id.txtEmailId);
            txtPassword = (EditText) findViewById(R.id.txtPassword);
            imgPassword = (IconicsImageView) findViewById(R.id.imgViewPw);

            crypto = new CryptoHelper();
            db = new RemembrallDatabaseHelper(this);

            //Show password/hide password listener
            imgPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!pwVisible) {
                        //Text is currently hidden..show it
                        imgPassword.setColor(Color.RED);
                        txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // Changing the input type moves the cursor, so it is put back at the end
                        // of the text.
                        txtPassword.setSelection(txtPassword.length());
                        pwVisible = true;
                    } else {
                        //Text is currently visible..hide it
                        imgPassword.setColor(ContextCompat.getColor(AddEmails.this, R.color.md_grey_400));
                        txtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        txtPassword.setSelection(txtPassword.length());
                        pwVisible = false;
                    }
                }
            });

            //Retrieving array of email account names from strings.xml array
            spAccount.setAdapter(new EmailSpinnerAdapter(
                    this, R.layout.spinner_row_email, getResources().getStringArray(R.array.email_array)));

            // Gives add mode a non-null entry; replaced below when an entry is passed in.
            entry = new EmailEntry();

            // A non-empty extras bundle is taken to hold the entry to edit under the "Object" key.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && !bundle.isEmpty()) {
                entry = (EmailEntry) bundle.get("Object");

                //Decrypting all fields
                entry.setAccount(CryptoHelper.removeLastChar(entry.getAccount()));
                entry.setPassword(CryptoHelper.removeLastChar(entry.getPassword()));
                entry.setNotes(CryptoHelper.removeLastChar(entry.getNotes()));
                entry.setEmail(CryptoHelper.removeLastChar(entry.getEmail()));

                // Decoding mirrors saveEntry in reverse: saving runs encrypt then
                // duplicateLastChar, so here removeLastChar runs first and decrypt second; both
                // sides must change together.
                entry.setPassword(crypto.decrypt(entry.getPassword()));
                entry.setNotes(crypto.decrypt(entry.getNotes()));
                entry.setEmail(crypto.decrypt(entry.getEmail()));
                entry.setAccount(crypto.decrypt(entry.getAccount()));

                txtNotes.setText(entry.getNotes());
                txtTitle.setText(entry.getTitle());
                txtPassword.setText(entry.getPassword());
                txtEmail.setText(entry.getEmail());
                // Puts the cursor at the end of the title instead of at its start.
                txtTitle.setSelection(txtTitle.length());

                // Maps the stored account name to a spinner position, assuming the names sit in
                // this order in the email string array; for example "Zoho" selects position 4, and
                // a name not listed leaves the spinner on its current selection.
                switch (entry.getAccount()) {
                    case "Gmail":
                        spAccount.setSelection(0);
                        break;
                    case "Outlook":
                        spAccount.setSelection(1);
                        break;
                    case "Yahoo Mail":
                        spAccount.setSelection(2);
                        break;
                    case "AOL Mail":
                        spAccount.setSelection(3);
                        break;
                    case "Zoho":
                        spAccount.setSelection(4);
                        break;
                    case "Yandex":
                        spAccount.setSelection(5);
                        break;
                    case "Inbox":
                        spAccount.setSelection(6);
                        break;
                    case "Other":
                        spAccount.setSelection(7);
                        break;
                }
                editMode = true;
                setTitle(getString(R.string.activity_edit));
            }

            //Capturing item selected from drop down
            spAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
                                           long id) {
                    // The item text becomes the account name that saveEntry encrypts and stores.
                    selectedAccount = parentView.getItemAtPosition(position).toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }
            });
            // Hides the soft keyboard so the form opens without it, but only if some view already
            // has focus.
            hideKeyboard();

            // A paid flag skips the banner; otherwise the layout's AdView loads a fresh request.
            adDisabled = prefs.getBoolean(aaro.remembrall.android.Classes.Constants.inAppPaidKey, false);
            if (!adDisabled) {
                mAdView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        } catch (Exception ex) {
            // Setup errors are reported to Crashlytics only; the user sees no message.
            com.crashlytics.android.Crashlytics.logException(ex);
        }
    }

    //Function to check valid email
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    //Function to capture toolbar back button clicked
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar up arrow leaves without saving and returns to tab position 4, the same
            // target as back and save.
            case android.R.id.home:
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("TabPos", 4);
                startActivity(intent);
                finish();
                break;
            case R.id.action_save:
                saveEntry();
                break;
            default:
                break;
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    //Function to hide keyboard while view loading
    public void hideKeyboard() {
        // Hides the keyboard only when some view holds focus; the ternary below checks the same
        // condition again.
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow((null == this.getCurrentFocus()) ? null : this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    //Function to validate and save new or updated email entry
    private void saveEntry() {
        try {
            // The record is dated by day and short month in the default locale, for example 7
            // March gives "07 Mar"; no year is kept.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
            String date = dateFormat.format(c.getTime());
            // Every field is trimmed, so text made only of spaces counts as blank.
            String title = txtTitle.getText().toString().trim();
            String email = txtEmail.getText().toString().trim();
            String password = txtPassword.getText().toString().trim();
            String note = txtNotes.getText().toString().trim();
            String account = selectedAccount;

            //Validating inputs
            if (title.equalsIgnoreCase("")) {
                // Checks run in this order: title, email, email format, password. The first
                // failure focuses that field, shows its error and returns, so the form stays open;
                // notes may be empty.
                txtTitle.requestFocus();
                txtTitle.setError(getString(R.string.title_no_blank));
                return;
            } else if (email.equalsIgnoreCase("")) {
                this.txtEmail.requestFocus();
                this.txtEmail.setError(getString(R.string.email_no_blank));
                return;
            } else if (!isValidEmail(email)) {
                this.txtEmail.requestFocus();
                this.txtEmail.setError(getString(R.string.invalid_email));
                return;
            } else if (password.equalsIgnoreCase("")) {
                this.txtPassword.requestFocus();
                this.txtPassword.setError(getString(R.string.password_no_blank));
                return;
            }

            // Every field except the title is encrypted; the title is passed plain and is the
            // lookup key for the duplicate checks and for replace.
            String emailEnc = crypto.encrypt(email);
            String passwordEnc = crypto.encrypt(password);
            String notesEnc = crypto.encrypt(note);
            String accountEnc = crypto.encrypt(account);

            // duplicateLastChar is applied on top of the cipher text, and onCreate undoes it with
            // removeLastChar before decrypting.
            String emailFinal = CryptoHelper.duplicateLastChar(emailEnc);
            String pwFinal = CryptoHelper.duplicateLastChar(passwordEnc);
            String notesFinal = CryptoHelper.duplicateLastChar(notesEnc);
            String accountFinal = CryptoHelper.duplicateLastChar(accountEnc);

            // Each early return below closes the database before leaving.
            db.open();
            if (!editMode) {
                // A new record is refused when its title already exists under this category code;
                // a toast is shown and the form stays open.
                if (db.existsInCategory(title, "EI")) {
                    Toast.makeText(this, this.getString(R.string.title_exists), Toast.LENGTH_LONG).show();
                    db.close();
                    return;
                }
                db.insertEmailAccount(title, accountFinal, emailFinal, pwFinal, notesFinal, date);
            } else {
                // Edits check the title with isDuplicateTitle rather than existsInCategory.
                if (db.isDuplicateTitle(title, "EI")) {
                    Toast.makeText(this, this.getString(R.string.title_exists), Toast.LENGTH_LONG).show();
                    db.close();
                    return;
                }
                // Finds the row by the title as loaded, then writes the possibly changed new title
                // and the re-encoded fields.
                db.replaceEmailAccount(entry.getTitle(), title, accountFinal, emailFinal, pwFinal, notesFinal, date);
            }
            db.close();
            Toast.makeText(this, getString(R.string.password_success), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            // On any failure, an error toast is shown and control falls through to the navigation
            // below, so the form still closes.
            Toast.makeText(this, this.getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
        }
        // Reached after a successful save or an exception, but not after a validation or
        // duplicate-title return.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("TabPos", 4);
        startActivity(intent);
        finish();
    }

    //Function to capture back button pressed
    @Override
    public void onBackPressed() {
        // The back key is overridden to open MainActivity on tab position 4 rather than just
        // popping this screen.
        intent = new Intent(this, MainActivity.class);
        intent.putExtra("TabPos", 4);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnu_add, menu);
        // Returning true shows the menu that holds the save action.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mAdView is null when ads are disabled or setup failed before the ad was found.
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Finishing on pause means any move away from this screen closes the form and drops
        // unsaved input.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    private void applyTheme() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A stored value of 0 means no custom color was chosen, which selects the built-in colors.
        int primaryColor = prefs.getInt("SelectedPrimaryColor", 0);
        int secondaryColor = prefs.getInt("SelectedSecondaryColor", 0);
        int accentColor = prefs.getInt("SelectedAccentColor", 0);
        if (primaryColor != 0) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
            // Status and navigation bar colors can only be set from Lollipop on; older versions
            // get only the custom action bar color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(secondaryColor);
                getWindow().setNavigationBarColor(accentColor);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Context.getColor(int) exists only from Marshmallow on, so older versions take the
            // next branch, which uses Resources.getColor and leaves the system bars alone.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
            getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
            getWindow().setNavigationBarColor(getColor(R.color.colorAccent));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        }
    }
}
