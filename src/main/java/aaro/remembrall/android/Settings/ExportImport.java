/*
 * Activity that lets the user export each category of stored entries to plaintext CSV files in a
 * Remembrall_data folder on external storage, import those files back into the database, or erase
 * all user data after a confirmation dialog. Export and import each run as a background task that
 * calls six per-category methods one after another; each method opens its own database helper and
 * moves rows between one CSV file and the database, decrypting or encrypting each field after the
 * first. On an exception a method logs it to Crashlytics and sets the shared failed flag. The task
 * clears that flag before its run and reads it afterwards to choose between the success toast and
 * the error toast. Both tasks start only while permissionGranted is true, and that flag is set
 * either by the permission check in onClick or by the permission result callback.
 */
package aaro.remembrall.android.Settings;

import aaro.remembrall.android.Classes.Constants;
import aaro.remembrall.android.Classes.CryptoHelper;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.MainActivity;
import aaro.remembrall.android.R;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.mikepenz.iconics.context.IconicsLayoutInflater;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ExportImport extends AppCompatActivity implements View.OnClickListener {

    // obtain declarations
    Button exportButton, importButton, deleteButton;
    /**
     * Reused by the home-button handler and onBackPressed, both of which navigate to MainActivity.
     */
    Intent intent;
    /**
     * Filled by applySelectedColor from preferences, where 0 means the user picked no color;
     * accentColor also tints the export and import buttons.
     */
    private int primaryColor, secondaryColor, accentColor;
    /**
     * Reassigned by every import and export method to the file or storage root it is handling at
     * that moment, so their values only reflect the method that ran last.
     */
    File csvFile = null, storageDir;
    /**
     * Replaced with a fresh CryptoHelper at the start of each per-category method before any field
     * is encrypted or decrypted.
     */
    CryptoHelper codec;
    PreferenceStore prefs;
    /**
     * Created by whichever task's onPreExecute ran most recently and dismissed in that same task's
     * onPostExecute.
     */
    ProgressDialog progressDialog;
    ExportTask exportTask;
    ImportTask importTask;
    Calendar calendar;
    SimpleDateFormat sdf;
    /**
     * Formatted once in onCreate, so every row imported while this activity instance lives gets
     * the same day stamp, even if the import runs after midnight.
     */
    String date;
    String[] catTypes = {"UserData_SM", "UserData_NB", "UserData_CL", "UserData_CC",
            "UserData_EI", "UserData_WS"};
    /**
     * permissionGranted starts false and is only raised by a granted check in onClick or by
     * onRequestPermissionsResult; hasInAppDonate comes from preferences and decides whether ads
     * load.
     */
    boolean permissionGranted = false, hasInAppDonate = false;
    // set by a part of the running export or import that failed, so the task does not report success
    boolean failed = false;
    /**
     * Assigned only when ads are loaded, so it stays null for users with the paid flag set.
     */
    private com.google.android.gms.ads.AdView mAdView;

    // file named by an environment variable, or the fallback path if it is unset
    static File getFileFromEnv ( String variable, String fallback ) {
        String path = System.getenv( variable );
        // System.getenv returns null for an unset variable; for example, with EXTERNAL_STORAGE
        // unset and fallback "/sdcard", the result is a File for /sdcard.
        return path == null ? new File( fallback ) : new File( path );
    }

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {

        // A LayoutInflater accepts a factory only once, so the Iconics factory must be installed
        // before super.onCreate lets the compat delegate set its own.
        LayoutInflaterCompat.setFactory( getLayoutInflater( ), new IconicsLayoutInflater( getDelegate( ) ) );
        super.onCreate( savedInstanceState );

        // Must exist before applySelectedColor and the paid-flag lookup, both of which read from
        // it.
        this.prefs = new PreferenceStore( this );


        // Runs before the buttons are tinted below, because that step reads accentColor, which
        // this call fills in.
        applySelectedColor( );

        // prevent screenshots on the app
        getWindow( ).setFlags( WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE );

        setContentView( R.layout.activity_export_import );

        // set dynamic title
        setTitle( getString( R.string.act_exp_imp ) );

        // button implementations
        exportButton = (Button) findViewById( R.id.btnExport );
        importButton = (Button) findViewById( R.id.btnImport );
        deleteButton = (Button) findViewById( R.id.btnDelete );
        exportButton.setOnClickListener( this );
        importButton.setOnClickListener( this );
        deleteButton.setOnClickListener( this );

        // instantiate system date and format
        calendar = Calendar.getInstance( );
        // Pattern gives day and short month name in the default locale; for example, 5 March
        // formats as "05 Mar".
        sdf = new SimpleDateFormat( "dd MMM" );
        date = sdf.format( calendar.getTime( ) );

        // Defaults to false when the key was never stored, which means ads are shown.
        this.hasInAppDonate = prefs.getBoolean( Constants.inAppPaidKey, false );

        // ads implementation
        if (!this.hasInAppDonate) {
            // The ad view is looked up and loaded only on this branch, which is why onDestroy
            // checks it for null.
            mAdView = (com.google.android.gms.ads.AdView) findViewById( R.id.adView );
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder( ).build( );
            mAdView.loadAd( adRequest );
        }

        // With no accent color saved the value is 0, a fully transparent ARGB color, so the
        // buttons lose their background fill.
        exportButton.setBackgroundColor( this.accentColor );
        importButton.setBackgroundColor( this.accentColor );

    }

    @Override
    protected void onDestroy ( ) {
        super.onDestroy( );

        // mAdView is null whenever the paid flag was set in onCreate, since the ad branch never
        // ran.
        if ( mAdView != null ) {
            mAdView.destroy( );
        }
    }

    /**
     * Method to get user selected colors and apply the same to the actionbar,
     * status bar and navigation bar
     */
    private void applySelectedColor () {

        // The up arrow raises android.R.id.home, which onOptionsItemSelected turns into navigation
        // to MainActivity.
        getSupportActionBar( ).setDisplayHomeAsUpEnabled( true );

        primaryColor = prefs.getInt( "SelectedPrimaryColor", 0 );
        secondaryColor = prefs.getInt( "SelectedSecondaryColor", 0 );
        accentColor = prefs.getInt( "SelectedAccentColor", 0 );

        // A nonzero primary color means the user chose a theme, so all three saved colors are
        // applied; otherwise the app's resource colors are used.
        if ( primaryColor != 0 ) {
            getSupportActionBar( ).setBackgroundDrawable( new ColorDrawable( primaryColor ) );
            // Window status and navigation bar colors can only be set from API 21 onward, so older
            // devices keep only the action bar color.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                getWindow( ).setStatusBarColor( secondaryColor );
                getWindow( ).setNavigationBarColor( accentColor );
            }
        } else {
            // Context.getColor exists from API 23; below that the resource color is read through
            // getResources, and the bars are left unchanged.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                getSupportActionBar( ).setBackgroundDrawable( new ColorDrawable(
                        getColor( R.color.colorPrimary ) ) );
                getWindow( ).setStatusBarColor( getColor( R.color.colorPrimaryDark ) );
                getWindow( ).setNavigationBarColor( getColor( R.color.colorAccent ) );
            } else {
                getSupportActionBar( ).setBackgroundDrawable( new ColorDrawable(
                        getResources( ).getColor( R.color.colorPrimary ) ) );
            }
        }
    }

    @Override
    protected void attachBaseContext ( Context newBase) {
        // Wraps the base context with the Iconics wrapper, working together with the inflater
        // factory installed in onCreate so that Iconics can handle views inflated in this
        // activity.
        super.attachBaseContext( com.mikepenz.iconics.context.IconicsContextWrapper.wrap(newBase) );
    }

    @Override
    public boolean onOptionsItemSelected ( MenuItem item ) {
        // launch activity on menu icon click
        if ( item.getItemId( ) == android.R.id.home ) {
            // Starts a new MainActivity and finishes this one rather than relying on the back
            // stack to return.
            intent = new Intent( ExportImport.this, MainActivity.class );
            startActivity( intent );
            finish( );
        }
        // The event is still passed on to the superclass after navigation is started.
        return super.onOptionsItemSelected( item );
    }

    private void eraseAllData () {
        try {
            // The toast is shown only if open, clearUserData and closeDatabase all return
            // normally; any exception is logged and the user sees no message. Runs on the UI
            // thread because it is called from the dialog callback.
            RemembrallDatabaseHelper databaseHelper = new RemembrallDatabaseHelper( this );
            databaseHelper.open( );
            databaseHelper.clearUserData( );
            databaseHelper.closeDatabase( );
            Toast.makeText( ExportImport.this, getString( R.string.data_erase_success )
                    , Toast.LENGTH_LONG ).show( );
        } catch ( Exception e ) {
            com.crashlytics.android.Crashlytics.logException( e );
        }
    }

    @Override
    public void onBackPressed( ) {

        // onBackPressed implementation
        intent = new Intent( ExportImport.this, MainActivity.class );
        startActivity( intent );
        finish( );
    }

    @Override
    public void onClick ( View view ) {
        switch ( view.getId( ) ) {
            case R.id.btnExport:
                // On API 23 and above the permission is checked at tap time; when already granted
                // the flag is raised so the task can start on this same tap.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    if ( checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE )
                            != PackageManager.PERMISSION_GRANTED ) {
                        requestStoragePermission( );
                    } else {
                        permissionGranted = true;
                    }
                }
                // A permission request is answered asynchronously, so on a tap that triggers the
                // request no task starts; the user must tap again after granting.
                if ( permissionGranted ) {
                    exportTask = new ExportTask( );
                    exportTask.execute( );
                }
                break;
            case R.id.btnImport:
                // Same permission logic as the export branch, since import also reads the files
                // from external storage.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    if ( checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE )
                            != PackageManager.PERMISSION_GRANTED ) {
                        requestStoragePermission( );
                    } else {
                        permissionGranted = true;
                    }
                }
                if ( permissionGranted ) {
                    importTask = new ImportTask( );
                    importTask.execute( );
                }
                break;
            case R.id.btnDelete:
                // The confirmation dialog has no other guard: choosing Ok erases immediately, and
                // Cancel only dismisses.
                com.afollestad.materialdialogs.MaterialDialog.Builder builder =
                        new com.afollestad.materialdialogs.MaterialDialog.Builder( ExportImport.this );
                builder.title( "Erase everything?" )
                        .content( R.string.action_delete_confirm )
                        .positiveText( "Ok" )
                        .onPositive( new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback( ) {
                            @Override
                            public void onClick ( com.afollestad.materialdialogs.MaterialDialog dialog,
                                            com.afollestad.materialdialogs.DialogAction which ) {
                                // Runs on the UI thread inside the dialog callback, not in a
                                // background task like export and import.
                                eraseAllData( );
                            }
                        } )
                        .negativeText( "Cancel" )
                        .onNegative( new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback( ) {
                            @Override
                            public void onClick ( com.afollestad.materialdialogs.MaterialDialog dialog,
                                            com.afollestad.materialdialogs.DialogAction which ) {
                                dialog.dismiss( );
                            }
                        } )
                        .show( );
                break;
        }
    }

    private void importSocialMedia () {
        // Created outside the try so the outer catch can still reach the helper after a failure.
        RemembrallDatabaseHelper databaseHelper = new RemembrallDatabaseHelper( this );
        try {
            codec = new CryptoHelper( );
            // Imports read from the Environment storage root, and the folder path built below
            // matches the one the exports write to.
            storageDir = new File( Environment.getExternalStorageDirectory( ), "" );
            databaseHelper.open( );
            File parent = new File( storageDir.getAbsolutePath( ) + "/Remembrall_data" );
            // When the folder is missing nothing is imported and failed is left untouched, so the
            // task still reports success.
            if ( parent.exists( ) ) {
                csvFile = new File( parent, "SocialMedia.csv" );
                // A missing file inside an existing folder throws FileNotFoundException here,
                // which the outer catch turns into failed = true, and no rows from this category
                // are imported.
                FileReader fileReader = new FileReader( csvFile );
                BufferedReader bufferedReader = new BufferedReader( fileReader );
                // The first line holds the column names that the export wrote from the cursor, so
                // it is read and discarded before the loop. On an empty file this returns null,
                // the loop does not run, and nothing is imported.
                String readString = bufferedReader.readLine( ); // skip the header line

                while ( ( readString = bufferedReader.readLine( ) ) != null ) {
                    StringBuilder stringBuilder = new StringBuilder( );
                    try {
                        // RFC4180Parser removes the quotes CSVWriter puts around fields, so values
                        // containing commas or quotes arrive intact.
                        String[] csvVal = new com.opencsv.RFC4180Parser( ).parseLine( readString );
                        // Builds one comma-joined record: field 0 plain, fields 1 to 3 encrypted
                        // and passed through duplicateLastChar, then the plain date, then field 4.
                        // For example, the row a,b,c,d,e becomes a,D(E(b)),D(E(c)),D(E(d)),05
                        // Mar,D(E(e)), where E is encrypt and D is duplicateLastChar.
                        stringBuilder.append( csvVal[0] + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[1] ) ) + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[2] ) ) + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[3] ) ) + "," );
                        stringBuilder.append( date + "," );
                        // The fifth field is optional; a four-field row still stores an encrypted
                        // empty string in its place, so every record has the same number of parts.
                        if ( csvVal.length > 4 ) {
                            stringBuilder.append( "" + CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[4] ) ) );
                        } else {
                            stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt("" ) ) );
                        }
                        // One database call per CSV row, handing over the joined string for the
                        // helper to split and store.
                        databaseHelper.importSocialMedia( stringBuilder.toString( ) );
                    } catch ( Exception e ) {
                        // A row with fewer than four fields throws ArrayIndexOutOfBoundsException
                        // above; it is logged, marks the run failed, and the loop moves on to the
                        // next row.
                        com.crashlytics.android.Crashlytics.logException( e );
                        failed = true;
                    }
                }
                bufferedReader.close( );
            }
            // Reached only when no exception escaped to the outer catch.
            databaseHelper.close( );

        } catch ( Exception e ) {
            // Catches failures outside the row loop, such as opening the database or the file, and
            // marks the whole run as failed.
            com.crashlytics.android.Crashlytics.logException( e );
            failed = true;
            databaseHelper.commitTransaction( );
        }
    }

    /**
     * Same flow and field layout as importSocialMedia, reading NetBanking.csv and storing each
     * record through importBankAccounts.
     */
    private void importNetBanking () {
        RemembrallDatabaseHelper databaseHelper = new RemembrallDatabaseHelper( this );
        try {
            codec = new CryptoHelper( );
            storageDir = new File( Environment.getExternalStorageDirectory( ), "" );
            databaseHelper.open( );
            File parent = new File( storageDir.getAbsolutePath( ) + "/Remembrall_data" );
            if ( parent.exists( ) ) {
                csvFile = new File( parent, "NetBanking.csv" );
                FileReader fileReader = new FileReader( csvFile );
                BufferedReader bufferedReader = new BufferedReader( fileReader );
                String readString = bufferedReader.readLine( ); // skip the header line

                while ( ( readString = bufferedReader.readLine( ) ) != null ) {
                    StringBuilder stringBuilder = new StringBuilder( );
                    try {
                        // Fields 0 to 3 are required and field 4 is optional, exactly as in the
                        // social media import.
                        String[] csvVal = new com.opencsv.RFC4180Parser( ).parseLine( readString );
                        stringBuilder.append( csvVal[0] + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[1] ) ) + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[2] ) ) + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[3] ) ) + "," );
                        stringBuilder.append( date + "," );
                        if ( csvVal.length > 4 ) {
                            stringBuilder.append( "" + CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[4] ) ) );
                        } else {
                            stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt("" ) ) );
                        }
                        // Each row is handed to importBankAccounts as one joined string.
                        databaseHelper.importBankAccounts( stringBuilder.toString( ) );
                    } catch ( Exception e ) {
                        com.crashlytics.android.Crashlytics.logException( e );
                        failed = true;
                    }
                }
                bufferedReader.close( );
            }
            databaseHelper.close( );

        } catch ( Exception e ) {
            com.crashlytics.android.Crashlytics.logException( e );
            failed = true;
            databaseHelper.commitTransaction( );
        }
    }

    /**
     * Same flow as the other imports, but a card row has six required fields, 0 to 5, and an
     * optional seventh, matching the seven columns exportCreditCard writes.
     */
    private void importCreditCard () {
        RemembrallDatabaseHelper databaseHelper = new RemembrallDatabaseHelper( this );
        try {
            codec = new CryptoHelper( );
            storageDir = new File( Environment.getExternalStorageDirectory( ), "" );
            databaseHelper.open( );
            File parent = new File( storageDir.getAbsolutePath( ) + "/Remembrall_data" );
            if ( parent.exists( ) ) {
                csvFile = new File( parent, "CreditCard.csv" );
                FileReader fileReader = new FileReader( csvFile );
                BufferedReader bufferedReader = new BufferedReader( fileReader );
                String readString = bufferedReader.readLine( ); // skip the header line

                while ( ( readString = bufferedReader.readLine( ) ) != null ) {
                    StringBuilder stringBuilder = new StringBuilder( );
                    try {
                        // Example: the row n,a,b,c,d,e,f yields n, five encrypted fields, the
                        // date, then the encrypted f; a six-field row gets an encrypted empty
                        // string in f's place.
                        String[] csvVal = new com.opencsv.RFC4180Parser( ).parseLine( readString );
                        stringBuilder.append( csvVal[0] + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[1] ) ) + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[2] ) ) + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[3] ) ) + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[4] ) ) + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[5] ) ) + "," );
                        stringBuilder.append( date + "," );
                        // The optional field is index 6 here, not 4, because the layout has two
                        // more required fields.
                        if ( csvVal.length > 6 ) {
                            stringBuilder.append( "" + CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[6] ) ) );
                        } else {
                            stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt("" ) ) );
                        }
                        databaseHelper.importCards( stringBuilder.toString( ) );
                    } catch ( Exception e ) {
                        com.crashlytics.android.Crashlytics.logException( e );
                        failed = true;
                    }
                }
                bufferedReader.close( );
            }
            databaseHelper.close( );

        } catch ( Exception e ) {
            com.crashlytics.android.Crashlytics.logException( e );
            failed = true;
            databaseHelper.commitTransaction( );
        }
    }

    /**
     * Shortest layout of all imports: field 0 plain, field 1 encrypted, the date, then an optional
     * encrypted field 2, matching the three columns exportComputerLogins writes.
     */
    private void importComputerLogins () {
        RemembrallDatabaseHelper databaseHelper = new RemembrallDatabaseHelper( this );
        try {
            codec = new CryptoHelper( );
            storageDir = new File( Environment.getExternalStorageDirectory( ), "" );
            databaseHelper.open( );
            File parent = new File( storageDir.getAbsolutePath( ) + "/Remembrall_data" );
            if ( parent.exists( ) ) {
                csvFile = new File( parent, "ComputerLogins.csv" );
                FileReader fileReader = new FileReader( csvFile );
                BufferedReader bufferedReader = new BufferedReader( fileReader );
                String readString = bufferedReader.readLine( ); // skip the header line

                while ( ( readString = bufferedReader.readLine( ) ) != null ) {
                    StringBuilder stringBuilder = new StringBuilder( );
                    try {
                        String[] csvVal = new com.opencsv.RFC4180Parser( ).parseLine( readString );
                        stringBuilder.append( csvVal[0] + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[1] ) ) + "," );
                        stringBuilder.append( date + "," );
                        // A two-field row stores an encrypted empty string as its last part.
                        if ( csvVal.length > 2 ) {
                            stringBuilder.append( "" + CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[2] ) ) );
                        } else {
                            stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt("" ) ) );
                        }

                        // Each row is stored through importLogins.
                        databaseHelper.importLogins( stringBuilder.toString( ) );
                    } catch ( Exception e ) {
                        com.crashlytics.android.Crashlytics.logException( e );
                        failed = true;
                    }
                }
                bufferedReader.close( );
            }
            databaseHelper.close( );

        } catch ( Exception e ) {
            com.crashlytics.android.Crashlytics.logException( e );
            failed = true;
            databaseHelper.commitTransaction( );
        }
    }

    /**
     * Same five-field layout as the social media import, reading Website.csv and storing through
     * importWebsites.
     */
    private void importWebsites () {
        RemembrallDatabaseHelper databaseHelper = new RemembrallDatabaseHelper( this );
        try {
            codec = new CryptoHelper( );
            storageDir = new File( Environment.getExternalStorageDirectory( ), "" );
            databaseHelper.open( );
            File parent = new File( storageDir.getAbsolutePath( ) + "/Remembrall_data" );
            if ( parent.exists( ) ) {
                csvFile = new File( parent, "Website.csv" );
                FileReader fileReader = new FileReader( csvFile );
                BufferedReader bufferedReader = new BufferedReader( fileReader );
                String readString = bufferedReader.readLine( ); // skip the header line

                while ( ( readString = bufferedReader.readLine( ) ) != null ) {
                    StringBuilder stringBuilder = new StringBuilder( );
                    try {
                        String[] csvVal = new com.opencsv.RFC4180Parser( ).parseLine( readString );
                        stringBuilder.append( csvVal[0] + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[1] ) ) + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[2] ) ) + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[3] ) ) + "," );
                        stringBuilder.append( date + "," );
                        // Field 4 is optional, with an encrypted empty string in its place when
                        // absent.
                        if ( csvVal.length > 4 ) {
                            stringBuilder.append( "" + CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[4] ) ) );
                        } else {
                            stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt("" ) ) );
                        }

                        databaseHelper.importWebsites( stringBuilder.toString( ) );
                    } catch ( Exception e ) {
                        com.crashlytics.android.Crashlytics.logException( e );
                        failed = true;
                    }
                }
                bufferedReader.close( );
            }
            databaseHelper.close( );

        } catch ( Exception e ) {
            com.crashlytics.android.Crashlytics.logException( e );
            failed = true;
            databaseHelper.commitTransaction( );
        }
    }

    /**
     * Same five-field layout as the social media import, reading EmailAddress.csv and storing
     * through importEmailAccounts.
     */
    private void importEmailAddresses () {
        RemembrallDatabaseHelper databaseHelper = new RemembrallDatabaseHelper( this );
        try {
            codec = new CryptoHelper( );
            storageDir = new File( Environment.getExternalStorageDirectory( ), "" );
            databaseHelper.open( );
            File parent = new File( storageDir.getAbsolutePath( ) + "/Remembrall_data" );
            if ( parent.exists( ) ) {
                csvFile = new File( parent, "EmailAddress.csv" );
                FileReader fileReader = new FileReader( csvFile );
                BufferedReader bufferedReader = new BufferedReader( fileReader );
                String readString = bufferedReader.readLine( ); // skip the header line

                while ( ( readString = bufferedReader.readLine( ) ) != null ) {
                    StringBuilder stringBuilder = new StringBuilder( );
                    try {
                        String[] csvVal = new com.opencsv.RFC4180Parser( ).parseLine( readString );
                        stringBuilder.append( csvVal[0] + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[1] ) ) + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[2] ) ) + "," );
                        stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[3] ) ) + "," );
                        stringBuilder.append( date + "," );

                        // Field 4 is optional, with an encrypted empty string in its place when
                        // absent.
                        if ( csvVal.length > 4 ) {
                            stringBuilder.append( "" + CryptoHelper.duplicateLastChar( codec.encrypt( csvVal[4] ) ) );
                        } else {
                            stringBuilder.append( CryptoHelper.duplicateLastChar( codec.encrypt("" ) ) );
                        }

                        databaseHelper.importEmailAccounts( stringBuilder.toString( ) );
                    } catch ( Exception e ) {
                        com.crashlytics.android.Crashlytics.logException( e );
                        failed = true;
                    }
                }
                bufferedReader.close( );
            }
            databaseHelper.close( );

        } catch ( Exception e ) {
            com.crashlytics.android.Crashlytics.logException( e );
            failed = true;
            databaseHelper.commitTransaction( );
        }
    }

    /**
     * Writes every social media entry to SocialMedia.csv with fields after the first decrypted.
     * Unlike the other exports and all imports, which use Environment.getExternalStorageDirectory,
     * this one takes its storage root from the EXTERNAL_STORAGE variable, falling back to /sdcard.
     */
    public void exportSocialMedia () {
        try {
            File extStore = getFileFromEnv( "EXTERNAL_STORAGE", "/sdcard" );
            codec = new CryptoHelper( );
            storageDir = new File( extStore, "" );

            // creating user database object
            RemembrallDatabaseHelper databaseHelper = new RemembrallDatabaseHelper( this );

            databaseHelper.open( );
            // The cursor's column order decides the CSV column order: index 0 is written as
            // stored, and indexes 1 to 4 are decrypted.
            Cursor cursor = databaseHelper.queryEntriesForCategory( "SM" );

            File parent = new File( storageDir.getAbsolutePath( ) + "/Remembrall_data" );
            // Creates Remembrall_data and any missing parents; the result is ignored, and a folder
            // that cannot be made shows up as an exception when the file is opened.
            parent.mkdirs( );
            csvFile = new File( parent, "SocialMedia.csv" );
            // emptied, so an earlier export's rows do not outlive entries deleted since
            new FileWriter( csvFile ).close( );

            // With no rows the file stays empty with no header, which the import then reads as
            // nothing to add.
            if ( cursor != null && cursor.moveToFirst( ) ) {
                com.opencsv.CSVWriter csvWriter = new com.opencsv.CSVWriter( new FileWriter( csvFile ) );
                // opencsv's CSVWriter quotes fields by default, which RFC4180Parser on the import
                // side strips again.
                csvWriter.writeNext( cursor.getColumnNames( ) ); //write the header

                do {
                    // Five columns: the plain first column and four decrypted ones, read by index
                    // from the cursor.
                    String rowValues[] = new String[5]; // number of attributes in table

                    rowValues[0] = cursor.getString( 0 );
                    // removeLastChar then decrypt applies in reverse order the two steps the
                    // import uses, encrypt then duplicateLastChar, so a stored value comes out as
                    // the original text.
                    rowValues[1] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 1 ) ) );
                    rowValues[2] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 2 ) ) );
                    rowValues[3] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 3 ) ) );
                    rowValues[4] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 4 ) ) );

                    csvWriter.writeNext( rowValues );
                } while ( cursor.moveToNext( ) );
                // Closing the writer flushes the buffered rows to the file; without it the file
                // could stay incomplete.
                csvWriter.close( );
            }
            // Cursor and helper are released only on the normal path; an exception skips to the
            // catch.
            cursor.close( );
            databaseHelper.close( );
        } catch ( Exception e ) {
            com.crashlytics.android.Crashlytics.logException( e );
            failed = true;
        }
    }

    /**
     * Same flow as exportSocialMedia with the same five-column layout, for the NB category and
     * NetBanking.csv, using the Environment storage root.
     */
    public void exportNetBanking () {
        try {
            codec = new CryptoHelper( );

            // creating user database object
            RemembrallDatabaseHelper databaseHelper = new RemembrallDatabaseHelper( this );
            storageDir = new File( Environment.getExternalStorageDirectory( ), "" );
            databaseHelper.open( );
            Cursor cursor = databaseHelper.queryEntriesForCategory( "NB" );

            File parent = new File( storageDir.getAbsolutePath( ) + "/Remembrall_data" );
            parent.mkdirs( );
            csvFile = new File( parent, "NetBanking.csv" );
            // emptied, so an earlier export's rows do not outlive entries deleted since
            new FileWriter( csvFile ).close( );

            // An empty result leaves NetBanking.csv truncated with no header.
            if ( cursor != null && cursor.moveToFirst( ) ) {
                com.opencsv.CSVWriter csvWriter = new com.opencsv.CSVWriter( new FileWriter( csvFile ) );
                csvWriter.writeNext( cursor.getColumnNames( ) ); //write the header

                do {
                    // Five columns: index 0 plain and 1 to 4 decrypted, the same layout
                    // importNetBanking reads back.
                    String rowValues[] = new String[5]; // number of attributes in table

                    rowValues[0] = cursor.getString( 0 );
                    rowValues[1] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 1 ) ) );
                    rowValues[2] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 2 ) ) );
                    rowValues[3] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 3 ) ) );
                    rowValues[4] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 4 ) ) );

                    csvWriter.writeNext( rowValues );
                } while ( cursor.moveToNext( ) );
                csvWriter.close( );
            }
            cursor.close( );
            databaseHelper.close( );
        } catch ( Exception e ) {
            com.crashlytics.android.Crashlytics.logException( e );
            failed = true;
        }
    }

    /**
     * Same flow for the CC category, but with seven columns per row: index 0 as stored and six
     * decrypted fields.
     */
    public void exportCreditCard () {
        try {
            codec = new CryptoHelper( );

            storageDir = new File( Environment.getExternalStorageDirectory( ), "" );

            // creating user database object
            RemembrallDatabaseHelper databaseHelper = new RemembrallDatabaseHelper( this );
            databaseHelper.open( );
            Cursor cursor = databaseHelper.queryEntriesForCategory( "CC" );


            File parent = new File( storageDir.getAbsolutePath( ) + "/Remembrall_data" );
            parent.mkdirs( );
            csvFile = new File( parent, "CreditCard.csv" );
            // emptied, so an earlier export's rows do not outlive entries deleted since
            new FileWriter( csvFile ).close( );

            if ( cursor != null && cursor.moveToFirst( ) ) {
                com.opencsv.CSVWriter csvWriter = new com.opencsv.CSVWriter( new FileWriter( csvFile ) );
                csvWriter.writeNext( cursor.getColumnNames( ) ); //write the header

                do {
                    // Seven columns here match the six required fields plus one optional field
                    // that importCreditCard parses.
                    String rowValues[] = new String[7]; // number of attributes in table

                    rowValues[0] = cursor.getString( 0 );
                    rowValues[1] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 1 ) ) );
                    rowValues[2] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 2 ) ) );
                    rowValues[3] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 3 ) ) );
                    rowValues[4] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 4 ) ) );
                    rowValues[5] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 5 ) ) );
                    rowValues[6] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 6 ) ) );

                    csvWriter.writeNext( rowValues );
                } while ( cursor.moveToNext( ) );
                csvWriter.close( );
            }
            cursor.close( );
            databaseHelper.close( );
        } catch ( Exception e ) {
            com.crashlytics.android.Crashlytics.logException( e );
            failed = true;
        }
    }

    /**
     * Same flow for the CL category, writing three columns: index 0 as stored and two decrypted
     * fields.
     */
    public void exportComputerLogins () {
        try {
            codec = new CryptoHelper( );
            storageDir = new File( Environment.getExternalStorageDirectory( ), "" );
            RemembrallDatabaseHelper databaseHelper = new RemembrallDatabaseHelper( this );
            databaseHelper.open( );
            Cursor cursor = databaseHelper.queryEntriesForCategory( "CL" );

            File parent = new File( storageDir.getAbsolutePath( ) + "/Remembrall_data" );
            parent.mkdirs( );
            csvFile = new File( parent, "ComputerLogins.csv" );
            // emptied, so an earlier export's rows do not outlive entries deleted since
            new FileWriter( csvFile ).close( );

            if ( cursor != null && cursor.moveToFirst( ) ) {
                com.opencsv.CSVWriter csvWriter = new com.opencsv.CSVWriter( new FileWriter( csvFile ) );
                csvWriter.writeNext( cursor.getColumnNames( ) ); //write the header

                do {
                    // Three columns, which importComputerLogins reads as two required fields and
                    // one optional field.
                    String rowValues[] = new String[3]; // number of attributes in table

                    rowValues[0] = cursor.getString( 0 );
                    rowValues[1] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 1 ) ) );
                    rowValues[2] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 2 ) ) );

                    csvWriter.writeNext( rowValues );
                } while ( cursor.moveToNext( ) );
                csvWriter.close( );
            }
            cursor.close( );
            databaseHelper.close( );
        } catch ( Exception e ) {
            com.crashlytics.android.Crashlytics.logException( e );
            failed = true;
        }
    }

    /**
     * Same flow for the WS category into Website.csv, five columns per row.
     */
    public void exportWebsites () {
        try {
            codec = new CryptoHelper( );
            storageDir = new File( Environment.getExternalStorageDirectory( ), "" );
            RemembrallDatabaseHelper databaseHelper = new RemembrallDatabaseHelper( this );
            databaseHelper.open( );
            Cursor cursor = databaseHelper.queryEntriesForCategory( "WS" );

            File parent = new File( storageDir.getAbsolutePath( ) + "/Remembrall_data" );
            parent.mkdirs( );
            csvFile = new File( parent, "Website.csv" );
            // emptied, so an earlier export's rows do not outlive entries deleted since
            new FileWriter( csvFile ).close( );

            if ( cursor != null && cursor.moveToFirst( ) ) {
                com.opencsv.CSVWriter csvWriter = new com.opencsv.CSVWriter( new FileWriter( csvFile ) );
                csvWriter.writeNext( cursor.getColumnNames( ) ); //write the header

                do {
                    // Five columns, index 0 plain and 1 to 4 decrypted.
                    String rowValues[] = new String[5]; // number of attributes in table

                    rowValues[0] = cursor.getString( 0 );
                    rowValues[1] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 1 ) ) );
                    rowValues[2] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 2 ) ) );
                    rowValues[3] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 3 ) ) );
                    rowValues[4] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 4 ) ) );

                    csvWriter.writeNext( rowValues );
                } while ( cursor.moveToNext( ) );
                csvWriter.close( );
            }
            cursor.close( );
            databaseHelper.close( );
        } catch ( Exception e ) {
            com.crashlytics.android.Crashlytics.logException( e );
            failed = true;
        }
    }

    /**
     * Same flow for the EI category into EmailAddress.csv, five columns per row.
     */
    public void exportEmailAddresses () {
        try {
            codec = new CryptoHelper( );

            storageDir = new File( Environment.getExternalStorageDirectory( ), "" );
            RemembrallDatabaseHelper databaseHelper = new RemembrallDatabaseHelper( this );
            databaseHelper.open( );
            Cursor cursor = databaseHelper.queryEntriesForCategory( "EI" );

            File parent = new File( storageDir.getAbsolutePath( ) + "/Remembrall_data" );
            parent.mkdirs( );
            csvFile = new File( parent, "EmailAddress.csv" );
            // emptied, so an earlier export's rows do not outlive entries deleted since
            new FileWriter( csvFile ).close( );

            if ( cursor != null && cursor.moveToFirst( ) ) {
                com.opencsv.CSVWriter csvWriter = new com.opencsv.CSVWriter( new FileWriter( csvFile ) );
                csvWriter.writeNext( cursor.getColumnNames( ) ); //write the header

                do {
                    // Five columns, index 0 plain and 1 to 4 decrypted.
                    String rowValues[] = new String[5]; // number of attributes in table

                    rowValues[0] = cursor.getString( 0 );
                    rowValues[1] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 1 ) ) );
                    rowValues[2] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 2 ) ) );
                    rowValues[3] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 3 ) ) );
                    rowValues[4] = codec.decrypt( CryptoHelper.removeLastChar( cursor.getString( 4 ) ) );

                    csvWriter.writeNext( rowValues );
                } while ( cursor.moveToNext( ) );
                csvWriter.close( );
            }
            cursor.close( );
            databaseHelper.close( );
        } catch ( Exception e ) {
            com.crashlytics.android.Crashlytics.logException( e );
            failed = true;
        }
    }

    /**
     * Only asks the system when the permission is not yet held; the answer arrives later in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission () {
        // this permission request for the WRITE_EXTERNAL_STORAGE feature is
        // necessary in devices running Android Marshmallow or above
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            if ( checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE )
                    != PackageManager.PERMISSION_GRANTED ) {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    // Request code 0, which the result callback does not check.
                    requestPermissions( new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0 );
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult ( int requestCode, String permissions[],
                                             int[] grantResults ) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        // Reads only the first result and ignores the request code; an empty result array, as from
        // an interrupted request, counts as denied. A denial here turns off a previously granted
        // flag.
        permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs the six exports on a background thread while an indeterminate progress dialog blocks
     * the screen, then reports the combined outcome in one toast.
     */
    private class ExportTask extends AsyncTask< Void, Void, Void > {

        @Override
        protected void onPreExecute ( ) {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is visible
            // before any file work starts.
            progressDialog = new ProgressDialog( ExportImport.this );
            progressDialog.setIndeterminate( true );
            progressDialog.setMessage( getString( R.string.progress_dialog_Export ) );
            progressDialog.show( );
        }

        @Override
        protected Void doInBackground ( Void... voids ) {

            // Cleared first so a failure from an earlier run does not decide this run's toast; any
            // export that fails sets it again.
            failed = false;
            // The categories run one after another; a failure in one does not stop the rest, since
            // each method catches its own exceptions.
            exportSocialMedia( );
            exportNetBanking( );
            exportCreditCard( );
            exportComputerLogins( );
            exportWebsites( );
            exportEmailAddresses( );

            // A toast must be shown from the UI thread, so it is posted there from the background
            // thread; it reports an error if any of the six exports set failed.
            runOnUiThread( new Runnable( ) {
                @Override
                public void run() {
                    Toast.makeText( ExportImport.this, getString( failed ? R.string.error_occurred : R.string.data_export_success ),
                            Toast.LENGTH_LONG).show( );
                }
            } );

            return null;
        }

        @Override
        protected void onPostExecute ( Void aVoid ) {
            // Runs on the UI thread after doInBackground returns and closes the dialog this task
            // opened.
            progressDialog.dismiss( );
        }
    }

    /**
     * Mirror of ExportTask for the six imports, sharing the same progress dialog field and failed
     * flag.
     */
    private class ImportTask extends AsyncTask< Void, Void, Void > {

        @Override
        protected void onPreExecute ( ) {
            progressDialog = new ProgressDialog( ExportImport.this );
            progressDialog.setIndeterminate( true );
            progressDialog.setMessage( getString( R.string.importing_data) );
            progressDialog.show( );
        }

        @Override
        protected Void doInBackground ( Void... voids ) {

            // Reset before importing so only failures from this run, whether per-row or
            // whole-file, select the error toast.
            failed = false;
            // Categories are imported one after another; rows already imported stay in the
            // database even if a later row or category fails.
            importSocialMedia( );
            importNetBanking( );
            importCreditCard( );
            importComputerLogins( );
            importWebsites( );
            importEmailAddresses( );

            // Posted to the UI thread; a single failed row anywhere turns the whole message into
            // the error toast.
            runOnUiThread( new Runnable( ) {
                @Override
                public void run() {
                    Toast.makeText( ExportImport.this, getString( failed ? R.string.error_occurred : R.string.data_import_success),
                            Toast.LENGTH_LONG).show( );
                }
            } );
            return null;
        }

        @Override
        protected void onPostExecute ( Void aVoid ) {
            // Closes the dialog after doInBackground finishes.
            progressDialog.dismiss( );
        }
    }
}
