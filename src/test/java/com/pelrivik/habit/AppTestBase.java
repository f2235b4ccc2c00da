package com.pelrivik.habit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelrivik.habit.alarm.AlarmController;
import com.pelrivik.habit.alarm.NotificationHelper;
import com.pelrivik.habit.manager.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.function.Consumer;

/**
 * Base of the job tests. Robolectric builds a new MApp for each test, while the app keeps its
 * managers in static singletons bound to the first context they saw: they are let go after each
 * test, so the next MApp binds its own. Helpers drive screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void grantNotifications() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        DataManager.getInstance().setContext(app);
    }

    @After
    public void releaseSingletons() throws Exception {
        MApp.getMAppContext().closeDatabase();
        DataManager.getInstance().setContext(null);
        clearStatic(NotificationHelper.class, "instance");
        clearStatic(AlarmController.class, "aInstance");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static void idle() {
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
        Intent next = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), next.getComponent().getClassName());
        T popup = start(type, next);
        drive.accept(popup);
        idle();
        ShadowActivity shadow = shadowOf(popup);
        shadowOf(caller).receiveResult(next, shadow.getResultCode(), shadow.getResultIntent());
        idle();
        return popup;
    }
}
