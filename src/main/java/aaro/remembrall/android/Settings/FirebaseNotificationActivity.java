/*
 * Lists stored announcement messages from the local database and shows live push messages while
 * the screen is in the foreground. An incoming "message" extra is first saved with the current
 * time, then the whole notification table is read into the list. A local broadcast receiver,
 * registered in onResume and removed in onPause, subscribes to the global topic once registration
 * completes and shows each new push in a toast and a text view. Back goes to SettingsHome or
 * LoginActivity depending on the "inApp" extra, while the up button always goes to SettingsHome.
 */
package aaro.remembrall.android.Settings;

import aaro.remembrall.android.Classes.Message;
import aaro.remembrall.android.Classes.NotificationAdapter;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;
import aaro.remembrall.android.LoginActivity;
import aaro.remembrall.android.MainActivity;
import aaro.remembrall.android.R;
import aaro.remembrall.android.push.PushRegistrar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FirebaseNotificationActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Handles both the "registrationComplete" and "pushNotification" actions; it only receives
     * broadcasts between onResume and onPause.
     */
    private BroadcastReceiver messageReceiver;
    private TextView messageView;
    PreferenceStore preferences;
    Intent intent;
    private RecyclerView recyclerView;

    private NotificationAdapter adapter;
    private RemembrallDatabaseHelper database;
    /**
     * Filled by loadMessages, which then notifies the adapter built from this list.
     */
    private List<Message> messages = new ArrayList<>();
    /**
     * Stays true when the launching intent has no "inApp" extra. When false, back leads to
     * LoginActivity instead of SettingsHome.
     */
    private boolean inApp = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new PreferenceStore(this);
        applyThemeColors();
        setContentView(R.layout.activity_firebase_notification);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Updates and Announcements");
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The extra is read only when present, so a launch without it keeps the default of true.
        if(getIntent().hasExtra("inApp")) {
            inApp = getIntent().getBooleanExtra("inApp", true);
        }

        // The message is saved before loadMessages runs, so it already appears in the list shown
        // on this same launch. Its time is stored as the text of Date.toString for the moment of
        // insertion.
        if(getIntent().hasExtra("message")) {
            RemembrallDatabaseHelper database = new RemembrallDatabaseHelper(this);
            database.open();
            Calendar now = Calendar.getInstance();

            database.insertNotificationMessage(getIntent().getStringExtra("message"),now.getTime().toString());
            database.close();
        }
        messageReceiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // registration completed, subscribe to the `global` topic for app wide notifications
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    // messageView is assigned after this receiver is built, but broadcasts only
                    // arrive after onResume, by which point the view is set.
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                    messageView.setText(message);
                }
            }
        };

        messageView = (TextView) findViewById(R.id.txtPushMessage);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The adapter must exist before loadMessages, because loadMessages calls
        // notifyDataSetChanged on it.
        adapter = new NotificationAdapter(messages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        loadMessages();
    }

    @Override
    public void onBackPressed() {
        // inApp false sends back to LoginActivity; with no extra or a true value it goes to
        // SettingsHome.
        if(inApp) {
            intent = new Intent(FirebaseNotificationActivity.this, SettingsHome.class);
            startActivity(intent);
            finish();
        }else{
            intent = new Intent(FirebaseNotificationActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button ignores inApp and always opens SettingsHome.
        if (id == android.R.id.home) {
            intent = new Intent(FirebaseNotificationActivity.this, SettingsHome.class);
            startActivity(intent);
            finish();
        }
        // Returns true for every item, so the superclass handling is never reached.
        return true;
    }

    private void applyThemeColors() {
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        int primaryColor = preferences.getInt("SelectedPrimaryColor", 0);
        int secondaryColor = preferences.getInt("SelectedSecondaryColor", 0);
        final int accentColor = preferences.getInt("SelectedAccentColor", 0);
        if(primaryColor!=0) {
            ab.setBackgroundDrawable(new ColorDrawable(primaryColor));
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(secondaryColor);
                getWindow().setNavigationBarColor(accentColor);
            }
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ab.setBackgroundDrawable(new ColorDrawable(getColor(R.color.colorPrimary)));
                getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
                getWindow().setNavigationBarColor(getColor(R.color.colorAccent));
            } else {
                ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
            }
        }
    }

    /**
     * Appends every row of the notification query. Columns 1 to 3 feed Message, and column 0 is
     * not read. The list is never cleared, so a second call would duplicate rows. The database
     * field is closed again afterwards.
     */
    private void loadMessages(){
        database = new RemembrallDatabaseHelper(this);
        database.open();
        Cursor cursor=database.queryNotifications();

        // An empty result makes moveToFirst return false, so nothing is added and the list stays
        // as it was.
        if ((cursor != null) && (cursor.moveToFirst()))
        {
            do {
                Message message = new Message(cursor.getString(1),cursor.getString(2), cursor.getString(3));
                messages.add(message);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        // Refreshes the list view after all rows have been appended.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("pushNotification"));

        // Runs on each resume, while the screen is in view.
        PushRegistrar.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onPause();
    }
}
