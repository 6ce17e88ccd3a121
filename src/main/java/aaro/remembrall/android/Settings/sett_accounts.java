/*
 * Shows the account settings screen: the recovery email, the main password behind a mask, and a
 * fingerprint login switch. loadAccountDetails reads both values from the database, decrypts the
 * password and binds the row listeners. Each change dialog writes the new value, then calls
 * loadAccountDetails again to refresh the screen. The switch saves its state only when the paid
 * flag is set. The activity finishes whenever it pauses, closes the shared database helper in
 * onDestroy, and back or home return to SettingsHome.
 */
package aaro.remembrall.android.Settings;

import aaro.remembrall.android.Classes.Constants;
import aaro.remembrall.android.Classes.CryptoHelper;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.iconics.context.IconicsContextWrapper;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.mikepenz.iconics.view.IconicsImageView;

public class sett_accounts extends AppCompatActivity {

    Intent navIntent;
    /**
     * Null until loadAccountDetails first runs, which is why onDestroy checks for null before
     * closing.
     */
    RemembrallDatabaseHelper dbHelper;
    // Declaration of the CryptoHelper instances.
    CryptoHelper emailCipher;
    /**
     * Used only to encrypt a newly entered password; decryption on load goes through emailCipher
     * instead.
     */
    private CryptoHelper passwordCipher;

    // Color Integers
	private int primaryColor, secondaryColor, accentColor;
    PreferenceStore preferences;

    /**
     * Holds the decrypted main password after each load; the change dialog prefills it and the eye
     * toggle reveals it.
     */
    String password;
    String email;
    TextView passwordText;
    TextView emailText;
    IconicsImageView passwordToggle;
    TextView headerText;
    TextView fingerprintHeaderText;
    RelativeLayout emailRow, passwordRow, fingerprintRow;
    SwitchCompat fingerprintSwitch;

    /**
     * Tracks whether passwordText shows the plain password or the mask, and is flipped by the
     * toggle.
     */
    boolean passwordVisible = false;
    /**
     * Cut to the password's length on each load so the mask shows one asterisk per character; the
     * cut string replaces this field.
     */
    String maskedPassword = "**************************************************************";
    boolean fingerprintEnabled = false;
    /**
     * Read once in onCreate; the switch listener checks it on every change.
     */
    boolean isPaidUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Iconics factory must be set before super.onCreate, so AppCompat finds it already
        // installed.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        preferences = new PreferenceStore(this);
        applyThemeColors();
        // Keeps the email and password out of screenshots and the recents thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_sett_accounts);
        setTitle(getString(R.string.sett_Acc_name));
        // A missing key defaults to false, so the user counts as unpaid.
        isPaidUser = preferences.getBoolean(Constants.inAppPaidKey, false);

        // Any exception from view lookups, the fingerprint service or loading is logged to
        // Crashlytics and leaves the rest of the screen unset.
        try {
            passwordCipher              = new CryptoHelper();
            passwordToggle              = (IconicsImageView) findViewById(R.id.imgViewPw);
            passwordText                = (TextView) findViewById(R.id.txtPassword);
            emailText                   = (TextView) findViewById(R.id.txtEmailID);
            emailRow                    = (RelativeLayout) findViewById(R.id.parent);
            passwordRow                 = (RelativeLayout) findViewById(R.id.parentTwo);
            fingerprintSwitch           = (SwitchCompat) findViewById(R.id.swFingerprintLogin);
            fingerprintRow              = (RelativeLayout) findViewById(R.id.parentThree);
            headerText                  = (TextView) findViewById(R.id.txtHeader);
            fingerprintHeaderText       = (TextView) findViewById(R.id.txtFingerprintHeader);
            // Defaults to false when the key was never written.
            fingerprintEnabled          = preferences.getBoolean("FingerprintLoginEnabled", false);

            // Hardware is checked only while the feature is off; when the preference is on, the
            // switch is checked and stays enabled whatever the hardware.
            if (!fingerprintEnabled)
            {
                // On Android 6.0 and above, disable the switch when the device has no
                // fingerprint hardware.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // FingerprintManager is a Marshmallow API, hence the version check; below it
                    // the switch stays enabled.
                    FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(
                            Context.FINGERPRINT_SERVICE);
                    if (!fingerprintManager.isHardwareDetected())
                        fingerprintSwitch.setEnabled(false);
                }
            }
            else
            {
                // Set before the listener is attached below, so this neither runs the paid check
                // nor shows a toast.
                fingerprintSwitch.setChecked(true);
            }

