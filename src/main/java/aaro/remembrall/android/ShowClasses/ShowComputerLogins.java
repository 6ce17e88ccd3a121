/*
 * Shows one saved computer login, which arrives as a serialized LoginItem under the extra
 * "Object". The title is shown as stored, while the password and notes are decoded through
 * CryptoHelper. The password starts masked with asterisks: a toggle icon swaps between the mask
 * and the decoded text, and a copy icon puts the decoded password on the clipboard. The options
 * menu deletes the entry after confirmation, sends the unchanged login to AddComputerLogins, or
 * returns to MainActivity. onPause destroys the ad and finishes the activity.
 */
package aaro.remembrall.android.ShowClasses;

import aaro.remembrall.android.AddClasses.AddComputerLogins;
import aaro.remembrall.android.Classes.Constants;
import aaro.remembrall.android.Classes.CryptoHelper;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.MainActivity;
import aaro.remembrall.android.R;
import aaro.remembrall.android.entries.LoginItem;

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
 * The activity handles the copy icon's clicks itself, while the toggle icon gets its own anonymous
 * listener. Both read the password field filled in onCreate.
 */
public class ShowComputerLogins extends AppCompatActivity implements View.OnClickListener {

    String title, password, notes;
    Intent homeIntent = null;
    TextView titleView, notesView, passwordView;
    CryptoHelper crypter;

    Context context;

    /**
     * This flag is shared with the toggle listener. false means the mask is shown, and each click
     * flips it along with the icon color.
     */
    boolean passwordVisible = false;

    RemembrallDatabaseHelper database;
    IconicsImageView toggleButton;
    LoginItem login;
    PreferenceStore settings;
    IconicsImageView copyPasswordButton;
    /**
     * Trimmed in onCreate to the password's length, then reused by the toggle each time the
     * password is hidden again.
     */
    String maskedPassword = "**************************************************************";

    private AdView adView;
    private int primaryColor, secondaryColor, accentColor;

