/*
 * Shows the premium offer, and the buy button asks InAppStore.purchase for PREMIUM_PRODUCT. A true
 * result stores the paid flag and the purchase time under the Constants keys; a false result only
 * shows a toast. Back and the Up arrow both start SettingsHome and finish this screen. The toolbar
 * takes the saved primary colour when one has been chosen.
 */
package aaro.remembrall.android.Settings;

import aaro.remembrall.android.Classes.Constants;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.R;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.vending.billing.InAppStore;

/**
 * Offers the premium version and asks the store for it. Only a paid answer marks the user as
 * paid, which turns the ads off and unlocks fingerprint login.
 */
public class BuyPremiumVersion extends AppCompatActivity {
    /**
     * The product identifier passed to InAppStore.purchase.
     */
    static final String PREMIUM_PRODUCT = "premium_version";
    PreferenceStore prefs;
    Intent navIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_premium_version);
        setTitle(getString(R.string.buy_premium));
        prefs = new PreferenceStore(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int primaryColor = prefs.getInt("SelectedPrimaryColor", 0);
        if (primaryColor != 0) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
        }

        Button buyButton = (Button) findViewById(R.id.btnBuy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyPremium();
            }
        });
    }

    /**
     * The stored time is in milliseconds since the epoch. A later successful purchase overwrites
     * it. A false result writes nothing, so an earlier paid flag stays as it was.
     */
    private void buyPremium() {
        if (InAppStore.purchase(this, PREMIUM_PRODUCT)) {
            prefs.putBoolean(Constants.inAppPaidKey, true);
            prefs.putLong(Constants.inAppPaidOnKey, System.currentTimeMillis());
            Toast.makeText(this, getString(R.string.purchase_done), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.purchase_not_done), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow is handled as Back, returning to SettingsHome.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The hub finished itself when it opened this screen.
        navIntent = new Intent(this, SettingsHome.class);
        startActivity(navIntent);
        finish();
    }
}
