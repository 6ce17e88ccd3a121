/*
 * Shows one saved social-media login, decrypting its fields for display and offering copy, reveal,
 * edit and delete actions. onCreate reads a serialized SocialMediaEntry from the intent extra
 * "Object", strips and decrypts each field, and fills the views. The password stays masked until
 * the eye button toggles it through the shared passwordShown flag. Edit hands the same entry to
 * AddSocialMedia, and delete removes the row by the "SM" type and title after a confirmation
 * dialog. Every exit path (up, back, delete, pause) finishes this screen, and all but pause return
 * to MainActivity on tab 0.
 */
package aaro.remembrall.android.ShowClasses;

import aaro.remembrall.android.AddClasses.AddSocialMedia;
import aaro.remembrall.android.Classes.Constants;
import aaro.remembrall.android.Classes.CryptoHelper;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.MainActivity;
import aaro.remembrall.android.R;
import aaro.remembrall.android.entries.SocialMediaEntry;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.mikepenz.iconics.view.IconicsImageView;

/**
 * Also serves as the click listener for both copy buttons, which are dispatched by view id in
 * onClick.
 */
public class ShowSocialMedia extends AppCompatActivity implements View.OnClickListener {

    IconicsImageView viewPasswordButton;
    TextView titleView;
    TextView notesView;
    TextView serviceView;
    TextView usernameView;
    TextView passwordView;
    /**
     * Reused by the up and back handlers to relaunch MainActivity.
     */
    Intent intent = null;
    Context context;
    RemembrallDatabaseHelper database;
    CryptoHelper encryptor;
    String username;
    IconicsImageView copyUsernameButton;
    IconicsImageView copyPasswordButton;
    /**
     * Holds the decrypted password; the reveal toggle and the copy button read it rather than the
     * password view, which may show the mask.
     */
    String password;
    /**
     * True while the plain password is visible; it is flipped only by the eye button's listener.
     */
    boolean passwordShown = false;
    SocialMediaEntry entry;
    String title;
    String notes;
    String service;
    /**
     * Full-length mask source; onCreate trims it to the password's length, so it only holds the
     * trimmed mask after that step runs.
     */
    String maskedPassword = "**************************************************************";
    /**
     * Only assigned when ads are enabled, so it stays null for paid users and the lifecycle
     * methods check it before use.
     */
    private AdView adView;
    boolean adsDisabled = false;
    PreferenceStore prefs;

