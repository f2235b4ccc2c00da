/*
 * Gives the app one shared access point to its SQLite habit database, which is copied from a
 * bundled asset on first use and then opened read-write. getInstance hands out a single DBManager,
 * and open() must run before any other method because every query goes through the helper's
 * myDataBase handle, which is only set there. Categories, events, their Repeat schedules and
 * per-day Complete records are written through insert and update helpers that treat -1 or null as
 * "leave unchanged". deleteCategory and deleteEvent mark rows with state 9 instead of removing
 * them, and the list and sum queries keep only state 1 rows. The day-based reads share one SQL
 * filter that decides whether an event's Repeat row schedules it on a given date, and single-value
 * reads go through closeCursorAndReturn or closeCursorAndReturnM1, which close the cursor for the
 * caller.
 */
package com.pelrivik.habit.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A wrapper of {@link SQLiteDatabase} using singleton pattern.
 */
public class DBManager {
    /**
     * The shared manager; it stays null until the first getInstance call and is cleared again by
     * close(), so the next getInstance builds a fresh manager.
     */
    private static DBManager instance;

    /**
     * Created lazily by open(); every query method dereferences it, so calling one before open()
     * throws a NullPointerException.
     */
    private DatabaseHelper mDbHelper = null;
    /**
     * The context passed on the first getInstance call; contexts passed on later calls are ignored
     * while the instance exists.
     */
    private Context mContext;

    private DBManager(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the single manager; the check and assignment are not synchronized, so the
     * first call should happen on one thread.
     */
    public static DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
        return instance;
    }

    /**
     * Builds the helper once, copies the asset database if no database file exists yet, then opens
     * it. A failed copy throws an Error from createDataBase instead of returning false; the
     * boolean only reports whether the opened handle is open.
     */
    public boolean open() {
        if(mDbHelper == null)
            mDbHelper = new DatabaseHelper(mContext);
        // Runs on every open(), but it only copies when the database file is missing, so later
        // calls just check the file.
        mDbHelper.createDataBase();

        if (mDbHelper.openDataBase())
            return true;
        else
            return false;
    }

    /**
     * Closes both the direct handle and the helper's own connection, then drops the static
     * instance so a later getInstance starts over with a new helper.
     */
    public void close() {
        mDbHelper.close();
        this.instance = null;
    }

    /**
     * Inserts a category, for example: eating, workout,...
     * @return row id of the new category
     */
    public long createCategory(String categoryname, int color, int order) {
        // CategoryState is not set here, so a new row's state comes from the table's column
        // default.
        ContentValues initialValues = new ContentValues();
        initialValues.put("CategoryName", categoryname);
        initialValues.put("CategoryColor", color);
        initialValues.put("CategoryOrder", order);

        // SQLiteDatabase.insert returns -1 when the row cannot be inserted, so callers get -1
        // rather than an exception.
        return mDbHelper.myDataBase.insert(Definition.DATABASE_CATEGORY_TABLE, null, initialValues);
    }

    /**
     * Uses null for the name and -1 for the numbers as "leave unchanged", so a colour, order or
     * state of -1 cannot be written through this method.
     */
    public boolean updateCategory(int rowId, String categoryname, int color, int order, int state) {

        ContentValues updateValues = new ContentValues();
        if(categoryname != null)
            updateValues.put("CategoryName", categoryname);
        if(color != -1)
            updateValues.put("CategoryColor", color);
        if(order != -1)
            updateValues.put("CategoryOrder", order);
        if(state != -1)
            updateValues.put("CategoryState", state);

        // With nothing to change, no SQL runs and false is returned, the same result as an update
        // that matched no row.
        if(updateValues.size() == 0)
            return false;

        // True only when at least one row with this CategoryID was changed.
        return mDbHelper.myDataBase.update(Definition.DATABASE_CATEGORY_TABLE, updateValues,
                "CategoryID=" + rowId, null) > 0;
    }

    /**
     * Marks every active event of the category deleted with one shared timestamp, then marks the
     * category itself deleted; the return value reflects only the category update. Because
     * fetchAllEvent treats 0 as every category, a rowId of 0 marks every active event deleted.
     */
    public boolean deleteCategory(int rowId) {
        // When delete, all events that belong to that category are deleted
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Taken once so all events deleted in this call carry the same DeleteDate string.
        Date now = new Date();

        Cursor avEvent = fetchAllEvent(rowId);
        int numEvent = avEvent.getCount();
        // Iterates by count rather than by moveToNext's result; each moveToNext advances from
        // before the first row, so j rows have been visited after j steps.
        for (int j = 0; j < numEvent; j++) {
            avEvent.moveToNext();
            // Column 0 is EventID in fetchAllEvent's projection, so changing that column order
            // would delete the wrong rows.
            deleteEvent(avEvent.getInt(0), sdf.format(now));
        }
        avEvent.close();

        // update the category state to 9 to delete category
        ContentValues updateValues = new ContentValues();
        // Soft delete: the row stays in the table, but fetchAllCategory, fetchCategory and
        // getNextCategoryOrder filter on state 1 and so no longer see it.
        updateValues.put("CategoryState", 9);

        return mDbHelper.myDataBase.update(Definition.DATABASE_CATEGORY_TABLE, updateValues,
                "CategoryID=" + rowId, null) > 0;
    }

