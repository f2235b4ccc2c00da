package com.pelrivik.habit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.alarm.AlarmController;
import com.pelrivik.habit.alarm.NotificationHelper;
import com.pelrivik.habit.container.list.HabitListAdapter;
import com.pelrivik.habit.manager.DBManager;
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

/**
 * Base of the job tests. Robolectric builds a new MApp for each test, while the app keeps its
 * managers in static singletons bound to the first context they saw: they are let go after each
 * test, so the next MApp binds its own. Helpers drive screens as a user does and read back what
 * the screens, the database and the notifications show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void grantNotifications() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the notification code runs as it would for a user who allowed it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Bound before any screen starts, because DataManager keeps the context it is given.
        DataManager.getInstance().setContext(app);
    }

    @After
    public void releaseSingletons() throws Exception {
        // The database is closed while MApp still holds it. The singletons are then cleared, so
        // the next test's MApp binds its own.
        MApp.getMAppContext().closeDatabase();
        DataManager.getInstance().setContext(null);
        clearStatic(NotificationHelper.class, "instance");
        clearStatic(AlarmController.class, "aInstance");
    }

    /**
     * Reflection, because the fields are private static. The names must match the fields in those
     * classes.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static void idle() {
        // Runs what is queued on the main looper and due now, posted callbacks included.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts an activity with the given intent (created, started, resumed, visible). */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * Follows the activity that caller started for a result: builds it from that intent, lets
     * drive() act on it as a user, then hands its result back to caller.
     */
    protected static <T extends Activity> T follow(Activity caller, Class<T> type, Consumer<T> drive) {
        // Robolectric does not launch the popup; the test builds it from the recorded intent.
        Intent next = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), next.getComponent().getClassName());
        T popup = start(type, next);
        drive.accept(popup);
        idle();
        ShadowActivity shadow = shadowOf(popup);
        // Hands the popup's result back to caller, as onActivityResult would receive it.
        shadowOf(caller).receiveResult(next, shadow.getResultCode(), shadow.getResultIntent());
        idle();
        return popup;
    }

    /** Starts MainActivity from the launcher intent and drops the setting guide it opens on the first start. */
    protected MainActivity startMain() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = start(MainActivity.class, launch);
        // Takes the guide's intent off the queue, so a later follow() sees the next one.
        shadowOf(main).getNextStartedActivityForResult();
        return main;
    }

    protected static DBManager db() {
        return MApp.getMAppContext().getDatabase();
    }

    protected static DataManager prefs() {
        return MApp.getMAppContext().getDataManager();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A single tap: waits out the double-tap timeout. */
    protected static void tap(View view) {
        view.performClick();
        // Past the timeout, ItemClickSupport's delayed single tap has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
    }

    protected static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // must be on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of a list's rows, top to bottom. */
    protected static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads each row through row(), so every row of the list must be laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), R.id.textContents));
        }
        return names;
    }

    /** The habit names of the main list, as its adapter holds them. */
    protected static List<String> rowNames(MainActivity main) {
        HabitListAdapter list = (HabitListAdapter) ((RecyclerView) main.findViewById(R.id.listHabit)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getItemCount(); i++)
            names.add(list.getItem(i).eventName);
        return names;
    }

    /** The main list's row of the named habit, scrolled into view. */
    protected static View row(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.listHabit);
        int position = rowNames(main).indexOf(name);
        list.scrollToPosition(position);
        idle();
        return row(list, position);
    }

    /** A column of the named habit as stored, from today's events. */
    protected static String column(String name, int index) {
        // Looks through today's events only; column 2 holds the name.
        Cursor cursor = db().fetchEventFromDate(0, new Date());
        try {
            while (cursor.moveToNext())
                if (name.equals(cursor.getString(2)))
                    return cursor.getString(index);
        } finally {
            cursor.close();
        }
        throw new AssertionError("no event " + name);
    }

    /** A habit due every day from the given day. */
    protected static int daily(DBManager db, int category, String name, int goal, String from) {
        int event = (int) db.createEvent(category, name, 0, from, null, "", null, 0, goal,
                db.getNextEventOrder(), from + " 09:00:00");
        // Wildcards in every field make the repeat match each day.
        db.createRepeat(event, from, 0, "*", "*", "*", "*", "*");
        return event;
    }

    /** The grid cell showing the given day of the displayed month. */
    protected static TextView cell(Activity calendar, int day) {
        RecyclerView grid = calendar.findViewById(R.id.listCalendar);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView date = grid.getChildAt(i).findViewById(R.id.textDate);
            // Only visible date texts count, and the first match in child order is returned.
            if (date.getVisibility() == View.VISIBLE && date.getText().toString().equals(String.valueOf(day))) {
                return date;
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    protected void assertBackground(int drawable, View view) {
        // Compared by their shared ConstantState, since each getDrawable call returns a new
        // object.
        assertSame(app.getDrawable(drawable).getConstantState(), view.getBackground().getConstantState());
    }

    /** The callback of the ItemTouchHelper the screen attached to the list. */
    protected static ItemTouchHelper.Callback callback(RecyclerView list) {
        try {
            Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
            field.setAccessible(true);
            // Takes decoration 0, so the ItemTouchHelper must be the list's first decoration.
            return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The title the foreground service's notification shows. */
    protected String foregroundText() {
        Notification notification = notifications().getNotification(55833);
        // Inflates the custom RemoteViews to read its title text.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.textTitle)).getText().toString();
    }

    protected ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
