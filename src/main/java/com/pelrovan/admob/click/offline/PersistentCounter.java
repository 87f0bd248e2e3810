package com.pelrovan.admob.click.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A counter stored in the default shared preferences.
 */
public class PersistentCounter {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Context context;
    private int count;
    private String key;

    /**
     * @param context the context
     * @param mKey    the preference key of the counter
     */
    public PersistentCounter(Context context, String mKey) {

        this.context = context;
        key = mKey;
        // First we get the default preferences editor and open it
        preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        editor = preferences.edit();
        count = preferences.getInt(key, 0); // We retrieve, if it exists, the current count associated with the key,
        // 0 otherwise

        if (count == 0) {
            // If it's the first time, we need to create it and store 0 as the default value
            editor.putInt(key, 0);
            editor.commit();
        }
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * Increments the count and stores it.
     */
    public void increment() {
        if (count < Integer.MAX_VALUE) // This is to prevent Integer Overflow
            count++;

        editor.putInt(key, count);
        editor.commit();
    }
}
