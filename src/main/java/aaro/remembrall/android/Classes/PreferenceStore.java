/*
 * Thin wrapper over one private SharedPreferences file that reads and writes strings, booleans,
 * longs and ints by key. Each put opens a new editor and commits it synchronously, so the value is
 * written before the call returns. Each getter returns the given default when the key is absent.
 */
package aaro.remembrall.android.Classes;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    Context context;

    public PreferenceStore(Context c) {
        this.context = c;
        // Every PreferenceStore uses this same file name, so a value written through one instance
        // is visible through any other.
        this.prefs = this.context.getSharedPreferences("X2Y[Y<yhnkjTw{X", Context.MODE_PRIVATE);
    }

    public void putString(String targetName, String targetValue) {
        editor = prefs.edit();
        editor.putString(targetName, targetValue);
        editor.commit();
    }

    /**
     * Reading a key that was stored as a different type throws ClassCastException.
     */
    public String getString(String targetName, String defaultValue) {
        return prefs.getString(targetName, defaultValue);
    }

    public void putBoolean(String targetName, boolean targetValue) {
        editor = prefs.edit();
        editor.putBoolean(targetName, targetValue);
        editor.commit();
    }

    public boolean getBoolean(String targetName, boolean defaultValue) {
        return prefs.getBoolean(targetName, defaultValue);
    }

    public void putLong(String targetName, long targetValue) {
        editor = prefs.edit();
        editor.putLong(targetName, targetValue);
        editor.commit();
    }

    /**
     * The primitive from getLong is autoboxed into the Long return type.
     */
    public Long getLong(String targetName, long defaultValue) {
        return prefs.getLong(targetName, defaultValue);
    }

    public void putInt(String targetName, int targetValue) {
        editor = prefs.edit();
        editor.putInt(targetName, targetValue);
        editor.commit();
    }

    public int getInt(String targetName, int defaultValue) {
        return prefs.getInt(targetName, defaultValue);
    }
}