    /**
     * State 1 - registered, 9 - deleted
     * @return state of the category, -1 if not found
     */
    public int getCategoryState(int categoryId) {
        // No state filter here, so a deleted category still reports 9 rather than -1.
        Cursor result = mDbHelper.myDataBase.query(Definition.DATABASE_CATEGORY_TABLE,
                new String[]{"CategoryState"},
                "CategoryID=" + categoryId, null, null, null, null);
        // The M1 variant distinguishes "no such category" (-1) from a stored state.
        return closeCursorAndReturnM1(result);
    }

    /**
     * Returns an empty string both when no row matches and when the cursor is null; deleted
     * categories still return their name.
     */
    public String getCategoryName(int categoryId) {
        Cursor result = mDbHelper.myDataBase.query(Definition.DATABASE_CATEGORY_TABLE,
                new String[]{"CategoryName"},
                "CategoryID=" + categoryId, null, null, null, null);
        String res = "";
        if (result != null) {
            if (result.getCount() == 0) {
                result.close();
                return "";
            }
            result.moveToFirst();
            res = result.getString(0);
            result.close();
        }
        return res;
    }

    /**
     * Returns the highest order among active categories, not that value plus one, unlike
     * getNextEventOrder. An aggregate without GROUP BY always yields one row, so the zero-row
     * branch of closeCursorAndReturn is never reached here.
     */
    public int getNextCategoryOrder() {
        String sqlQuery = "SELECT MAX(CategoryOrder)"
                + " FROM " + Definition.DATABASE_CATEGORY_TABLE
                + " WHERE CategoryState=1";
        Cursor result = mDbHelper.myDataBase.rawQuery(sqlQuery, null);
        return closeCursorAndReturn(result);
    }

    /**
     * No state filter, so a deleted category still returns its colour; an unknown id returns 0
     * because the query then has no rows.
     */
    public int getCategoryColor(int categoryId) {
        String sqlQuery = "SELECT CategoryColor"
                + " FROM " + Definition.DATABASE_CATEGORY_TABLE
                + " WHERE CategoryID"
                + "=" + categoryId;
        Cursor result = mDbHelper.myDataBase.rawQuery(sqlQuery, null);
        return closeCursorAndReturn(result);
    }

    /**
     * return all category rows state 1
     */
    public Cursor fetchAllCategory() {
        // The caller owns the returned cursor and must close it; rows come sorted by
        // CategoryOrder, lowest first.
        return mDbHelper.myDataBase.query(Definition.DATABASE_CATEGORY_TABLE,
                new String[]{"CategoryID", "CategoryName",
                        "CategoryColor", "CategoryOrder",
                        "CategoryState"},
                "CategoryState=1",
                null, null, null, "CategoryOrder ASC");
    }

    /**
     * return category rows that matches rowId
     */
    public Cursor fetchCategory(int rowId) {
        // Yields no row when the category exists but is marked deleted, since state 1 is part of
        // the filter.
        return mDbHelper.myDataBase.query(Definition.DATABASE_CATEGORY_TABLE,
                new String[]{"CategoryID", "CategoryName",
                        "CategoryColor", "CategoryOrder",
                        "CategoryState"},
                "CategoryState=1"
                        + " AND CategoryID=" + rowId,
                null, null, null, "CategoryOrder ASC");
    }

    /**
     * Inserts an event into a category.
     * @return row id of the new event
     */
    public long createEvent(int category, String eventName, int type, String startDate, String endDate, String time,
                            String memo, int alarmFlag, int count, int order, String create_date) {
        // Only the Event row is written; the day-based queries inner-join Repeat, so the event is
        // invisible to them until createRepeat adds a row with this event's id.
        ContentValues initialValues = new ContentValues();
        initialValues.put("CategoryID", category);
        initialValues.put("EventName", eventName);
        initialValues.put("EventType", type);
        initialValues.put("StartDate", startDate);
        initialValues.put("EndDate", endDate);
        initialValues.put("EventTime", time);
        initialValues.put("Memo", memo);
        initialValues.put("AlarmFlag", alarmFlag);
        initialValues.put("RepeatNum", count);
        initialValues.put("EventOrder", order);
        initialValues.put("CreateDate", create_date);

        // Returns the new EventID, or -1 on failure; that id is what createRepeat and
        // createComplete expect as eventid.
        return mDbHelper.myDataBase.insert(Definition.DATABASE_EVENT_TABLE, null, initialValues);
    }

    /**
     * return a cursor of list of active events scheduled on a date
     * @param categoryid category to filter by, 0 for all categories
     */

