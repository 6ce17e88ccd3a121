/*
 * Displays one stored email-account entry, handed in through the launching intent's "Object"
 * extra, with its account, email, password and notes decrypted by CryptoHelper. onCreate themes
 * the window from saved preferences, marks it secure, decrypts and binds each field, hides the
 * password behind a toggle, and loads a banner ad unless the paid flag is set. The options menu
 * goes back to MainActivity, opens the entry in AddEmails for editing, or deletes it after a
 * confirmation dialog. The copy icons put the email or the password on the clipboard. The activity
 * finishes itself whenever it is paused.
 */
package aaro.remembrall.android.ShowClasses;

import aaro.remembrall.android.AddClasses.AddEmails;
import aaro.remembrall.android.Classes.Constants;
import aaro.remembrall.android.Classes.CryptoHelper;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.MainActivity;
import aaro.remembrall.android.R;
import aaro.remembrall.android.entries.EmailEntry;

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

public class ShowEmails extends AppCompatActivity implements View.OnClickListener {
	TextView notesView,titleView,accountView,passwordView,emailIdView;

	CryptoHelper encryptor;

	/**
	 * Decrypted plaintext of the entry's fields, filled in onCreate; title is shown as stored,
	 * without decryption.
	 */
	String title, account, password, emailId, notes;

	Intent homeIntent = null;

	Context context;

	RemembrallDatabaseHelper databaseHelper;

	IconicsImageView toggleView;
	IconicsImageView copyEmailView;
	IconicsImageView copyPasswordView;


	EmailEntry entry;

	/**
	 * Tracks whether passwordView shows the plaintext or the mask; starts false to match the
	 * masked text onCreate sets.
	 */
	boolean passwordVisible = false;

	private AdView adView;

    PreferenceStore prefs;

	private int primaryColor;
	private int secondaryColor;
	private int accentColor;

	/**
	 * Upper bound for the masked display; onCreate shortens it once to the password's length, and
	 * the toggle goes back to that trimmed value.
	 */
	String passwordMask = "**************************************************************";

