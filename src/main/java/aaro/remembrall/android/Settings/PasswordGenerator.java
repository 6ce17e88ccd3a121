/*
 * Generates random passwords from user-chosen character groups and a length set with a seek bar,
 * and copies the result to the clipboard from the menu. The seek bar stores the length in
 * passwordLength and the generate button rebuilds the character pool from the checked boxes and
 * draws each character with SecureRandom. Non-premium users get an interstitial ad that is loaded
 * on create, reloaded after closing and on resume, and shown after a copy. Theme colours read from
 * preferences tint the bars, labels and button, and the window is protected from screenshots.
 */
package aaro.remembrall.android.Settings;

import aaro.remembrall.android.Classes.Constants;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.MainActivity;
import aaro.remembrall.android.R;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

import java.security.SecureRandom;

public class PasswordGenerator extends AppCompatActivity {

    TextView lengthText, headerText, passwordText, optionsText, lengthLabel;
    Button generateButton;
    Intent intent;
    boolean premium = false;
    AppCompatSeekBar lengthSeekBar;
    AppCompatCheckBox upperCaseBox,lowerCaseBox,  numbersBox,  specialCharsBox;

    RelativeLayout passwordLayout;
    /**
     * The four character groups are set in onCreate; charPool is rebuilt from them on every
     * generate click.
     */
    String lowerCaseChars, upperCaseChars, digitChars, specialChars, charPool;
    /**
     * Stays 0 until the seek bar is moved, because the change listener does not fire for the
     * initial progress.
     */
    int passwordLength;

    private int primaryColor, secondaryColor, accentColor;

    ClipboardManager clipboard;
    PreferenceStore preferences;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Iconics factory is installed before super.onCreate so it is in place before any
        // layout is inflated; the AppCompat delegate is handed to it.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));

        super.onCreate(savedInstanceState);
        this.passwordLength = 0;
        preferences = new PreferenceStore(this);
        // Fills primaryColor, secondaryColor and accentColor, which the labels and button use
        // further down, so it must run before those calls.
        applyThemeColors();
        this.lowerCaseChars = "abcdefghijklmnopqrstuvwxyz";
        this.upperCaseChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        this.digitChars = "0123456789";
        this.specialChars = "!@#$?%^*()_-";
        this.charPool = "";
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_password_generator);
        setTitle(getString(R.string.password_generator));

        try {

            lengthSeekBar = (AppCompatSeekBar)findViewById(R.id.dbLength);
            lengthText = (TextView)findViewById(R.id.txtLenght);
            passwordText = (TextView)findViewById(R.id.txtPassword);
            generateButton = (Button)findViewById(R.id.btnGenerate);
            headerText = (TextView)findViewById(R.id.txtHeader);
            optionsText = (TextView)findViewById(R.id.txtPasswordOptions);
            lengthLabel= (TextView)findViewById(R.id.txtPasswordLength);
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled}, //disabled
                            new int[]{android.R.attr.state_enabled} //enabled
                    },
                    new int[] {
                            Color.RED, //disabled
                            accentColor //enabled

                    }
            );

            lowerCaseBox = (AppCompatCheckBox)findViewById(R.id.alph_lower_case);
            upperCaseBox = (AppCompatCheckBox)findViewById(R.id.alph_upper_case);
            numbersBox = (AppCompatCheckBox)findViewById(R.id.numbers);
            specialCharsBox = (AppCompatCheckBox)findViewById(R.id.specialchars);

            //assign layout and buttons
            passwordLayout = (RelativeLayout) findViewById(R.id.rlPassword);

            clipboard =  (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // A missing flag counts as not premium.
            premium = preferences.getBoolean(Constants.inAppPaidKey,false);

            // The ad object is created in every case because onResume and showInterstitial call it
            // without checking premium; the initial load and reload-on-close listener are only set
            // up for non-premium users.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstatial_ad_unit_id));
            if (!premium) {
                AdRequest adRequestInters = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequestInters);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        AdRequest adRequestInters = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequestInters);
                    }
                });
            }

            headerText.setTextColor(secondaryColor);
            lengthLabel.setTextColor(secondaryColor);
            optionsText.setTextColor(secondaryColor);

            generateButton.setBackgroundColor(accentColor);

            generateButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try {

                        // Groups are added in the fixed order lower, upper, digits, special. For
                        // example, lower case plus numbers gives a 36-character pool.
                        charPool = "";
                        if (lowerCaseBox.isChecked()) {
                            charPool = lowerCaseChars;
                        }
                        if (upperCaseBox.isChecked()) {
                            charPool += upperCaseChars;
                        }
                        if (numbersBox.isChecked()) {
                            charPool += digitChars;
                        }
                        if (specialCharsBox.isChecked()) {
                            charPool += specialChars;
                        }

                        // Each position takes an independent index from SecureRandom in 0 to pool
                        // length minus 1; with length 12 and a 36-character pool that is twelve
                        // nextInt(36) draws. A length of 0 gives an empty text.
                        char[] password = new char[passwordLength];
                        SecureRandom random = new SecureRandom();
                        for (int i = 0; i < passwordLength; i++) {
                            // With no box checked and a length above 0, nextInt(0) throws
                            // IllegalArgumentException, which the catch below logs, leaving the
                            // previous password on screen.
                            password[i] = charPool.charAt(random.nextInt(charPool.length()));
                        }

                        passwordText.setText(String.valueOf(password));

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }

            });

            lengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // The progress value is used directly as the character count, so the seek
                    // bar's range is the allowed length range.
                    lengthText.setText(getString(R.string.strLength, progress));
                    passwordLength = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

        }catch (Exception e){
            // A failure while wiring the views is only logged, so any view or listener after the
            // failing step stays unset.
            Crashlytics.logException(e);
        }

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            intent = new Intent(PasswordGenerator.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        if(id == R.id.action_copy){
            // Copying happens only when a password is shown, and each copy is followed by an
            // attempt to show the ad.
            if(!passwordText.getText().toString().equals("")){
                ClipData clip = ClipData.newPlainText("text", passwordText.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this,"Password copied to clipboard",Toast.LENGTH_LONG).show();
                showInterstitial();
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs for premium users too; showing is still blocked by the premium check in
        // showInterstitial.
        if(!interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }

    }

    @Override
    public void onBackPressed() {
        intent = new Intent(PasswordGenerator.this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_password_generator, menu);
        return true;
    }

    private void showInterstitial() {
        // The ad shows only when it has finished loading and the user is not premium; otherwise
        // nothing happens.
        if(interstitialAd.isLoaded()) {
            if( !premium){
                interstitialAd.show();}
        }
    }

    private void applyThemeColors() {
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        primaryColor = preferences.getInt("SelectedPrimaryColor", 0);
        secondaryColor = preferences.getInt("SelectedSecondaryColor", 0);
        accentColor = preferences.getInt("SelectedAccentColor", 0);
        if(primaryColor!=0) {
            ab.setBackgroundDrawable(new ColorDrawable(primaryColor));
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(secondaryColor);
                getWindow().setNavigationBarColor(accentColor);
            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ab.setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
                getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
                getWindow().setNavigationBarColor(getColor(R.color.colorAccent));
            } else {
                ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            }
        }
    }
}