    public Cursor fetchEventFromDate(int categoryid, Date day) {
        // Dates are compared as yyyy-MM-dd strings inside julianday(), so the stored StartDate,
        // EndDate and RepeatStart values must use a form julianday can parse.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateVal = fmt.format(day);

        // Uses the default time zone and locale, so WEEK_OF_MONTH depends on the locale's first
        // day of the week.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);

        // get date of day found
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, while RepeatMonth holds 1 to 12; for example a date in March
        // yields 2 + 1 = 3.
        int month = calendar.get(Calendar.MONTH) + 1;       // Jan = 0, Feb = 1 ..
        int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, which is the scale RepeatWeekday must
        // use, so a Monday habit stores 2.
        int daysOfweek = calendar.get(Calendar.DAY_OF_WEEK);
        int weekofmonth = calendar.get(Calendar.WEEK_OF_MONTH);

        // Category 0 means every category; both branches build the same query and differ only by
        // the CategoryID condition.
        if(categoryid == 0) {
            String Columns_Event = Definition.DATABASE_EVENT_TABLE + ".*";

            // An event matches when it is active, its EndDate is missing or not before the day,
            // its RepeatStart is not after the day, and either the day falls on the interval or
            // all five calendar fields match (with '*' as a wildcard). Example: RepeatStart 10
            // days earlier with RepeatInterval 5 gives 10 % 5 = 0 < 1, a match; 12 days gives 2,
            // no match. SQLite returns NULL for modulo by zero, so an interval of 0 leaves only
            // the calendar pattern. A weekly Monday habit can store '*' in year, month, day and
            // week and 2 in RepeatWeekday. The join yields one row per matching Repeat row.
            String query = "SELECT " + Columns_Event
                    + " FROM " + Definition.DATABASE_EVENT_TABLE
                    + " JOIN " + Definition.DATABASE_REPEAT_TABLE
                    + " ON " + Definition.DATABASE_REPEAT_TABLE + ".'EventID' = "
                    + Definition.DATABASE_EVENT_TABLE + ".'EventID'"
                    + " WHERE State=1"
                    + " AND (EndDate is null OR "
                    + "(julianday(Event.'EndDate')-julianday('" + dateVal + "'))>=0)"
                    + " AND (((julianday('" + dateVal
                    + "')-julianday(Repeat.'RepeatStart'))%RepeatInterval< 1)"
                    + " OR ((RepeatYear=" + year + " OR RepeatYear='*')"
                    + " AND (RepeatMonth=" + month + " OR RepeatMonth='*')"
                    + " AND (RepeatDay=" + dayofmonth + " OR RepeatDay='*')"
                    + " AND (RepeatWeek=" + weekofmonth + " OR RepeatWeek='*')"
                    + " AND (RepeatWeekday=" + daysOfweek + " OR RepeatWeekday='*')))"
                    + " AND ((julianday(Repeat.'RepeatStart')-julianday('" + dateVal + "')) <= 0)"
                    + " ORDER BY EventOrder ASC";

            // The caller must close the returned cursor; the Event and Repeat qualifiers inside
            // the query are written literally, so they must match the table names used in the FROM
            // and JOIN.
            return mDbHelper.myDataBase.rawQuery(query, null);
        } else {
            String Columns_Event = Definition.DATABASE_EVENT_TABLE + ".*";

            String query = "SELECT " + Columns_Event
                    + " FROM " + Definition.DATABASE_EVENT_TABLE
                    + " JOIN " + Definition.DATABASE_REPEAT_TABLE
                    + " ON " + Definition.DATABASE_REPEAT_TABLE + ".'EventID' = "
                    + Definition.DATABASE_EVENT_TABLE + ".'EventID'"
                    + " WHERE State=1"
                    + " AND CategoryID=" + categoryid
                    + " AND (EndDate is null OR "
                    + "(julianday(Event.'EndDate')-julianday('" + dateVal + "'))>=0)"
                    + " AND (((julianday('" + dateVal
                    + "')-julianday(Repeat.'RepeatStart'))%RepeatInterval< 1)"
                    + " OR ((RepeatYear=" + year + " OR RepeatYear='*')"
                    + " AND (RepeatMonth=" + month + " OR RepeatMonth='*')"
                    + " AND (RepeatDay=" + dayofmonth + " OR RepeatDay='*')"
                    + " AND (RepeatWeek=" + weekofmonth + " OR RepeatWeek='*')"
                    + " AND (RepeatWeekday=" + daysOfweek + " OR RepeatWeekday='*')))"
                    + " AND ((julianday(Repeat.'RepeatStart')-julianday('" + dateVal + "')) <= 0)"
                    + " ORDER BY EventOrder ASC";

            return mDbHelper.myDataBase.rawQuery(query, null);
        }
    }