    boolean adsDisabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);

        // settings must exist before applyTheme, which reads the saved colors from it.
        settings = new PreferenceStore(this);

        applyTheme();
        // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview, including
        // while the password is revealed.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_show_computer_logins);
        setTitle(getString(R.string.activity_view));

        context = getApplicationContext();

        // Any exception here is only logged. Steps after the failing one do not run, so later
        // fields stay null, and the toggle listener is never attached.
        try {

            login = new LoginItem();
            // This uses the same "Object" key that the edit action writes for AddComputerLogins.
            login = (LoginItem) getIntent().getExtras().get("Object");

            copyPasswordButton = (IconicsImageView) this.findViewById(R.id.imgCopyPassword);
            copyPasswordButton.setOnClickListener(this);


            crypter = new CryptoHelper();

            title = login.getTitle();
            // Stored fields go through removeLastChar before decrypt, in that order. The
            // title stays plain text.
            password = CryptoHelper.removeLastChar(login.getPassword());
            notes = CryptoHelper.removeLastChar(login.getNotes());
            // Only the trimmed strings are decrypted. login is not reassigned from the decoded
            // values.
            password = crypter.decrypt(password);
            notes = crypter.decrypt(notes);

            notesView = (TextView) findViewById(R.id.txtNotes);
            notesView.setText(notes);

            titleView = (TextView) findViewById(R.id.txtTitle);
            titleView.setText(title);

            passwordView = (TextView) findViewById(R.id.txtPassword);

            // Mask has the password's length, capped at the mask's own length
            maskedPassword = maskedPassword.substring(0, Math.min(password.length(), maskedPassword.length()));
            passwordView.setText(maskedPassword);

            toggleButton = (IconicsImageView) findViewById(R.id.imgViewPw);

            crypter = new CryptoHelper();
            database = new RemembrallDatabaseHelper(this);

            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!passwordVisible) {
                        // Red marks the password as revealed, and the grey color below restores
                        // the hidden look.
                        toggleButton.setColor(Color.RED);

                        passwordView.setText(password);
                        passwordVisible = true;
                    } else {
                        toggleButton.setColor(ContextCompat.getColor(ShowComputerLogins.this, R.color.md_grey_400));

                        passwordView.setText(maskedPassword);
                        passwordVisible = false;
                    }
                }
            });
        }
        catch(Exception e)
        {
            com.crashlytics.android.Crashlytics.logException(e);
        }

        // Ads load unless the paid flag is stored as true, since a missing key defaults to false.
        adsDisabled = settings.getBoolean(Constants.inAppPaidKey, false);

        if(!adsDisabled){
            adView = (AdView) this.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView stays null when ads are disabled.
        if(adView != null){
            adView.destroy();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_delete:
            {

                // The dialog title is the confirm-title string, a space, the shown title and a
                // question mark.
                String titleForDialog = getResources().getString(R.string.delete_confirm_title) + " " + titleView.getText() + "?";

                new MaterialDialog.Builder(this)
                        .title(titleForDialog).content(R.string.delete_confirm_message)
                        .positiveText(getResources().getString(R.string.positive_text)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        RemembrallDatabaseHelper database = new RemembrallDatabaseHelper(ShowComputerLogins.this);
                        database.open();
                        // The entry is chosen by the "CL" key and the displayed title, so this
                        // depends on titleView having been set in onCreate. A fresh helper is
                        // opened and closed inside the callback.
                        database.deleteEntry("CL", titleView.getText().toString());
                        database.close();

                        Intent intent = new Intent(ShowComputerLogins.this, MainActivity.class);
                        // TabPos 2 is the same value that Back and the home arrow send to
                        // MainActivity.
                        intent.putExtra("TabPos", 2);
                        startActivity(intent);
                        finish();
                    }
                })
                        .negativeText(getResources().getString(R.string.negative_text)).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                        .show();

            }
            break;
            case R.id.action_edit: {
                Bundle bundle = new Bundle();
                // This sends the login in the stored form it arrived in, not the decoded password
                // or notes.
                bundle.putSerializable("Object", login);
                Intent intent = new Intent(ShowComputerLogins.this, AddComputerLogins.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } break;
            case android.R.id.home:
                homeIntent = new Intent(ShowComputerLogins.this, MainActivity.class);
                homeIntent.putExtra("TabPos", 2);
                startActivity(homeIntent);
                finish();
                break;
        }

        // Handled or not, every case returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(adView != null)
        {
            adView.destroy();
        }
        // Any pause finishes the activity, so the revealed state and the decoded password go with
        // it. Opening the edit screen also closes this one.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity with TabPos 2 instead of popping the back stack.
        homeIntent = new Intent(ShowComputerLogins.this, MainActivity.class);
        homeIntent.putExtra("TabPos", 2);
        startActivity(homeIntent);
        finish();
    }

    /**
     * A saved primary color of 0 means none was chosen, and the resource colors are used instead.
     * With a custom color, the status and navigation bars change only from Lollipop on. In the
     * default case they change only from API 23, where Context.getColor(int) exists, and below
     * that only the action bar is colored.
     */
    private void applyTheme(){

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        primaryColor = settings.getInt("SelectedPrimaryColor", 0);
        secondaryColor = settings.getInt("SelectedSecondaryColor", 0);
        accentColor = settings.getInt("SelectedAccentColor", 0);

        if(primaryColor != 0){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setStatusBarColor(secondaryColor);
                getWindow().setNavigationBarColor(accentColor);
            }
        }
        else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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
    public void onClick(View v)
    {

        ClipData clip = null;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        String textToCopy = "";

        switch (v.getId()) {
            case R.id.imgCopyPassword: {
                // This copies the password field rather than the view text, so the decoded
                // password is copied even while the mask is shown.
                clip = ClipData.newPlainText("text", password);
                textToCopy = getString(R.string.cPassword);
            }
            break;
            default:{}
        }

        // clip stays null for any view other than the copy icon, and that shows the error toast
        // instead.
        if(clip != null){
            clipboard.setPrimaryClip(clip);

            Toast copiedToClipboardToast = Toast.makeText(this, textToCopy + " " + getString(R.string.copied_to_cli), Toast.LENGTH_LONG);
            copiedToClipboardToast.show();
        }
        else{
            Toast copiedToClipboardToast = Toast.makeText(this, getString(R.string.error_copy), Toast.LENGTH_LONG);
            copiedToClipboardToast.show();
        }
    }
}
