/*
 * Copies the app's SQLite database file between internal app storage and a RemembrallData folder
 * on external storage, and checks that a candidate file has the expected schema. Export and import
 * both need external storage to be mounted, and both report success as a boolean instead of
 * throwing. Import overwrites the internal file only after isValidDatabase confirms that each
 * listed table exists with the columns RemembrallDatabaseHelper gives for it. copyFile does the
 * byte copy in both directions.
 */
package aaro.remembrall.android.Classes;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class BackupManager {

    public final static String TAG = BackupManager.class.getName();
    /**
     * A candidate database must contain every one of these tables to pass isValidDatabase.
     */
    public final static String[] tableNames = new String[] {
            "MainPassword", "UserData_SM", "RecoveryEmail", "UserData_NB", "UserData_CL",
            "UserData_CC", "UserData_EI", "UserData_WS", "xRtYweuBAx", "NotificationsData"
    };
    protected static final File externalDir = new File(Environment.getExternalStorageDirectory(), "RemembrallData");
    protected static final File externalDb = new File(externalDir, "Remembrall.sqlite3");
    /**
     * The path is built by hand from the data directory, package name and database name, so it has
     * to match all three.
     */
    private static final File internalDb = new File(Environment.getDataDirectory()
            + "/data/aaro.remembrall.android/databases/Remembrall.sqlite3");

    public static boolean exportDatabase() {
        if (!isStorageMounted()) return false;

        File inFile = internalDb;
        File outDir = externalDir;
        File outFile = new File(outDir, "Remembrall.sqlite3");

        // The result of mkdirs is not checked; a failure shows up as an IOException from
        // createNewFile or the copy, which returns false.
        if (!outDir.exists()) outDir.mkdirs();
        try {
            // createNewFile returns false if the file already exists. The copy still replaces it,
            // because FileOutputStream truncates the target.
            outFile.createNewFile();
            copyFile(inFile, outFile);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean importDatabase() {
        if (! isStorageMounted()) return false;

        File outDb = internalDb;
        // A missing or unopenable file throws SQLiteException inside isValidDatabase, so it
        // returns false here, before the exists check.
        if (!isValidDatabase(externalDb)) {
            return false;
        }
        if (!externalDb.exists()) {
            Log.d(TAG, "File does not exist");
            return false;
        }
        try {
            outDb.createNewFile();
            copyFile(externalDb, outDb);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Opens the file read-only, so checking never changes the candidate. Returns true only if
     * every table in tableNames can be queried and exposes each expected column; otherwise it
     * returns false.
     */
    public static boolean isValidDatabase(File candidate) {
        boolean isValid = false;
        SQLiteDatabase testDb = null;
        try {
            testDb = SQLiteDatabase.openDatabase(candidate.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            for (String table : tableNames) {
                // A distinct query over all columns with no filter; only the cursor's column set
                // is examined.
                Cursor tableDump = testDb.query(true, table, null, null, null, null, null, null, null);
                String[] columns = RemembrallDatabaseHelper.getColumnsForTable(table);
                try {
                    // Throws if an expected column is missing
                    for (String column : columns) {
                        // Throws IllegalArgumentException on the first missing column, which the
                        // outer catch treats as the wrong schema.
                        tableDump.getColumnIndexOrThrow(column);
                    }
                } finally {
                    // Closes each cursor even when a column check throws.
                    tableDump.close();
                }
            }
            isValid = true;
        } catch (IllegalArgumentException iae) {
            Log.d(TAG,"Database valid but not the right type");
            isValid = false;
            iae.printStackTrace();
        } catch (SQLiteException sqle) {
            Log.d(TAG,"Database file is invalid.");
            isValid = false;
            sqle.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG,"checkDbIsValid encountered an exception");
            isValid = false;
            e.printStackTrace();
        } finally {
            // Runs in every outcome, so the test database is closed whether or not validation
            // passed.
            if (testDb != null) testDb.close();
        }
        return isValid;
    }

    private static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            // Copies the whole source, from position 0 to its current size, into the destination
            // that FileOutputStream has already emptied.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            // Both channels are closed even if the transfer throws.
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    public static boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; storage mounted read-only gives false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }
}
