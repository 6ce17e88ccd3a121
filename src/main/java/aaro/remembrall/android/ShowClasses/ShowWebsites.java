/*
 * Shows one saved website login, decrypting its fields for display and offering copy, reveal, edit
 * and delete actions. onCreate reads a serialized WebsiteEntry from the intent extra "Object",
 * strips and decrypts the username, password, notes and URL, and fills the views. The password
 * stays masked until the eye button toggles it through the passwordShown flag. Edit passes the
 * entry to AddWebsites, and delete removes the row by the "WS" type and title after confirmation.
 * Up, back and delete relaunch MainActivity on tab 5, and pausing simply finishes this screen.
 */
package aaro.remembrall.android.ShowClasses;

import aaro.remembrall.android.AddClasses.AddWebsites;
import aaro.remembrall.android.Classes.Constants;
import aaro.remembrall.android.Classes.CryptoHelper;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.MainActivity;
import aaro.remembrall.android.R;
import aaro.remembrall.android.entries.WebsiteEntry;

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
 * Acts as the listener for the two copy buttons, which are told apart by view id in onClick.
 */
public class ShowWebsites extends AppCompatActivity implements View.OnClickListener {

    IconicsImageView viewPasswordButton;
    TextView titleView;
    TextView notesView;
    TextView usernameView;
    TextView passwordView;
    Intent intent = null;
    Context context;
    RemembrallDatabaseHelper database;
    CryptoHelper encryptor;
    String username;
    String website;
    IconicsImageView copyUsernameButton;
    IconicsImageView copyPasswordButton;
    /**
     * Decrypted password, which the reveal toggle and the password copy both read instead of the
     * possibly masked view.
     */
    String password;
    /**
     * Tracks whether the plain password is on screen; only the eye button's listener changes it.
     */
    boolean passwordShown = false;
    WebsiteEntry entry;
    String title;
    String notes;
    TextView websiteView;
    /**
     * Trimmed in onCreate to the password's length; before that step it is the full mask.
     */
    String maskedPassword = "**************************************************************";
    /**
     * Stays null when ads are disabled, hence the null checks in onPause and onDestroy.
     */
    private AdView adView;
    boolean adsDisabled = false;
    PreferenceStore prefs;

    private int primaryColor;
    private int secondaryColor;
    private int accentColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory has to be set before super.onCreate and before inflation for the Iconics
        // icons in the layout to resolve.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        prefs = new PreferenceStore(this);
        // Depends on prefs and must run before setContentView.
        applyColorTheme();

