/*
 * Robolectric tests of the home-screen habit widget: the HabitWidget provider, the row factory
 * from HabitRemoteViewsService, and taps on rows and buttons. addWidget plays the launcher,
 * creating the widget through ShadowAppWidgetManager and binding the factory's rows to the
 * widget's ListView with an adapter; it sets the factory, list and widgetId fields, so tapRow and
 * layout work only after it has run. Tests seed categories, habits and completions through
 * DBManager for today, then check the listed rows, the guide text that appears when nothing is
 * open, stored progress and the intents the buttons start.
 */
package com.pelrivik.habit.view.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import com.pelrivik.habit.AppTestBase;
import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.DBManager;
import com.pelrivik.habit.view.activity.HabitAddActivity;
import com.pelrivik.habit.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HabitWidgetTest extends AppTestBase {
    /**
     * Today's date in the yyyy-MM-dd form used for the events, repeats and completions the tests
     * create.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    private RemoteViewsFactory factory;
    private ListView list;
    private int widgetId;

    @Test
    public void widgetListsTodaysOpenHabitsOfEveryCategory() throws Exception {
        DBManager db = MApp.getMAppContext().getDatabase();
        int home = (int) db.createCategory("Home", 0, 1);   // red
        int work = (int) db.createCategory("Work", 3, 2);   // blue
        // Water has goal 3 and one completion today, so its row shows 1/3; Stretch reaches its
        // goal of 1 and is left out, leaving two rows.
        db.createComplete(habit(home, "Water", "two glasses", today + " 18:30:00", 3), 1, 3, today);
        habit(work, "Read", null, null, 1);
        db.createComplete(habit(work, "Stretch", null, null, 1), 1, 1, today);  // done: not listed

        View widget = addWidget();
        assertEquals(View.GONE, widget.findViewById(R.id.textGuide).getVisibility());
        assertEquals(2, list.getChildCount());
        View water = list.getChildAt(0);
        assertEquals("Water", text(water, R.id.textContents));
        assertEquals("two glasses", text(water, R.id.textMemo));
        // The stored 18:30:00 is shown in the 12-hour form 06:30 PM.
        assertEquals("06:30 PM", text(water, R.id.textTime));
        assertEquals("1/3", text(water, R.id.textProgress));
        assertEquals(R.drawable.category_btn_red_small, colour(water));
        View read = list.getChildAt(1);
        assertEquals("Read", text(read, R.id.textContents));
        assertEquals(View.GONE, read.findViewById(R.id.textMemo).getVisibility());
        assertEquals(View.GONE, read.findViewById(R.id.textTime).getVisibility());
        // Read has no memo, no time and no completion toward its goal of 1, and each of those
        // views is hidden.
        assertEquals(View.GONE, read.findViewById(R.id.textProgress).getVisibility());
        assertEquals(R.drawable.category_btn_blue_small, colour(read));
    }

    @Test
    @Config(shadows = Launcher.class)
    public void rowTapAddsOneStepAndFinishedRowLeaves() throws Exception {
        int water = habit((int) MApp.getMAppContext().getDatabase().createCategory("Home", 0, 1), "Water", null, null, 2);
        addWidget();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Full updates rebuild the widget view, so the view for the buttons is fetched again after
        // the taps.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);

        // The first tap records one step (1/2); the second reaches the goal of 2, the row leaves
        // the list and the guide text shows.
        tapRow(0);
        assertEquals("1/2", text(list.getChildAt(0), R.id.textProgress));
        tapRow(0);
        assertEquals(0, list.getChildCount());
        View widget = widgets.getViewFor(widgetId);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.textGuide).getVisibility());
        // Both steps are stored as today's progress, counted from midnight.
        assertEquals(2, MApp.getMAppContext().getDatabase().progressComplete(water, midnight()));
        // the widget's buttons still work after the taps
        widget.findViewById(R.id.btnAdd).performClick();
        assertEquals(HabitWidget.ADD_ACTION, shadowOf(app).getNextStartedActivity().getAction());
    }

    /** The launcher's part: a full update is laid out anew, a partial one is applied to the shown widget. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            for (int id : appWidgetIds)
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }

    @Test
    public void homeOpensMainAndAddOpensTheAddScreenInTheFirstCategoryWhileAllIsShown() throws Exception {
        MApp.getMAppContext().getDatabase().createCategory("Home", 0, 1);
        MApp.getMAppContext().getDataManager().setPrefBoolean("first_guide_localization", true);
        // Category 0 is the synthetic All, which the add screen must not preselect.
        MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", 0); // "All"
        View widget = addWidget();
        widget.findViewById(R.id.btnHome).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        widget.findViewById(R.id.btnAdd).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(HabitWidget.ADD_ACTION, add.getAction());
        // with every permission held, MainActivity opens nothing else first
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        MainActivity main = start(MainActivity.class, add);
        String opened = null;
        ShadowActivity.IntentForResult next = null;
        // Polls up to 100 times at 20 ms, about two seconds in all, for the add screen that
        // MainActivity starts after 500 ms on its own thread.
        for (int i = 0; i < 100 && !HabitAddActivity.class.getName().equals(opened); i++) {
            Thread.sleep(20);  // MainActivity opens the add screen 500 ms later, on its own thread
            next = shadowOf(main).getNextStartedActivityForResult();
            opened = next == null ? null : next.intent.getComponent().getClassName();
        }
        assertEquals(HabitAddActivity.class.getName(), opened);
        // Starting the add screen with MainActivity's intent shows Home, the first real category.
        HabitAddActivity addScreen = start(HabitAddActivity.class, next.intent);
        assertEquals("Home", text(addScreen, R.id.textSelectCategory)); // not the synthetic "All"
    }

    @Test
    public void widgetRefreshesOnListRefreshAndOnSizeChange() throws Exception {
        DBManager db = MApp.getMAppContext().getDatabase();
        int home = (int) db.createCategory("Home", 0, 1);
        int water = habit(home, "Water", null, null, 1);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Created without addWidget, so no factory is bound; only the provider's own update drives
        // the guide's visibility.
        int widgetId = widgets.createWidget(HabitWidget.class, R.layout.widget_habit);
        View guide = widgets.getViewFor(widgetId).findViewById(R.id.textGuide);
        assertEquals(View.GONE, guide.getVisibility());

        // done in the app, which sends LIST_REFRESH_LOAD when it is left
        db.createComplete(water, 1, 1, today);
        // After the only habit is done, the refresh broadcast makes the guide visible.
        app.sendBroadcast(new Intent(app, HabitWidget.class).setAction(HabitWidget.LIST_REFRESH_LOAD));
        idle();
        assertEquals(View.VISIBLE, guide.getVisibility());

        // a new habit, then the user resizes the widget: the system sends the options change
        habit(home, "Read", null, null, 1);
        // The options change only needs some width; it triggers a new update that sees the new
        // open habit and hides the guide.
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 320);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setClass(app, HabitWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        idle();
        assertEquals(View.GONE, guide.getVisibility());
    }

    private int habit(int category, String name, String memo, String time, int goal) {
        DBManager db = MApp.getMAppContext().getDatabase();
        // The event starts today and takes the next list order, so habits appear in creation
        // order; the returned id is used for completions.
        int id = (int) db.createEvent(category, name, 0, today, null, time, memo, 0, goal, db.getNextEventOrder(), today);
        db.createRepeat(id, today, 0, "*", "*", "*", "*", "*");
        return id;
    }

    /**
     * The launcher's part: adds the widget (APPWIDGET_UPDATE), and shows the factory that
     * HabitRemoteViewsService gives in the widget's list, as the host's RemoteViewsAdapter does.
     */
    private View addWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgetId = widgets.createWidget(HabitWidget.class, R.layout.widget_habit);
        View widget = widgets.getViewFor(widgetId);
        // Builds and creates the service, then asks it for the factory as the host's
        // RemoteViewsAdapter would.
        factory = Robolectric.buildService(HabitRemoteViewsService.class).create().get()
                .onGetViewFactory(new Intent(app, HabitRemoteViewsService.class));
        factory.onCreate();
        list = widget.findViewById(R.id.listHabit);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return factory.getItemId(position); }
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                // FLAG_WIDGET_IS_COLLECTION_CHILD, set by the host on every row it shows
                ReflectionHelpers.callInstanceMethod(row, "addFlags", ClassParameter.from(int.class, 2));
                // Inflates the row's RemoteViews into a real view so its texts and click handling
                // can be checked.
                return row.apply(parent.getContext(), parent);
            }
        });
        layout();
        return widget;
    }

    /** A tap on a row (the template broadcast with the row's fill-in), then the host reloads the list. */
    private void tapRow(int position) {
        // idle() lets the row's broadcast be handled; then the factory reloads its data and the
        // adapter rebuilds the rows, as a host does after a data change.
        list.performItemClick(list.getChildAt(position), position, 0);
        idle();
        factory.onDataSetChanged();
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        layout();
    }

    private void layout() {
        // A ListView creates child views only when measured and laid out, so getChildCount stays 0
        // without this fixed 800 by 1200 layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
    }

    private static int colour(View row) {
        // Returns the drawable resource the category image was created from, which identifies the
        // category colour.
        return shadowOf(((ImageView) row.findViewById(R.id.imgCategoryColor)).getDrawable()).getCreatedFromResId();
    }

    private Date midnight() throws Exception {
        // Parsing the date alone gives the start of today in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(today);
    }
}
