/*
 * Stores credential entries in a local SQLite database. There are six category tables, keyed by
 * the short codes SM, NB, CC, CL, WS and EI, plus tables for the main password, a recovery email,
 * the single-column xRtYweuBAx and notifications. The SQLiteOpenHelper base creates the schema in
 * onCreate on first open and rebuilds it in onUpgrade. open() must run first, because it sets the
 * shared database field that every query, insert, delete and import method uses. Entries are found
 * by Title, not _id: an edit deletes every row with the old title and inserts a new row. Each
 * import call parses one comma-joined line inside its own transaction.
 */
package aaro.remembrall.android.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import java.io.File;

public class RemembrallDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The base helper resolves this name inside the app's databases directory, and databaseFile
     * appends the same name to its own hand-built path.
     */
    private static final String DATABASE_NAME = "Remembrall.sqlite3";
    /**
     * Raising this number makes the base class call onUpgrade on the next open, which drops and
     * recreates every table and so discards all stored rows.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Built by string concatenation from Environment.getDataDirectory(), the package's databases
     * folder and DATABASE_NAME. Only deleteDatabase reads it.
     */
    private static final File databaseFile = new File(Environment.getDataDirectory() + "/data/aaro.remembrall.android/databases/" + DATABASE_NAME);

    /**
     * Assigned only by open(). Until then it is null, so every method here, including the isOpen()
     * check in queryMainPassword, throws NullPointerException.
     */
    private SQLiteDatabase database;

    /**
     * Each array lists its table's columns in the same order as the CREATE TABLE statements in
     * onCreate. getColumnsForTable hands out these arrays themselves, so a caller that writes into
     * one changes it for every later caller.
     */
    private static String[] mainPasswordColumns = {"_id", "Password"};
    private static String[] socialMediaColumns = {"_id", "Title", "Username", "Password", "Service", "CreatedDate", "Note"};
    private static String[] bankAccountColumns = {"_id", "Title", "Username", "Password", "BankName", "CreatedDate", "Note"};
    private static String[] emailAccountColumns = {"_id", "Title", "Email", "Password", "Account", "CreatedDate", "Note"};
    private static String[] websiteColumns = {"_id", "Title", "Username", "Password", "Website", "CreatedDate", "Note"};
    private static String[] loginColumns = {"_id", "Title", "Password", "CreatedDate", "Note"};
    private static String[] cardColumns = {"_id", "Title", "BankName", "CardHolder", "CardNumber", "PIN", "CVV", "CreatedDate", "Note"};
    private static String[] recoveryEmailColumns = {"_id", "EmailID"};
    /**
     * The only column of xRtYweuBAx; that table has no _id.
     */
    private static String[] valueColumns = {"VALUE"};
    private static String[] notificationsColumns = {"_id", "Header", "Message", "Payload", "CreatedDate", "URL"};

    /**
     * Takes a table name, not a category code, and matches it exactly and case-sensitively.
     * "UserData_SM" yields 7 names, but "SM" or any unknown name yields an empty array. A null
     * name throws NullPointerException, because a switch on a String calls hashCode.
     */
    public static String[] getColumnsForTable(String tablename) {

        switch (tablename) {
            case "MainPassword":
                return mainPasswordColumns;
            case "UserData_SM":
                return socialMediaColumns;
            case "RecoveryEmail":
                return recoveryEmailColumns;
            case "UserData_NB":
                return bankAccountColumns;
            case "UserData_CL":
                return loginColumns;
            case "UserData_CC":
                return cardColumns;
            case "UserData_EI":
                return emailAccountColumns;
            case "UserData_WS":
                return websiteColumns;
            case "xRtYweuBAx":
                return valueColumns;
            case "NotificationsData":
                return notificationsColumns;
            default:
                return new String[] {};
        }
    }

    /**
     * Only records the name and version and passes a null CursorFactory, so default cursors are
     * used. The file is created, and onCreate runs, at the first getWritableDatabase call in
     * open().
     */
    public RemembrallDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The base class runs this once for a file with no schema, inside a transaction, so a
        // failing statement leaves none of the tables behind. In every category table each column
        // except Note is NOT NULL.
        db.execSQL("CREATE TABLE MainPassword (_id INTEGER PRIMARY KEY AUTOINCREMENT, Password TEXT NOT NULL);");
        // ContentValues inserts that put null into a NOT NULL column such as Username do not
        // throw; SQLiteDatabase.insert returns -1 instead.
        db.execSQL("CREATE TABLE UserData_SM (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT NOT NULL," +
                "Username TEXT NOT NULL, Password TEXT NOT NULL, Service TEXT NOT NULL, CreatedDate TEXT NOT NULL, Note TEXT); ");
        db.execSQL("CREATE TABLE RecoveryEmail (_id INTEGER PRIMARY KEY AUTOINCREMENT, EmailID TEXT NOT NULL);");
        db.execSQL("CREATE TABLE UserData_NB (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT NOT NULL, Username TEXT NOT NULL, " +
                "Password TEXT NOT NULL, BankName TEXT NOT NULL, CreatedDate TEXT NOT NULL, Note TEXT);");
        db.execSQL("CREATE TABLE UserData_CL (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT NOT NULL, Password TEXT NOT NULL, " +
                "CreatedDate TEXT NOT NULL, Note TEXT);");
        db.execSQL("CREATE TABLE UserData_CC (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT NOT NULL, " +
                "BankName TEXT NOT NULL, CardHolder TEXT NOT NULL, CardNumber TEXT NOT NULL, PIN TEXT NOT NULL, CVV TEXT NOT NULL, " +
                "CreatedDate TEXT NOT NULL, Note TEXT);");
        db.execSQL("CREATE TABLE UserData_EI (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT NOT NULL, " +
                "Email TEXT NOT NULL, Password TEXT NOT NULL, Account TEXT NOT NULL, CreatedDate TEXT NOT NULL, Note TEXT);");
        db.execSQL("CREATE TABLE UserData_WS (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT NOT NULL, " +
                "Username TEXT NOT NULL, Password TEXT NOT NULL, Website TEXT NOT NULL, CreatedDate TEXT NOT NULL, Note TEXT);");
        // With no key column, rows here can be told apart only by VALUE. replaceRecoverySettings
        // deletes all of them before inserting one.
        db.execSQL("CREATE TABLE xRtYweuBAx (VALUE TEXT NOT NULL )");
        // Every column here is nullable, which insertNotificationMessage depends on because it
        // fills only Message and CreatedDate.
        db.execSQL("CREATE TABLE NotificationsData (_id INTEGER PRIMARY KEY AUTOINCREMENT, Header TEXT, Message TEXT, Payload TEXT, " +
                "CreatedDate TEXT, URL TEXT);");
    }

    /**
     * SQLiteDatabase.deleteDatabase also removes the journal and WAL sidecar files. Its boolean
     * result is discarded, so a missing file goes unreported.
     */
    public void deleteDatabase() {
        SQLiteDatabase.deleteDatabase(databaseFile);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets each drop succeed even when a table is absent. onCreate then rebuilds all
        // ten tables empty, with the current schema.
        db.execSQL("DROP TABLE IF EXISTS MainPassword");
        db.execSQL("DROP TABLE IF EXISTS UserData_SM");
        db.execSQL("DROP TABLE IF EXISTS RecoveryEmail");
        db.execSQL("DROP TABLE IF EXISTS UserData_NB");
        db.execSQL("DROP TABLE IF EXISTS UserData_CL");
        db.execSQL("DROP TABLE IF EXISTS UserData_CC");
        db.execSQL("DROP TABLE IF EXISTS UserData_EI");
        db.execSQL("DROP TABLE IF EXISTS UserData_WS");
        db.execSQL("DROP TABLE IF EXISTS NotificationsData");
        db.execSQL("DROP TABLE IF EXISTS xRtYweuBAx");
        onCreate(db);
    }

    /**
     * getWritableDatabase returns the helper's cached connection, opening, creating or upgrading
     * the file only when needed, so repeated calls share one connection. Returning this allows
     * chained calls such as open().queryMainPassword().
     */
    public RemembrallDatabaseHelper open() {
        database = getWritableDatabase();
        return this;
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    /**
     * Closes only the connection held in database and does not call super.close(). A later open()
     * still works, because getWritableDatabase replaces a cached connection that is closed.
     */
    @Override
    public void close() {
        database.close();
    }

    public Cursor queryMainPassword() {
        // The only query that reopens a closed connection itself. The table holds at most one row
        // when it is written only through replaceMainPassword. The caller owns the returned cursor
        // and must close it.
        if (!database.isOpen()) open();
        return database.rawQuery("SELECT * FROM MainPassword", null);
    }

    /**
     * Returns the new rowid, or -1 when the insert fails, for example when a null password breaks
     * the NOT NULL rule.
     */
    public long insertMainPassword(String password) {
        ContentValues values = new ContentValues();
        values.put("Password", password);
        return database.insert("MainPassword", null, values);
    }

    /**
     * Has no reopen check, unlike queryMainPassword, so it needs an open connection.
     */
    public Cursor queryRecoveryEmail() {
        return database.rawQuery("SELECT * FROM RecoveryEmail", null);
    }

    public long insertRecoveryEmail(String emailID) {
        ContentValues values = new ContentValues();
        values.put("EmailID", emailID);
        return database.insert("RecoveryEmail", null, values);
    }

    /**
     * Inserts one row into xRtYweuBAx and returns its rowid or -1. replaceRecoverySettings pairs
     * it with insertRecoveryEmail.
     */
    public long insertValue(String value) {
        ContentValues values = new ContentValues();
        values.put("VALUE", value);
        return database.insert("xRtYweuBAx", null, values);
    }

    /**
     * Returns true when at least one row in the category's table has this exact Title; SQLite's
     * default = comparison is case-sensitive. An unknown code leaves c null, so the result is
     * false. String.valueOf turns a null title into the text "null", which then matches rows
     * titled "null".
     */
    public boolean existsInCategory(String title, String category) {
        Cursor c = null;
        try {
            switch (category) {
                case "SM":
                    c = database.rawQuery("SELECT * FROM UserData_SM " + "WHERE Title = ?", new String[] {String.valueOf(title)});
                    break;
                case "NB":
                    c = database.rawQuery("SELECT * FROM UserData_NB " + "WHERE Title = ?", new String[] {String.valueOf(title)});
                    break;
                case "CC":
                    c = database.rawQuery("SELECT * FROM UserData_CC " + "WHERE Title = ?", new String[] {String.valueOf(title)});
                    break;
                case "CL":
                    c = database.rawQuery("SELECT * FROM UserData_CL " + "WHERE Title = ?", new String[] {String.valueOf(title)});
                    break;
                case "WS":
                    c = database.rawQuery("SELECT * FROM UserData_WS " + "WHERE Title = ?", new String[] {String.valueOf(title)});
                    break;
                case "EI":
                    c = database.rawQuery("SELECT * FROM UserData_EI " + "WHERE Title = ?", new String[] {String.valueOf(title)});
                    break;
            }
            // moveToFirst returns false on an empty cursor, so zero matches gives false.
            if (c != null && c.moveToFirst()) return true;
            return false;
        } finally {
            // Runs after either return, so the cursor is closed on every path, including when the
            // query throws.
            if (c != null) c.close();
        }
    }

    /**
     * Counts matches instead of only testing for one: 0 or 1 rows titled "x" give false, and 2 or
     * more give true. A single matching row is therefore never reported as a duplicate.
     */
    public boolean isDuplicateTitle(String title, String category) {
        Cursor c = null;
        try {
            switch (category) {
                case "SM":
                    c = database.rawQuery("SELECT * FROM UserData_SM WHERE Title = ?", new String[] {String.valueOf(title)});
                    break;
                case "NB":
                    c = database.rawQuery("SELECT * FROM UserData_NB WHERE Title = ?", new String[] {String.valueOf(title)});
                    break;
                case "CC":
                    c = database.rawQuery("SELECT * FROM UserData_CC WHERE Title = ?", new String[] {String.valueOf(title)});
                    break;
                case "CL":
                    c = database.rawQuery("SELECT * FROM UserData_CL WHERE Title = ?", new String[] {String.valueOf(title)});
                    break;
                case "WS":
                    c = database.rawQuery("SELECT * FROM UserData_WS WHERE Title = ?", new String[] {String.valueOf(title)});
                    break;
                case "EI":
                    c = database.rawQuery("SELECT * FROM UserData_EI WHERE Title = ?", new String[] {String.valueOf(title)});
                    break;
            }
            // getCount counts every row of the result, whatever the cursor's position, so the
            // moveToFirst check only screens out the empty case.
            if (c == null || !c.moveToFirst()) return false;
            return (c.getCount() > 1);
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Note may be null, because its column is nullable. A null in any other field makes insert
     * return -1, and that result is discarded, so the row is silently not stored.
     */
    public void insertSocialMedia(String title, String service, String username, String password, String note, String createdDate) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Username", username);
        values.put("Password", password);
        values.put("Note", note);
        values.put("Service", service);
        values.put("CreatedDate", createdDate);
        database.insert("UserData_SM", null, values);
    }

    /**
     * Deletes every row titled currentTitle, not just one, then inserts a row with a new _id. The
     * two steps are not in one transaction: if the insert fails, for example on a null username,
     * neither the old row nor the new one remains.
     */
    public void replaceSocialMedia(String currentTitle, String title, String service, String username, String password, String note, String createdDate) {
        database.delete("UserData_SM", "Title=?", new String[] {String.valueOf(currentTitle)});
        insertSocialMedia(title, service, username, password, note, createdDate);
    }

    /**
     * Each row carries Title, CreatedDate and a constant CATEGORY column that echoes the code.
     * Only SM adds Service, so SM cursors have four columns and the others three. An unknown code
     * returns null, and the caller must close any cursor it gets.
     */
    public Cursor querySummaries(String category) {
        try {
            Cursor c = null;
            switch (category) {
                case "SM":
                    c = database.rawQuery("SELECT Title, CreatedDate, 'SM' AS CATEGORY, Service FROM UserData_SM", null);
                    break;
                case "NB":
                    c = database.rawQuery("SELECT Title, CreatedDate, 'NB' AS CATEGORY FROM UserData_NB", null);
                    break;
                case "CC":
                    c = database.rawQuery("SELECT Title, CreatedDate, 'CC' AS CATEGORY FROM UserData_CC", null);
                    break;
                case "CL":
                    c = database.rawQuery("SELECT Title, CreatedDate, 'CL' AS CATEGORY FROM UserData_CL", null);
                    break;
                case "WS":
                    c = database.rawQuery("SELECT Title, CreatedDate, 'WS' AS CATEGORY FROM UserData_WS", null);
                    break;
                case "EI":
                    c = database.rawQuery("SELECT Title, CreatedDate, 'EI' AS CATEGORY FROM UserData_EI", null);
                    break;
            }
            return c;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same pattern as insertSocialMedia, with BankName in place of Service.
     */
    public void insertBankAccount(String title, String bankName, String username, String password, String note, String createdDate) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Username", username);
        values.put("Password", password);
        values.put("Note", note);
        values.put("BankName", bankName);
        values.put("CreatedDate", createdDate);
        database.insert("UserData_NB", null, values);
    }

    /**
     * Same delete-then-insert as replaceSocialMedia, on UserData_NB.
     */
    public void replaceBankAccount(String currentTitle, String title, String bankName, String username, String password, String note, String createdDate) {
        database.delete("UserData_NB", "Title=?", new String[] {String.valueOf(currentTitle)});
        insertBankAccount(title, bankName, username, password, note, createdDate);
    }

    /**
     * UserData_CL has no Username column, so only four values are stored.
     */
    public void insertLogin(String title, String password, String note, String createdDate) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Password", password);
        values.put("Note", note);
        values.put("CreatedDate", createdDate);
        database.insert("UserData_CL", null, values);
    }

    public void replaceLogin(String currentTitle, String title, String password, String note, String createdDate) {
        database.delete("UserData_CL", "Title=?", new String[] {String.valueOf(currentTitle)});
        insertLogin(title, password, note, createdDate);
    }

    /**
     * The parameters take cardNumber before cardHolder, while the table's column order is
     * CardHolder then CardNumber. Calls must follow the parameter order.
     */
    public void insertCard(String title, String bankName, String cardNumber, String cardHolder, String PIN, String CVV, String note, String createdDate) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("BankName", bankName);
        values.put("CardNumber", cardNumber);
        values.put("CardHolder", cardHolder);
        values.put("PIN", PIN);
        values.put("CVV", CVV);
        values.put("Note", note);
        values.put("CreatedDate", createdDate);
        database.insert("UserData_CC", null, values);
    }

    /**
     * Same delete-then-insert as the other replace methods, on UserData_CC, keeping insertCard's
     * parameter order.
     */
    public void replaceCard(String currentTitle, String title, String bankName, String cardNumber, String cardHolder, String PIN, String CVV, String note, String createdDate) {
        database.delete("UserData_CC", "Title=?", new String[] {String.valueOf(currentTitle)});
        insertCard(title, bankName, cardNumber, cardHolder, PIN, CVV, note, createdDate);
    }

    /**
     * The parameters take account before email, while the table stores Email before Account.
     */
    public void insertEmailAccount(String title, String account, String email, String password, String note, String createdDate) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Account", account);
        values.put("Email", email);
        values.put("Password", password);
        values.put("Note", note);
        values.put("CreatedDate", createdDate);
        database.insert("UserData_EI", null, values);
    }

    public void replaceEmailAccount(String currentTitle, String title, String account, String email, String password, String note, String createdDate) {
        database.delete("UserData_EI", "Title=?", new String[] {String.valueOf(currentTitle)});
        insertEmailAccount(title, account, email, password, note, createdDate);
    }

    /**
     * Same pattern as the other inserts, with Website as the category field.
     */
    public void insertWebsite(String title, String website, String username, String password, String note, String createdDate) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Username", username);
        values.put("Website", website);
        values.put("Password", password);
        values.put("Note", note);
        values.put("CreatedDate", createdDate);
        database.insert("UserData_WS", null, values);
    }

    /**
     * Same delete-then-insert as the other replace methods, on UserData_WS.
     */
    public void replaceWebsite(String currentTitle, String title, String website, String username, String password, String note, String createdDate) {
        database.delete("UserData_WS", "Title=?", new String[] {String.valueOf(currentTitle)});
        insertWebsite(title, website, username, password, note, createdDate);
    }

    /**
     * Removes every row with the given title and returns true when at least one row went. No
     * match, or an unknown code, returns false.
     */
    public boolean deleteEntry(String category, String title) {
        switch (category) {
            case "SM":
                return database.delete("UserData_SM", "Title=?", new String[] {String.valueOf(title)}) > 0;
            case "NB":
                return database.delete("UserData_NB", "Title=?", new String[] {String.valueOf(title)}) > 0;
            case "CC":
                return database.delete("UserData_CC", "Title=?", new String[] {String.valueOf(title)}) > 0;
            case "CL":
                return database.delete("UserData_CL", "Title=?", new String[] {String.valueOf(title)}) > 0;
            case "WS":
                return database.delete("UserData_WS", "Title=?", new String[] {String.valueOf(title)}) > 0;
            case "EI":
                return database.delete("UserData_EI", "Title=?", new String[] {String.valueOf(title)}) > 0;
        }
        return false;
    }

    /**
     * SELECT * returns columns in the onCreate order, which matches the arrays from
     * getColumnsForTable. When titles repeat, the cursor holds several rows.
     */
    public Cursor queryEntry(String category, String title) {
        try {
            Cursor c = null;
            switch (category) {
                case "SM":
                    c = database.rawQuery("SELECT * FROM UserData_SM WHERE Title=?", new String[] {String.valueOf(title)});
                    break;
                case "NB":
                    c = database.rawQuery("SELECT * FROM UserData_NB WHERE Title=?", new String[] {String.valueOf(title)});
                    break;
                case "CC":
                    c = database.rawQuery("SELECT * FROM UserData_CC WHERE Title=?", new String[] {String.valueOf(title)});
                    break;
                case "CL":
                    c = database.rawQuery("SELECT * FROM UserData_CL WHERE Title=?", new String[] {String.valueOf(title)});
                    break;
                case "WS":
                    c = database.rawQuery("SELECT * FROM UserData_WS WHERE Title=?", new String[] {String.valueOf(title)});
                    break;
                case "EI":
                    c = database.rawQuery("SELECT * FROM UserData_EI WHERE Title=?", new String[] {String.valueOf(title)});
                    break;
            }
            return c;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empties both tables, then inserts one row into each, so after success each table holds
     * exactly one row. The four steps are not in a transaction, so a failing insert leaves its
     * table empty.
     */
    public void replaceRecoverySettings(String RecoveryEmail, String RecoverySettings) {
        database.delete("RecoveryEmail", null, null);
        database.delete("xRtYweuBAx", null, null);
        insertRecoveryEmail(RecoveryEmail);
        insertValue(RecoverySettings);
    }

    /**
     * Clears the table before inserting, which keeps MainPassword to a single row. A failed insert
     * leaves it empty.
     */
    public void replaceMainPassword(String mainPassword) {
        database.delete("MainPassword", null, null);
        insertMainPassword(mainPassword);
    }

    /**
     * Returns every row of one category without _id and CreatedDate. A null Note comes back as
     * null, and an unknown code or a query error returns null.
     */
    public Cursor queryEntriesForCategory(String category) {
        try {
            Cursor c = null;
            switch (category) {
                case "SM":
                    c = database.rawQuery("SELECT Title, Username, Password, Service, Note FROM UserData_SM", null);
                    break;
                case "NB":
                    c = database.rawQuery("SELECT Title, Username, Password, BankName, Note FROM UserData_NB", null);
                    break;
                case "CC":
                    c = database.rawQuery("SELECT Title, BankName, CardHolder, CardNumber, PIN, CVV, Note FROM UserData_CC", null);
                    break;
                case "CL":
                    c = database.rawQuery("SELECT Title, Password, Note FROM UserData_CL", null);
                    break;
                case "WS":
                    c = database.rawQuery("SELECT Title, Username, Password, Website, Note FROM UserData_WS", null);
                    break;
                case "EI":
                    c = database.rawQuery("SELECT Title, Email, Password, Account, Note FROM UserData_EI", null);
                    break;
            }
            return c;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Imports one row per call from a comma-joined line in the order
     * Title,Username,Password,Service,CreatedDate,Note. A comma inside any field shifts every
     * later field by one. Because String.split drops trailing empty strings, "a,b,c,d,e," yields 5
     * parts, so an empty Note makes index 5 throw; the row is not inserted and the exception
     * reaches the caller. Each import ends its own transaction, whether or not it succeeds.
     */
    public void importSocialMedia(String line) {
        try {
            // The transaction is begun before parsing, so the endTransaction in finally always has
            // one to end.
            database.beginTransaction();
            String[] socialMedia = line.split(",");
            SQLiteStatement statement = database.compileStatement("insert into UserData_SM (Title, Username, Password, Service, CreatedDate, Note) " + "values (?, ?, ?, ?, ?, ?);");
            statement.bindString(1, socialMedia[0]);
            statement.bindString(2, socialMedia[1]);
            statement.bindString(3, socialMedia[2]);
            statement.bindString(4, socialMedia[3]);
            statement.bindString(5, socialMedia[4]);
            statement.bindString(6, socialMedia[5]);
            statement.executeInsert();
            statement.clearBindings();
            statement.close();
            // Marking success is the last step, so endTransaction commits only when every bind and
            // the insert have run; otherwise it rolls back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing the caught Exception compiles without a throws clause only because the
            // try block throws just unchecked exceptions. Adding a call with a checked exception
            // inside it would require one.
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Ends a transaction begun elsewhere on this connection; each import method already ends its
     * own transaction. With no transaction open, the call throws and the exception is only
     * printed.
     */
    public void commitTransaction() {
        try {
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the six category tables but leaves MainPassword, RecoveryEmail, xRtYweuBAx and
     * NotificationsData untouched. Each statement commits on its own, and AUTOINCREMENT counters
     * are not reset, so new rows keep getting higher _id values.
     */
    public void clearUserData() {
        database.execSQL("delete from UserData_SM");
        database.execSQL("DELETE FROM UserData_NB");
        database.execSQL("DELETE FROM UserData_CC");
        database.execSQL("DELETE FROM UserData_CL");
        database.execSQL("DELETE FROM UserData_WS");
        database.execSQL("DELETE FROM UserData_EI");
    }

    /**
     * Does the same as close(): it closes only the connection from open().
     */
    public void closeDatabase() {
        database.close();
    }

    /**
     * Same flow as importSocialMedia, with the field order
     * Title,Username,Password,BankName,CreatedDate,Note. A line needs six parts, so "a,b,c,d,e,"
     * throws at index 5.
     */
    public void importBankAccounts(String line) {
        try {
            database.beginTransaction();
            String[] bankAccounts = line.split(",");
            SQLiteStatement statement = database.compileStatement("insert into UserData_NB (Title, Username, Password, BankName, CreatedDate, Note) " + "values (?, ?, ?, ?, ?, ?);");
            statement.bindString(1, bankAccounts[0]);
            statement.bindString(2, bankAccounts[1]);
            statement.bindString(3, bankAccounts[2]);
            statement.bindString(4, bankAccounts[3]);
            statement.bindString(5, bankAccounts[4]);
            statement.bindString(6, bankAccounts[5]);
            statement.executeInsert();
            statement.clearBindings();
            statement.close();
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Expects eight fields: Title,BankName,CardHolder,CardNumber,PIN,CVV,CreatedDate,Note. This
     * follows the column order, not insertCard's parameter order, which takes the number before
     * the holder.
     */
    public void importCards(String line) {
        try {
            database.beginTransaction();
            String[] cards = line.split(",");
            SQLiteStatement statement = database.compileStatement("insert into UserData_CC (Title, BankName, CardHolder, CardNumber, PIN, CVV, CreatedDate, Note) " + "values (?, ?, ?, ?, ?, ?, ?, ?);");
            statement.bindString(1, cards[0]);
            statement.bindString(2, cards[1]);
            statement.bindString(3, cards[2]);
            statement.bindString(4, cards[3]);
            statement.bindString(5, cards[4]);
            statement.bindString(6, cards[5]);
            statement.bindString(7, cards[6]);
            statement.bindString(8, cards[7]);
            statement.executeInsert();
            statement.clearBindings();
            statement.close();
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Expects four fields: Title,Password,CreatedDate,Note. "t,p,d," splits into 3 parts, so
     * reading index 3 throws ArrayIndexOutOfBoundsException, and the rollback leaves no row.
     */
    public void importLogins(String line) {
        try {
            database.beginTransaction();
            String[] logins = line.split(",");
            SQLiteStatement statement = database.compileStatement("insert into UserData_CL (Title, Password, CreatedDate, Note) " + "values (?, ?, ?, ?);");
            statement.bindString(1, logins[0]);
            statement.bindString(2, logins[1]);
            statement.bindString(3, logins[2]);
            statement.bindString(4, logins[3]);
            statement.executeInsert();
            statement.clearBindings();
            statement.close();
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Expects Title,Username,Password,Website,CreatedDate,Note. Any comma inside a field pushes
     * later values into the wrong columns.
     */
    public void importWebsites(String line) {
        try {
            database.beginTransaction();
            String[] websites = line.split(",");
            SQLiteStatement statement = database.compileStatement("insert into UserData_WS (Title, Username, Password, Website, CreatedDate, Note) " + "values (?, ?, ?, ?, ?, ?);");
            statement.bindString(1, websites[0]);
            statement.bindString(2, websites[1]);
            statement.bindString(3, websites[2]);
            statement.bindString(4, websites[3]);
            statement.bindString(5, websites[4]);
            statement.bindString(6, websites[5]);
            statement.executeInsert();
            statement.clearBindings();
            statement.close();
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Expects Title,Email,Password,Account,CreatedDate,Note, with Email before Account, which is
     * the reverse of insertEmailAccount's parameter order.
     */
    public void importEmailAccounts(String line) {
        try {
            database.beginTransaction();
            String[] emailAccounts = line.split(",");
            SQLiteStatement statement = database.compileStatement("insert into UserData_EI (Title, Email, Password, Account, CreatedDate, Note) " + "values (?, ?, ?, ?, ?, ?);");
            statement.bindString(1, emailAccounts[0]);
            statement.bindString(2, emailAccounts[1]);
            statement.bindString(3, emailAccounts[2]);
            statement.bindString(4, emailAccounts[3]);
            statement.bindString(5, emailAccounts[4]);
            statement.bindString(6, emailAccounts[5]);
            statement.executeInsert();
            statement.clearBindings();
            statement.close();
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns every notification row. Without ORDER BY, SQLite does not promise insertion order,
     * and there is no reopen check here.
     */
    public Cursor queryNotifications() {
        return database.rawQuery("SELECT * FROM NotificationsData", null);
    }

    /**
     * Only Message and CreatedDate are set; Header, Payload and URL are stored as NULL.
     */
    public void insertNotificationMessage(String message, String createdDate) {
        ContentValues values = new ContentValues();
        values.put("Message", message);
        values.put("CreatedDate", createdDate);
        database.insert("NotificationsData", null, values);
    }

    /**
     * The json argument goes into Payload. The parameter order (header, message, URL, createdDate,
     * json) differs from the column order, and a failed insert's -1 is discarded.
     */
    public void insertNotification(String header, String message, String URL, String createdDate, String json) {
        ContentValues values = new ContentValues();
        values.put("Header", header);
        values.put("Message", message);
        values.put("Payload", json);
        values.put("CreatedDate", createdDate);
        values.put("URL", URL);
        database.insert("NotificationsData", null, values);
    }
}
