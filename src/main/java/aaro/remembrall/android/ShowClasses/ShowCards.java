/*
 * Shows one saved payment card, which arrives as a serialized CardItem under the intent extra
 * "Object". Its stored fields are decoded through CryptoHelper before they reach the text views.
 * onCreate themes the window, blocks screenshots, fills the views and wires four copy icons to
 * onClick, which puts the shown text on the clipboard. The options menu deletes the entry after a
 * confirmation dialog, hands the unchanged card to AddCards for editing, or returns to
 * MainActivity, and Back does the same return. onPause destroys the ad and finishes the activity,
 * so leaving the screen always closes it.
 */
package aaro.remembrall.android.ShowClasses;

import aaro.remembrall.android.AddClasses.AddCards;
import aaro.remembrall.android.Classes.Constants;
import aaro.remembrall.android.Classes.CryptoHelper;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.MainActivity;
import aaro.remembrall.android.R;
import aaro.remembrall.android.entries.CardItem;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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
 * The activity is its own click listener for the copy icons. The decoded strings and the views are
 * fields so that onClick and the menu handlers can read them after onCreate.
 */
public class ShowCards extends AppCompatActivity implements View.OnClickListener {

    /**
     * These hold the decoded values. title is shown as stored, with no decoding step.
     */
    String title, cardNumber, cardHolder, pin, bankName, cvv, note;
    Intent homeIntent = null;
    TextView titleView, bankNameView, noteView, cardNumberView, cardHolderView, pinView, cvvView;
    CryptoHelper crypter;

    Context context;

    RemembrallDatabaseHelper database;
    CardItem card;
    PreferenceStore settings;
    IconicsImageView copyCardNumButton, copyCardHolderButton, copyPinButton, copyCvvButton;

    private AdView adView;
    private int primaryColor, secondaryColor, accentColor;

    /**
     * Read from preferences in onCreate. When true, the ad view is neither looked up nor loaded,
     * so adView stays null and the null checks in onDestroy and onPause skip it.
     */
    boolean adsDisabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Iconics factory must be installed before super.onCreate, which would otherwise
        // install the AppCompat factory, and a LayoutInflater accepts only one factory. It lets
        // the layout build the icon views used for the copy buttons.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        // applyTheme reads colors from settings, so settings must exist first.
        settings = new PreferenceStore(this);

        applyTheme();

        // FLAG_SECURE keeps the window out of screenshots and screen recordings and blanks it in
        // the recent-apps preview.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_show_cards);

        context = getApplicationContext();

        setTitle(getString(R.string.activity_view));


        // Any exception in this block, such as missing extras or a failed decode, is only logged.
        // The steps after the failing one do not run, so the fields they would set stay null and
        // their views stay empty.
        try{
            card = new CardItem();
            // The card is read with the same "Object" key that the edit action writes for
            // AddCards.
            card = (CardItem) getIntent().getExtras().get("Object");

            crypter = new CryptoHelper();

            copyCardNumButton = (IconicsImageView) this.findViewById(R.id.imgCopyCardNum);
            copyCvvButton = (IconicsImageView) this.findViewById(R.id.imgCopyCvv);
            copyCardHolderButton = (IconicsImageView) this.findViewById(R.id.imgCopyCardHolder);
            copyPinButton = (IconicsImageView) this.findViewById(R.id.imgCopyPin);

            copyCardNumButton.setOnClickListener(this);
            copyCvvButton.setOnClickListener(this);
            copyCardHolderButton.setOnClickListener(this);
            copyPinButton.setOnClickListener(this);


            title = card.getTitle();
            // Each stored field goes through removeLastChar before decrypt, and decrypt must
            // receive the result. Keep that order.
            cardNumber = CryptoHelper.removeLastChar(card.getCardNumber());
            cardHolder = CryptoHelper.removeLastChar(card.getCardHolder());
            note = CryptoHelper.removeLastChar(card.getNote());
            bankName = CryptoHelper.removeLastChar(card.getBankName());
            pin = CryptoHelper.removeLastChar(card.getPin());
            cvv = CryptoHelper.removeLastChar(card.getCvv());

            // decrypt receives the trimmed strings. The decoded values live only in these fields
            // and the views, and card itself is not reassigned from them.
            cardNumber = crypter.decrypt(cardNumber);
            cardHolder = crypter.decrypt(cardHolder);
            note = crypter.decrypt(note);
            pin = crypter.decrypt(pin);
            cvv = crypter.decrypt(cvv);
            bankName = crypter.decrypt(bankName);

            noteView = (TextView) findViewById(R.id.txtNote);
            noteView.setText(note);

            titleView = (TextView) findViewById(R.id.txtTitle);
            titleView.setText(title);

            cardNumberView = (TextView) findViewById(R.id.txtCardNumber);
            cardNumberView.setText(cardNumber);

            cardHolderView = (TextView) findViewById(R.id.txtCardHolder);
            cardHolderView.setText(cardHolder);

            bankNameView = (TextView) findViewById(R.id.txtBankName);
            bankNameView.setText(bankName);

            pinView = (TextView) findViewById(R.id.txtPin);
            pinView.setText(pin);

            cvvView = (TextView) findViewById(R.id.txtCVV);
            cvvView.setText(cvv);

            crypter = new CryptoHelper();

            database = new RemembrallDatabaseHelper(this);

        }catch(Exception e)
        {
            com.crashlytics.android.Crashlytics.logException(e);
        }

