/*
 * Lets the user pick three theme colors, one each for the action bar, the status bar and the
 * navigation bar, through a palette dialog. Each choice is saved in PreferenceStore under a fixed
 * key and shown at once on a preview swatch and on the matching bar. onCreate loads the saved
 * colors into fields through applySavedColors before inflating the layout. It then wires three row
 * click handlers that set pickerTarget (1, 2 or 3) before opening the same dialog, and
 * onColorSelection reads pickerTarget to decide which key, swatch and bar get the color. An
 * interstitial ad may be shown after a selection when one is loaded and the paid flag is unset;
 * reset writes the resource defaults back to all three keys.
 */
package aaro.remembrall.android.Settings;

import aaro.remembrall.android.Classes.Constants;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.MainActivity;
import aaro.remembrall.android.R;

import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

/**
 * Implements ColorCallback so the dialog, shown with this activity as its host, delivers each pick
 * to onColorSelection and each dismissal to onColorChooserDismissed.
 */
public class ColorChooser extends AppCompatActivity implements ColorChooserDialog.ColorCallback {

    //#############################################################################################################
    //
    //                              Variables
    //
    //#############################################################################################################
    // Lisenssin tilatila
    boolean adsDisabled = false;
    /**
     * Clickable rows, one per color role; tapping one opens the palette dialog for that role.
     */
    RelativeLayout layoutPrimary;
    RelativeLayout layoutSecondary;
    RelativeLayout layoutAccent;
    /**
     * Preview swatches whose background is the color currently stored for their role.
     */
    ImageView imagePrimary;
    ImageView imageSecondary;
    ImageView imageAccent;
    TextView textHeader;
    /**
     * Created at the start of onCreate and used by every read and write of the three color keys.
     */
    PreferenceStore prefs;
    /**
     * Filled by applySavedColors; 0 is the preference default and stands for a color that was
     * never chosen.
     */
    private int primaryColor;
    private int secondaryColor;
    private int accentColor;
    /**
     * Records which row opened the dialog: 1 is primary, 2 is secondary, 3 is accent. At 0, before
     * any tap, onColorSelection matches no case and stores nothing.
     */
    private int pickerTarget = 0;
    /**
     * One interstitial is reused for the whole activity; requestAd reloads it after each close.
     */
    InterstitialAd interstitialAd;
    Intent mainIntent;

    //#############################################################################################################
    //
    //                              onCreate
    //
    //#############################################################################################################

    @Override
    protected void onDestroy() {
        // Only delegates; the activity holds nothing that needs releasing here.
        super.onDestroy();

    }

