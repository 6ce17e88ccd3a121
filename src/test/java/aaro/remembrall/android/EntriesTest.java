/*
 * Robolectric tests that drive the real screens. Menu choices are faked with RoboMenuItem, and row
 * taps and long-presses are faked with dispatched MotionEvents. Each started Intent is followed by
 * launching the activity it names. The Category table describes each of the six categories, so
 * most tests loop over all of them in tab order. Stored rows are counted and read directly through
 * RemembrallDatabaseHelper. Started intents queue on the application shadow, and the tests drain
 * leftovers so the next nextStarted() returns only what the following step started.
 */
package aaro.remembrall.android;

import aaro.remembrall.android.AddClasses.AddCards;
import aaro.remembrall.android.AddClasses.AddComputerLogins;
import aaro.remembrall.android.AddClasses.AddEmails;
import aaro.remembrall.android.AddClasses.AddNetBanking;
import aaro.remembrall.android.AddClasses.AddSocialMedia;
import aaro.remembrall.android.AddClasses.AddWebsites;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.ShowClasses.ShowCards;
import aaro.remembrall.android.ShowClasses.ShowComputerLogins;
import aaro.remembrall.android.ShowClasses.ShowEmails;
import aaro.remembrall.android.ShowClasses.ShowNetBanking;
import aaro.remembrall.android.ShowClasses.ShowSocialMedia;
import aaro.remembrall.android.ShowClasses.ShowWebsites;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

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

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 to 8: the main screen's tabs, and adding, showing, editing and deleting entries. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

    /** One category: its screens, the Add screen's fields in order, and what Show shows. */
    static class Category {
        /**
         * code is the category key passed to queryEntry, and tab is the matching MainActivity tab
         * position.
         */
        final String code;
        final int tab;
        final Class<? extends Activity> add, show;
        /**
         * LinkedHashMap keeps insertion order, so fields are filled and checked in the order they
         * are listed, title first.
         */
        final Map<Integer, String> fields = new LinkedHashMap<>();
        final Map<Integer, String> shown = new LinkedHashMap<>();
        /**
         * blankField is a required field that is cleared to provoke the error blankError.
         * copyButton should put copied on the clipboard. editedField is changed to "changed", and
         * editedShown is the Show view expected to display that change.
         */
        int blankField, blankError, copyButton, editedField, editedShown;
        String copied;

        Category(String code, int tab, Class<? extends Activity> add, Class<? extends Activity> show) {
            this.code = code;
            this.tab = tab;
            this.add = add;
            this.show = show;
        }

        /**
         * Returns this so a category can be described in one chained expression.
         */
        Category field(int id, String value) {
            fields.put(id, value);
            return this;
        }

        Category shows(int id, String value) {
            shown.put(id, value);
            return this;
        }
    }

    /**
     * Returns fresh objects on every call, in tab order 0 to 5. Tests that use categories()[0],
     * [2] or [4] rely on that order.
     */
    static Category[] categories() {
        // The test expects Show to display "Facebook" as the service, although no service field is
        // filled on the Add screen.
        Category sm = new Category("SM", 0, AddSocialMedia.class, ShowSocialMedia.class)
                .field(R.id.txtTitle, "Chat").field(R.id.txtUsername, "sam").field(R.id.txtPassword, "s3cret")
                .field(R.id.txtNotes, "main account")
                .shows(R.id.txtUsername, "sam").shows(R.id.txtNotes, "main account").shows(R.id.txtService, "Facebook");
        sm.blankField = R.id.txtPassword; sm.blankError = R.string.password_no_blank;
        sm.copyButton = R.id.imgCopyPassword; sm.copied = "s3cret";
        sm.editedField = R.id.txtNotes; sm.editedShown = R.id.txtNotes;

        Category nb = new Category("NB", 1, AddNetBanking.class, ShowNetBanking.class)
                .field(R.id.txtTitle, "Savings").field(R.id.txtBankName, "First Bank").field(R.id.txtUsername, "nina")
                .field(R.id.txtPassword, "b4nk").field(R.id.txtNotes, "joint")
                .shows(R.id.txtBankName, "First Bank").shows(R.id.txtUsername, "nina").shows(R.id.txtNotes, "joint");
        nb.blankField = R.id.txtUsername; nb.blankError = R.string.username_no_blank;
        // For net banking, the imgCopyEmail button is expected to copy the username "nina".
        nb.copyButton = R.id.imgCopyEmail; nb.copied = "nina";
        nb.editedField = R.id.txtBankName; nb.editedShown = R.id.txtBankName;

        Category cl = new Category("CL", 2, AddComputerLogins.class, ShowComputerLogins.class)
                .field(R.id.txtTitle, "Laptop").field(R.id.txtPassword, "l0gin").field(R.id.txtNotes, "work")
                .shows(R.id.txtNotes, "work");
        cl.blankField = R.id.txtPassword; cl.blankError = R.string.password_no_blank;
        cl.copyButton = R.id.imgCopyPassword; cl.copied = "l0gin";
        cl.editedField = R.id.txtNotes; cl.editedShown = R.id.txtNotes;

        // Show's PIN view id is txtPin, while the Add screen's field id is txtPIN.
        Category cc = new Category("CC", 3, AddCards.class, ShowCards.class)
                .field(R.id.txtTitle, "Visa").field(R.id.txtBankName, "Card Bank").field(R.id.txtCardNumber, "4111111111111111")
                .field(R.id.txtCardHolder, "Cal Card").field(R.id.txtPIN, "9876").field(R.id.txtCVV, "123").field(R.id.txtNote, "travel")
                .shows(R.id.txtBankName, "Card Bank").shows(R.id.txtCardNumber, "4111111111111111")
                .shows(R.id.txtCardHolder, "Cal Card").shows(R.id.txtPin, "9876").shows(R.id.txtCVV, "123").shows(R.id.txtNote, "travel");
        cc.blankField = R.id.txtCardNumber; cc.blankError = R.string.card_no_blank;
        cc.copyButton = R.id.imgCopyCardNum; cc.copied = "4111111111111111";
        cc.editedField = R.id.txtCardHolder; cc.editedShown = R.id.txtCardHolder;

        // The test expects Show to display "Gmail" as the account, although only the address is
        // typed in.
        Category ei = new Category("EI", 4, AddEmails.class, ShowEmails.class)
                .field(R.id.txtTitle, "Mail").field(R.id.txtEmailId, "eve@example.org").field(R.id.txtPassword, "m41l")
                .field(R.id.txtNotes, "personal")
                .shows(R.id.txtEmailId, "eve@example.org").shows(R.id.txtNotes, "personal").shows(R.id.txtAccount, "Gmail");
        ei.blankField = R.id.txtEmailId; ei.blankError = R.string.email_no_blank;
        ei.copyButton = R.id.imgCopyEmail; ei.copied = "eve@example.org";
        ei.editedField = R.id.txtNotes; ei.editedShown = R.id.txtNotes;

        // The website note is typed into txtNote but expected in Show's txtNotes.
        Category ws = new Category("WS", 5, AddWebsites.class, ShowWebsites.class)
                .field(R.id.txtTitle, "Shop").field(R.id.txtWebsite, "shop.example").field(R.id.txtUsername, "wes")
                .field(R.id.txtPassword, "sh0p").field(R.id.txtNote, "gifts")
                .shows(R.id.txtWebsite, "shop.example").shows(R.id.txtUsername, "wes").shows(R.id.txtNotes, "gifts");
        ws.blankField = R.id.txtWebsite; ws.blankError = R.string.website_no_blank;
        ws.copyButton = R.id.imgCopyPassword; ws.copied = "sh0p";
        ws.editedField = R.id.txtUsername; ws.editedShown = R.id.txtUsername;

        return new Category[] {sm, nb, cl, cc, ei, ws};
    }

    private Context app;
    private RemembrallDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        Host.arrange();
        app = RuntimeEnvironment.getApplication();
        // This helper is used to count and read stored rows directly, without going through any
        // screen.
        db = new RemembrallDatabaseHelper(app).open();
    }

    private Intent nextStarted() {
        // Returns the oldest started Intent not yet taken, and removes it from the queue; null
        // once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume and makes it visible. Idling
        // the main looper then runs any posted work, such as list layout.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private MainActivity mainOn(int tab) {
        // The TabPos extra picks the tab MainActivity opens on.
        return start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("TabPos", tab));
    }

    private Activity startedFrom(Intent intent) throws Exception {
        assertNotNull(intent);
        // The activity is started with the captured Intent itself, so its extras reach the new
        // screen. assertNotNull fails plainly when nothing was started.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /**
     * Every id in the map must name an EditText, otherwise the cast throws.
     */
    private static void fill(Activity screen, Map<Integer, String> fields) {
        for (Map.Entry<Integer, String> field : fields.entrySet()) {
            ((EditText) screen.findViewById(field.getKey())).setText(field.getValue());
        }
    }

    private static void save(Activity add) {
        // Simulates choosing Save from the Add screen's menu.
        add.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        ShadowLooper.idleMainLooper();
    }

    private int rows(Category category) {
        // Counts stored rows matching this category's code and title; the tests expect 0 or 1.
        Cursor c = db.queryEntry(category.code, category.fields.get(R.id.txtTitle));
        int count = c.getCount();
        c.close();
        return count;
    }

    /** Adds the category's entry through MainActivity's add action and its Add screen. */
    private void addThroughMain(Category category) throws Exception {
        MainActivity main = mainOn(category.tab);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Activity add = startedFrom(nextStarted());
        assertEquals(category.add, add.getClass());
        fill(add, category.fields);
        save(add);
        // Drains whatever the save started, such as the return to MainActivity, so later
        // nextStarted() calls see only new intents.
        while (nextStarted() != null) { }
    }

    private static void touch(RecyclerView list, int action, long downTime) {
        // Needs at least one laid-out row; getChildAt(0) is null on an empty list. The point 5
        // pixels inside the row's corner lands on that row.
        View row = list.getChildAt(0);
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                row.getLeft() + 5, row.getTop() + 5, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tapFirstRow(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down);
        // A down followed at once by an up, sharing the same downTime, forms a single tap.
        touch(list, MotionEvent.ACTION_UP, down);
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses the first row and picks Edit (0) or Delete (1) from the options it offers. */
    private static void longPressFirstRow(MainActivity main, int option) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down);
        // Advancing the clock one second passes the long-press timeout while the finger is still
        // down. The cancel that follows ends the gesture without a tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(list, MotionEvent.ACTION_CANCEL, down);
        MaterialDialog options = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = options.getRecyclerView();
        // The dialog's list has not been laid out, so it has no view holders. Measuring it and
        // laying it out at 500 by 1000 creates the holders that findViewHolderForAdapterPosition
        // returns.
        items.measure(0, 0);
        items.layout(0, 0, 500, 1000);
        items.findViewHolderForAdapterPosition(option).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void confirmLatestDialog() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void addScreensRefuseABlankRequiredFieldAndATakenTitle() throws Exception {
        for (Category category : categories()) {
            MainActivity main = mainOn(category.tab);
            main.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
            Activity add = startedFrom(nextStarted());
            assertEquals(category.add, add.getClass());

            fill(add, category.fields);
            ((EditText) add.findViewById(category.blankField)).setText("");
            save(add);
            // The category code is the assertion message, so a failure names the category.
            assertEquals(category.code, add.getString(category.blankError),
                    String.valueOf(((EditText) add.findViewById(category.blankField)).getError()));
            assertEquals(0, rows(category));

            fill(add, category.fields);
            save(add);
            assertEquals(category.code, 1, rows(category));
            // A successful save is expected to start MainActivity on the same tab.
            Intent back = nextStarted();
            assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
            assertEquals(category.tab, back.getIntExtra("TabPos", -1));

            // stored encrypted, all but the title
            Cursor c = db.queryEntry(category.code, category.fields.get(R.id.txtTitle));
            c.moveToFirst();
            // From the third column on, no stored value may equal any typed plain value.
            for (int column = 2; column < c.getColumnCount(); column++) {
                assertFalse(category.fields.containsValue(c.getString(column)));
            }
            c.close();

            // A second Add screen, started directly with the same title, must be refused with the
            // title_exists toast and leave one row.
            Activity again = start(category.add, new Intent(app, category.add));
            fill(again, category.fields);
            save(again);
            assertEquals(app.getString(R.string.title_exists), ShadowToast.getTextOfLatestToast());
            assertEquals(1, rows(category));
            while (nextStarted() != null) { }
        }
    }

    @Test
    public void emailsMustBeValid() {
        Category ei = categories()[4];
        Activity add = start(AddEmails.class, new Intent(app, AddEmails.class));
        fill(add, ei.fields);
        ((EditText) add.findViewById(R.id.txtEmailId)).setText("eve at example");
        save(add);
        assertEquals(add.getString(R.string.invalid_email), String.valueOf(((EditText) add.findViewById(R.id.txtEmailId)).getError()));
        assertEquals(0, rows(ei));
    }

    @Test
    public void tabsListEntriesThatOpenDecryptedInShowAndCopy() throws Exception {
        for (Category category : categories()) {
            addThroughMain(category);
            MainActivity main = mainOn(category.tab);
            RecyclerView list = main.findViewById(R.id.recycler_view);
            // Exactly the one entry just added for this category is listed.
            assertEquals(category.code, 1, list.getAdapter().getItemCount());
            assertEquals(category.fields.get(R.id.txtTitle), text(main, R.id.txtTitle));
            // Every row is expected to show an icon.
            assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.imgRow)).getDrawable());

            tapFirstRow(main);
            Activity show = startedFrom(nextStarted());
            assertEquals(category.show, show.getClass());
            assertEquals(category.fields.get(R.id.txtTitle), text(show, R.id.txtTitle));
            for (Map.Entry<Integer, String> value : category.shown.entrySet()) {
                assertEquals(category.code, value.getValue(), text(show, value.getKey()));
            }

            show.findViewById(category.copyButton).performClick();
            ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied text is read from the first item of the primary clip.
            assertEquals(category.copied, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
        // each tab lists only its own category: of the six entries, the websites tab shows one
        MainActivity websites = mainOn(5);
        assertEquals(1, ((RecyclerView) websites.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void passwordIsMaskedUntilRevealed() throws Exception {
        Category sm = categories()[0];
        addThroughMain(sm);
        MainActivity main = mainOn(0);
        tapFirstRow(main);
        Activity show = startedFrom(nextStarted());
        // s3cret has six characters and is shown as six asterisks until the eye icon is clicked.
        assertEquals("******", text(show, R.id.txtPassword));
        show.findViewById(R.id.imgViewPw).performClick();
        assertEquals("s3cret", text(show, R.id.txtPassword));
    }

    @Test
    public void entriesAreEditedFromShowAndFromALongPress() throws Exception {
        for (Category category : categories()) {
            addThroughMain(category);
            MainActivity main = mainOn(category.tab);
            tapFirstRow(main);
            Activity show = startedFrom(nextStarted());
            // Edit from the Show menu is expected to open the category's Add screen, prefilled
            // with every stored field.
            show.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
            Activity edit = startedFrom(nextStarted());
            assertEquals(category.add, edit.getClass());
            for (Map.Entry<Integer, String> field : category.fields.entrySet()) {
                assertEquals(category.code, field.getValue(), text(edit, field.getKey()));
            }
            ((EditText) edit.findViewById(category.editedField)).setText("changed");
            save(edit);
            // Saving an edit keeps a single row rather than adding a second one.
            assertEquals(1, rows(category));
            while (nextStarted() != null) { }

            main = mainOn(category.tab);
            tapFirstRow(main);
            assertEquals(category.code, "changed", text(startedFrom(nextStarted()), category.editedShown));

            main = mainOn(category.tab);
            // Option 0 of the long-press dialog is Edit, which must open the same Add screen with
            // the changed value.
            longPressFirstRow(main, 0);
            Activity editAgain = startedFrom(nextStarted());
            assertEquals(category.add, editAgain.getClass());
            assertEquals(category.fields.get(R.id.txtTitle), text(editAgain, R.id.txtTitle));
            assertEquals("changed", text(editAgain, category.editedField));
        }
    }

    @Test
    public void entriesAreDeletedFromShowAndFromALongPress() throws Exception {
        for (Category category : categories()) {
            addThroughMain(category);
            MainActivity main = mainOn(category.tab);
            tapFirstRow(main);
            Activity show = startedFrom(nextStarted());
            // Delete from Show takes effect only after the confirmation dialog's positive button.
            show.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
            confirmLatestDialog();
            assertEquals(category.code, 0, rows(category));
            while (nextStarted() != null) { }

            // The entry is added again so the long-press Delete path has a row to remove.
            addThroughMain(category);
            main = mainOn(category.tab);
            RecyclerView list = main.findViewById(R.id.recycler_view);
            longPressFirstRow(main, 1);
            confirmLatestDialog();
            assertEquals(category.code, 0, rows(category));
            // The list captured before the long press must be empty afterwards, so the visible
            // list is updated in place.
            assertEquals(0, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void aRowWhoseEntryIsGoneOpensNothing() throws Exception {
        Category cl = categories()[2];
        addThroughMain(cl);
        MainActivity main = mainOn(cl.tab);
        // The row is deleted behind the list, which still shows it as it was loaded. The test then
        // expects neither a tap nor Edit from the long press to start anything.
        db.deleteEntry(cl.code, cl.fields.get(R.id.txtTitle));
        tapFirstRow(main);
        longPressFirstRow(main, 0);
        assertNull(nextStarted());
    }

    @Test
    public void menuOpensSettingsGeneratorAndColours() {
        MainActivity main = mainOn(0);
        // Parallel arrays: action i is expected to start screen i, named by its full class name.
        int[] actions = {R.id.action_settings, R.id.action_password_generator, R.id.action_color_chooser};
        String[] screens = {"aaro.remembrall.android.Settings.SettingsHome",
                "aaro.remembrall.android.Settings.PasswordGenerator", "aaro.remembrall.android.Settings.ColorChooser"};
        for (int i = 0; i < actions.length; i++) {
            main.onOptionsItemSelected(new RoboMenuItem(actions[i]));
            assertEquals(screens[i], nextStarted().getComponent().getClassName());
        }
    }
}
