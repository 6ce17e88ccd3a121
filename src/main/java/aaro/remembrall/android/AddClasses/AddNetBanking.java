/*
 * Activity screen that creates or edits one net banking record holding a title, bank name,
 * username, password and notes. onCreate wires up the form. When the intent carries an entry under
 * "Object", it strips and decrypts the stored fields to fill the inputs and switches to edit mode.
 * The save action runs saveEntry, which validates the input, encrypts every field except the
 * title, applies duplicateLastChar, and inserts or replaces a row by title. Save, toolbar home and
 * back all return to MainActivity with tab position 1 and finish this activity.
 */
package aaro.remembrall.android.AddClasses;

import aaro.remembrall.android.Classes.CryptoHelper;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.MainActivity;
import aaro.remembrall.android.R;
import aaro.remembrall.android.entries.NetBankingEntry;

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

public class AddNetBanking extends AppCompatActivity {

    EditText titleInput, bankNameInput, usernameInput, passwordInput, notesInput;
    RemembrallDatabaseHelper database;
    CryptoHelper crypto;
    IconicsImageView passwordToggle;
    /**
     * Decrypted copy of the record being edited; its unchanged title is the key that
     * replaceBankAccount uses to find the row.
     */
    NetBankingEntry entry;
    Intent intent = null;
    PreferenceStore prefs;