    /**
     * Order matters: the inflater factory goes first, then the preferences and saved colors, and
     * only then the layout and views, because the views are painted from the color fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, which is where AppCompat would otherwise set its own
        // factory; passing the delegate keeps AppCompat's widget inflation inside the Iconics
        // factory.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        // Alustetaan preferences instanssi
        prefs = new PreferenceStore(this);

        // Laitetaan valitut värit käyttöön
        applySavedColors();

        // Estetään kuvakaappaukset
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        //Layout käyttöön
        setContentView(R.layout.activity_color_chooser);
        // Haetaan tieto siitä, onko mainokset poistettu
        adsDisabled = prefs.getBoolean(Constants.inAppPaidKey, false);
        //Alustetaan interstitial
        interstitialAd = new InterstitialAd(this);
        // Set whatever adsDisabled holds, because onResume and showAdIfReady call requestAd
        // without checking it, and loading needs the unit id.
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstatial_ad_unit_id));
        //Jos mainoksia ei ole poistettu, niin pyydetään mainos ja lisätään adListener
        if (!adsDisabled) {
            //Pyydetään mainos
            requestAd();
            //Alustetaan mainoskuuntelija
            interstitialAd.setAdListener(new AdListener() {
                // An interstitial can be shown only once, so a new one is loaded as soon as the
                // current one closes; this listener exists only when ads were not disabled.
                @Override
                public void onAdClosed() {
                    //Pyydetään ja ladataan seuraava mainos
                    requestAd();
                }
            });

        }
        // primary color
        layoutPrimary = (RelativeLayout) findViewById(R.id.parent);

        // secondary color
        layoutSecondary = (RelativeLayout) findViewById(R.id.parentTwo);

        // accent color
        layoutAccent = (RelativeLayout) findViewById(R.id.parentThree);

        // imagePrimary => color picker preview
        imagePrimary = (ImageView) findViewById(R.id.colorPrimary);
        // Vaihdetaan imagehihnan väri
        imagePrimary.setBackgroundColor(primaryColor);

        // imageSecondary => color picker preview
        imageSecondary = (ImageView) findViewById(R.id.colorSecondary);
        // applySavedColors filled this field earlier in onCreate; if no secondary color was ever
        // saved it is 0, so the swatch is fully transparent.
        imageSecondary.setBackgroundColor(secondaryColor);

        // imageAccent => color picker preview
        imageAccent = (ImageView) findViewById(R.id.colorAccent);
        // The accent swatch follows the same rule: a value of 0 gives a transparent background.
        imageAccent.setBackgroundColor(accentColor);

        // text header
        textHeader = (TextView) findViewById(R.id.txtHeader);
        // With no accent stored the header takes the default accent, not the transparent 0
        textHeader.setTextColor(accentColor != 0 ? accentColor : ContextCompat.getColor(this, R.color.colorAccent));
        // set title
        setTitle(getString(R.string.color_chooser));

        // primary color on click listener
        // build color picker
        layoutPrimary.setOnClickListener(new View.OnClickListener() {
            // All three rows open an identical primary-palette dialog without custom color input;
            // only the pickerTarget value they set differs.
            @Override
            public void onClick(View v) {
                // Set before the dialog is shown because the selection callback gets no other hint
                // of which row opened it.
                pickerTarget = 1;
                //Building
                new ColorChooserDialog.Builder(ColorChooser.this, R.string.color_palette)
                        .titleSub(R.string.colors)
                        .accentMode(false)
                        .allowUserColorInput(false)
                        .doneButton(R.string.md_done_label)
                        .cancelButton(R.string.md_cancel_label)
                        .backButton(R.string.md_back_label)
                        .dynamicButtonColor(false)
                        .show(ColorChooser.this);
            }
        });

        // secondary color on click listener
        // build holder
        layoutSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the status bar color as the target of the next selection.
                pickerTarget = 2;
                //Building
                new ColorChooserDialog.Builder(ColorChooser.this, R.string.color_palette)
                        .titleSub(R.string.colors)
                        .accentMode(false)
                        .allowUserColorInput(false)
                        .doneButton(R.string.md_done_label)
                        .cancelButton(R.string.md_cancel_label)
                        .backButton(R.string.md_back_label)
                        .dynamicButtonColor(false)
                        .show(ColorChooser.this);
            }
        });

        // accent color on click listener
        // build holder
        layoutAccent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the navigation bar color as the target of the next selection.
                pickerTarget = 3;
                //Building
                new ColorChooserDialog.Builder(ColorChooser.this, R.string.color_palette)
                        .titleSub(R.string.colors)
                        .accentMode(false)
                        .allowUserColorInput(false)
                        .doneButton(R.string.md_done_label)
                        .cancelButton(R.string.md_cancel_label)
                        .backButton(R.string.md_back_label)
                        .dynamicButtonColor(false)
                        .show(ColorChooser.this);
            }
        });

    }

    //#############################################################################################################
    //
    //                              requestAd()
    //
    //#############################################################################################################
    private void requestAd() {
        // A default request with no targeting; loading is asynchronous, so isLoaded stays false
        // until the ad arrives.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    //#############################################################################################################
    //
    //                              showAdIfReady()
    //
    //#############################################################################################################
    private void showAdIfReady() {
        // Shows only when an ad is loaded and ads are not disabled; otherwise a new request is
        // started, so a pick made while loading or with ads disabled just triggers another load.
        if (interstitialAd.isLoaded() && !adsDisabled) {
            interstitialAd.show();
        } else {
            //Pyydetään mainos
            requestAd();
        }
    }

    //#############################################################################################################
    //
    //                              onResume()
    //
    //#############################################################################################################
    @Override
    protected void onResume() {
        //Android luontainen käsittely
        super.onResume();
        //Jos mainos ei ole valmiina, niin pyydetään sellainen
        if (!interstitialAd.isLoaded()) {
            //Pyydetään mainos
            requestAd();
        }
    }

    //#############################################################################################################
    //
    //                              applySavedColors()
    //
    //#############################################################################################################

    private void applySavedColors() {
        // get app bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The default 0 doubles as "never chosen", so a stored color equal to 0 is read back as
        // unset.
        primaryColor = prefs.getInt("SelectedPrimaryColor", 0);
        secondaryColor = prefs.getInt("SelectedSecondaryColor", 0);
        accentColor = prefs.getInt("SelectedAccentColor", 0);
        // if primary selected, change colors by primary
        if (primaryColor != 0) {
            // The branch depends only on the primary color. For example, if primary is saved but
            // secondary never was, secondaryColor is 0 and the status bar is made transparent.
            getSupportActionBar()
                    .setBackgroundDrawable(new ColorDrawable(primaryColor));
            // Window status and navigation bar colors can only be set from API 21, so older
            // devices keep only the action bar color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(secondaryColor);
                getWindow().setNavigationBarColor(accentColor);
            }
            // If not, create default color via activity android version
        } else {
            // Context.getColor(int) exists from API 23; below that, the older Resources.getColor
            // call is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getSupportActionBar().setBackgroundDrawable(
                        new ColorDrawable(getColor(R.color.colorPrimary)));
                getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
                getWindow().setNavigationBarColor(getColor(R.color.colorAccent));
            } else {
                // Before API 23 only the action bar gets the default; the status and navigation
                // bars stay as the theme draws them.
                getSupportActionBar().setBackgroundDrawable(
                        new ColorDrawable(getResources().getColor(
                                R.color.colorPrimary)));
            }
        }
    }

    //#############################################################################################################
    //
    //                              onColorSelection()
    //
    //#############################################################################################################
    @Override
    public void onColorSelection(ColorChooserDialog dialog, int selectedColor) {
        //Näytetään mainos, jos se on valmiina, muuten pyydetään uusi
        showAdIfReady();

        // Dispatches on the last row tapped. For example, a tap on the accent row sets 3, so the
        // pick is saved as SelectedAccentColor and the navigation bar is recolored. The color
        // fields and the header text keep the values loaded in onCreate.
        switch (pickerTarget) {
            // Primary: saved, shown on its swatch and applied to the action bar, which needs no
            // API guard.
            case 1:
                // Laitetaan valitut värit
                prefs.putInt("SelectedPrimaryColor", selectedColor);

                // Vaihdetaan layout hihnan väri
                imagePrimary.setBackgroundColor(selectedColor);

                // Vaihdetaan actionbarin väri
                getSupportActionBar()
                        .setBackgroundDrawable(new ColorDrawable(selectedColor));
                break;
            // Secondary: saved and shown on its swatch, but the status bar changes only on API 21
            // and above.
            case 2:
                // Tallennetaan status barin väri
                prefs.putInt("SelectedSecondaryColor", selectedColor);

                // Vaihdetaan layout hihnan väri
                imageSecondary.setBackgroundColor(selectedColor);

                // laitetaan väri statuspalkkiin
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only available from API 21.
                    getWindow().setStatusBarColor(selectedColor);
                }
                break;
            // Accent: saved and shown on its swatch, with the navigation bar recolored on API 21
            // and above.
            case 3:
                // Laitetaan valittu väri
                prefs.putInt("SelectedAccentColor", selectedColor);
                imageAccent.setBackgroundColor(selectedColor);

                // laitetaan väri navigaatiopalkkiin
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(selectedColor);
                }
                break;
        }
    }

    //#############################################################################################################
    //
    //                              onColorChooserDismissed()
    //
    //#############################################################################################################
    @Override
    public void onColorChooserDismissed(ColorChooserDialog dialog) {

    }

    //#############################################################################################################
    //
    //                              onCreateOptionsMenu
    //
    //#############################################################################################################
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menun inflatointi
        getMenuInflater().inflate(R.menu.menu_color_picker, menu);
        // Returning true makes the inflated menu, with its reset action, visible.
        return true;
    }

    //#############################################################################################################
    //
    //                              onOptionsItemSelected
    //
    //#############################################################################################################
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Hankitaan valittu nappi
        int id = item.getItemId();
        switch (id) {
            // The reset action restores the resource default colors and applies them at once.
            case R.id.action_reset:
                resetColors();
                break;

            // The home/up arrow enabled in applySavedColors comes here; it starts MainActivity
            // explicitly and closes this screen, as back does.
            case android.R.id.home:
                mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
                finish();
                break;
        }

        // Both handled cases still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    //#############################################################################################################
    //
    //                              resetColors
    //
    //#############################################################################################################
    private void resetColors() {

        // The same API 23 split as in applySavedColors, for reading color resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Haetaan resurssista värit
            primaryColor = getColor(R.color.colorPrimary);
            secondaryColor = getColor(R.color.colorPrimaryDark);
            accentColor = getColor(R.color.colorAccent);
        } else {
            //Haetaan resruusista värit
            primaryColor = getResources().getColor(R.color.colorPrimary);
            secondaryColor = getResources().getColor(R.color.colorPrimaryDark);
            accentColor = getResources().getColor(R.color.colorAccent);
        }

        //Laitetaan värit
        prefs.putInt("SelectedPrimaryColor", primaryColor);
        // Writing the defaults stores real values, so later loads read these colors instead of the
        // 0 default and take the saved-color branch.
        prefs.putInt("SelectedSecondaryColor", secondaryColor);
        prefs.putInt("SelectedAccentColor", accentColor);
        // Vaihdetaan primary imageviewin taustaväri
        imagePrimary.setBackgroundColor(primaryColor);
        // vaihdetaan secondary imageviewin taustaväri
        imageSecondary.setBackgroundColor(secondaryColor);
        // vaihdetaan accent imageviewin taustaväri
        imageAccent.setBackgroundColor(accentColor);
        // vaihetetaan yläpalkin taustaväri
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
        // The swatches and action bar change on every version; the two system bars only from API
        // 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(secondaryColor);
            getWindow().setNavigationBarColor(accentColor);
        }
    }

    //#############################################################################################################
    //
    //                              onBackPressed
    //
    //#############################################################################################################
    @Override
    public void onBackPressed() {
        // Replaces the default back behavior: a fresh MainActivity is started and this activity
        // finished, so the new colors are applied when the main screen is created.
        mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    //#############################################################################################################
    //
    //                              onPause
    //
    //#############################################################################################################
    @Override
    protected void onPause() {
        // Only delegates; no state is saved on pause.
        super.onPause();
    }
}