    /**
     * Every argument uses -1 or null as "leave unchanged"; a dueDate of "" clears the end date
     * (EndDate NULL, no end date).
     */
    public boolean updateEvent(int rowId, int categoryId, String eventName, int type, String beginDate, String dueDate, String time,
                               String memo, int alarmFlag, int repeat, int order, String create_date, String delete_date, int state) {
        // Sentinel handling mirrors updateCategory: an int of -1 or a null string is skipped, so
        // none of the int columns can be set to -1 through here.
        ContentValues updateValues = new ContentValues();
        if(categoryId != -1)
            updateValues.put("CategoryID", categoryId);
        if(eventName != null)
            updateValues.put("EventName", eventName);
        if(type != -1)
            updateValues.put("EventType", type);
        if(beginDate != null)
            updateValues.put("StartDate", beginDate);
        // Storing null rather than an empty string matters because the day queries test "EndDate
        // is null" to mean open-ended.
        if(dueDate != null)
            updateValues.put("EndDate", dueDate.length() > 0 ? dueDate : null);
        if(time != null)
            updateValues.put("EventTime", time);
        if(memo != null)
            updateValues.put("Memo", memo);
        if(alarmFlag != -1)
            updateValues.put("AlarmFlag", alarmFlag);
        if(repeat != -1)
            updateValues.put("RepeatNum", repeat);
        if(order != -1)
            updateValues.put("EventOrder", order);
        if(create_date != null)
            updateValues.put("CreateDate", create_date);
        if(delete_date != null)
            updateValues.put("DeleteDate", delete_date);
        if(state != -1)
            updateValues.put("State", state);

        // Returns false without touching the database when every argument is a sentinel.
        if(updateValues.size() == 0)
            return false;

        // update the values
        return mDbHelper.myDataBase.update(Definition.DATABASE_EVENT_TABLE, updateValues,
                "EventID=" + rowId, null) > 0;
    }

    /**
     * mark a event row as deleted given the row id
     *
     * @param rowId id of event to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteEvent(int rowId, String delete_date) {
        //update the delete date and state
        ContentValues updateValues = new ContentValues();
        // The Repeat and Complete rows of the event are left in place; only queries that filter on
        // State=1 stop seeing the event.
        updateValues.put("DeleteDate", delete_date);
        // State 9 is the same deleted marker deleteCategory uses for categories.
        updateValues.put("State", 9);

        return mDbHelper.myDataBase.update(Definition.DATABASE_EVENT_TABLE, updateValues,
                "EventID=" + rowId, null) > 0;
    }

    /**
     * delete a event row given the row id
     *
     * @param rowId id of event to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteEventCompletely(int rowId) {
        // Removes only the Event row; its Repeat and Complete rows go only through
        // deleteRepeatCompletely and deleteCompleteCompletely, which take the same event id.
        return mDbHelper.myDataBase.delete(Definition.DATABASE_EVENT_TABLE,
                "EventID=" + rowId, null) > 0;
    }

    /**
     * Counts only active events, so orders held by deleted events can be handed out again.
     */
    public int getNextEventOrder() {
        String sqlQuery = "SELECT MAX(EventOrder)"
                + " FROM " + Definition.DATABASE_EVENT_TABLE
                + " WHERE State=1";
        Cursor result = mDbHelper.myDataBase.rawQuery(sqlQuery, null);
        // Adds one to the highest active order; for example, active orders 1, 2 and 5 give 6.
        return (closeCursorAndReturn(result) + 1);
    }

    /**
     * return a Cursor over all active events of a category, 0 for all categories
     *
     * @return Cursor over the events
     */
    public Cursor fetchAllEvent(int categoryid) {
        // Category 0 means every category; the projection starts with EventID, which
        // deleteCategory reads by index 0.
        if(categoryid == 0)
            return mDbHelper.myDataBase.query(Definition.DATABASE_EVENT_TABLE,
                    new String[]{"EventID", "CategoryID",
                            "EventName", "EventType",
                            "StartDate", "EndDate",
                            "EventTime", "Memo",
                            "AlarmFlag", "RepeatNum",
                            "EventOrder", "CreateDate",
                            "State"
                    }, "State=1",
                    null, null, null, "EventOrder ASC");
        else
            return mDbHelper.myDataBase.query(Definition.DATABASE_EVENT_TABLE,
                    new String[]{"EventID", "CategoryID",
                            "EventName", "EventType",
                            "StartDate", "EndDate",
                            "EventTime", "Memo",
                            "AlarmFlag", "RepeatNum",
                            "EventOrder", "CreateDate",
                            "State"
                    }, "CategoryID=" + categoryid
                            + " AND State=1",
                    null, null, null, "EventOrder ASC");
    }