        // FLAG_SECURE blocks screenshots and blanks the recent-apps thumbnail while plain
        // credentials are shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_show_websites);
        setTitle(getString(R.string.activity_view));
        context = getApplicationContext();
        // A failure anywhere in this block, such as a missing "Object" extra or a failed decrypt,
        // is logged, and the remaining views and listeners are left unset; the ads are still
        // requested afterwards.
        try {
            entry = new WebsiteEntry();
            entry = (WebsiteEntry)getIntent().getExtras().get("Object");
            encryptor = new CryptoHelper();

            title = entry.getTitle();
            // Each encrypted field has its last character removed by removeLastChar before
            // decryption; the title is used as stored.
            password = CryptoHelper.removeLastChar(entry.getPassword());
            username = CryptoHelper.removeLastChar(entry.getUsername());
            notes = CryptoHelper.removeLastChar(entry.getNotes());
            website = CryptoHelper.removeLastChar(entry.getWebsite());

            username = encryptor.decrypt(username);
            notes = encryptor.decrypt(notes);
            password = encryptor.decrypt(password);
            website = encryptor.decrypt(website);

            copyUsernameButton = (IconicsImageView) findViewById(R.id.imgCopyUsername);
            copyPasswordButton = (IconicsImageView) findViewById(R.id.imgCopyPassword);

            copyUsernameButton.setOnClickListener(this);
            copyPasswordButton.setOnClickListener(this);

            notesView = (TextView)findViewById(R.id.txtNotes);
            notesView.setText(notes);

            titleView = (TextView)findViewById(R.id.txtTitle);
            titleView.setText(title);

            usernameView = (TextView)findViewById(R.id.txtUsername);
            usernameView.setText(username);

            websiteView = (TextView)findViewById(R.id.txtWebsite);
            websiteView.setText(website);

            passwordView = (TextView)findViewById(R.id.txtPassword);
            // One asterisk per password character, capped at the mask's length
            maskedPassword = maskedPassword.substring(0, Math.min(password.length(), maskedPassword.length()));
            passwordView.setText(maskedPassword);

            viewPasswordButton = (IconicsImageView)findViewById(R.id.imgViewPw);

            encryptor = new CryptoHelper();
            database = new RemembrallDatabaseHelper(ShowWebsites.this);
            // Swaps between the plain password with a red icon and the mask with a grey icon on
            // each tap.
            viewPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!passwordShown) {
                        viewPasswordButton.setColor(Color.RED);
                        passwordView.setText(password);
                        passwordShown = true;
                    }
                    else {
                        viewPasswordButton.setColor(ContextCompat.getColor(ShowWebsites.this, R.color.md_grey_400));
                        passwordView.setText(maskedPassword);
                        passwordShown = false;
                    }
                }
            });
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(e);
        }

        // Ads are shown unless the stored purchase flag is true; the default is false.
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

        switch (id) {
            case R.id.action_edit:
                Bundle bundle = new Bundle();
                // The entry is forwarded unchanged, with its fields still in their stored form.
                bundle.putSerializable("Object", entry);
                Intent intent = new Intent(this, AddWebsites.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.action_delete:
                // The title text is appended directly after the prompt string, followed by " ?".
                String confirmationTitle = getResources().getString(R.string.delete_confirm_title) + titleView.getText() + " ?";
                new MaterialDialog.Builder(this)
                        .title(confirmationTitle)
                        .content(R.string.delete_confirm_message)
                        .positiveText(getResources().getString(R.string.positive_text))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                RemembrallDatabaseHelper dbHelper = new RemembrallDatabaseHelper(ShowWebsites.this);
                                dbHelper.open();
                                // Removes the row matching the "WS" type and the title shown in
                                // titleView.
                                dbHelper.deleteEntry("WS", titleView.getText().toString());
                                dbHelper.close();
                                Intent intent = new Intent(ShowWebsites.this, MainActivity.class);
                                // Tab index 5 is the tab MainActivity opens for this entry type on
                                // every return path from this screen.
                                intent.putExtra("TabPos", 5);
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
                this.intent.putExtra("TabPos", 5);
                startActivity(this.intent);
                finish();
                break;
        }
        // Handled items also reach the superclass call, whose result is returned.
        return super.onOptionsItemSelected(item);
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
        // Finishing here removes the screen from the back stack whenever it loses focus, including
        // when the edit screen opens.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Overrides back so that it always lands on MainActivity at tab 5 rather than the previous
        // activity.
        intent = new Intent(this, MainActivity.class);
        intent.putExtra("TabPos", 5);
        startActivity(intent);
        finish();
    }

    private void applyColorTheme() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        primaryColor = prefs.getInt("SelectedPrimaryColor", 0);
        secondaryColor = prefs.getInt("SelectedSecondaryColor", 0);
        accentColor = prefs.getInt("SelectedAccentColor", 0);
        // A stored primary colour of 0 counts as "no custom theme" and falls through to the
        // resource colours.
        if(primaryColor != 0){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
            // Window bar colours need Lollipop or later; below that, only the action bar is
            // tinted.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(secondaryColor);
                getWindow().setNavigationBarColor(accentColor);
            }
        }
        else{
            // Context.getColor needs M; earlier devices use Resources.getColor and skip the status
            // and navigation bars.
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
                // The username comes from its view, but the password comes from the decrypted
                // field, so a masked display never ends up on the clipboard.
                clipData = ClipData.newPlainText("text", usernameView.getText());
                message = getString(R.string.cUsername);
                break;
            case R.id.imgCopyPassword:
                clipData = ClipData.newPlainText("text", password);
                message = getString(R.string.cPassword);
                break;
        }
        // Reached with null only for an unmatched view id, which shows the copy-error toast.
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
