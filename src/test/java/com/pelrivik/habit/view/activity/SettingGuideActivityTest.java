/*
 * Robolectric tests that start MainActivity and drive the first-start setting guide and its
 * permission popups, much as a user would. Each test checks the outcome through stored preference
 * values, toast texts, the service that was started and the next activity that was started for a
 * result. settings() stands in for the system settings screen a popup opened: it checks which
 * action was requested, lets the test change the permission state, and then hands the popup back a
 * cancelled result. laterStart() stores preference values before MainActivity starts, so that
 * start counts as a later one.
 */
package com.pelrivik.habit.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.pelrivik.habit.AppTestBase;
import com.pelrivik.habit.R;
import com.pelrivik.habit.service.HabitService;
import com.pelrivik.habit.view.popup.PopupNotice;
import com.pelrivik.habit.view.popup.PopupPermissionBattery;
import com.pelrivik.habit.view.popup.PopupPermissionNoti;
import com.pelrivik.habit.view.popup.PopupPermissionOverlay;
import com.pelrivik.habit.view.popup.PopupPermissionRetry;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

public class SettingGuideActivityTest extends AppTestBase {
    /**
     * One permission array serves three uses: denying the permission, granting it, and the
     * permission list passed back through onRequestPermissionsResult.
     */
    private static final String[] NOTI = {Manifest.permission.POST_NOTIFICATIONS};

