package com.pelrivik.habit.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrivik.habit.R;
import com.pelrivik.habit.model.Common.CategoryData;
import com.pelrivik.habit.model.Common.EventData;

import java.util.Date;

/**
 * Class for managing data internally
 */
public class DataManager {
    /**
     * Created lazily by getInstance and then kept for the life of the process, so every caller
     * shares the same context and the same static fields below.
     */
    private static DataManager m_instance = null;

    /**
     * Must be set through setContext before any preference method runs. Every getter and setter
     * dereferences it and throws a NullPointerException while it is still null.
     */
    private Context m_context = null;

    /**
     * These static fields hold state shared between screens. They are set and read directly, not
     * through the instance, so any screen may overwrite them.
     */
    public static CategoryData categoryData = null;
    public static EventData eventData = null;
    public static int event_progress = 0;
    public static int event_total_num = 0;
    /**
     * Stays null until some caller assigns a date. Readers must handle null.
     */
    public static Date selectedDate = null;

    /**
     * Private constructor for singleton class
     */
    private DataManager() {
    }

    /**
     * Get singleton instance
     *
     * @return : Current singleton instance
     */
    public static DataManager getInstance() {
        // The first call creates the instance and later calls return it. There is no locking here,
        // so the first call is expected to come from a single thread.
        if (m_instance == null) {
            m_instance = new DataManager();
        }
        return m_instance;
    }

    /**
     * Set context for internal use
     *
     * @param context : current context
     */
    public void setContext(Context context) {
        // The context is stored as given and replaces any earlier one. All preference reads and
        // writes after this call go through it.
        m_context = context;
    }

    /**
     * Get current context
     *
     * @return : current context instance
     */
    public Context getContext() { return m_context;}

    /**
     * Set preference boolean
     *
     * @param key : preference key name
     * @param value : target value
     */
    public void setPrefBoolean(String key, boolean value){
        // The preference file is named by the app_label string resource. Changing or translating
        // that label opens a different file, and values saved under the old name are no longer
        // found. apply() writes to disk asynchronously, and a read in the same process right after
        // it already sees the new value.
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Set preference integer
     *
     * @param key : preference key name
     * @param value : target value
     */
    public void setPrefInteger(String key, int value){
        // Uses the same file as the other setters. A key saved with one type must be read back
        // with the matching getter, or SharedPreferences throws ClassCastException.
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Set preference long
     *
     * @param key : preference key name
     * @param value : target value
     */
    public void setPrefLong(String key, long value){
        // Long values, such as timestamps, must be read back with getPrefLong. Reading them as int
        // fails.
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Set preference string
     *
     * @param key : preference key name
     * @param value : target value
     */
    public void setPrefString(String key, String value){
        // Storing null for a key removes that entry, so a later getPrefString returns the given
        // default.
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Get preference boolean
     *
     * @param key : preference key name
     * @param value : default value
     * @return : boolean preference data
     */
    public boolean getPrefBoolean(String key, boolean value){
        // The second argument is returned only when the key is absent from the file.
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        return prefs.getBoolean(key, value);
    }

    /**
     * Get preference integer
     *
     * @param key : preference key name
     * @param value : default value
     * @return : integer preference data
     */
    public int getPrefInteger(String key, int value){
        // The default is returned when the key is missing. A key stored with another type throws
        // instead.
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        return prefs.getInt(key, value);
    }

    /**
     * Get preference long
     *
     * @param key : preference key name
     * @param value : default value
     * @return : long preference data
     */
    public long getPrefLong(String key, long value){
        // Reads from the same app_label file the setters write to.
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        return prefs.getLong(key, value);
    }

    /**
     * Get preference string
     *
     * @param key : preference key name
     * @param value : default value
     * @return : string preference data
     */
    public String getPrefString(String key, String value){
        // The default may be null. Callers that pass null must handle a null result.
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        return prefs.getString(key, value);
    }
}
