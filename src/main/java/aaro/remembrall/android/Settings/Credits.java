/*
 * Shows a credits screen with five buttons, each opening a library's project page in the browser
 * through an ACTION_VIEW intent. Colors saved by the color chooser are read from PreferenceStore
 * and applied to the bars and to the button backgrounds. onPause finishes the activity unless the
 * pause came from its own browser launch, which onClick flags in returningFromBrowser. Back and up
 * both return to AboutUs.
 */
package aaro.remembrall.android.Settings;

import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.R;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Implements the click listener itself so one onClick serves all five buttons and dispatches on
 * the view id.
 */
public class Credits extends AppCompatActivity implements View.OnClickListener {

    // Kirjastojen painikkeet
    Button buttonIconics;
    Button buttonMaterialDialogs;
    Button buttonMaterialDrawer;
    Button buttonCircle;
    Button buttonSeekbar;

    // Taustan värit
    private int primaryColor;
    private int secondaryColor;
    private int accentColor;

    Intent intent = null;
    PreferenceStore prefs;

    /**
     * Set by onClick from the clicked button's id and opened right after.
     */
    String websiteUrl;
    /**
     * Set to true just before the browser starts. onPause clears it once and keeps the activity,
     * so the next ordinary pause finishes it.
     */
    boolean returningFromBrowser = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences must exist before applySavedColors reads the three color keys.
        super.onCreate(savedInstanceState);
        //Alustetaan preferences
        prefs = new PreferenceStore(this);

        // Laitetaan valitut värit käyttöön
        applySavedColors();
        // Estetään kuvakaappaukset
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // Inflated after the colors are loaded, because the button setup below uses accentColor.
        setContentView(R.layout.activity_credits);

        // Asetetaan actionbarin asetukset
        getSupportActionBar().setHomeButtonEnabled(true);//home
        // Replaces the default activity title with the credits title string.
        getSupportActionBar().setTitle(getString(R.string.act_title));//Title

        // Kutsutaan näppipainikeita
        buttonIconics = (Button) findViewById(R.id.btnCRIco);
        buttonMaterialDialogs = (Button) findViewById(R.id.btnCRMatrD);
        buttonMaterialDrawer = (Button) findViewById(R.id.btnCRMatDia);
        buttonCircle = (Button) findViewById(R.id.btnCircle);
        buttonSeekbar = (Button) findViewById(R.id.btnCRSeekbar);

        //Lisätään onclicklistenerit
        buttonIconics.setOnClickListener(this);
        buttonMaterialDialogs.setOnClickListener(this);
        buttonMaterialDrawer.setOnClickListener(this);
        buttonCircle.setOnClickListener(this);
        buttonSeekbar.setOnClickListener(this);

        //Vaihdetaan napin taustavärit
        buttonIconics.setBackgroundColor(accentColor);
        // accentColor was read in applySavedColors; if no accent was ever chosen it is 0, and
        // these buttons get a transparent background.
        buttonMaterialDialogs.setBackgroundColor(accentColor);
        buttonMaterialDrawer.setBackgroundColor(accentColor);
        buttonCircle.setBackgroundColor(accentColor);
        buttonSeekbar.setBackgroundColor(accentColor);

    }

    /**
     * For example, a tap sets the flag and the browser pauses this screen: the flag is cleared and
     * the activity stays. A later pause, such as pressing home, finds the flag false and finishes
     * the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Jos olet palaamassa selaimesta, ei lopeteta aktivtyä
        if (!returningFromBrowser)
            this.finish();
        else
            returningFromBrowser = false;
    }

    /**
     * Uses the same branching as the color chooser: stored colors when a primary color is saved,
     * otherwise resource defaults split at API 23.
     */
    private void applySavedColors() {
        // Asetetaan actionbar asetukset
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // lasketaan taustojen värit

        primaryColor = prefs.getInt("SelectedPrimaryColor", 0);
        // A missing key gives 0, so even with a saved primary color, an unsaved secondary or
        // accent sets that bar transparent on API 21 and above.
        secondaryColor = prefs.getInt("SelectedSecondaryColor", 0);
        accentColor = prefs.getInt("SelectedAccentColor", 0);

        // Jos taustat on vaihdettu, vaihetaan vastaavasti
        if (primaryColor != 0) {
            // vaihdetaan actionbarin väri
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));

            // Jos ollaan lollipopissa tai uudemmissa, vaihdetaan myös status ja navigation bareiden väri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(secondaryColor);
                getWindow().setNavigationBarColor(accentColor);
            }

        }
        // jos Primary color ei ole valittava, niin käytetään laitteen versiokohtaisia arvoja
        else {
            // Context.getColor(int) needs API 23; older devices use Resources.getColor and only
            // recolor the action bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)// Android 6.0
            {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
                getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
                getWindow().setNavigationBarColor(getColor(R.color.colorAccent));
            }
            // Pre marshmellow
            else {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            }
        }
    }

    @Override
    public void onBackPressed(){
        // Back goes to a new AboutUs activity instead of popping the stack, and this one is
        // finished.
        intent = new Intent(this, AboutUs.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        //Hankitaan valittu nappi
        int id = menuItem.getItemId();
        switch (id) {
            case android.R.id.home:
                //Hypätään AboutUs-aktiviteettiin
                intent = new Intent(this, AboutUs.class);
                startActivity(intent);
                this.finish();
                break;
        }
        // Returns true for every item, so the superclass is never consulted.
        return true;
    }

    @Override
    public void onClick( View view )
    { // selvitetään mitä painiketta painettiin
        // Maps each button id to its project page; an id that matches no case leaves the earlier
        // address in place.
        switch ( view.getId() )
        {
            case R.id.btnCRIco:
                websiteUrl = "https://github.com/mikepenz/Android-Iconics";
                break;

            case R.id.btnCRMatrD:
                websiteUrl = "https://github.com/afollestad/material-dialogs";
                break;

            case R.id.btnCRMatDia:
                websiteUrl = "https://github.com/mikepenz/MaterialDrawer";
                break;

            case R.id.btnCRSeekbar:
                websiteUrl = "https://github.com/AnderWeb/discreteSeekBar";
                break;

            case R.id.btnCircle:
                websiteUrl = "https://github.com/hdodenhof/CircleImageView";
                break;

            default:
                break;
        } // end switch

        // Set before startActivity so that the pause caused by the browser launch does not finish
        // this screen.
        returningFromBrowser = true;

        // An implicit view intent, so the system picks the browser or other app that handles the
        // address.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(websiteUrl));
        startActivity(browserIntent);
    } // end method onClick


}
