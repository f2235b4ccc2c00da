/*
 * Exercises DBManager's repeat matching, completion counts, partial updates and the first copy of
 * the bundled database, against a real SQLite file under Robolectric. Each test gets the database
 * through MApp, and the @After hook closes it so the next test opens it anew. addEvent adds events
 * with a goal of 3 and a 09:00 alarm. names() lists the events fetchEventFromDate returns for a
 * day; category 0 matches every category.
 */
package com.pelrivik.habit.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;

import com.pelrivik.habit.MApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @After
    public void tearDown() {
        MApp.getMAppContext().closeDatabase();
    }

    @Test
    public void fetchEventFromDate_matchesRepeatRules() throws Exception {
        DBManager db = MApp.getMAppContext().getDatabase();
        int health = (int) db.createCategory("Health", 3, 1);
        int chores = (int) db.createCategory("Chores", 0, 2);

        // every 3 days from Wed 2024-05-01
        int every3 = addEvent(db, health, "every3", "2024-05-01", null);
        // An interval of 3 counts from the repeat's start day, so the 4th and 10th match while the
        // 2nd does not.
        db.createRepeat(every3, "2024-05-01", 3, null, null, null, null, null);
        // Mondays and Wednesdays, one weekly row per weekday, until 2024-05-31
        int monWed = addEvent(db, health, "monWed", "2024-05-01", "2024-05-31");
        // Two weekly rows, one starting on a Wednesday and one on the following Monday, give two
        // weekdays for one event.
        db.createRepeat(monWed, "2024-05-01", 7, null, null, null, null, null);
        db.createRepeat(monWed, "2024-05-06", 7, null, null, null, null, null);
        // the 10th and the 20th of every month
        int days = addEvent(db, chores, "days10and20", "2024-05-01", null);
        // Interval 0 with the wildcard fields and a day of 10 matches that day of every month.
        db.createRepeat(days, "2024-05-01", 0, "*", "*", "*", "*", "10");
        db.createRepeat(days, "2024-05-01", 0, "*", "*", "*", "*", "20");

        assertEquals(Arrays.asList("every3", "monWed"), names(db, 0, "2024-05-01"));
        assertEquals(Arrays.asList(), names(db, 0, "2024-05-02"));
        assertEquals(Arrays.asList("every3"), names(db, 0, "2024-05-04"));
        assertEquals(Arrays.asList("monWed"), names(db, 0, "2024-05-06"));
        assertEquals(Arrays.asList("every3", "days10and20"), names(db, 0, "2024-05-10"));
        // A category id limits the result to its own events; 0 returned both categories above.
        assertEquals(Arrays.asList("days10and20"), names(db, chores, "2024-05-10"));
        assertEquals(Arrays.asList("monWed", "days10and20"), names(db, 0, "2024-05-20"));
        // before the start, and a Monday after monWed's end date
        assertEquals(Arrays.asList(), names(db, 0, "2024-04-10"));
        assertEquals(Arrays.asList("every3"), names(db, 0, "2024-06-03"));
        // an update without an end date (a memo edit) keeps it; "" clears it
        db.updateEvent(monWed, -1, null, -1, null, null, null, "memo", -1, -1, -1, null, null, -1);
        // Still filtered out, so the memo edit kept the end date.
        assertEquals(Arrays.asList("every3"), names(db, 0, "2024-06-03"));
        db.updateEvent(monWed, -1, null, -1, null, "", null, null, -1, -1, -1, null, null, -1);
        assertEquals(Arrays.asList("every3", "monWed"), names(db, 0, "2024-06-03"));

        // Deleting with a time before the 10th removes every3 from that day.
        db.deleteEvent(every3, "2024-05-09 12:00:00");
        assertEquals(Arrays.asList("days10and20"), names(db, 0, "2024-05-10"));
    }

    @Test
    public void completeCountsDayProgress() throws Exception {
        DBManager db = MApp.getMAppContext().getDatabase();
        int category = (int) db.createCategory("Health", 3, 1);
        int event = addEvent(db, category, "water", "2024-05-01", null);
        db.createRepeat(event, "2024-05-01", 0, "*", "*", "*", "*", "*");
        Date day = date("2024-05-02");

        // -1 means there is no completion row yet for that event and day.
        assertEquals(-1, db.getCompleteID(event, day));
        // The day's total is the goal of 3 that addEvent gives, summed over the day's events.
        assertEquals(3, db.numTotalCompleteFromDate(0, day));
        assertEquals(0, db.numCompleteFromDate(0, day));

        db.createComplete(event, 1, 3, "2024-05-02");
        assertEquals(1, db.progressComplete(event, day));

        // -1 and null keep those fields, so only progress changes, to 2.
        db.updateComplete(db.getCompleteID(event, day), -1, 2, -1, null);
        assertEquals(2, db.progressComplete(event, day));
        assertEquals(2, db.numCompleteFromDate(category, day));
        // Progress is kept per day, so the next day starts at 0.
        assertEquals(0, db.progressComplete(event, date("2024-05-03")));
    }

    @Test
    public void updateRepeatChangesOnlyTheGivenColumns() {
        DBManager db = MApp.getMAppContext().getDatabase();
        int event = addEvent(db, (int) db.createCategory("Health", 3, 1), "water", "2024-05-01", null);
        int repeat = (int) db.createRepeat(event, "2024-05-01", 0, "*", "*", "*", "*", "*");

        // Only the interval changes, to 2, while the first pattern field keeps its "*".
        db.updateRepeat(repeat, -1, null, 2, null, null, null, null, null);
        assertEquals("2 *", repeatColumns(db, event));
        db.updateRepeat(repeat, -1, null, -1, "2025", null, null, null, null);
        assertEquals("2 2025", repeatColumns(db, event));
    }

    @Test
    public void failedFirstCopyStopsAndIsCopiedAgainNextTime() {
        Context app = RuntimeEnvironment.getApplication();
        MApp.getMAppContext().closeDatabase();
        // Removing the file makes the next open copy the bundled database again.
        app.getDatabasePath(Definition.DB_NAME).delete();
        // a package whose assets lack the bundled database
        Context noAssets = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        try {
            DBManager.getInstance(noAssets).open();
            fail("opened without the bundled database");
        } catch (Error expected) {
            DBManager.getInstance(noAssets).close();
        }
        // No partial file is left behind, so the next open copies again.
        assertFalse(app.getDatabasePath(Definition.DB_NAME).exists());

        DBManager db = MApp.getMAppContext().getDatabase();
        // An id of 1 shows the category table started empty.
        assertEquals(1, db.createCategory("Health", 3, 1));
    }

    private static String repeatColumns(DBManager db, int event) {
        Cursor cursor = db.fetchRepeat(event);
        cursor.moveToFirst();
        // Reads the interval (column 2) and the first pattern field (column 3), the two columns
        // updateRepeat sets above.
        String columns = cursor.getInt(2) + " " + cursor.getString(3);
        cursor.close();
        return columns;
    }

    private static int addEvent(DBManager db, int category, String name, String start, String end) {
        // Goal 3 and a 09:00 alarm on the start day; getNextEventOrder places each event after the
        // last, so lists come back in the order they were added.
        return (int) db.createEvent(category, name, 0, start, end, "", "", 0, 3,
                db.getNextEventOrder(), start + " 09:00:00");
    }

    private static List<String> names(DBManager db, int category, String day) throws Exception {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.fetchEventFromDate(category, date(day));
        while (cursor.moveToNext()) {
            // Column 2 holds the event name.
            names.add(cursor.getString(2));
        }
        cursor.close();
        return names;
    }

    private static Date date(String day) throws Exception {
        // Locale.US keeps parsing of the fixed yyyy-MM-dd strings the same under any default
        // locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day);
    }
}