            // For unpaid users the switch still moves, but only a toast appears and the stored
            // preference keeps its old value.
            fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isPaidUser)
                    {
                        // Both branches store isChecked itself; they differ only in which toast is
                        // shown.
                        if (isChecked)
                        {
                            preferences.putBoolean("FingerprintLoginEnabled", isChecked);
                            Toast.makeText(sett_accounts.this, getString(R.string.fplEnabled), Toast.LENGTH_LONG)
                                    .show();
                        } else
                        {
                            preferences.putBoolean("FingerprintLoginEnabled", isChecked);
                            Toast.makeText(sett_accounts.this, getString(R.string.fplDisabled), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                    else
                    {
                        Toast.makeText(sett_accounts.this, getString(R.string.paidOnlyFeature), Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });

            // Runs after the listener is attached, so the setChecked inside it calls the listener
            // only when the stored value differs from the switch's current state.
            loadAccountDetails();

            // With no stored theme, secondaryColor is 0, so the headers take the default
            // secondary color instead of turning fully transparent.
            int headerColor = secondaryColor != 0 ? secondaryColor : ContextCompat.getColor(this, R.color.colorPrimaryDark);
            headerText.setTextColor(headerColor);
            fingerprintHeaderText.setTextColor(headerColor);
        }
        // Handle any security or other exception.
        catch (SecurityException e) {
            // Both catch branches only log to Crashlytics; SecurityException is separated out but
            // handled the same way.
            com.crashlytics.android.Crashlytics.logException(e);
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with Iconics before onCreate runs, alongside the inflater factory
        // set there.
        super.attachBaseContext(IconicsContextWrapper.wrap(newBase));
    }

    /**
     * Reads the password and email, decrypts the password, and binds every row listener and text.
     * Called from onCreate and again after each dialog saves, so each call replaces the previous
     * listeners.
     */
    private void loadAccountDetails()
    {
        try
        {

            // One helper serves every call, including the reloads triggered by the dialogs, and is
            // closed in onDestroy.
            if (dbHelper == null)
                dbHelper    = new RemembrallDatabaseHelper(this);
            // A new CryptoHelper on every load; it is the one that decrypts the stored password.
            emailCipher     = new CryptoHelper();
            // open runs on every load, including reloads while the helper is already open.
            dbHelper.open();
            // Both queries keep the value in column 1 of the first row; an empty result leaves the
            // previous password or email in place.
            Cursor mCursor  = dbHelper.queryMainPassword();
            Cursor nCursor  = dbHelper.queryRecoveryEmail();

            if(mCursor != null && mCursor.moveToFirst())
                password    = mCursor.getString(1);

            if(nCursor != null && nCursor.moveToFirst())
                email   = nCursor.getString(1);
            mCursor.close();
            nCursor.close();

            // Saving appends a duplicate of the last character after encrypting, so loading strips
            // that character before decrypting; the two paths must stay mirror images.
            password    = CryptoHelper.removeLastChar(password);
            password    = emailCipher.decrypt(password);

            emailRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prefilled with the current email; the false argument refuses empty input.
                    new MaterialDialog.Builder(sett_accounts.this)
                            .title(R.string.sett_email_change_title)
                            .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                            .negativeText("Cancel")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .input(getResources().getString(R.string.Email_Id), email, false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    // The new email is stored three ways: plain and shifted in the
                                    // database, and the shifted form under a preference key.
                                    String recoveryEmailShifted = CryptoHelper.shiftChars(input.toString());
                                    dbHelper.replaceRecoverySettings(input.toString(), recoveryEmailShifted);
                                    // Reloading rereads the database so the screen shows the new
                                    // email before the dialog closes.
                                    loadAccountDetails();
                                    preferences.putString("X2Y[Y<yhnkjTw{X", recoveryEmailShifted);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });

            passwordRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(sett_accounts.this)
                            .title(R.string.sett_password_change_title)
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .inputRange(4,4)
                            .negativeText("Cancel")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .positiveText("Ok")
                            .input(getResources().getString(R.string.sett_pw_header), password, false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    // Encrypt, then duplicate the last character: the reverse of
                                    // the load path, which strips the last character and then
                                    // decrypts.
                                    String encryptedString = passwordCipher.encrypt(input.toString());
                                    encryptedString = CryptoHelper.duplicateLastChar(encryptedString);
                                    // The reload after this write refreshes the password field,
                                    // the mask and the dialog prefill.
                                    dbHelper.replaceMainPassword(encryptedString);
                                    loadAccountDetails();
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });

            emailText.setText(email);
            // Example: a four-digit password cuts the mask to four asterisks.
            maskedPassword = maskedPassword.substring(0, password.length());
            passwordText.setText(maskedPassword);
            // Resyncs the switch with the stored preference on every reload.
            fingerprintSwitch.setChecked(preferences.getBoolean("FingerprintLoginEnabled", false));

            passwordToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // A red icon marks the revealed state and grey the masked one; each tap swaps
                    // the text and the flag together.
                    if(!passwordVisible) {
                        passwordToggle.setColor(Color.RED);
                        passwordText.setText(password);
                        passwordVisible = true;
                    }
                    else {
                        passwordToggle.setColor(ContextCompat.getColor(sett_accounts.this, R.color.md_grey_400));
                        passwordText.setText(maskedPassword);
                        passwordVisible = false;
                    }
                }
            });
        }
        // Handle any exception.
        catch (Exception e) {
            // Any exception is logged, and the listeners and texts after the failing step stay
            // unbound.
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // Home returns to SettingsHome and finishes this screen, as back does.
                navIntent = new Intent(this, SettingsHome.class);
                startActivity(navIntent);
                finish();
                break;
        }
        // Reached even after the home case, so the superclass result is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Go back to Settings Hub.
        startActivity(new Intent(this, SettingsHome.class));
        // Finishing ensures this screen is not left on the back stack under SettingsHome.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper may be null if loading failed before creating it, or already closed.
        if (dbHelper != null && dbHelper.isOpen()) dbHelper.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means any interruption ends the screen; it is reached again
        // only through SettingsHome.
        finish();
    }

    /**
     * Must run in onCreate before the header text colors are set, since they read secondaryColor
     * from here.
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

        // A stored primary color selects the custom path, with the secondary and accent colors
        // going to the status and navigation bars.
        if(primaryColor != 0)
        {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setStatusBarColor(secondaryColor);
                getWindow().setNavigationBarColor(accentColor);
            }
        }
        else
        {
            // Context.getColor exists only from Marshmallow; older versions tint the action bar
            // through Resources and leave the system bars alone.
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
