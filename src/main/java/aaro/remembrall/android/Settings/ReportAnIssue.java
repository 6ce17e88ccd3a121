package aaro.remembrall.android.Settings;

import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.R;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.mikepenz.iconics.view.IconicsButton;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The class that handles the creation of and sending of reports by and to the user respectively.
 */

public class ReportAnIssue extends AppCompatActivity implements View.OnClickListener {

     Intent navIntent;
     IconicsButton imageOneButton;
     IconicsButton imageTwoButton;
     IconicsButton imageThreeButton;
     EditText detailsField;
     /**
      * 0 means no slot has been chosen yet. 1 to 3 map to imgOne, imgTwo and imgThree.
      */
     int selectedImageSlot = 0;
     /**
      * The Uri picked for each slot, so that a new pick replaces the slot's old attachment.
      */
     String[] paths = new String[3];
     /**
      * The last tapped image button, kept so the tap can be replayed when the permission request
      * returns.
      */
     View clickedView;
     /**
      * Image Uris sent as EXTRA_STREAM. If this is empty, the report is sent without attachments.
      */
     ArrayList<Uri> attachments = new ArrayList<>();
     /**
      * True once the permission is held; a refused request leaves it false.
      */
     boolean storagePermissionGranted = false;

     // Request code for the image picker result.
    private final int requestCode = 1;

    // Integers to store the selected theme colors.
	private int primaryColor, secondaryColor, accentColor;
    PreferenceStore preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The Iconics factory must be installed before super.onCreate, because AppCompat installs
        // its own factory there and a LayoutInflater accepts only one.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
		super.onCreate(savedInstanceState);
        preferences = new PreferenceStore(this);
        applyThemeColors();
		// FLAG_SECURE blocks screenshots and keeps the window content out of the recent-apps
		// preview.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.activity_report_an_issue);
        getSupportActionBar().setTitle(getString(R.string.act_Report_an_issue));
        imageOneButton   = (IconicsButton) findViewById(R.id.imgOne);
        imageTwoButton   = (IconicsButton) findViewById(R.id.imgTwo);
        imageThreeButton = (IconicsButton) findViewById(R.id.imgThree);
        detailsField     = (EditText) findViewById(R.id.txtDetails);
        // Sets an onClick listener to each of the image selection buttons.
        imageOneButton.setOnClickListener(this);
        // All three buttons share onClick, which tells them apart by view id, so the registration
        // order does not matter.
        imageThreeButton.setOnClickListener(this);
        imageTwoButton.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		// Back always opens AboutUs and closes this screen, whatever opened it, so the typed
		// details and picked images are dropped.
		navIntent = new Intent(this, AboutUs.class);
		startActivity(navIntent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// handles the actionbar navigation button and the send action
		int id = item.getItemId();
		switch(id){
            case android.R.id.home:
                navIntent = new Intent(this, AboutUs.class);
                startActivity(navIntent);
                finish();
                break;
            case R.id.action_send:
                sendReport();
                break;
        }
        // Returns true for every item, including unknown ones, so no item falls through to the
        // default handling.
        return true;
    }

    /**
     * Called when the send report icon is tapped. Will start an intent asking the user to choose which
     * app to use in order to send the report.
     */
    private void sendReport()
    {
        // ACTION_SEND_MULTIPLE lets EXTRA_STREAM carry the whole attachment list, from zero to
        // three or more Uris.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_issue));
        // The message/rfc822 type narrows the chooser mostly to email apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"issues@support-desk.example"});
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        // The details text is read at send time, so edits made after picking images are included.
        intent.putExtra(Intent.EXTRA_TEXT, detailsField.getText().toString());
        startActivity(Intent.createChooser(intent, getString(R.string.email)));
    }