        // Ads load only when the paid flag is false or missing, because the default is false.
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
        // adView is null when ads are disabled, which is why the check is needed.
        if(adView != null){
            adView.destroy();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_delete:{

                // The dialog title is the confirm-title string, a space, the currently shown title
                // and a question mark.
                String titleForDialog = getResources().getString(R.string.delete_confirm_title) + " " + titleView.getText() + "?";

                new MaterialDialog.Builder(this)
                        .title(titleForDialog).content(R.string.delete_confirm_message)
                        .positiveText(getResources().getString(R.string.positive_text)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        RemembrallDatabaseHelper database = new RemembrallDatabaseHelper(ShowCards.this);
                        database.open();
                        // The entry is chosen by the "CC" key and the displayed title text, so
                        // this depends on titleView having been filled in onCreate. A fresh helper
                        // is opened and closed inside the callback.
                        database.deleteEntry("CC", titleView.getText().toString());
                        database.close();

                        Intent intent = new Intent(ShowCards.this, MainActivity.class);
                        // TabPos 3 matches the value used by Back and the home arrow, so all three
                        // routes open MainActivity with the same extra.
                        intent.putExtra("TabPos", 3);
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
                // This passes the card as it came in, in stored form, not the decoded strings.
                bundle.putSerializable("Object", card);
                Intent intent = new Intent(this, AddCards.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } break;
            case android.R.id.home:
                homeIntent = new Intent(ShowCards.this, MainActivity.class);
                homeIntent.putExtra("TabPos", 3);
                startActivity(homeIntent);
                finish();
                break;
            default:{}
            break;

        }

        // Every branch, handled or not, returns the superclass result.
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
        if(adView != null){
            adView.destroy();
        }
        // Finishing on every pause means that opening AddCards, or any other screen, closes this
        // one. The ad is destroyed first.
        finish();
    }


    @Override
    public void onBackPressed() {
        // Back starts MainActivity explicitly with TabPos 3 instead of popping the back stack.
        homeIntent = new Intent(ShowCards.this, MainActivity.class);
        homeIntent.putExtra("TabPos", 3);
        startActivity(homeIntent);
        finish();
    }

    /**
     * Saved colors are ints, and 0 means none was chosen. With a primary color set, the action bar
     * uses it, and from Lollipop on the status and navigation bars take the secondary and accent
     * colors. Otherwise the resource colors are used. Context.getColor(int) needs API 23, so below
     * that only the action bar is colored, through Resources.getColor.
     */
    private void applyTheme(){

        // This runs before setContentView, so the theme must supply a support action bar.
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
    public void onClick(View v) {

        // clip stays null unless one of the four copy icons was clicked. A null clip leads to the
        // error toast.
        ClipData clip = null;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        String textToCopy = "";

        switch (v.getId()) {
            case R.id.imgCopyCardNum: {
                // This copies the text currently shown in the view, which is the decoded value set
                // in onCreate.
                clip = ClipData.newPlainText("text", cardNumberView.getText());
                textToCopy = getString(R.string.Cardnumber);
            }
            break;

            case R.id.imgCopyCardHolder: {
                clip = ClipData.newPlainText("text", cardHolderView.getText());
                textToCopy = getString(R.string.Cardholder);
            }
            break;
            case R.id.imgCopyPin: {
                clip = ClipData.newPlainText("text", pinView.getText());
                textToCopy = getString(R.string.Pin);
            }
            break;
            case R.id.imgCopyCvv: {
                clip = ClipData.newPlainText("text", cvvView.getText());
                textToCopy = getString(R.string.Cvv);
            }
            break;
            default:{}
            break;
        }

        if(clip != null){
            clipboard.setPrimaryClip(clip);

            // The message reads as the field label, a space, then the copied-to-clipboard string.
            Toast copiedToClipboardToast = Toast.makeText(this, textToCopy + " " + getString(R.string.copied_to_cli), Toast.LENGTH_LONG);
            copiedToClipboardToast.show();
        }
        else{
            Toast copiedToClipboardToast = Toast.makeText(this, getString(R.string.error_copy), Toast.LENGTH_LONG);
            copiedToClipboardToast.show();
        }
    }
}