    /**
     * Read from preferences in onCreate; when true no ad is requested and adView stays null, which
     * the null checks in onPause and onDestroy rely on.
     */
    boolean adsDisabled = false;

	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so icon views in the layout inflate through the Iconics
		// factory; an inflater accepts only one factory, and AppCompat would otherwise install its
		// own during super.onCreate.
		LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));

		super.onCreate(savedInstanceState);

        prefs = new PreferenceStore(this);


        // Reads prefs, so it must come after the assignment above.
        applyThemeColors();



		// FLAG_SECURE keeps the decrypted credentials out of screenshots and recent-apps
		// thumbnails.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		setContentView(R.layout.activity_show_emails);
		setTitle(getString(R.string.activity_view));
		context = getApplicationContext();

		try{
			entry  = new EmailEntry();
			// If the intent has no extras or the object is not an EmailEntry, the exception goes
			// to the catch below and the remaining views are left unbound.
			entry = (EmailEntry) this.getIntent().getExtras().get("Object");


			copyEmailView = (IconicsImageView) findViewById(R.id.imgCopyEmail);
            copyPasswordView = (IconicsImageView) findViewById(R.id.imgCopyPassword);

            copyEmailView.setOnClickListener(this);
            copyPasswordView.setOnClickListener(this);

			encryptor = new CryptoHelper();

			title = entry.getTitle();
			// Each encrypted field goes through removeLastChar and then decrypt, in that order;
			// entry itself keeps the stored form, which is what action_edit forwards.
			account = CryptoHelper.removeLastChar(entry.getAccount());
			password = CryptoHelper.removeLastChar(entry.getPassword());
			notes = CryptoHelper.removeLastChar(entry.getNotes());
			emailId = CryptoHelper.removeLastChar(entry.getEmail());
			password = encryptor.decrypt(password);
			notes = encryptor.decrypt(notes);
			emailId = encryptor.decrypt(emailId);
			account = encryptor.decrypt(account);

			notesView = (TextView) findViewById(R.id.txtNotes);
			notesView.setText(notes);


			titleView = (TextView) findViewById(R.id.txtTitle);
			titleView.setText(title);

			accountView = (TextView) findViewById(R.id.txtAccount);
			accountView.setText( account);

			emailIdView = (TextView) findViewById(R.id.txtEmailId);
			emailIdView.setText( emailId);

			passwordView = (TextView) findViewById(R.id.txtPassword);

			// Trims the mask to the password's length, so an 8-character password shows 8
			// asterisks, capped at the mask's length.
			passwordMask = passwordMask.substring(0, Math.min(password.length(), passwordMask.length()));

			passwordView.setText( passwordMask);

			toggleView = (IconicsImageView) findViewById(R.id.imgViewPw);

			encryptor = new CryptoHelper();

			databaseHelper = new RemembrallDatabaseHelper(this);

			toggleView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {

					if(!passwordVisible){
						toggleView.setColor(Color.RED);
						// Shows the decrypted password held in the field and turns the icon red as
						// the visible cue; the else branch puts back the trimmed mask and the grey
						// color.
						passwordView.setText(password);
						passwordVisible=true;
					}else{
						toggleView.setColor(ContextCompat.getColor(ShowEmails.this, R.color.md_grey_400));
						passwordView.setText(passwordMask);
						passwordVisible=false;
					}

				}
			});


		}catch(Exception e){
			// Any setup failure is logged to Crashlytics and otherwise swallowed, so later steps
			// such as attaching the toggle listener are skipped, but the ad block below still
			// runs.
			com.crashlytics.android.Crashlytics.logException(e);
		}

		/* Ad stuff here */

        adsDisabled = prefs.getBoolean(Constants.inAppPaidKey, false);

        if(!adsDisabled) {
            adView = (AdView) findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder().build();


            adView.loadAd(adRequest);
        }

		/* End Ad stuff here */
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adView!=null) {
			adView.destroy();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home, back and a confirmed delete all open MainActivity with TabPos 4 and finish this
		// screen; edit starts AddEmails without finishing, though onPause then finishes it anyway.
		switch (item.getItemId()) {
			case android.R.id.home:
				// app icon in action bar clicked; go home
				homeIntent = new Intent(this, MainActivity.class);
				homeIntent.putExtra("TabPos",4);
				startActivity(homeIntent);
				finish();
				break;
			case R.id.action_edit:
				Bundle bundle = new Bundle();
				// Forwards the entry exactly as received, under the same "Object" key this
				// activity reads, so AddEmails gets the stored, still-encrypted values.
				bundle.putSerializable("Object",entry);
				Intent intent = new Intent(this, AddEmails.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.action_delete:
				String titleForDialog = getResources().getString(R.string.delete_confirm_title) + " " +titleView.getText()+"?";
				new MaterialDialog.Builder(this)
						.title(titleForDialog)
						.content(R.string.delete_confirm_message)
						.positiveText(getResources().getString(R.string.positive_text))
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								RemembrallDatabaseHelper databaseHelper = new RemembrallDatabaseHelper(ShowEmails.this);
								databaseHelper.open();
								// Deletes the record matching the type code "EI" and the title
								// currently shown in titleView; the helper is opened and closed
								// around this single call.
								databaseHelper.deleteEntry("EI",titleView.getText().toString());
								databaseHelper.close();
								Intent mainIntent = new Intent(ShowEmails.this, MainActivity.class);
								mainIntent.putExtra("TabPos",4);
								startActivity(mainIntent);
								finish();
							}
						})
						.negativeText(getResources().getString(R.string.negative_text))
						.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								dialog.dismiss();
							}
						})
						.show();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}


	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_edit, menu);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing destroys the ad and ends the activity, so leaving the screen, including for the
		// edit screen, never comes back here; the entry must be opened again.
		if(adView!=null) {
			adView.destroy();
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		homeIntent = new Intent(this, MainActivity.class);
		homeIntent.putExtra("TabPos",4);
		startActivity(homeIntent);
		finish();
	}

	private void applyThemeColors(){

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		primaryColor = prefs.getInt("SelectedPrimaryColor", 0);
		secondaryColor = prefs.getInt("SelectedSecondaryColor",0);
		accentColor = prefs.getInt("SelectedAccentColor",0);

		// A stored 0 means no custom color was picked. With a custom primary, the status and
		// navigation bars take the secondary and accent values on Lollipop and later, even if
		// those are 0. Without one, the bundled colors apply on Marshmallow and later, and below
		// that only the action bar is colored.
		if (primaryColor!=0){
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
			if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
				getWindow().setStatusBarColor(secondaryColor);
				getWindow().setNavigationBarColor(accentColor);
			}
		} else {
			if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
				getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
				getWindow().setNavigationBarColor(getColor(R.color.colorAccent));
			} else {
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
			}
		}
	}


	@Override
	public void onClick(View view) {
		ClipboardManager clipboard = (ClipboardManager)
				getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = null;
        String copiedFrom = "";

		switch (view.getId()){
			case R.id.imgCopyEmail:
				// The email case copies the on-screen text, while the password case copies the
				// decrypted field so it works while the mask is shown; any other view id leaves
				// clip null and shows the error toast.
				clip = ClipData.newPlainText("text", emailIdView.getText());
                copiedFrom = getString(R.string.email);
				break;
			case R.id.imgCopyPassword:
				clip = ClipData.newPlainText("text", password);
                copiedFrom = getString(R.string.cPassword);
				break;
			default:
				break;
		}

        if(clip!=null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, copiedFrom + " " + getString(R.string.copied_to_cli), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.error_copy),Toast.LENGTH_LONG).show();
        }

	}
}
