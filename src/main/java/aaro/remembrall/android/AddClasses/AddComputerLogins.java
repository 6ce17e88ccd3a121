/*
 * Shows a form for a computer login with a title, password and notes, either blank or filled from
 * a LoginItem passed under "Object" for editing. onCreate decrypts the password and notes into the
 * inputs and wires an icon that toggles the password between masked and visible. saveLogin
 * requires a title and password, encrypts the password and notes, and inserts or replaces the
 * entry in category "CL" through RemembrallDatabaseHelper. Every exit returns to MainActivity with
 * TabPos 2, and the theming, ad and lifecycle handling follow the same steps as the card form.
 */
package aaro.remembrall.android.AddClasses;

import aaro.remembrall.android.Classes.Constants;
import aaro.remembrall.android.Classes.CryptoHelper;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.MainActivity;
import aaro.remembrall.android.R;
import aaro.remembrall.android.entries.LoginItem;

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
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.mikepenz.iconics.view.IconicsImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddComputerLogins extends AppCompatActivity {

    EditText titleInput;
    EditText passwordInput;
    EditText notesInput;

    CryptoHelper encryptor;
    RemembrallDatabaseHelper database;
    IconicsImageView showPasswordIcon;
    LoginItem login;
    PreferenceStore preferences;

    private AdView adView;

    Intent intent = null;

    /**
     * Tracks which input type the password field has, so each tap on the eye icon flips it.
     */
    boolean passwordVisible = false;
    boolean editing = false;
    boolean adsRemoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before super.onCreate, because AppCompat sets its own inflater factory there
        // and only one factory can be set.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));

        super.onCreate(savedInstanceState);

        preferences = new PreferenceStore(this);

        applyTheme();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_add_computer_logins);

        setTitle(getString(R.string.activity_add));

        try {

            notesInput = (EditText) findViewById(R.id.txtNotes);
            titleInput = (EditText) findViewById(R.id.txtTitle);
            passwordInput = (EditText) findViewById(R.id.txtPassword);
            showPasswordIcon = (IconicsImageView) findViewById(R.id.imgViewPw);
            encryptor = new CryptoHelper();
            database = new RemembrallDatabaseHelper(this);

            // Visible mode turns the icon red and uses the visible-password input type; hidden
            // mode turns it grey and masks the text again.
            showPasswordIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (passwordVisible) {
                        showPasswordIcon.setColor(ContextCompat.getColor(AddComputerLogins.this, R.color.md_grey_400));
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        // Changing the input type can move the cursor, so it is put back at the
                        // end of the text.
                        passwordInput.setSelection(passwordInput.length());
                        passwordVisible = false;
                    } else {
                        showPasswordIcon.setColor(Color.RED);
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        passwordInput.setSelection(passwordInput.length());
                        passwordVisible = true;
                    }
                }
            });

            login = new LoginItem();

            Bundle extras = getIntent().getExtras();
            if (extras != null && !extras.isEmpty()) {

                // Any non-empty extras bundle is treated as a LoginItem to edit, in the stored,
                // encrypted form.
                login = (LoginItem) extras.get("Object");

                // One trailing character is removed before decrypting. This pairs with
                // duplicateLastChar in saveLogin.
                login.setPassword(CryptoHelper.removeLastChar(login.getPassword()));
                login.setNotes(CryptoHelper.removeLastChar(login.getNotes()));

                login.setPassword(encryptor.decrypt(login.getPassword()));
                login.setNotes(encryptor.decrypt(login.getNotes()));

                notesInput.setText(login.getNotes());
                // The title is stored as plain text, so it is shown without decryption.
                titleInput.setText(login.getTitle());
                passwordInput.setText(login.getPassword());
                titleInput.setSelection(titleInput.length());

                editing = true;

                setTitle(getString(R.string.activity_edit));

            }
            //ADDING ADMOB AD
            adsRemoved = preferences.getBoolean(Constants.inAppPaidKey, false);
            // adView is assigned only when ads are shown, so it stays null when they are removed.
            if (!adsRemoved) {
                adView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        } catch (Exception ex){
            // A setup failure is only logged, and the activity still opens.
            Crashlytics.logException(ex);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){

            // Up opens MainActivity with TabPos 2 and finishes this screen.
            case android.R.id.home: intent = new Intent(this, MainActivity.class);
                                    intent.putExtra("TabPos", 2);
                                    startActivity(intent);
                                    finish();
                                    break;
            case R.id.action_save:  saveLogin();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    private void saveLogin(){

        try {
            Calendar cal = Calendar.getInstance();
            // Stores only a two-digit day and an abbreviated month name, with no year.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
            String time = sdf.format(cal.getTime());
            String title = titleInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            String note = notesInput.getText().toString().trim();

            // Title is checked before password, so only the first blank field gets focus and the
            // error. Spaces alone count as blank after trim. Notes may be empty.
            if (title.equalsIgnoreCase("")) {
                titleInput.requestFocus();
                titleInput.setError(getString(R.string.title_no_blank));
                return;
            }

            if (password.equalsIgnoreCase("")) {
                passwordInput.requestFocus();
                passwordInput.setError(getString(R.string.password_no_blank));
                return;
            }

            // Only the password and notes are encrypted; the title stays plain because it is the
            // lookup key for the existing-entry checks and the replace.
            String encryptedTitle = encryptor.encrypt(password);
            String encryptedNote = encryptor.encrypt(note);

            // Must stay paired with the removeLastChar calls in onCreate.
            String modifiedEncryptTitle = CryptoHelper.duplicateLastChar(encryptedTitle);
            String modifiedEncryptNote = CryptoHelper.duplicateLastChar(encryptedNote);

            database.open();

            // A new login whose title already exists in "CL" is refused with a toast, and the form
            // stays open.
            if (!editing) {
                if (database.existsInCategory(title, "CL")) {
                    Toast.makeText(this, getString(R.string.title_exists), Toast.LENGTH_LONG).show();
                    database.close();
                    return;
                }
                database.insertLogin(title, modifiedEncryptTitle, modifiedEncryptNote, time);
            } else {

                if(database.isDuplicateTitle(title, "CL")) {
                    Toast.makeText(this, getString(R.string.title_exists), Toast.LENGTH_LONG).show();
                    database.close();
                    return;
                }
                // login.getTitle() still holds the title the entry was loaded with, so a renamed
                // entry replaces its own row.
                database.replaceLogin(login.getTitle(), title, modifiedEncryptTitle, modifiedEncryptNote, time);
            }

            database.close();

            Toast.makeText(this, getString(R.string.password_success), Toast.LENGTH_LONG).show();

        } catch (Exception e){
            // On an exception the toast is shown and control still falls through to the navigation
            // below.
            Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
        }

        // Not reached after the validation or duplicate-title returns, so the user can correct the
        // form.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("TabPos", 2);
        startActivity(intent);
        finish();

    }

    @Override
    public void onBackPressed() {
        intent = new Intent(this, MainActivity.class);
        intent.putExtra("TabPos", 2);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.mnu_add, menu);
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.destroy();
        }
        // Any pause finishes the activity, so unsaved input is discarded when the user leaves the
        // screen.
        AddComputerLogins.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the paid case, where adView was never assigned.
        if (adView != null) {
            adView.destroy();
        }
    }

    @SuppressWarnings("deprecation")
    private void applyTheme(){

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int primary = preferences.getInt("SelectedPrimaryColor", 0);
        int primaryDark = preferences.getInt("SelectedSecondaryColor", 0);
        int accent = preferences.getInt("SelectedAccentColor", 0);

        // A zero primary color means none was saved; the else branches use resource colors, with
        // window bar colors only from API 23.
        if(primary != 0){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primary));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(primaryDark);
                getWindow().setNavigationBarColor(accent);
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
            getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
            getWindow().setNavigationBarColor(getColor(R.color.colorAccent));
        }
        else{
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        }
    }
}