    /**
     * The three theme colours are read from preferences in applyColorTheme, and 0 there means no
     * colour was chosen.
     */
    private int primaryColor;
    private int secondaryColor;
    private int accentColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The Iconics factory must be installed before super.onCreate and before inflation so that
        // icon attributes in the layout are resolved.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        prefs = new PreferenceStore(this);
        // Runs before setContentView and needs prefs, so it must follow the PreferenceStore
        // creation.
        applyColorTheme();
        // FLAG_SECURE stops screenshots and hides the window content in the recent-apps preview
        // while decrypted secrets are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_show_social_media);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = getApplicationContext();
        setTitle(context.getString(R.string.activity_view));
        // Any exception here, such as missing extras or a failed decrypt, is logged and skips the
        // rest of the setup, leaving later views empty and unwired; the ad code below still runs.
        try {
            entry = new SocialMediaEntry();
            entry = (SocialMediaEntry)getIntent().getExtras().get("Object");
            encryptor = new CryptoHelper();

            copyUsernameButton = (IconicsImageView) findViewById(R.id.imgCopyUsername);
            copyPasswordButton = (IconicsImageView) findViewById(R.id.imgCopyPassword);

            copyUsernameButton.setOnClickListener(this);
            copyPasswordButton.setOnClickListener(this);

            title = entry.getTitle();
            // Each stored field loses its final character through removeLastChar before decrypt is
            // applied; the title is shown as stored, without this step.
            username = CryptoHelper.removeLastChar(entry.getUsername());
            password = CryptoHelper.removeLastChar(entry.getPassword());
            notes = CryptoHelper.removeLastChar(entry.getNotes());
            service = CryptoHelper.removeLastChar(entry.getService());

            username = encryptor.decrypt(username);
            password = encryptor.decrypt(password);
            notes = encryptor.decrypt(notes);
            service = encryptor.decrypt(service);

            notesView = (TextView)findViewById(R.id.txtNotes);
            notesView.setText(notes);

            titleView = (TextView)findViewById(R.id.txtTitle);
            titleView.setText(title);

            usernameView = (TextView)findViewById(R.id.txtUsername);
            usernameView.setText(username);

            passwordView = (TextView)findViewById(R.id.txtPassword);
            // One asterisk per password character, capped at the mask's length
            maskedPassword = maskedPassword.substring(0, Math.min(password.length(), maskedPassword.length()));
            passwordView.setText(maskedPassword);


            viewPasswordButton = (IconicsImageView)findViewById(R.id.imgViewPw);

            serviceView = (TextView) findViewById(R.id.txtService);
            serviceView.setText(service);
            encryptor = new CryptoHelper();
            database = new RemembrallDatabaseHelper(ShowSocialMedia.this);
            // Toggles between the plain and masked text, tinting the button red while the password
            // is shown and grey once it is hidden again.
            viewPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!passwordShown) {
                        viewPasswordButton.setColor(Color.RED);
                        passwordView.setText(password);
                        passwordShown = true;
                    }
                    else {
                        viewPasswordButton.setColor(ContextCompat.getColor(ShowSocialMedia.this, R.color.md_grey_400));
                        passwordView.setText(maskedPassword);
                        passwordShown = false;
                    }
                }
            });
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(e);
        }

        // Ads load unless the purchase flag is stored as true; a missing key counts as not paid.
        adsDisabled = prefs.getBoolean(Constants.inAppPaidKey, false);
        if(!adsDisabled) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.action_edit:
                Bundle bundle = new Bundle();
                // Passes on the entry exactly as received, with its fields still in their stored
                // form.
                bundle.putSerializable("Object", entry);
                Intent intent = new Intent(this, AddSocialMedia.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.action_delete:
                // For example, a title "Work" yields the confirmation prompt text followed by "
                // Work?".
                String confirmationTitle = getResources().getString(R.string.delete_confirm_title) + " " + titleView.getText() + "?";
                new MaterialDialog.Builder(this)
                        .title(confirmationTitle)
                        .content(R.string.delete_confirm_message)
                        .positiveText(getResources().getString(R.string.positive_text))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                RemembrallDatabaseHelper dbHelper = new RemembrallDatabaseHelper(ShowSocialMedia.this);
                                dbHelper.open();
                                // Deletes by the "SM" type and the title text currently shown, not
                                // by any other key from the entry.
                                dbHelper.deleteEntry("SM", titleView.getText().toString());
                                dbHelper.close();
                                Intent intent = new Intent(ShowSocialMedia.this, MainActivity.class);
                                // TabPos 0 tells MainActivity which tab to open when returning
                                // from this screen.
                                intent.putExtra("TabPos", 0);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .negativeText(getResources().getString(R.string.negative_text))
                        .onNegative(new MaterialDialog.SingleButtonCallback(){
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case android.R.id.home:
                this.intent = new Intent(this, MainActivity.class);
                this.intent.putExtra("TabPos", 0);
                startActivity(this.intent);
                finish();
                break;
        }
        // Each handled case still falls through to the superclass call, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with an explicit relaunch of MainActivity on tab 0.
        intent = new Intent(this, MainActivity.class);
        intent.putExtra("TabPos", 0);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(adView != null) {
            adView.destroy();
        }
        // Finishing on every pause means this screen never stays in the back stack; leaving the
        // app or opening the editor closes it.
        finish();
    }

    private void applyColorTheme() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A stored colour of exactly 0 is indistinguishable from "unset", so it selects the
        // default resource colours below.
        primaryColor = prefs.getInt("SelectedPrimaryColor", 0);
        secondaryColor = prefs.getInt("SelectedSecondaryColor", 0);
        accentColor = prefs.getInt("SelectedAccentColor", 0);
        if(primaryColor != 0){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
            // Status and navigation bar colours can only be set from Lollipop on; older devices
            // get only the action bar colour.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(secondaryColor);
                getWindow().setNavigationBarColor(accentColor);
            }
        }
        else{
            // The default branch uses Context.getColor, which exists only from M; older versions
            // fall back to Resources.getColor and colour only the action bar.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
                getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
                getWindow().setNavigationBarColor(getColor(R.color.colorAccent));
            }
            else{
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            }
        }
    }

    @Override
    public void onClick(View v) {
        ClipboardManager cm;
        ClipData clipData = null;
        String message = "";
        cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        switch(v.getId()) {
            case R.id.imgCopyUsername:
                // The username is copied from the view, while the password is copied from the
                // decrypted field so that the mask is never copied.
                clipData = ClipData.newPlainText("text", usernameView.getText());
                message = getString(R.string.cUsername);
                break;
            case R.id.imgCopyPassword:
                clipData = ClipData.newPlainText("text", password);
                message = getString(R.string.cPassword);
                break;
        }
        // An id other than the two copy buttons leaves clipData null, which shows the error toast
        // instead.
        if(clipData != null){
            cm.setPrimaryClip(clipData);
            Toast.makeText(this,
                    message + " " + getString(R.string.copied_to_cli),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this,
                    getString(R.string.error_copy),
                    Toast.LENGTH_LONG).show();
        }
    }
}