	/**
	 * Colors the action bar and system bars from the stored theme, or from the app's color
	 * resources when no theme is stored.
	 */
	private void applyThemeColors()
	{
        /***
         * Gets the stored colors. These will be 0 if none are stored.
         */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        primaryColor   = preferences.getInt("SelectedPrimaryColor", 0);
        secondaryColor = preferences.getInt("SelectedSecondaryColor", 0);
        accentColor    = preferences.getInt("SelectedAccentColor", 0);

        // A stored value of 0 counts as "no theme". This means fully transparent black
        // (0x00000000) can never be used as a primary color.
        if(primaryColor != 0)
        {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // If a primary color is stored without the others, they read as 0, and the status
                // and navigation bars turn fully transparent.
                getWindow().setStatusBarColor(secondaryColor);
                getWindow().setNavigationBarColor(accentColor);
            }
        }
        else
        {
            // Context.getColor(int) exists only from API 23. Older devices use Resources.getColor,
            // and their bars keep the system colors.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
                getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
                getWindow().setNavigationBarColor(getColor(R.color.colorAccent));
            }
            else
            {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            }
        }
	}

    /**
     * Starts an intent and redirects to the storage of the user's device from which a picture
     * can be selected for the tapped image slot. There are 3 image slots.
     * @param v The View that needs to be inspected. In this case, this will be a button.
     */
    @Override
    public void onClick(View v) {
        // Kept so onRequestPermissionsResult can replay this tap.
        clickedView = v;
        if(!storagePermissionGranted)
        {
            // Checks the permission, or requests it; a granted request replays this tap.
            checkStoragePermission();
        }
        if(storagePermissionGranted)
        {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // The slot is set after the picker is launched. This still works because the result
            // arrives on the main thread after onClick has returned.
            startActivityForResult(intent, requestCode);

            switch (v.getId()) {
                case R.id.imgOne:
                    selectedImageSlot = 1;
                    break;
                case R.id.imgTwo:
                    selectedImageSlot = 2;
                    break;
                case R.id.imgThree:
                    selectedImageSlot = 3;
                    break;
                // Any other view leaves the previously selected slot unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * Processes the image picked by the user: adds it to the attachments and shows it as the
     * background of the selected image button.
     * @param requestCode The requestCode of the originating intent.
     * @param resultCode The result code of the operation.
     * @param imageReturnedIntent The data that the intent returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Cancelled picks and other request codes are ignored, and the buttons and attachments
        // stay as they were.
        if(requestCode == this.requestCode && resultCode == RESULT_OK){
            try {
                Uri imageUri = imageReturnedIntent.getData();
                if (paths[selectedImageSlot - 1] != null)
                    attachments.remove(Uri.parse(paths[selectedImageSlot - 1]));
                // The Uri is added before decoding, so it stays attached even if opening or
                // decoding below throws.
                attachments.add(imageUri);
                paths[selectedImageSlot - 1] = imageUri.toString();

                InputStream imageStream = getContentResolver().openInputStream(imageUri);

                Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                imageStream.close();

                // Create a new drawable out of the bitmap.
                Drawable myBitmapDrawable = new BitmapDrawable(getResources(), selectedImage);

                // Now, assign this drawable to the selected image(button).
                // Whether it's one, two, or three is determined by the selectedImageSlot variable.
                switch (selectedImageSlot) {
                    // View.setBackground exists only from API 16. Older devices use
                    // setBackgroundDrawable.
                    case 1:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            imageOneButton.setBackground(myBitmapDrawable);
                        else
                            imageOneButton.setBackgroundDrawable(myBitmapDrawable);
                        break;
                    case 2:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            imageTwoButton.setBackground(myBitmapDrawable);
                        else
                            imageTwoButton.setBackgroundDrawable(myBitmapDrawable);
                        break;
                    case 3:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            imageThreeButton.setBackground(myBitmapDrawable);
                        else
                            imageThreeButton.setBackgroundDrawable(myBitmapDrawable);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any failure is only logged, and the slot's button keeps its previous background.
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks whether the app's package has the external storage write permission on Android 6.0 and up.
     * If this is not the case, a dialog will inform the user and the app will then request the missing permission.
     */
    private void checkStoragePermission()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                // The dialog's OK button starts the system permission request, with request code
                // 0. Dismissing the dialog leaves the flag false, so the next tap explains again.
                new MaterialDialog.Builder(this)
                        .title("Permission Request")
                        .content(R.string.strPermRequest)
                        .positiveText("Ok")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
                            }
                        })
                        .show();
            }
            else
            {
                // Permissions have been granted.
                storagePermissionGranted = true;
            }
        }
        else
        {
            // Below Android 6.0 the permission is granted at install time.
            storagePermissionGranted = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        storagePermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Replays the saved tap so the picker opens without the user tapping again.
        if (storagePermissionGranted) onClick(clickedView);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_report_an_issue, menu);
		return true;
	}
}