    @Test
    public void firstStartGuideGetsBothPermissionsAndTurnsPopupReminderOn() {
        Activity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        follow(main, SettingGuideActivity.class, guide -> {
            // Two clicks of Next are needed because the first only moves to the second picture.
            // The idle() call lets queued work run, so the overlay popup has been started before
            // it is looked up.
            guide.findViewById(R.id.btnNext).performClick();  // second picture
            guide.findViewById(R.id.btnNext).performClick();
            idle();
            follow(guide, PopupPermissionOverlay.class, popup -> {
                popup.findViewById(R.id.btnConfirm).performClick();
                // The overlay permission is granted inside the settings step, before the result is
                // delivered, so it is already set when the popup resumes.
                settings(popup, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, () -> ShadowSettings.setCanDrawOverlays(true));
            });
            // The battery popup is looked up only after the overlay popup's settings step has
            // returned.
            follow(guide, PopupPermissionBattery.class, popup -> {
                popup.findViewById(R.id.btnConfirm).performClick();
                settings(popup, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, this::allowBattery);
            });
            assertTrue(guide.isFinishing());
        });

        // A value of 1 means the popup reminder is on. It is checked after the guide closes, so it
        // was stored on the way out.
        assertEquals(1, prefs().getPrefInteger("remind_flag", 0));
        assertEquals(app.getString(R.string.guide_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideLaterShowsReminderNoticeAndIsNotShownOnNextStart() {
        Activity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // Later skips the whole guide, and no permission popup is followed here.
        follow(main, SettingGuideActivity.class, guide -> guide.findViewById(R.id.btnLater).performClick());

        assertEquals(0, prefs().getPrefInteger("remind_flag", 0));
        PopupNotice notice = follow(main, PopupNotice.class, popup -> {});
        assertEquals(app.getString(R.string.noti_setting_title),
                ((TextView) notice.findViewById(R.id.textNoticeTitle)).getText().toString());

        // setting_guide_open is true even though the guide was skipped. So the second start of
        // MainActivity below starts no activity for a result.
        assertTrue(prefs().getPrefBoolean("setting_guide_open", false));
        Activity again = start(MainActivity.class, new Intent(app, MainActivity.class));
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void firstStartWithoutNotificationsAsksAndGoesOnOnceAllowed() {
        // Notifications are denied before the start, so MainActivity finds them missing at launch.
        shadowOf(app).denyPermissions(NOTI);
        Activity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // HabitService has not started yet, because it only appears after the grant further down.
        assertNull(shadowOf(app).getNextStartedService());

        follow(main, PopupPermissionNoti.class, popup -> {
            popup.findViewById(R.id.btnConfirm).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(popup).getLastRequestedPermission();
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
            // The permission is granted on the shadow app before the result arrives, so any state
            // the popup reads matches the PERMISSION_GRANTED result code.
            shadowOf(app).grantPermissions(NOTI);
            popup.onRequestPermissionsResult(request.requestCode, NOTI, new int[]{PackageManager.PERMISSION_GRANTED});
        });

        assertTrue(prefs().getPrefBoolean("notification_agreed", false));
        assertEquals(HabitService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(SettingGuideActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void refusedNotificationsWarnThenOpenSettingsAndEndInNotice() {
        shadowOf(app).denyPermissions(NOTI);
        Activity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        follow(main, PopupPermissionNoti.class, popup -> {
            // The first two refusals each show the failure toast and leave the popup open for
            // another try.
            for (int i = 0; i < 2; i++) {
                popup.findViewById(R.id.btnConfirm).performClick();
                int code = shadowOf(popup).getLastRequestedPermission().requestCode;
                popup.onRequestPermissionsResult(code, NOTI, new int[]{PackageManager.PERMISSION_DENIED});
                assertEquals(app.getString(R.string.permission_noti_failed), ShadowToast.getTextOfLatestToast());
            }
            // the third time it sends the user to the app's notification settings
            popup.findViewById(R.id.btnConfirm).performClick();
            settings(popup, Settings.ACTION_APP_NOTIFICATION_SETTINGS, () -> {});
            // After two failure toasts, a third toast has been shown somewhere between the third
            // click and the return from settings.
            assertEquals(3, ShadowToast.shownToastCount());
            assertFalse(popup.isFinishing());
            popup.findViewById(R.id.btnClose).performClick();
        });

        // Closing after refusal leaves notification_agreed false. The notice shown then uses
        // noti_guide_title, not the noti_setting_title seen when the guide is put off.
        assertFalse(prefs().getPrefBoolean("notification_agreed", false));
        PopupNotice notice = follow(main, PopupNotice.class, popup -> {});
        assertEquals(app.getString(R.string.noti_guide_title),
                ((TextView) notice.findViewById(R.id.textNoticeTitle)).getText().toString());
    }

    @Test
    public void retryPopupEndsFalseWhenOverlayIsRefused() {
        // The preferences must be stored before the start, so this MainActivity behaves as a later
        // start and opens the retry popup.
        laterStart();
        Activity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        follow(main, PopupPermissionRetry.class, retry -> {
            retry.findViewById(R.id.btnConfirm).performClick();
            follow(retry, PopupPermissionOverlay.class, popup -> {
                popup.findViewById(R.id.btnConfirm).performClick();
                // The empty action leaves the overlay denied, so the popup shows
                // permission_overlay_failed.
                settings(popup, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, () -> {});
                assertEquals(app.getString(R.string.permission_overlay_failed), ShadowToast.getTextOfLatestToast());
                popup.findViewById(R.id.btnClose).performClick();
            });
        });
        assertEquals(app.getString(R.string.permission_retry_faied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batteryRetryWarnsOnRefusalAndCompletesOnceAllowed() {
        laterStart();
        // The overlay is granted before the start, so MainActivity opens the battery popup
        // directly rather than the retry popup.
        ShadowSettings.setCanDrawOverlays(true);
        Activity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        follow(main, PopupPermissionBattery.class, popup -> {
            // On a later start, the close button of the battery popup reads guide_off.
            assertEquals(app.getString(R.string.guide_off), ((Button) popup.findViewById(R.id.btnClose)).getText().toString());
            popup.findViewById(R.id.btnConfirm).performClick();
            settings(popup, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, () -> {});
            // The refusal leaves the popup open, so Confirm can open the battery settings a second
            // time.
            assertEquals(app.getString(R.string.permission_battery_failed), ShadowToast.getTextOfLatestToast());
            popup.findViewById(R.id.btnConfirm).performClick();
            settings(popup, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, this::allowBattery);
        });
        assertEquals(app.getString(R.string.guide_complete), ShadowToast.getTextOfLatestToast());
    }

    /** A later start: the guide was seen and the popup reminder is on, so missing permissions are asked again. */
    private static void laterStart() {
        prefs().setPrefBoolean("setting_guide_open", true);
        prefs().setPrefInteger("remind_flag", 1);
        prefs().setPrefInteger("open_num", 1);
    }

    /** The system settings screen the popup opened: the user changes the setting (or not) and comes back. */
    private static void settings(Activity popup, String action, Runnable user) {
        // The pending intent started for a result is taken here, and its action shows which
        // settings screen the popup asked for.
        ShadowActivity.IntentForResult screen = shadowOf(popup).getNextStartedActivityForResult();
        assertEquals(action, screen.intent.getAction());
        user.run();
        // The result code is RESULT_CANCELED in every test. So whether the popup succeeds or fails
        // can only come from the state that user.run() changed.
        shadowOf(popup).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        // idle() runs whatever the popup queued after the result, such as toasts, finishing or
        // starting the next popup.
        idle();
    }

    private void allowBattery() {
        // Marks this app's package as ignoring battery optimizations in the shadow PowerManager,
        // which is the state the battery popup waits for.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }
}
