/*
 * Drives the settings screens in Robolectric and checks what they start, store and show. It covers
 * the hub and About rows, link-out pages, the issue report, account edits, purchase and
 * fingerprint gating, CSV export and import, notifications, colours and the password generator.
 * Each test starts from Host.arrange and a PreferenceStore over the app, and start builds each
 * screen and then idles the main looper. nextStarted pops Robolectric's queue of started
 * activities, so tests read intents in the order the clicks caused them. After each test the
 * store's test switch goes back to unpaid, so paid state cannot leak into the next test.
 */
package aaro.remembrall.android;

import aaro.remembrall.android.Classes.Constants;
import aaro.remembrall.android.Classes.CryptoHelper;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.Settings.AboutUs;
import aaro.remembrall.android.Settings.BuyPremiumVersion;
import aaro.remembrall.android.Settings.ColorChooser;
import aaro.remembrall.android.Settings.Credits;
import aaro.remembrall.android.Settings.ExportImport;
import aaro.remembrall.android.Settings.FAQ;
import aaro.remembrall.android.Settings.FirebaseNotificationActivity;
import aaro.remembrall.android.Settings.PasswordGenerator;
import aaro.remembrall.android.Settings.PrivacyPolicy;
import aaro.remembrall.android.Settings.ReportAnIssue;
import aaro.remembrall.android.Settings.SettingsHome;
import aaro.remembrall.android.Settings.sett_accounts;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.android.vending.billing.InAppStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 to 17: the settings hub and its screens, colours and the password generator. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context app;
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        Host.arrange();
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferenceStore(app);
    }

    @After
    public void storeAnswersUnpaidAgain() {
        InAppStore.setPaidForTest(false);
    }

    /**
     * Each call removes the intent it returns from the queue; null means no further activity was
     * started.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        // Idling here runs work posted during create, start and resume before the test inspects
        // the screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void clickRow(ListView list, int position) {
        // Builds the row view from the adapter and passes position as both position and id, the
        // way a tap on that row would arrive.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void hubRowsOpenTheirScreens() {
        // Hub row order: 0 accounts, 1 export and import, 2 premium, 3 share, 4 About. Share is
        // null because it starts a chooser rather than a screen.
        Class<?>[] screens = {sett_accounts.class, ExportImport.class, BuyPremiumVersion.class, null, AboutUs.class};
        for (int row = 0; row < screens.length; row++) {
            // A fresh hub is built for each row, because each row that opens a screen is expected
            // to finish the hub.
            SettingsHome hub = start(SettingsHome.class);
            clickRow((ListView) hub.findViewById(android.R.id.list), row);
            Intent opened = nextStarted();
            if (screens[row] == null) {
                assertEquals(Intent.ACTION_CHOOSER, opened.getAction());
                // The chooser wraps the real share intent in EXTRA_INTENT, and its text must be
                // the share_body string.
                Intent share = opened.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(app.getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                assertEquals(screens[row].getName(), opened.getComponent().getClassName());
                assertTrue(hub.isFinishing());
            }
        }
    }

    @Test
    public void aboutRowsOpenTheirScreensAndTheyGoBack() {
        Class<?>[] pages = {FirebaseNotificationActivity.class, PrivacyPolicy.class, Credits.class, FAQ.class, ReportAnIssue.class};
        for (int row = 0; row < pages.length; row++) {
            AboutUs about = start(AboutUs.class);
            clickRow((ListView) about.findViewById(android.R.id.list), row);
            assertEquals(pages[row].getName(), nextStarted().getComponent().getClassName());
            Activity page = start(pages[row].asSubclass(Activity.class));
            page.onBackPressed();
            // Back from the notifications page (row 0) is expected to open the settings hub, while
            // back from the other About pages returns to About.
            Class<?> back = row == 0 ? SettingsHome.class : AboutUs.class;
            assertEquals(back.getName(), nextStarted().getComponent().getClassName());
        }
        AboutUs about = start(AboutUs.class);
        about.onBackPressed();
        assertEquals(SettingsHome.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aboutPagesShowAndLinkOut() {
        WebView web = start(FAQ.class).findViewById(R.id.webview);
        // Robolectric's WebView shadow records the last loaded URL; FAQ is expected to load its
        // page from the app's bundled assets.
        assertEquals("file:///android_asset/FAQ.html", shadowOf(web).getLastLoadedUrl());

        start(PrivacyPolicy.class).findViewById(R.id.btnReadMore).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        Credits credits = start(Credits.class);
        // Each credit button must open a view intent on an https address. nextStarted takes one
        // intent per click, so each check sees only its own button's intent.
        for (int button : new int[] {R.id.btnCRIco, R.id.btnCRMatrD, R.id.btnCRMatDia, R.id.btnCircle, R.id.btnCRSeekbar}) {
            credits.findViewById(button).performClick();
            Intent browser = nextStarted();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertTrue(browser.getData().toString().startsWith("https://"));
        }
    }

    @Test
    public void reportAnIssueSendsTheDetailsAndPickedImages() {
        // Granted up front so that tapping an image slot goes straight to the picker instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReportAnIssue report = start(ReportAnIssue.class);
        View slot = report.findViewById(R.id.imgOne);
        slot.performClick();
        // The slot is clicked twice before any result arrives. Only the first picker request is
        // read, and its intent is reused for both results below.
        slot.performClick();
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("first.png"))));
        // a second pick for the same slot replaces the first
        slot.performClick();
        Uri image = Uri.fromFile(new File("picked.png"));
        // A second result for the same slot; the single attachment checked later must be this Uri,
        // not the first one.
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

        ((EditText) report.findViewById(R.id.txtDetails)).setText("It crashes");
        // RoboMenuItem stands in for the toolbar's send item, so onOptionsItemSelected takes the
        // send path without a menu being shown.
        report.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("It crashes", email.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> attached = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // One attachment, not two, confirms that the replaced image was dropped.
        assertEquals(1, attached.size());
        assertEquals(image, attached.get(0));
    }

    @Test
    public void aRefusedStoragePermissionStopsBackupAndImagePicking() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] refused = {PackageManager.PERMISSION_DENIED};
        ExportImport backup = start(ExportImport.class);
        backup.findViewById(R.id.btnExport).performClick();
        // After the refusal, neither a second export click nor an import click may open any
        // dialog, which ShadowDialog confirms by having none at all.
        backup.onRequestPermissionsResult(0, storage, refused);
        backup.findViewById(R.id.btnExport).performClick();
        backup.findViewById(R.id.btnImport).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        ReportAnIssue report = start(ReportAnIssue.class);
        // Drains any for-result starts queued while the screen was created, so the final check
        // sees only what the click and the refusal caused.
        while (shadowOf(report).getNextStartedActivityForResult() != null) { }
        report.findViewById(R.id.imgOne).performClick();
        report.onRequestPermissionsResult(0, storage, refused);
        assertNull(shadowOf(report).getNextStartedActivityForResult());
    }

    /**
     * Casts the most recent dialog, so it is only valid after a click that opened a
     * MaterialDialog.
     */
    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void accountsShowAndChangeTheEmailAndPin() throws Exception {
        // Seeds an account through the sign-up helper, so an email and PIN 1234 exist before the
        // screen loads.
        StartTest.signUpAndSetPin("me@example.org", "1234");
        sett_accounts accounts = start(sett_accounts.class);
        assertEquals("me@example.org", text(accounts, R.id.txtEmailID));
        assertEquals(app.getColor(R.color.colorPrimaryDark), ((TextView) accounts.findViewById(R.id.txtHeader)).getCurrentTextColor());
        // The PIN is shown masked, one asterisk per digit, until the eye icon is tapped.
        assertEquals("****", text(accounts, R.id.txtPassword));
        accounts.findViewById(R.id.imgViewPw).performClick();
        assertEquals("1234", text(accounts, R.id.txtPassword));

        accounts.findViewById(R.id.parent).performClick();
        MaterialDialog emailDialog = latestDialog();
        emailDialog.getInputEditText().setText("new@example.org");
        emailDialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("new@example.org", text(accounts, R.id.txtEmailID));

        accounts.findViewById(R.id.parentTwo).performClick();
        MaterialDialog pinDialog = latestDialog();
        pinDialog.getInputEditText().setText("567");
        // A three-digit PIN keeps the positive button disabled, while four digits enable it.
        assertFalse(pinDialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        pinDialog.getInputEditText().setText("5678");
        assertTrue(pinDialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        pinDialog.getActionButton(DialogAction.POSITIVE).performClick();

        RemembrallDatabaseHelper db = new RemembrallDatabaseHelper(app).open();
        Cursor pin = db.queryMainPassword();
        pin.moveToFirst();
        // Column 1 holds the PIN as cipher text with one extra last character, which
        // removeLastChar strips before decrypt. The recovery email in column 1 below is stored in
        // plain form.
        assertEquals("5678", new CryptoHelper().decrypt(CryptoHelper.removeLastChar(pin.getString(1))));
        pin.close();
        Cursor email = db.queryRecoveryEmail();
        email.moveToFirst();
        assertEquals("new@example.org", email.getString(1));
        email.close();
    }

    @Test
    public void buyingAsksTheStoreWhichAnswersUnpaid() {
        BuyPremiumVersion buy = start(BuyPremiumVersion.class);
        buy.findViewById(R.id.btnBuy).performClick();
        // The test store answers unpaid, so the screen reports the purchase as not done. Neither
        // the paid flag nor its time is written, which shows as the 0 defaults.
        assertEquals(app.getString(R.string.purchase_not_done), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean(Constants.inAppPaidKey, false));
        assertEquals(0L, (long) prefs.getLong(Constants.inAppPaidOnKey, 0));
        buy.onBackPressed();
        // Back from the purchase screen returns to the settings hub.
        assertEquals(SettingsHome.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void fingerprintSwitchIsStoredOnlyForAPaidUser() {
        sett_accounts accounts = start(sett_accounts.class);
        ((SwitchCompat) accounts.findViewById(R.id.swFingerprintLogin)).setChecked(true);
        assertEquals(app.getString(R.string.paidOnlyFeature), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("FingerprintLoginEnabled", false));

        // The store now answers paid, so the buy click must store the paid flag and a positive
        // paid-on time. A freshly started accounts screen then accepts the switch.
        InAppStore.setPaidForTest(true);
        start(BuyPremiumVersion.class).findViewById(R.id.btnBuy).performClick();
        assertTrue(prefs.getBoolean(Constants.inAppPaidKey, false));
        assertTrue(prefs.getLong(Constants.inAppPaidOnKey, 0) > 0);

        accounts = start(sett_accounts.class);
        ((SwitchCompat) accounts.findViewById(R.id.swFingerprintLogin)).setChecked(true);
        assertTrue(prefs.getBoolean("FingerprintLoginEnabled", false));
    }

    /**
     * Encrypts and then repeats the last character, the form that entry columns are read back from
     * with removeLastChar and decrypt.
     */
    private static String enc(CryptoHelper cipher, String value) {
        return CryptoHelper.duplicateLastChar(cipher.encrypt(value));
    }

    /** Waits for the backup task's toast and for its progress dialog to close. */
    private static void waitForToast(String text) throws InterruptedException {
        // Polls up to 200 times, sleeping 25 ms and idling the looper each round, which is about 5
        // s in all. It stops once the toast matches and the latest dialog is no longer showing.
        // Only the toast text is asserted afterwards.
        for (int i = 0; i < 200 && !(text.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts the rows querySummaries returns for one two-letter category, closing the cursor but
     * not the helper.
     */
    private static int count(RemembrallDatabaseHelper db, String category) {
        Cursor c = db.querySummaries(category);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Empties the Remembrall_data folder on external storage, where the CSV files are written, and
     * returns it. A missing folder is left missing, not created.
     */
    private static File emptiedBackupFolder() {
        File data = new File(Environment.getExternalStorageDirectory(), "Remembrall_data");
        for (File old : data.exists() ? data.listFiles() : new File[0]) {
            old.delete();
        }
        return data;
    }

    @Test
    public void anExportThatCannotWriteIsNotReportedAsDone() throws Exception {
        File data = emptiedBackupFolder();
        // Removes the now empty folder so that a plain file can take its name.
        data.delete();
        // a file where the backup folder should be
        assertTrue(data.createNewFile());
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            start(ExportImport.class).findViewById(R.id.btnExport).performClick();
            // With a file in the folder's place the export must end in the error toast, not the
            // success toast.
            waitForToast(app.getString(R.string.error_occurred));
        } finally {
            // Deleted in finally so that later tests can create the real folder.
            data.delete();
        }
    }

    @Test
    public void exportEraseAndImportBringTheEntriesBack() throws Exception {
        File data = emptiedBackupFolder();
        CryptoHelper cipher = new CryptoHelper();
        RemembrallDatabaseHelper db = new RemembrallDatabaseHelper(app).open();
        // Inserts one entry per category, with every secret field in the enc form. The Website
        // password holds a quote and a comma and its note is empty, so CSV quoting and empty
        // fields are both exercised.
        db.insertSocialMedia("Chat", enc(cipher, "Twitter"), enc(cipher, "sam"), enc(cipher, "pw1"), enc(cipher, "n1"), "01 Jan");
        db.insertBankAccount("Savings", enc(cipher, "First Bank"), enc(cipher, "nina"), enc(cipher, "pw2"), enc(cipher, "n2"), "01 Jan");
        db.insertLogin("Laptop", enc(cipher, "pw3"), enc(cipher, "n3"), "01 Jan");
        db.insertCard("Visa", enc(cipher, "Card Bank"), enc(cipher, "4111"), enc(cipher, "Cal"), enc(cipher, "9876"), enc(cipher, "123"), enc(cipher, "n4"), "01 Jan");
        db.insertEmailAccount("Mail", enc(cipher, "Gmail"), enc(cipher, "eve@example.org"), enc(cipher, "pw5"), enc(cipher, "n5"), "01 Jan");
        db.insertWebsite("Shop", enc(cipher, "shop.example"), enc(cipher, "wes"), enc(cipher, "p\"w,6"), enc(cipher, ""), "01 Jan");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExportImport backup = start(ExportImport.class);
        backup.findViewById(R.id.btnExport).performClick();
        waitForToast(app.getString(R.string.data_export_success));
        // One CSV file per category, and each must be non-empty after the export.
        for (String file : new String[] {"SocialMedia.csv", "NetBanking.csv", "ComputerLogins.csv", "CreditCard.csv",
                "EmailAddress.csv", "Website.csv"}) {
            assertTrue(file, new File(data, file).length() > 0);
        }

        // btnDelete asks for confirmation first; the dialog's positive button then empties every
        // category.
        backup.findViewById(R.id.btnDelete).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        String[] categories = {"SM", "NB", "CL", "CC", "EI", "WS"};
        for (String category : categories) {
            assertEquals(0, count(db, category));
        }

        backup.findViewById(R.id.btnImport).performClick();
        waitForToast(app.getString(R.string.data_import_success));
        for (String category : categories) {
            assertEquals(category, 1, count(db, category));
        }
        // Imported entries are expected to carry today's date in dd MMM form, not the exported 01
        // Jan. A run that crosses midnight could see two different days.
        String today = new SimpleDateFormat("dd MMM").format(Calendar.getInstance().getTime());
        // Going by the inserted values, the card columns read back as 2 bank, 4 card number, 7
        // date and 8 note.
        Cursor card = db.queryEntry("CC", "Visa");
        card.moveToFirst();
        assertEquals("Card Bank", cipher.decrypt(CryptoHelper.removeLastChar(card.getString(2))));
        assertEquals("4111", cipher.decrypt(CryptoHelper.removeLastChar(card.getString(4))));
        assertEquals("n4", cipher.decrypt(CryptoHelper.removeLastChar(card.getString(8))));
        assertEquals(today, card.getString(7));
        card.close();
        Cursor site = db.queryEntry("WS", "Shop");
        site.moveToFirst();
        // The quote and comma survive the CSV round trip, and the empty note comes back as an
        // encrypted empty string.
        assertEquals("p\"w,6", cipher.decrypt(CryptoHelper.removeLastChar(site.getString(3))));
        assertEquals("", cipher.decrypt(CryptoHelper.removeLastChar(site.getString(6))));
        site.close();

        // an export with nothing to write leaves none of the earlier rows behind
        backup.findViewById(R.id.btnDelete).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Exporting with every table empty must replace the earlier CSV files, so the following
        // import brings no card row back.
        backup.findViewById(R.id.btnExport).performClick();
        waitForToast(app.getString(R.string.data_export_success));
        backup.findViewById(R.id.btnImport).performClick();
        waitForToast(app.getString(R.string.data_import_success));
        assertEquals(0, count(db, "CC"));
    }

    @Test
    public void notificationsListStoredPassedAndBroadcastMessages() {
        RemembrallDatabaseHelper db = new RemembrallDatabaseHelper(app).open();
        // One stored notification row, plus one shown system notification with id 7, both present
        // before the screen opens.
        db.insertNotification("Release", "Version 2 is out", "https://example.org", "today", "{}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(7, new Notification());

        Intent opened = new Intent(app, FirebaseNotificationActivity.class).putExtra("message", "Passed along");
        FirebaseNotificationActivity screen = Robolectric.buildActivity(FirebaseNotificationActivity.class, opened).setup().get();
        // Opening the screen is expected to clear every shown notification.
        assertEquals(0, shadowOf(manager).size());

        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Measuring and laying out at 500 by 1000 makes the RecyclerView create its child views,
        // so that getChildAt can return them.
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        // Two items: the stored row first, then the message passed in the launch intent's
        // "message" extra.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Release", ((TextView) list.getChildAt(0).findViewById(R.id.txtNotificationHeader)).getText().toString());
        assertEquals("Version 2 is out", ((TextView) list.getChildAt(0).findViewById(R.id.txtNotificationMessage)).getText().toString());
        assertEquals("Passed along", ((TextView) list.getChildAt(1).findViewById(R.id.txtNotificationMessage)).getText().toString());

        // A local "pushNotification" broadcast is expected to update the push-message text once
        // the looper has run.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("pushNotification").putExtra("message", "Live"));
        ShadowLooper.idleMainLooper();
        assertEquals("Live", text(screen, R.id.txtPushMessage));
    }

    @Test
    public void pickedColoursAreStoredAndUsedByTheNextScreen() {
        // With no colour chosen, the toolbar and tabs carry the fixed default asserted here.
        assertBars(start(MainActivity.class), 0xFF3F51B5);
        ColorChooser chooser = start(ColorChooser.class);
        assertEquals(app.getColor(R.color.colorAccent), ((TextView) chooser.findViewById(R.id.txtHeader)).getCurrentTextColor());
        chooser.findViewById(R.id.parent).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is found by its fragment tag after the looper has run the fragment
        // transaction that the click started.
        ColorChooserDialog dialog = (ColorChooserDialog) chooser.getSupportFragmentManager().findFragmentByTag("[MD_COLOR_CHOOSER]");
        assertNotNull(dialog);
        // onColorSelection is called directly with the same dialog both times. The row clicked
        // just before decides which preference is filled: parent for primary, parentTwo for
        // secondary.
        chooser.onColorSelection(dialog, Color.RED);
        chooser.findViewById(R.id.parentTwo).performClick();
        chooser.onColorSelection(dialog, Color.GREEN);
        assertEquals(Color.RED, prefs.getInt("SelectedPrimaryColor", 0));
        assertEquals(Color.GREEN, prefs.getInt("SelectedSecondaryColor", 0));

        // On screens started after the choice, the secondary colour sets the status bar and the
        // primary colour sets the toolbar and tabs.
        assertEquals(Color.GREEN, start(SettingsHome.class).getWindow().getStatusBarColor());
        MainActivity main = start(MainActivity.class);
        assertEquals(Color.GREEN, main.getWindow().getStatusBarColor());
        assertBars(main, Color.RED);

        // Reset writes the app's colorPrimary and colorPrimaryDark back into both preferences.
        chooser.onOptionsItemSelected(new RoboMenuItem(R.id.action_reset));
        assertEquals(app.getColor(R.color.colorPrimary), prefs.getInt("SelectedPrimaryColor", 0));
        assertEquals(app.getColor(R.color.colorPrimaryDark), prefs.getInt("SelectedSecondaryColor", 0));
    }

    private static void assertBars(MainActivity main, int color) {
        // Both bars must have a plain ColorDrawable background, otherwise the cast throws.
        assertEquals(color, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(color, ((ColorDrawable) main.findViewById(R.id.tabs).getBackground()).getColor());
    }

    @Test
    public void generatorMakesAPasswordOfTheChosenLengthAndClassesAndCopiesIt() {
        PasswordGenerator generator = start(PasswordGenerator.class);
        ((AppCompatSeekBar) generator.findViewById(R.id.dbLength)).setProgress(12);
        ((AppCompatCheckBox) generator.findViewById(R.id.alph_upper_case)).setChecked(false);
        ((AppCompatCheckBox) generator.findViewById(R.id.specialchars)).setChecked(false);
        // Length 12 with upper case and special characters off leaves only lower-case letters and
        // digits, as the regex [a-z0-9]{12} checks.
        generator.findViewById(R.id.btnGenerate).performClick();
        String password = text(generator, R.id.txtPassword);
        assertTrue(password, password.matches("[a-z0-9]{12}"));

        // The copy item puts the shown password on the clipboard as the first item of the primary
        // clip.
        generator.onOptionsItemSelected(new RoboMenuItem(R.id.action_copy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(password, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ((AppCompatCheckBox) generator.findViewById(R.id.alph_lower_case)).setChecked(false);
        // With lower case also off, only digits remain, and the length stays 12 from the seek bar.
        generator.findViewById(R.id.btnGenerate).performClick();
        assertTrue(text(generator, R.id.txtPassword).matches("[0-9]{12}"));
    }
}