    /**
     * Tracks whether the password field currently shows plain text.
     */
    boolean passwordVisible = false;
    /**
     * True only when an entry came in the intent extras; chooses replace over insert.
     */
    boolean editMode = false;
    /**
     * When the paid preference is true, adView is never assigned and stays null.
     */
    boolean adsDisabled = false;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate so the factory slot is still free; wrapping the AppCompat
        // delegate keeps AppCompat widgets working alongside icon views.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate())); //Applying font to all layouts
        super.onCreate(savedInstanceState);
        prefs = new PreferenceStore(this);
        // Uses prefs and the support action bar, so it runs after prefs exists and before the
        // layout is set.
        this.applyTheme();
        // FLAG_SECURE keeps screenshots and the recent apps preview from showing the password
        // form.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_add_net_banking);
        setTitle(getString(R.string.activity_add));
        //Function to add new bank account and update existing bank account
        try {
            // A failure anywhere in this block is only logged, and the remaining setup steps are
            // skipped.
            notesInput = (EditText) findViewById(R.id.txtNotes);
            titleInput = (EditText) findViewById(R.id.txtTitle);
            usernameInput = (EditText) findViewById(R.id.txtUsername);
            passwordInput = (EditText) findViewById(R.id.txtPassword);
            bankNameInput = (EditText) findViewById(R.id.txtBankName);
            passwordToggle = (IconicsImageView) findViewById(R.id.imgViewPw);

            //Show password/hide password listener
            passwordToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!passwordVisible) {
                        //Text is currently hidden..show it
                        passwordToggle.setColor(Color.RED);
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // The cursor moves when the input type changes, so it is put back at the
                        // end.
                        passwordInput.setSelection(passwordInput.length());
                        passwordVisible = true;
                    } else {
                        //Text is currently visible..hide it
                        passwordToggle.setColor(ContextCompat.getColor(AddNetBanking.this, R.color.md_grey_400));
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        passwordInput.setSelection(passwordInput.length());
                        passwordVisible = false;
                    }
                }
            });

            crypto = new CryptoHelper();
            database = new RemembrallDatabaseHelper(this);

            // Default empty entry for add mode, replaced when an entry is passed in.
            entry = new NetBankingEntry();
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && !bundle.isEmpty()) {
                entry = (NetBankingEntry) bundle.get("Object");

                //Decrypting all fields
                entry.setUsername(CryptoHelper.removeLastChar(entry.getUsername()));
                entry.setPassword(CryptoHelper.removeLastChar(entry.getPassword()));
                entry.setNotes(CryptoHelper.removeLastChar(entry.getNotes()));
                entry.setBankName(CryptoHelper.removeLastChar(entry.getBankName()));

                // removeLastChar ran first because saving applies duplicateLastChar after encrypt;
                // decryption must see the text without that addition.
                entry.setPassword(crypto.decrypt(entry.getPassword()));
                entry.setNotes(crypto.decrypt(entry.getNotes()));
                entry.setUsername(crypto.decrypt(entry.getUsername()));
                entry.setBankName(crypto.decrypt(entry.getBankName()));
                notesInput.setText(entry.getNotes());
                titleInput.setText(entry.getTitle());
                passwordInput.setText(entry.getPassword());
                bankNameInput.setText(entry.getBankName());
                usernameInput.setText(entry.getUsername());
                // Leaves the cursor at the end of the loaded title.
                titleInput.setSelection(titleInput.length());
                editMode = true;
                setTitle(getString(R.string.activity_edit));
            }
            // Only takes effect when a view already has focus.
            hideKeyboard();

            // Paid users skip the banner; everyone else gets a new ad request.
            adsDisabled = prefs.getBoolean(aaro.remembrall.android.Classes.Constants.inAppPaidKey, false);
            if (!adsDisabled) {
                adView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        } catch (Exception ex) {
            com.crashlytics.android.Crashlytics.logException(ex);
        }
    }

    //Function to capture toolbar back button clicked
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow leaves without saving and returns to tab position 1.
            case android.R.id.home:
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("TabPos", 1);
                startActivity(intent);
                finish();
                break;
            case R.id.action_save:
                saveEntry();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //Function to hide keyboard while view loading
    public void hideKeyboard() {
        // Nothing happens unless some view holds focus; the null check is repeated in the ternary.
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow((null == this.getCurrentFocus()) ? null : this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    //Function to validate and save new or updated bank account entry
    private void saveEntry() {
        try {
            // Date saved with the record, day and short month only, for example 7 March gives "07
            // Mar".
            Calendar c = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
            String date = dateFormat.format(c.getTime());
            // Trimming makes whitespace-only input count as blank.
            String title = titleInput.getText().toString().trim();
            String username = usernameInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            String notes = notesInput.getText().toString().trim();
            String bankName = bankNameInput.getText().toString().trim();

            //Validating inputs
            if (title.equalsIgnoreCase("")) {
                // Validation order is title, bank name, username, password; the first blank one
                // gets focus and an error, and saving stops with the form still open. Notes may be
                // blank.
                titleInput.requestFocus();
                titleInput.setError(getString(R.string.title_no_blank));
                return;
            } else if (bankName.equalsIgnoreCase("")) {
                bankNameInput.requestFocus();
                bankNameInput.setError(getString(R.string.bank_name_no_blank));
                return;
            } else if (username.equalsIgnoreCase("")) {
                usernameInput.requestFocus();
                usernameInput.setError(getString(R.string.username_no_blank));
                return;
            } else if (password.equalsIgnoreCase("")) {
                this.passwordInput.requestFocus();
                this.passwordInput.setError(getString(R.string.password_no_blank));
                return;
            }

            // The title is not encrypted; it is passed plain and serves as the lookup key in the
            // duplicate checks and in replace.
            String usernameEncrypted = crypto.encrypt(username);
            String passwordEncrypted = crypto.encrypt(password);
            String notesEncrypted = crypto.encrypt(notes);
            String bankNameEncrypted = crypto.encrypt(bankName);

            // duplicateLastChar is applied after encryption; onCreate reverses it with
            // removeLastChar, so the two must stay in step.
            String usernameFinal = CryptoHelper.duplicateLastChar(usernameEncrypted);
            String passFinal = CryptoHelper.duplicateLastChar(passwordEncrypted);
            String notesFinal = CryptoHelper.duplicateLastChar(notesEncrypted);
            String bankFinal = CryptoHelper.duplicateLastChar(bankNameEncrypted);

            // Each duplicate-title return below closes the database first.
            database.open();
            if (!editMode) {
                // An insert is refused if the title already exists under this category code.
                if (database.existsInCategory(title, "NB")) {
                    Toast.makeText(this, this.getString(R.string.title_exists), Toast.LENGTH_LONG).show();
                    database.close();
                    return;
                }
                database.insertBankAccount(title, bankFinal, usernameFinal, passFinal, notesFinal, date);
            } else {
                // Edits run isDuplicateTitle instead of existsInCategory.
                if (database.isDuplicateTitle(title, "NB")) {
                    Toast.makeText(this, this.getString(R.string.title_exists), Toast.LENGTH_LONG).show();
                    database.close();
                    return;
                }
                // The old title locates the row; the new title and re-encoded fields replace it.
                database.replaceBankAccount(entry.getTitle(), title, bankFinal, usernameFinal, passFinal, notesFinal, date);
            }
            database.close();
            Toast.makeText(this, getString(R.string.password_success), Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            // After an error toast, execution continues to the navigation below, so the screen
            // still closes.
            Toast.makeText(this, this.getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
        }
        // Reached after a successful save or an exception, never after a validation or
        // duplicate-title return.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("TabPos", 1);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mnu_add, menu);
        return true;
    }

    //Function to capture back button pressed
    @Override
    public void onBackPressed() {
        // Back is routed to MainActivity on tab position 1 rather than just popping this screen.
        intent = new Intent(this, MainActivity.class);
        intent.putExtra("TabPos", 1);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // adView is null when ads are disabled or setup stopped early.
        if (adView != null) {
            adView.destroy();
        }
        // Finishing on pause closes the form whenever the user leaves it, dropping unsaved input.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    private void applyTheme() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A stored 0 means no custom color was chosen, which selects the built-in theme colors.
        int primaryColor = prefs.getInt("SelectedPrimaryColor", 0);
        int secondaryColor = prefs.getInt("SelectedSecondaryColor", 0);
        int accentColor = prefs.getInt("SelectedAccentColor", 0);
        if (primaryColor != 0) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
            // System bar colors can only be set from Lollipop on; earlier versions keep only the
            // custom action bar color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(secondaryColor);
                getWindow().setNavigationBarColor(accentColor);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Context.getColor(int) needs Marshmallow, so earlier versions fall to
            // Resources.getColor and color only the action bar.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
            getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
            getWindow().setNavigationBarColor(getColor(R.color.colorAccent));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        }
    }
}
