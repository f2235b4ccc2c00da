/*
 * Starts the app the way the launcher does and checks the first-run state: six seeded guide habits
 * in the list, the guide category title, and the setting guide opened for a result.
 */
package com.pelrivik.habit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.view.activity.MainActivity;
import com.pelrivik.habit.view.activity.SettingGuideActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void launcherIntentStartsMainScreenWithSixGuideHabits() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent must resolve to MainActivity for the start() below to build the
        // right screen.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity main = start(MainActivity.class, launch);

        RecyclerView list = main.findViewById(R.id.listHabit);
        // A fresh install lists exactly six guide habits.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.guide_habit_category),
                ((TextView) main.findViewById(R.id.textCategory)).getText().toString());
        // notifications allowed, overlay and battery permission not: the setting guide opens
        assertEquals(SettingGuideActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
