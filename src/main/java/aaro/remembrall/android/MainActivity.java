/*
 * Shows one tab per category and lists that category's rows from the database. Row taps and
 * long-presses are passed to an ItemListAdapter. Three parallel arrays indexed by tab position
 * supply each tab's database code, title and Add screen. loadItems runs once for the starting tab
 * and again each time another tab is selected. Each run replaces the adapter field, so the row
 * callbacks and the long-press options always act on the list that is on screen. The add menu
 * action opens the Add screen of whichever tab is selected.
 */
package aaro.remembrall.android;

import aaro.remembrall.android.AddClasses.AddCards;
import aaro.remembrall.android.AddClasses.AddComputerLogins;
import aaro.remembrall.android.AddClasses.AddEmails;
import aaro.remembrall.android.AddClasses.AddNetBanking;
import aaro.remembrall.android.AddClasses.AddSocialMedia;
import aaro.remembrall.android.AddClasses.AddWebsites;
import aaro.remembrall.android.Classes.CryptoHelper;
import aaro.remembrall.android.Classes.ItemListAdapter;
import aaro.remembrall.android.Classes.ListItem;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.Classes.RecyclerTouchListener;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.Classes.ThemedActivity;
import aaro.remembrall.android.Settings.ColorChooser;
import aaro.remembrall.android.Settings.PasswordGenerator;
import aaro.remembrall.android.Settings.SettingsHome;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: one tab per category, chosen by the "TabPos" extra, each listing that
 * category's entries. Tap shows an entry, long-press offers Edit and Delete.
 */
public class MainActivity extends ThemedActivity {

    /**
     * Row callbacks from RecyclerTouchListener.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    // Tab positions: 0 SM, 1 NB, 2 CL, 3 CC, 4 EI, 5 WS
    private static final String[] categories = {"SM", "NB", "CL", "CC", "EI", "WS"};
    /**
     * The three arrays must keep the same order and all hold six entries, because one tab position
     * indexes each of them. For example, tab 3 gives the code "CC", the cards title and AddCards.
     */
    private static final int[] tabTitles = {R.string.tab_social_media, R.string.tab_net_banking,
            R.string.tab_computer_logins, R.string.tab_cards, R.string.tab_emails, R.string.tab_websites};
    private static final Class<?>[] addScreens = {AddSocialMedia.class, AddNetBanking.class,
            AddComputerLogins.class, AddCards.class, AddEmails.class, AddWebsites.class};

    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private ItemListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_main);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A NO_POSITION report is ignored, so the adapter is never asked for row -1.
                if (position != RecyclerView.NO_POSITION) {
                    adapter.startShowActivity(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (position != RecyclerView.NO_POSITION) {
                    showEntryOptions(position);
                }
            }
        }));

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // A stored 0 means no colour has been chosen, and the layout's own tab background stays.
        int primaryColor = new PreferenceStore(this).getInt("SelectedPrimaryColor", 0);
        if (primaryColor != 0) {
            tabLayout.setBackgroundColor(primaryColor);
        }
        for (int title : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        // TabPos defaults to 0, the social media tab. It must lie between 0 and 5, otherwise
        // getTabAt returns null and select() throws.
        int tab = getIntent().getIntExtra("TabPos", 0);
        tabLayout.getTabAt(tab).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab selected) {
                // Every newly selected tab reloads from the database, so entries added or deleted
                // elsewhere appear when the tab is reopened.
                loadItems(selected.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab unselected) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab reselected) {
            }
        });
        loadItems(tab);
    }

    /**
     * Lists the tab's category. Social media rows carry their decrypted service as the note, which
     * picks their icon.
     */
    private void loadItems(int tab) {
        // Each cursor row becomes one ListItem: column 0 is the title, 1 the date and 2 the type.
        // A null or empty cursor yields an empty list. The cursor and the helper are closed in
        // finally on both success and failure.
        List<ListItem> items = new ArrayList<>();
        RemembrallDatabaseHelper db = new RemembrallDatabaseHelper(this);
        db.open();
        Cursor c = db.querySummaries(categories[tab]);
        try {
            CryptoHelper cipher = new CryptoHelper();
            if (c != null && c.moveToFirst()) {
                do {
                    ListItem item = new ListItem();
                    item.setTitle(c.getString(0));
                    item.setDate(c.getString(1));
                    item.setType(c.getString(2));
                    // Only a cursor with a fourth column fills the note; rows from other queries
                    // leave it unset.
                    if (c.getColumnCount() > 3) {
                        // removeLastChar drops one trailing character from the stored value before
                        // it is decrypted.
                        item.setNote(cipher.decrypt(CryptoHelper.removeLastChar(c.getString(3))));
                    }
                    items.add(item);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // An exception on any row, for example while decrypting, stops the loop. The rows read
            // before it are still listed.
            Crashlytics.logException(e);
        } finally {
            if (c != null) c.close();
            db.close();
        }
        // A new adapter is built on every load. The click callbacks read the field, so they always
        // use the newest adapter.
        adapter = new ItemListAdapter(items, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Offers Edit at index 0 and Delete at index 1 for the row that was long-pressed. The position
     * is captured when the dialog opens.
     */
    private void showEntryOptions(final int position) {
        new MaterialDialog.Builder(this)
                .items(getString(R.string.edit), getString(R.string.delete))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Any index other than 0 is treated as Delete.
                        if (which == 0) {
                            adapter.startEditActivity(position);
                        } else {
                            adapter.showDeleteDialog(position);
                        }
                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                // The selected tab picks the Add screen; for example, on tab 5 this opens
                // AddWebsites.
                startActivity(new Intent(this, addScreens[tabLayout.getSelectedTabPosition()]));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsHome.class));
                return true;
            case R.id.action_password_generator:
                startActivity(new Intent(this, PasswordGenerator.class));
                return true;
            case R.id.action_color_chooser:
                startActivity(new Intent(this, ColorChooser.class));
                return true;
        }
        // Menu items not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