    // return total number to be done in a day.
    public int numTotalCompleteFromDate(int category, Date day) {
        // Produces the day's target: the sum of RepeatNum over every active event the shared day
        // filter schedules on that date. For example, two scheduled events with RepeatNum 3 and 2
        // give 5.
        SimpleDateFormat fmtdate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateVal = fmtdate.format(day);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        // get date of day found
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;           //Jan = 0, Feb = 1
        int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
        int daysOfweek = calendar.get(Calendar.DAY_OF_WEEK);
        int weekofmonth = calendar.get(Calendar.WEEK_OF_MONTH);

        // Same filter as fetchEventFromDate, so the total covers exactly the events that method
        // lists; a non-zero category adds the CategoryID condition.
        if(category == 0) {
            String sqlQuery = "SELECT SUM(" + Definition.DATABASE_EVENT_TABLE + ".'RepeatNum')"
                    + " FROM " + Definition.DATABASE_EVENT_TABLE
                    + " JOIN " + Definition.DATABASE_REPEAT_TABLE
                    + " ON " + Definition.DATABASE_REPEAT_TABLE + ".'EventID' = "
                    + Definition.DATABASE_EVENT_TABLE + ".'EventID'"
                    + " WHERE State=1"
                    + " AND (EndDate is null OR "
                    + "(julianday(Event.'EndDate')-julianday('" + dateVal + "'))>=0)"
                    + " AND (((julianday('" + dateVal
                    + "')-julianday(Repeat.'RepeatStart'))%RepeatInterval< 1)"
                    + " OR ((RepeatYear=" + year + " OR RepeatYear='*')"
                    + " AND (RepeatMonth=" + month + " OR RepeatMonth='*')"
                    + " AND (RepeatDay=" + dayofmonth + " OR RepeatDay='*')"
                    + " AND (RepeatWeek=" + weekofmonth + " OR RepeatWeek='*')"
                    + " AND (RepeatWeekday=" + daysOfweek + " OR RepeatWeekday='*')))"
                    + " AND ((julianday(Repeat.'RepeatStart')-julianday('" + dateVal + "')) <= 0)";

            Cursor result = mDbHelper.myDataBase.rawQuery(sqlQuery, null);
            // SUM over no matching rows still returns one row, so the zero-row branch in
            // closeCursorAndReturn does not apply here.
            return closeCursorAndReturn(result);
        } else {
            String sqlQuery = "SELECT SUM(" + Definition.DATABASE_EVENT_TABLE + ".'RepeatNum')"
                    + " FROM " + Definition.DATABASE_EVENT_TABLE
                    + " JOIN " + Definition.DATABASE_REPEAT_TABLE
                    + " ON " + Definition.DATABASE_REPEAT_TABLE + ".'EventID' = "
                    + Definition.DATABASE_EVENT_TABLE + ".'EventID'"
                    + " WHERE State=1"
                    + " AND CategoryID=" + category
                    + " AND (EndDate is null OR "
                    + "(julianday(Event.'EndDate')-julianday('" + dateVal + "'))>=0)"
                    + " AND (((julianday('" + dateVal
                    + "')-julianday(Repeat.'RepeatStart'))%RepeatInterval< 1)"
                    + " OR ((RepeatYear=" + year + " OR RepeatYear='*')"
                    + " AND (RepeatMonth=" + month + " OR RepeatMonth='*')"
                    + " AND (RepeatDay=" + dayofmonth + " OR RepeatDay='*')"
                    + " AND (RepeatWeek=" + weekofmonth + " OR RepeatWeek='*')"
                    + " AND (RepeatWeekday=" + daysOfweek + " OR RepeatWeekday='*')))"
                    + " AND ((julianday(Repeat.'RepeatStart')-julianday('" + dateVal + "')) <= 0)";

            Cursor result = mDbHelper.myDataBase.rawQuery(sqlQuery, null);
            return closeCursorAndReturn(result);
        }
    }

    // return total sum of progress completed in a day.
    public int numCompleteFromDate(int category, Date day) {
        // Adds up Progress of every Complete row stored for that date whose event is still active;
        // it does not check whether the event is scheduled that day, so with
        // numTotalCompleteFromDate a day could show, for instance, 4 of 5.
        SimpleDateFormat fmtdate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        if(category == 0) {
            String dateVal = fmtdate.format(day);
            // The date is matched by exact string equality, so CompleteDate must be stored in the
            // same yyyy-MM-dd form produced above.
            String sqlQuery = "SELECT SUM(" + Definition.DATABASE_COMPLETE_TABLE + ".'Progress')"
                    + " FROM " + Definition.DATABASE_COMPLETE_TABLE
                    + " JOIN " + Definition.DATABASE_EVENT_TABLE
                    + " ON " + Definition.DATABASE_EVENT_TABLE + ".'EventID' = "
                    + Definition.DATABASE_COMPLETE_TABLE + ".'EventID'"
                    + " WHERE State=1"
                    + " AND CompleteDate='" + dateVal + "'";

            Cursor result = mDbHelper.myDataBase.rawQuery(sqlQuery, null);
            return closeCursorAndReturn(result);
        } else {
            String dateVal = fmtdate.format(day);
            String sqlQuery = "SELECT SUM(" + Definition.DATABASE_COMPLETE_TABLE + ".'Progress')"
                    + " FROM " + Definition.DATABASE_COMPLETE_TABLE
                    + " JOIN " + Definition.DATABASE_EVENT_TABLE
                    + " ON " + Definition.DATABASE_EVENT_TABLE + ".'EventID' = "
                    + Definition.DATABASE_COMPLETE_TABLE + ".'EventID'"
                    + " WHERE State=1"
                    + " AND CompleteDate='" + dateVal + "'"
                    + " AND CategoryID=" + category;

            Cursor result = mDbHelper.myDataBase.rawQuery(sqlQuery, null);
            return closeCursorAndReturn(result);
        }
    }

