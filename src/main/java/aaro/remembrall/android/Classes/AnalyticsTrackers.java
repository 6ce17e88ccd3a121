/*
 * Lazily creates and caches analytics trackers per TrackerTarget behind one process-wide instance.
 * initialize must run before getInstance, which throws until then, and repeat initialize calls are
 * ignored. getTracker builds a tracker from the app_tracker XML configuration the first time a
 * target is asked for and returns the cached tracker after that.
 */
package aaro.remembrall.android.Classes;

import aaro.remembrall.android.R;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTrackers {
    public enum TrackerTarget {
        APP,
    }

    private static AnalyticsTrackers instance;

    /**
     * Only the first call creates the instance, so a context passed to a later call is never used.
     */
    public static synchronized void initialize(Context context) {
        if (instance != null) {
            return;
        }

        instance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }
    private final Map<TrackerTarget, Tracker> trackers = new HashMap<TrackerTarget, Tracker>();
    private final Context context;

    private AnalyticsTrackers(Context context) {
        // Keeping the application context means the static instance does not hold a short-lived
        // Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized guards the plain HashMap, so two threads cannot both build a tracker for the
     * same target.
     */
    public synchronized Tracker getTracker(TrackerTarget target) {
        if (!trackers.containsKey(target)) {
            switch (target) {
                case APP:
                    Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);
                    trackers.put(target, tracker);
                    break;

                // Reached only by a target added to the enum without a matching case here.
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }

        return trackers.get(target);
    }
}
