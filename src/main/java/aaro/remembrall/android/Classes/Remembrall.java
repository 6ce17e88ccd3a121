/*
 * Application subclass that sets up process-wide services when the app starts. It installs
 * MultiDex in attachBaseContext, then starts Crashlytics, Stetho, mobile ads, Firebase Analytics
 * and AnalyticsTrackers in onCreate. It exposes itself through a static getInstance and creates a
 * Volley request queue on first use. Network requests depend on an AccessGate: the queue is
 * created and requests are added only while gate.isOpen() is true.
 */
package aaro.remembrall.android.Classes;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.facebook.stetho.Stetho;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

public class Remembrall extends Application   {

    AccessGate gate;
    public static final String TAG = Remembrall.class.getSimpleName();
    private FirebaseAnalytics analytics;
    private RequestQueue requestQueue;
    private static Remembrall instance;

    /**
     * Returns null until onCreate reaches the assignment, and stays null if an earlier step in
     * onCreate throws.
     */
    public static synchronized Remembrall getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed before any class from a secondary dex file loads, which is
        // why this runs before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            gate = new AccessGate(this);
            Fabric.with(this, new Crashlytics());
            Stetho.InitializerBuilder initializerBuilder = Stetho.newInitializerBuilder(this);
            initializerBuilder.enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this));
            initializerBuilder.enableDumpapp(Stetho.defaultDumperPluginsProvider(this));
            Stetho.initialize(initializerBuilder.build());
            instance = this;
            MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
            analytics = FirebaseAnalytics.getInstance(this);

            // initialize must come before getInstance; asking for the APP tracker here creates it
            // up front.
            AnalyticsTrackers.initialize(this);
            AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public RequestQueue getRequestQueue() {
        // Returns null if the queue was never created and the gate is closed.
        if(requestQueue == null && gate.isOpen()) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public<T> void addToRequestQueue(Request<T> request, String tag) {
        if(gate.isOpen()) {
            // An empty or null tag falls back to TAG, so every queued request carries a tag that
            // can be used to cancel it.
            request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
            getRequestQueue().add(request);
        }
    }

}