    // check progress complete on that day.
    public int progressComplete(int event_id, Date day) {
        SimpleDateFormat fmtdate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateVal = fmtdate.format(day);
        // Returns the Progress of the first Complete row for that event and day, or 0 if none
        // exists; the event's state is not checked.
        String sqlQuery = "SELECT Progress"
                + " FROM " + Definition.DATABASE_COMPLETE_TABLE
                + " WHERE CompleteDate='" + dateVal + "'"
                + " AND EventID=" + event_id;

        Cursor result = mDbHelper.myDataBase.rawQuery(sqlQuery, null);
        return closeCursorAndReturn(result);
    }

    /**
     * Reads column 0 of the first row as an int and always closes the cursor; a null or empty
     * cursor yields 0, so "no row" and a stored 0 look the same.
     */
    public int closeCursorAndReturn(Cursor cursor){
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
                return 0;
            }
            cursor.moveToFirst();
            int num = cursor.getInt(0);
            cursor.close();
            return num;
        }
        return 0;
    }

    /**
     * Same as closeCursorAndReturn but yields -1 for a null or empty cursor, letting callers tell
     * a missing row from a stored 0.
     */
    public int closeCursorAndReturnM1(Cursor cursor){
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
                return -1;
            }
            cursor.moveToFirst();
            int num = cursor.getInt(0);
            cursor.close();
            return num;
        }
        return -1;
    }

    /**
     * Matches CompleteDate by prefix: time is bound as the LIKE argument with "%" appended, so a
     * yyyy-MM value returns every Complete row of that month. Each result row holds CompleteDate
     * and Progress for one Complete record of an active event; the caller closes the cursor.
     */
    public Cursor fetchCompleteForMonth(int category, String time) {
        if(category == 0) {
            String Columns_Complete = Definition.DATABASE_COMPLETE_TABLE + ".'CompleteDate',"
                    + Definition.DATABASE_COMPLETE_TABLE + ".'Progress'";

            String query = "SELECT " + Columns_Complete
                    + " FROM " + Definition.DATABASE_COMPLETE_TABLE
                    + " JOIN " + Definition.DATABASE_EVENT_TABLE
                    + " ON " + Definition.DATABASE_EVENT_TABLE + ".'EventID' = "
                    + Definition.DATABASE_COMPLETE_TABLE + ".'EventID'"
                    + " WHERE " + Definition.DATABASE_COMPLETE_TABLE + ".'CompleteDate'"
                    + " LIKE ? AND State=1";

            // The prefix goes in as a bound argument rather than being concatenated into the SQL,
            // so quotes in it cannot change the query.
            return mDbHelper.myDataBase.rawQuery(query, new String[]{time + "%"});
        } else {
            String Columns_Complete = Definition.DATABASE_COMPLETE_TABLE + ".'CompleteDate',"
                    + Definition.DATABASE_COMPLETE_TABLE + ".'Progress'";

            String query = "SELECT " + Columns_Complete
                    + " FROM " + Definition.DATABASE_COMPLETE_TABLE
                    + " JOIN " + Definition.DATABASE_EVENT_TABLE
                    + " ON " + Definition.DATABASE_EVENT_TABLE + ".'EventID' = "
                    + Definition.DATABASE_COMPLETE_TABLE + ".'EventID'"
                    + " WHERE " + Definition.DATABASE_COMPLETE_TABLE + ".'CompleteDate'"
                    + " LIKE ? AND State=1"
                    + " AND CategoryID=" + category;

            return mDbHelper.myDataBase.rawQuery(query, new String[]{time + "%"});
        }
    }

    // check if event needs to be done on that day.
    public boolean checkEventFromDate(int eventId, Date day) {
        // Applies the same schedule test as fetchEventFromDate to a single event, without the
        // State=1 condition, so it also answers for deleted events.
        SimpleDateFormat fmtdate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateVal = fmtdate.format(day);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);

        // get date of day found
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;       // Jan = 0, Feb = 1 ..
        int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
        int daysOfweek = calendar.get(Calendar.DAY_OF_WEEK);
        int weekofmonth = calendar.get(Calendar.WEEK_OF_MONTH);

        String sqlQuery = "SELECT Repeat.'EventID'"
                + " FROM " + Definition.DATABASE_REPEAT_TABLE
                + " JOIN " + Definition.DATABASE_EVENT_TABLE
                + " ON " + Definition.DATABASE_EVENT_TABLE + ".'EventID' = "
                + Definition.DATABASE_REPEAT_TABLE + ".'EventID'"
                + " WHERE Repeat.'EventID'=" + eventId
                + " AND (EndDate is null OR "
                + "(julianday(Event.'EndDate')-julianday('" + dateVal + "'))>=0)"
                + " AND (((julianday('" + dateVal
                + "')-julianday(Repeat.'RepeatStart'))%RepeatInterval< 1)"
                + " OR ((RepeatYear=" + year + " OR RepeatYear='*')"
                + " AND (RepeatMonth=" + month + " OR RepeatMonth='*')"
                + " AND (RepeatDay=" + dayofmonth + " OR RepeatDay='*')"
                + " AND (RepeatWeek=" + weekofmonth + " OR RepeatWeek='*')"
                + " AND (RepeatWeekday=" + daysOfweek + " OR RepeatWeekday='*')))"
                + " AND ((julianday(Repeat.'RepeatStart')-julianday('" + dateVal + "')) <= 0)";

        // Only the row count is used; any matching Repeat row of the event makes the result true.
        Cursor result = mDbHelper.myDataBase.rawQuery(sqlQuery, null);

        if (result != null) {
            int cnt = result.getCount();
            result.close();

            return cnt != 0;
        }

        return false;
    }

    // check if complete at that date exists
    public int getCompleteID(int eventId, Date day) {
        // Looks up the Complete row of an event for one day; -1 means no row exists for that day,
        // otherwise the CompleteID is returned.
        SimpleDateFormat fmtdate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateVal = fmtdate.format(day);
        String sqlQuery = "SELECT CompleteID"
                + " FROM " + Definition.DATABASE_COMPLETE_TABLE
                + " WHERE CompleteDate='" + dateVal + "'"
                + " AND EventID=" + eventId;

        Cursor result = mDbHelper.myDataBase.rawQuery(sqlQuery, null);
        return closeCursorAndReturnM1(result);
    }

    /**
     * Insert the complete into the database
     *
     * @param totalNum total number to be done
     * @param date date of the completion
     * @return long database id completed
     */
    public long createComplete(int eventid, int completeNum, int totalNum, String date) {
        // Progress holds the amount done and TotalNum the target for that day; date is stored as
        // given, so it must be yyyy-MM-dd for the date queries to find it.
        ContentValues initialValues = new ContentValues();
        initialValues.put("EventID", eventid);
        initialValues.put("Progress", completeNum);
        initialValues.put("TotalNum", totalNum);
        initialValues.put("CompleteDate", date);

        return mDbHelper.myDataBase.insert(Definition.DATABASE_COMPLETE_TABLE, null, initialValues);
    }

    /**
     * Keyed by CompleteID; -1 ints and a null date leave their columns unchanged, and with nothing
     * to change false is returned without a query.
     */
    public boolean updateComplete(int rowId, int eventid, int completeNum, int totalNum, String date) {
        ContentValues updateValues = new ContentValues();
        if(eventid != -1)
            updateValues.put("EventID", eventid);
        if(completeNum != -1)
            updateValues.put("Progress", completeNum);
        if(totalNum != -1)
            updateValues.put("TotalNum", totalNum);
        if(date != null)
            updateValues.put("CompleteDate", date);

        if(updateValues.size() == 0)
            return false;

        return mDbHelper.myDataBase.update(Definition.DATABASE_COMPLETE_TABLE, updateValues,
                "CompleteID=" + rowId, null) > 0;
    }

    /**
     * delete all complete rows of an event
     *
     * @param eventId id of the event whose completes are deleted
     * @return true if deleted, false otherwise
     */
    public boolean deleteCompleteCompletely(int eventId) {
        // Removes every Complete row of the event, whatever its date.
        return mDbHelper.myDataBase.delete(Definition.DATABASE_COMPLETE_TABLE,
                "EventID=" + eventId, null) > 0;
    }

    /**
     * The calendar fields are strings so a row can hold either a number or '*' as the wildcard the
     * day queries test for; RepeatStart is read through julianday, so it needs a parseable date
     * string.
     */
    public long createRepeat(int eventid, String repeat_start, int repeat_interval,
                             String repeat_year, String repeat_month, String repeat_week,
                             String repeat_weekday, String repeat_day) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("EventID", eventid);
        initialValues.put("RepeatStart", repeat_start);
        initialValues.put("RepeatInterval", repeat_interval);
        initialValues.put("RepeatYear", repeat_year);
        initialValues.put("RepeatMonth", repeat_month);
        initialValues.put("RepeatWeek", repeat_week);
        initialValues.put("RepeatWeekday", repeat_weekday);
        initialValues.put("RepeatDay", repeat_day);

        return mDbHelper.myDataBase.insert(Definition.DATABASE_REPEAT_TABLE, null, initialValues);
    }

    /**
     * Keyed by RepeatID, unlike deleteRepeatCompletely and fetchRepeat, which select by EventID;
     * -1 and null mean "leave unchanged".
     */
    public boolean updateRepeat(int rowId, int eventId, String repeat_start, int repeat_interval,
                                String repeat_year, String repeat_month, String repeat_week,
                                String repeat_weekday, String repeat_day) {

        ContentValues updateValues = new ContentValues();
        if(eventId != -1)
            updateValues.put("EventID", eventId);
        if(repeat_start != null)
            updateValues.put("RepeatStart", repeat_start);
        if(repeat_interval != -1)
            updateValues.put("RepeatInterval", repeat_interval);
        if(repeat_year != null)
            updateValues.put("RepeatYear", repeat_year);
        if(repeat_month != null)
            updateValues.put("RepeatMonth", repeat_month);
        if(repeat_week != null)
            updateValues.put("RepeatWeek", repeat_week);
        if(repeat_weekday != null)
            updateValues.put("RepeatWeekday", repeat_weekday);
        if(repeat_day != null)
            updateValues.put("RepeatDay", repeat_day);

        if(updateValues.size() == 0)
            return false;

        return mDbHelper.myDataBase.update(Definition.DATABASE_REPEAT_TABLE, updateValues,
                "RepeatID=" + rowId, null) > 0;
    }

    /**
     * Deletes every Repeat row belonging to the given event id.
     */
    public boolean deleteRepeatCompletely(int eventId) {
        // True when at least one Repeat row of the event was removed.
        return mDbHelper.myDataBase.delete(Definition.DATABASE_REPEAT_TABLE,
                "EventID=" + eventId, null) > 0;
    }

    /**
     * The projection omits RepeatID, so a caller that needs the id for updateRepeat cannot get it
     * from this cursor; the caller closes the cursor.
     */
    public Cursor fetchRepeat(int eventId) {
        return mDbHelper.myDataBase.query(Definition.DATABASE_REPEAT_TABLE,
                new String[]{"EventID", "RepeatStart",
                        "RepeatInterval", "RepeatYear",
                        "RepeatMonth", "RepeatWeek",
                        "RepeatWeekday", "RepeatDay"
                }, "EventID=" + eventId,
                null, null, null, null);
    }

    /**
     * Subclasses SQLiteOpenHelper for its name and file handling, but the working connection is
     * myDataBase, opened directly in openDataBase; onCreate and onUpgrade are empty because the
     * schema comes from the copied asset file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Set on the first openDataBase call and reused by every DBManager query afterwards.
         */
        public SQLiteDatabase myDataBase;
        private final Context myContext;

        /**
         * Constructor Takes and keeps a reference of the passed context in order
         * to access to the application assets and resources.
         *
         * @param context
         */
        public DatabaseHelper(Context context) {
            // Passes the fixed database name and version; with onUpgrade empty, a version change
            // alters no tables.
            super(context, Definition.DB_NAME, null, Definition.DB_VERSION);
            this.myContext = context;
        }

        /**
         * Copies the pre-populated database from the assets/database folder
         * of the project if the application database does not exist on the
         * phone yet.
         */
        public void createDataBase() {

            // Only the file's presence is checked, so an existing file is never replaced by a
            // newer asset.
            boolean dbExist = checkDataBase();

            if (!dbExist) {
                // Opening and closing through the helper creates the database directory and an
                // empty file, which copyDataBase then overwrites with the asset.
                this.getReadableDatabase();
                this.close();
                try {
                    copyDataBase();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Wraps the IOException in an Error, so the failure escapes open() instead of
                    // producing a false result.
                    throw new Error("Error copying database");
                }
            }
        }

        /**
         * check the application database is already copied inside the phone and
         * returns true or false.
         *
         * @return true if database was copied to the phone
         */
        private boolean checkDataBase() {
            // Any existing file counts, whatever its contents; SQLiteException is caught, and
            // every other path without a file returns false.
            try {
                // if database file exists, return true.
                if(myContext.getDatabasePath(Definition.DB_NAME).exists()) {
                    return true;
                }
            } catch (SQLiteException e) {

            }

            return false;
        }

        /**
         * Copies your application database from your local assets-folder to the
         * just created empty database in the system folder, from where it can be
         * accessed and handled. This is done by transferring byte stream.
         */
        private void copyDataBase() throws IOException {
            try {
                // Reads the bundled copy from the assets "database" folder under the same file
                // name.
                InputStream myInput = myContext.getAssets().open("database/"
                        + Definition.DB_NAME);

                // Path to the just created empty database
                String outFileName = myContext.getDatabasePath(Definition.DB_NAME).toString();

                // Open the empty database as the output stream
                OutputStream myOutput = new FileOutputStream(outFileName);

                // transfer bytes from the input file to the output file
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks until read reports the end of the stream, which
                // returns -1.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                // Close the streams
                myOutput.flush();
                myOutput.close();
                myInput.close();

            } catch (Exception ex) {
                // The broad catch can rethrow ex while the method declares only IOException
                // because Java rethrows the precise checked types of the try block.
                ex.printStackTrace();
                // The partial copy is removed so the next start copies again, and the failure
                // reaches createDataBase.
                myContext.getDatabasePath(Definition.DB_NAME).delete();
                throw ex;
            }
        }

        /**
         * Opens the copied file read-write only when no handle exists yet; later calls reuse that
         * handle and just report whether it is open.
         */
        public boolean openDataBase() throws SQLException {
            // open the database
            String myPath = myContext.getDatabasePath(Definition.DB_NAME).toString();
            if(myDataBase == null)
                myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READWRITE);

            return myDataBase.isOpen();
        }

        @Override
        public synchronized void close() {

            // Closes the directly opened connection first; super.close() only closes the
            // connection the helper opened itself.
            if (myDataBase != null) {
                myDataBase.close();
            }

            super.close();

        }

        /**
         * Left empty because the tables arrive with the copied asset file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * Left empty, so raising the version does not migrate an existing database file.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
