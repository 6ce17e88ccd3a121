/*
 * Shows a form for one payment card entry, blank for a new entry or filled from a CardItem passed
 * in the launching intent under "Object" for editing. onCreate decrypts the stored card fields
 * into the inputs and sets the editing flag. saveCard reads the inputs back, checks the required
 * ones, encrypts each field except the title, and inserts or replaces the entry through
 * RemembrallDatabaseHelper, which it opens and closes around that work. Up, Back and a finished
 * save all start MainActivity with TabPos 3 and finish this activity, and applyTheme colors the
 * bars from saved preferences.
 */
package aaro.remembrall.android.AddClasses;

import aaro.remembrall.android.Classes.Constants;
import aaro.remembrall.android.Classes.CryptoHelper;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.MainActivity;
import aaro.remembrall.android.R;
import aaro.remembrall.android.entries.CardItem;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddCards extends AppCompatActivity {

    EditText titleInput;
    EditText cardHolderInput;
    EditText cardNumberInput;
    EditText pinInput;
    EditText cvvInput;
    EditText noteInput;
    EditText bankNameInput;

    CryptoHelper encryptor;
    RemembrallDatabaseHelper database;
    CardItem card;
    PreferenceStore preferences;

    private AdView adView;

    Intent intent = null;

    /**
     * Set to true only after onCreate has filled the form from an intent extra; saveCard then
     * replaces the entry, keyed by its original title, instead of inserting a new one.
     */
    boolean editing = false;
    boolean adsRemoved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before super.onCreate, because AppCompat installs its own inflater factory
        // there and a LayoutInflater accepts only one factory.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));

        super.onCreate(savedInstanceState);

        preferences = new PreferenceStore(this);

        applyTheme();

        // FLAG_SECURE keeps card details out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_add_cards);

        setTitle(getString(R.string.activity_add));

        try {

            noteInput = (EditText) findViewById(R.id.txtNote);
            titleInput = (EditText) findViewById(R.id.txtTitle);
            cardNumberInput = (EditText) findViewById(R.id.txtCardNumber);
            cardHolderInput = (EditText) findViewById(R.id.txtCardHolder);
            pinInput = (EditText) findViewById(R.id.txtPIN);
            cvvInput = (EditText) findViewById(R.id.txtCVV);
            bankNameInput =(EditText) findViewById(R.id.txtBankName);
            encryptor = new CryptoHelper();
            database = new RemembrallDatabaseHelper(this);
            card = new CardItem();

            Bundle extras = getIntent().getExtras();
            // Any non-empty extras bundle switches to edit mode, and "Object" is expected to hold
            // a CardItem in the stored, encrypted form.
            if (extras != null && !extras.isEmpty()) {

                card = (CardItem) extras.get("Object");

                encryptor = new CryptoHelper();

                // Each stored value has one trailing character stripped before it is decrypted.
                // This pairs with duplicateLastChar in saveCard, so changing one step means
                // changing the other.
                card.setCardNumber(CryptoHelper.removeLastChar(card.getCardNumber()));
                card.setCardHolder(CryptoHelper.removeLastChar(card.getCardHolder()));
                card.setNote(CryptoHelper.removeLastChar(card.getNote()));
                card.setBankName(CryptoHelper.removeLastChar(card.getBankName()));
                card.setPin(CryptoHelper.removeLastChar(card.getPin()));
                card.setCvv(CryptoHelper.removeLastChar(card.getCvv()));

                card.setCardNumber(encryptor.decrypt(card.getCardNumber()));
                card.setCardHolder(encryptor.decrypt(card.getCardHolder()));
                card.setNote(encryptor.decrypt(card.getNote()));
                card.setPin(encryptor.decrypt(card.getPin()));
                card.setCvv(encryptor.decrypt(card.getCvv()));
                card.setBankName(encryptor.decrypt(card.getBankName()));

                cvvInput.setText(card.getCvv());
                pinInput.setText(card.getPin());
                cardNumberInput.setText(card.getCardNumber());
                cardHolderInput.setText(card.getCardHolder());
                bankNameInput.setText(card.getBankName());
                noteInput.setText(card.getNote());
                // The title is shown without decryption because saveCard stores it as plain text.
                // setSelection puts the cursor after its last character.
                titleInput.setText(card.getTitle());
                titleInput.setSelection(titleInput.length());

                editing = true;

                setTitle(getString(R.string.activity_edit));

            }
            //ADDING ADMOB AD
            adsRemoved = preferences.getBoolean(Constants.inAppPaidKey, false);
            // adView is assigned only here, so it stays null when ads are removed; onPause and
            // onDestroy check for that.
            if (!adsRemoved) {
                adView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        } catch (Exception ex){
            // A failure during setup is only logged, and the activity stays open with whatever had
            // been assigned before the exception.
            Crashlytics.logException(ex);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            // Up goes to MainActivity with TabPos 3 instead of relying on the parent declared in
            // the manifest.
            case android.R.id.home: intent = new Intent(this, MainActivity.class);
                intent.putExtra("TabPos", 3);
                startActivity(intent);
                finish();
                break;
            case R.id.action_save: saveCard();
                break;
        }

        // Both handled cases still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void saveCard(){

        try {
            Calendar cal = Calendar.getInstance();
            // Gives a two-digit day and an abbreviated month name in the default locale, with no
            // year or time. The result is stored as the entry's date.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
            String time = sdf.format(cal.getTime());

            String cardTitle = titleInput.getText().toString().trim();
            String cardNumber = cardNumberInput.getText().toString().trim();
            String cardHolder = cardHolderInput.getText().toString().trim();
            String bankName = bankNameInput.getText().toString().trim();
            String cardPIN = pinInput.getText().toString().trim();
            String cardCVV = cvvInput.getText().toString().trim();
            String cardNote = noteInput.getText().toString().trim();

            // The checks run in order, so only the first blank required field gets focus and an
            // error. Input made only of spaces counts as blank after trim. Returning here keeps
            // the user on the form. Holder, PIN, CVV and note may be empty and are encrypted
            // anyway.
            if (cardTitle.equalsIgnoreCase("")) {
                titleInput.requestFocus();
                titleInput.setError(getString(R.string.title_no_blank));
                return;
            }

            if(bankName.equalsIgnoreCase("")){
                bankNameInput.requestFocus();
                bankNameInput.setError(getString(R.string.bank_name_no_blank));
                return;
            }

            if (cardNumber.equalsIgnoreCase("")) {
                cardNumberInput.requestFocus();
                cardNumberInput.setError(getString(R.string.card_no_blank));
                return;
            }

            // The title is never encrypted because the database calls use it as the lookup key.
            String encryptedCardNumber = encryptor.encrypt(cardNumber);
            String encryptedCardHolder = encryptor.encrypt(cardHolder);
            String encryptedPIN = encryptor.encrypt(cardPIN);
            String encryptedCVV = encryptor.encrypt(cardCVV);
            String encryptedNotes = encryptor.encrypt(cardNote);
            String encryptedBankName = encryptor.encrypt(bankName);

            // Pairs with the removeLastChar calls in onCreate; the stored form is the ciphertext
            // after this step.
            String modifiedEncryptedCardNumber = CryptoHelper.duplicateLastChar(encryptedCardNumber);
            String modifiedEncryptedCardHolder = CryptoHelper.duplicateLastChar(encryptedCardHolder);
            String modifiedEncryptedPIN = CryptoHelper.duplicateLastChar(encryptedPIN);
            String modifiedEncryptedCVV = CryptoHelper.duplicateLastChar(encryptedCVV);
            String modifiedEncryptedNotes = CryptoHelper.duplicateLastChar(encryptedNotes);
            String modifiedEncryptedBankName = CryptoHelper.duplicateLastChar(encryptedBankName);

            database.open();

            // A new entry is rejected when the title already exists in category "CC". For example,
            // adding a second card titled "Visa" shows the toast, closes the database and leaves
            // the form open.
            if (!editing) {

                if (database.existsInCategory(cardTitle, "CC")) {
                    Toast.makeText(this, getString(R.string.title_exists), Toast.LENGTH_LONG).show();
                    database.close();
                    return;
                }

                database.insertCard(cardTitle, modifiedEncryptedBankName, modifiedEncryptedCardNumber, modifiedEncryptedCardHolder, modifiedEncryptedPIN, modifiedEncryptedCVV, modifiedEncryptedNotes, time);

            } else {

                if (database.isDuplicateTitle(cardTitle, "CC")) {
                    Toast.makeText(this, getString(R.string.title_exists), Toast.LENGTH_LONG).show();
                    database.close();
                    return;
                }

                // card.getTitle() is still the title the entry was loaded with, so it finds the
                // existing row even when the user renamed the entry.
                database.replaceCard(card.getTitle(), cardTitle, modifiedEncryptedBankName, modifiedEncryptedCardNumber, modifiedEncryptedCardHolder, modifiedEncryptedPIN, modifiedEncryptedCVV, modifiedEncryptedNotes, time);

            }

            database.close();

            Toast.makeText(this, getString(R.string.password_success), Toast.LENGTH_LONG).show();

        } catch (Exception e){
            // After an error the user sees a toast and is still sent back to the list below.
            Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
        }

        // Reached after a successful save or an exception, but not after the validation or
        // duplicate-title returns.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("TabPos", 3);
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
        // Finishing on every pause means leaving the screen for any reason drops unsaved input,
        // and the form never resumes.
        AddCards.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView may already have been destroyed in onPause, which always runs before onDestroy.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        intent = new Intent(this, MainActivity.class);
        intent.putExtra("TabPos", 3);
        startActivity(intent);
        finish();
    }

    @SuppressWarnings("deprecation")
    private void applyTheme(){

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A stored primary color of 0 counts as no custom theme, so the branch below falls back to
        // the app's resource colors.
        int primary = preferences.getInt("SelectedPrimaryColor", 0);
        int primaryDark = preferences.getInt("SelectedSecondaryColor", 0);
        int accent = preferences.getInt("SelectedAccentColor", 0);

        if(primary != 0){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primary));
            // Status and navigation bar colors can be set only from API 21, so older devices get
            // just the action bar color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(primaryDark);
                getWindow().setNavigationBarColor(accent);
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Context.getColor needs API 23, which is why this branch is guarded by M.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
            getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
            getWindow().setNavigationBarColor(getColor(R.color.colorAccent));
        }
        else{
            // Before API 23 only the action bar is colored, using the deprecated
            // Resources.getColor.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        }
    }

}
