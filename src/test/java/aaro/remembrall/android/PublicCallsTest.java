/*
 * Exercises the backup manager, the database helper, the Drive background task and the cipher on a
 * Robolectric app whose storage Host.arrange prepares before each test. Most tests open a
 * RemembrallDatabaseHelper, change rows and count "CL" summaries through logins(). logins() opens
 * and closes its own helper, so each count reads stored state. setUp deletes the external backup
 * file so no test sees an earlier test's export.
 */
package aaro.remembrall.android;

import aaro.remembrall.android.Classes.BackupManager;
import aaro.remembrall.android.Classes.CryptoHelper;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.Settings.DriveAsyncTask;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v7.app.ActionBar;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 19, 20 and 22: BackupManager, DriveAsyncTask and the database helper; the cipher. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    private Context app;
    private File external;

    @Before
    public void setUp() throws Exception {
        Host.arrange();
        app = RuntimeEnvironment.getApplication();
        // The file exportDatabase is expected to write and importDatabase to read, under the
        // shadowed external storage.
        external = new File(Environment.getExternalStorageDirectory(), "RemembrallData/Remembrall.sqlite3");
        external.delete();
    }

    /**
     * Counts the rows querySummaries returns for "CL", closing cursor and helper so the database
     * file is not held open between checks.
     */
    private int logins() {
        RemembrallDatabaseHelper db = new RemembrallDatabaseHelper(app).open();
        Cursor c = db.querySummaries("CL");
        int count = c.getCount();
        c.close();
        db.close();
        return count;
    }

    @Test
    public void backupExportsTheDatabaseAndImportsItBack() {
        RemembrallDatabaseHelper db = new RemembrallDatabaseHelper(app).open();
        db.insertLogin("Laptop", "pw", "note", "01 Jan");
        db.close();
        assertTrue(BackupManager.exportDatabase());
        assertTrue(external.length() > 0);

        db = new RemembrallDatabaseHelper(app).open();
        // Emptying the data first makes the later count of 1 prove that the import restored the
        // exported copy.
        db.clearUserData();
        db.close();
        assertEquals(0, logins());
        assertTrue(BackupManager.importDatabase());
        assertEquals(1, logins());
    }

    @Test
    public void backupRefusesAFileThatIsNotTheApps() throws Exception {
        RemembrallDatabaseHelper db = new RemembrallDatabaseHelper(app).open();
        db.insertLogin("Laptop", "pw", "note", "01 Jan");
        db.close();
        external.getParentFile().mkdirs();
        try (FileWriter garbage = new FileWriter(external)) {
            garbage.write("not a database");
        }
        assertFalse(BackupManager.importDatabase());

        external.delete();
        // A real SQLite file holding only a MainPassword table: isValidDatabase must reject it,
        // and the refused import must leave the one existing login in place.
        SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(external, null);
        other.execSQL("CREATE TABLE MainPassword (_id INTEGER PRIMARY KEY, Password TEXT)");
        other.close();
        assertFalse(BackupManager.isValidDatabase(external));
        assertFalse(BackupManager.importDatabase());
        assertEquals(1, logins());
    }

    @Test
    public void deleteDatabaseRemovesTheHelpersFile() {
        RemembrallDatabaseHelper db = new RemembrallDatabaseHelper(app).open();
        db.close();
        assertTrue(app.getDatabasePath("Remembrall.sqlite3").exists());
        db.deleteDatabase();
        assertFalse(app.getDatabasePath("Remembrall.sqlite3").exists());
    }

    /**
     * Background work that just joins its arguments with "+", so the result shows whether
     * runInBackground ran.
     */
    static class Joiner extends DriveAsyncTask<String, Void, String> {
        Joiner(Context context) {
            super(context);
        }

        @Override
        protected String runInBackground(String... params) {
            return String.join("+", params);
        }
    }

    @Test
    public void driveTaskRunsInBackgroundOnlyWhenConnected() throws Exception {
        assertEquals("a+b", new Joiner(app).execute("a", "b").get(10, TimeUnit.SECONDS));
        // With connections made to fail, execute is expected to yield null instead of the joined
        // result; finally restores connections for later tests.
        GoogleApiClient.failConnections(true);
        try {
            assertNull(new Joiner(app).execute("a").get(10, TimeUnit.SECONDS));
        } finally {
            GoogleApiClient.failConnections(false);
        }
    }

    @Test
    public void titlesAreLookedUpPerCategory() {
        RemembrallDatabaseHelper db = new RemembrallDatabaseHelper(app).open();
        db.insertLogin("Laptop", "pw", "note", "01 Jan");
        assertTrue(db.existsInCategory("Laptop", "CL"));
        assertFalse(db.existsInCategory("Laptop", "WS"));
        // isDuplicateTitle is false with one matching row and true once a second row has the same
        // title; deleteEntry returns false when nothing matched.
        assertFalse(db.isDuplicateTitle("Laptop", "CL"));
        db.insertLogin("Laptop", "pw2", "note", "01 Jan");
        assertTrue(db.isDuplicateTitle("Laptop", "CL"));
        assertTrue(db.deleteEntry("CL", "Laptop"));
        assertFalse(db.existsInCategory("Laptop", "CL"));
        assertFalse(db.deleteEntry("CL", "Laptop"));
    }

    @Test
    public void aFailedImportLineLeavesLaterLinesCommitted() {
        RemembrallDatabaseHelper db = new RemembrallDatabaseHelper(app).open();
        try {
            // split drops the empty note, so this line is refused
            db.importLogins("Laptop,pw,01 Jan,");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        // Runs on the same open helper after the swallowed exception; a final count of 1 shows the
        // refused line added nothing and did not block this one.
        db.importLogins("Desktop,pw,01 Jan,note");
        db.close();
        assertEquals(1, logins());
    }

    @Test
    public void themedScreenShowsUpOnItsToolbar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bit test checks that DISPLAY_HOME_AS_UP is among the action bar's display options,
        // so the toolbar shows an up arrow.
        assertTrue((main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void cipherRoundTripsOnOneLineAndShiftCharsShifts() throws Exception {
        CryptoHelper cipher = new CryptoHelper();
        // Long enough that wrapped Base64 of its cipher text would span more than one 76-character
        // line, which the newline check then rules out.
        String longText = "a long note that takes more than one Base64 line of seventy-six characters";
        String encrypted = cipher.encrypt(longText);
        assertFalse(encrypted.contains("\n"));
        assertNotEquals(longText, encrypted);
        assertEquals(longText, cipher.decrypt(encrypted));
        // A string that encrypt did not produce must decrypt to null rather than throw.
        assertNull(cipher.decrypt("bm90IGEgY2lwaGVy"));

        // shiftChars keeps the length and, per the asserted value, moves 'a' (97) by 124 to char
        // 221.
        String shifted = CryptoHelper.shiftChars("ab");
        assertEquals(2, shifted.length());
        assertEquals('a' + 124, shifted.charAt(0));
    }
}
