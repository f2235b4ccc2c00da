/*
 * Robolectric tests that work the habit app's display, system and alarm settings popups by
 * clicking their views, then check stored preferences, toasts, started intents, the main habit
 * list and alarms held by the shadow AlarmManager. Each test either starts a popup directly or
 * reaches it from MainActivity through sideMenu, and nested follow calls hand each screen the
 * previous one opened to a lambda. Backup and restore go through the nested Documents provider,
 * which serves files in the temporary folder under a document-provider authority. The private
 * helpers pick the chooser's inner intent, type on the time keypad, grant the reminder permissions
 * and locate the daily alarm.
 */
package com.pelrivik.habit.view.popup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.AppTestBase;
import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.DBManager;
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.view.activity.MainActivity;
import com.pelrivik.habit.view.activity.SettingGuideActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.Consumer;

public class SettingsTest extends AppTestBase {
    /**
     * Holds the backup and the wrongly named files, so each test writes real files that JUnit
     * removes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // J23
    @Test
    public void displaySettingsAreKeptAndRestyleTheMainList() {
        MainActivity main = startMain();
        sideMenu(main, menu -> {
            menu.findViewById(R.id.layoutDisplay).performClick();
            follow(menu, PopupSettingDisplay.class, display -> {
                // One click per control advances it by one step, so the stored values checked
                // below are each one step from their defaults.
                display.findViewById(R.id.btnFontSize).performClick();   // normal -> large
                display.findViewById(R.id.btnSummary).performClick();    // all memo lines -> two
                display.findViewById(R.id.layoutLineView).performClick();
                display.findViewById(R.id.btnFont).performClick();       // Noto Sans -> Nanum Myeongjo
                // Changing the font reports completion by toast at once, before the popup is
                // closed.
                assertEquals(app.getString(R.string.display_menu_font_complete), ShadowToast.getTextOfLatestToast());
                display.findViewById(R.id.layoutVibrate).performClick();
                display.findViewById(R.id.btnBack).performClick();
            });
        });

        DataManager prefs = MApp.getMAppContext().getDataManager();
        // Font size 2 is the large step reached by the single click; memo_summary 1 is the
        // two-line summary that the memo row's getMaxLines confirms below.
        assertEquals(2, prefs.getPrefInteger("selected_font_size", 1));
        assertEquals(1, prefs.getPrefInteger("memo_summary", 0));
        assertTrue(prefs.getPrefBoolean("view_divider", false));
        assertEquals(1, prefs.getPrefInteger("selected_font", 0));
        assertFalse(prefs.getPrefBoolean("vibration", true));

        View row = ((RecyclerView) main.findViewById(R.id.listHabit)).getChildAt(0); // has a memo
        assertEquals(2, ((TextView) row.findViewById(R.id.textMemo)).getMaxLines());
        assertEquals(View.VISIBLE, row.findViewById(R.id.viewDivider).getVisibility());
        // Large text is 18sp, so the pixel size is 18 times scaledDensity; the 0.01 delta allows
        // for float rounding.
        assertEquals(18 * main.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) row.findViewById(R.id.textContents)).getTextSize(), 0.01);
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanOffersEveryBundledFontAndThePrivacyPolicy() {
        PopupSettingDisplay display = start(PopupSettingDisplay.class, new Intent(app, PopupSettingDisplay.class));
        assertEquals(View.VISIBLE, display.findViewById(R.id.layoutFont).getVisibility());
        int[] fonts = {R.string.display_menu_font_gungseo, R.string.display_menu_font_hanna,
                R.string.display_menu_font_yeonsung, R.string.display_menu_font_jua,
                R.string.display_menu_font_dohyun, R.string.display_menu_font_godo,
                R.string.display_menu_font_jalnan, R.string.display_menu_font_ongothic,
                R.string.display_menu_font_noto};
        TextView font = display.findViewById(R.id.btnFont);
        // Nine presses walk every bundled font: after press i the stored index is (i + 1) % 9, so
        // the first press stores 1 and the ninth wraps to 0, which shows Noto, the array's last
        // entry.
        for (int i = 0; i < fonts.length; i++) {
            font.performClick(); // loads the font file from the assets
            assertEquals(app.getString(fonts[i]), font.getText().toString());
            assertEquals((i + 1) % 9, MApp.getMAppContext().getDataManager().getPrefInteger("selected_font", -1));
        }

        // Under the Korean locale the privacy row is shown, and tapping it opens a PopupNotice
        // with the privacy agreement.
        PopupSettingSystem system = start(PopupSettingSystem.class, new Intent(app, PopupSettingSystem.class));
        system.findViewById(R.id.layoutPrivate).performClick();
        follow(system, PopupNotice.class, notice -> {
            assertEquals(app.getString(R.string.system_menu_private_agreement), text(notice, R.id.textNoticeTitle));
            assertEquals(app.getString(R.string.agreement_private), text(notice, R.id.textNoticeMessage));
        });
    }

    @Test
    @Config(qualifiers = "fr")
    public void otherLanguagesGetNoFontChoice() {
        PopupSettingDisplay display = start(PopupSettingDisplay.class, new Intent(app, PopupSettingDisplay.class));
        // Outside Korean the whole font row is hidden, so no font can be chosen.
        assertEquals(View.GONE, display.findViewById(R.id.layoutFont).getVisibility());
    }

    // J24
    @Test
    public void backupIsAWorkingDatabaseAndRestoringItBringsItsHabitsBack() throws Exception {
        // Registers the provider so that content URIs built by Documents.uri resolve to files in
        // the temporary folder.
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
        File backup = new File(tmp.getRoot(), "habit_20250101_090000.db"); // the name the user keeps
        MainActivity main = startMain();
        // Counting starts here so that the backup holds five habits while the app later shows
        // four.
        deleteFirstHabit(); // five habits are backed up
        sideMenu(main, menu -> {
            menu.findViewById(R.id.layoutSetting).performClick();
            follow(menu, PopupSettingSystem.class, system -> {
                system.findViewById(R.id.layoutDataBackup).performClick();
                follow(system, PopupSelection.class, yes -> yes.findViewById(R.id.btnPopupFirst).performClick());
                // Confirming the backup makes the popup start the create-document picker for a
                // result, read here from the shadow instead of a real picker.
                Intent create = shadowOf(system).getNextStartedActivityForResult().intent;
                assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
                // The suggested title is habit_ followed by eight digits, an underscore, six
                // digits and .db.
                assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).matches("habit_\\d{8}_\\d{6}\\.db"));
                // A file URI is enough for writing; restore below needs the content URI so the app
                // can query the display name.
                answer(system, create, Uri.fromFile(backup));
                assertEquals(app.getString(R.string.system_menu_backup_complete), ShadowToast.getTextOfLatestToast());
                // Deleting after the backup makes restore observable: four habits become five
                // again only if the backup's data is loaded.
                deleteFirstHabit(); // and four are left

                system.findViewById(R.id.layoutDataRestore).performClick();
                Intent open = shadowOf(system).getNextStartedActivityForResult().intent;
                assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
                answer(system, open, Documents.uri(backup));
                follow(system, PopupSelection.class, yes -> yes.findViewById(R.id.btnPopupFirst).performClick());
                assertEquals(app.getString(R.string.system_menu_restore_complete), ShadowToast.getTextOfLatestToast());
                system.findViewById(R.id.btnBack).performClick();
            });
        });

        // Opens the backup directly as an SQLite database to prove it is a working database file,
        // counting active events (State=1) in list order.
        try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = copy.rawQuery("SELECT EventName FROM Event WHERE State=1 ORDER BY EventOrder", null)) {
            assertEquals(5, c.getCount());
            c.moveToFirst();
            // The first remaining habit is guide_habit_2, which shows the deletion made before the
            // backup is in the copy.
            assertEquals(app.getString(R.string.guide_habit_2), c.getString(0));
        }
        // The list adapter reloads after restore and shows the backup's five habits, not the four
        // left before.
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.listHabit)).getAdapter().getItemCount());
    }

    @Test
    public void noAnswersAndWronglyNamedFilesChangeNothing() throws Exception {
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
        // Makes sure the database file exists so its bytes can be captured before any action.
        MApp.getMAppContext().getDatabase();
        File database = app.getDatabasePath("apps.sqlite");
        // Snapshot of the whole file, compared byte for byte at the end to prove none of the three
        // cancelled paths wrote to it.
        byte[] before = Files.readAllBytes(database.toPath());
        PopupSettingSystem system = start(PopupSettingSystem.class, new Intent(app, PopupSettingSystem.class));

        system.findViewById(R.id.layoutDataBackup).performClick();
        // The second button declines, so no create-document picker is started and only the cancel
        // toast appears.
        follow(system, PopupSelection.class, no -> no.findViewById(R.id.btnPopupSecond).performClick());
        assertEquals(app.getString(R.string.system_menu_backup_cancel), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(system).getNextStartedActivityForResult());

        // A picked file whose name does not have the backup form is rejected at once with the
        // failed-name toast and no confirmation popup.
        File wrong = tmp.newFile("notes.db");
        Files.write(wrong.toPath(), "not a backup".getBytes());
        system.findViewById(R.id.layoutDataRestore).performClick();
        answer(system, shadowOf(system).getNextStartedActivityForResult().intent, Documents.uri(wrong));
        assertEquals(app.getString(R.string.system_menu_restore_failed_name), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(system).getNextStartedActivityForResult());

        // habit.db passes the name check even though its content is not a database, so the
        // confirmation is shown and declining it leaves the database untouched.
        File named = tmp.newFile("habit.db");
        Files.write(named.toPath(), "not a backup".getBytes());
        system.findViewById(R.id.layoutDataRestore).performClick();
        answer(system, shadowOf(system).getNextStartedActivityForResult().intent, Documents.uri(named));
        follow(system, PopupSelection.class, no -> no.findViewById(R.id.btnPopupSecond).performClick());
        assertEquals(app.getString(R.string.system_menu_restore_cancel), ShadowToast.getTextOfLatestToast());

        assertArrayEquals(before, Files.readAllBytes(database.toPath()));
    }

    @Test
    public void shareAndMailStartTheirIntentsAndAgreementAndGuideOpenNotices() {
        PopupSettingSystem system = start(PopupSettingSystem.class, new Intent(app, PopupSettingSystem.class));
        // The privacy row is hidden in the default locale, unlike the Korean test above.
        assertEquals(View.GONE, system.findViewById(R.id.layoutPrivate).getVisibility()); // Korean only

        system.findViewById(R.id.layoutFriend).performClick();
        // Both share and mail are sent through a chooser, so chosen unwraps the intent offered
        // inside it.
        Intent share = chosen(system);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.recommend_text) + app.getString(R.string.recommend_url),
                share.getStringExtra(Intent.EXTRA_TEXT));

        system.findViewById(R.id.layoutQnA).performClick();
        Intent mail = chosen(system);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("[Habit] " + app.getString(R.string.system_menu_qna), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body carries the app version line, which the test build reports as 1.0.0.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.setting_qna_appversion) + " : 1.0.0"));

        system.findViewById(R.id.layoutService).performClick();
        follow(system, PopupNotice.class, notice -> {
            assertEquals(app.getString(R.string.system_menu_service_agreement), text(notice, R.id.textNoticeTitle));
            assertEquals(app.getString(R.string.agreement_service), text(notice, R.id.textNoticeMessage));
            notice.findViewById(R.id.btnNoticeConfirm).performClick();
        });
        system.findViewById(R.id.layoutGuide).performClick();
        follow(system, PopupNotice.class, notice -> {
            assertEquals(app.getString(R.string.system_menu_guide), text(notice, R.id.textNoticeTitle));
            // The guide notice lists the guide strings numbered from 1. and ends with the help
            // text of the sixth entry.
            assertTrue(text(notice, R.id.textNoticeMessage).startsWith("1. " + app.getString(R.string.guide_habit_1)));
            assertTrue(text(notice, R.id.textNoticeMessage).endsWith(app.getString(R.string.guide_habit_6_help)));
        });
    }

    // J25
    @Test
    public void dailyAlarmIsSetAtTheChosenTimeAndTurnedOffAndOn() {
        MainActivity main = startMain();
        sideMenu(main, menu -> {
            menu.findViewById(R.id.layoutAlarm).performClick();
            follow(menu, PopupSettingAlarm.class, alarm -> {
                alarm.findViewById(R.id.btnAlarmTime).performClick();
                follow(alarm, PopupAlarm.class, time -> {
                    time.findViewById(R.id.btnSettingHour).performClick();
                    // A single 7 key gives hour 07, and 3 then 0 give minute 30; the displayed and
                    // stored time are zero-padded to "07:30".
                    follow(time, PopupAlarmTime.class, pad -> type(pad, R.id.btnNum7));
                    time.findViewById(R.id.btnSettingMin).performClick();
                    follow(time, PopupAlarmTime.class, pad -> type(pad, R.id.btnNum3, R.id.btnNum0));
                    time.findViewById(R.id.btnConfirm).performClick();
                });
                assertEquals("07:30", text(alarm, R.id.btnAlarmTime));
                assertEquals("07:30", MApp.getMAppContext().getDataManager().getPrefString("daily_alarm_time", ""));
                // The alarm must be scheduled at 07:30 and repeat every day.
                assertDailyAlarmAt(7, 30);

                // Turning the alarm off stores false and cancels the scheduled alarm, so
                // dailyAlarm finds none.
                alarm.findViewById(R.id.btnAlarmOnOff).performClick();
                assertFalse(MApp.getMAppContext().getDataManager().getPrefBoolean("daily_alarm", true));
                assertNull(dailyAlarm());
                // Turning it back on reschedules at the stored time without asking for it again.
                alarm.findViewById(R.id.btnAlarmOnOff).performClick();
                assertEquals(app.getString(R.string.on), text(alarm, R.id.btnAlarmOnOff));
                assertDailyAlarmAt(7, 30);
                alarm.findViewById(R.id.btnBack).performClick();
            });
        });
    }

    @Test
    public void keypadClampsTheTimeAndNoDeadlineTurnsTheDailyAlarmOff() {
        PopupSettingAlarm alarm = start(PopupSettingAlarm.class, new Intent(app, PopupSettingAlarm.class));
        alarm.findViewById(R.id.btnAlarmTime).performClick();
        follow(alarm, PopupAlarm.class, time -> {
            time.findViewById(R.id.btnSettingHour).performClick();
            // Typed values above the range are clamped: 75 becomes hour 23 and 65 becomes minute
            // 59, giving 23:59.
            follow(time, PopupAlarmTime.class, pad -> type(pad, R.id.btnNum7, R.id.btnNum5));
            time.findViewById(R.id.btnSettingMin).performClick();
            follow(time, PopupAlarmTime.class, pad -> type(pad, R.id.btnNum6, R.id.btnNum5));
            time.findViewById(R.id.btnConfirm).performClick();
        });
        assertEquals("23:59", text(alarm, R.id.btnAlarmTime));
        assertDailyAlarmAt(23, 59);

        // Reopening the time popup shows the stored hour, here the clamped 23.
        alarm.findViewById(R.id.btnAlarmTime).performClick();
        follow(alarm, PopupAlarm.class, time -> {
            assertEquals("23", text(time, R.id.btnSettingHour));
            // Choosing no deadline turns the daily alarm off altogether: the preference is false,
            // the button reads off and the alarm is cancelled.
            time.findViewById(R.id.btnNoDeadline).performClick();
        });
        assertFalse(MApp.getMAppContext().getDataManager().getPrefBoolean("daily_alarm", true));
        assertEquals(app.getString(R.string.off), text(alarm, R.id.btnAlarmOnOff));
        assertNull(dailyAlarm());
    }

    @Test
    public void reminderTypeCyclesWhenPermittedAndShowsOverTheLockScreen() {
        // With both permissions held, the type button cycles the flag instead of opening the
        // setting guide.
        allowOverlayAndBattery();
        PopupSettingAlarm alarm = start(PopupSettingAlarm.class, new Intent(app, PopupSettingAlarm.class));
        View type = alarm.findViewById(R.id.btnRemindType);
        View front = alarm.findViewById(R.id.layoutRemindFront);

        // Successive clicks store 2, 0 and then 1, each with its own toast; the lock-screen row is
        // hidden at 2 and shown again at 1.
        type.performClick();
        assertRemind(2, R.string.remind_on_alarm);
        assertEquals(View.GONE, front.getVisibility());
        type.performClick();
        assertRemind(0, R.string.remind_off);
        type.performClick();
        assertRemind(1, R.string.remind_on_popup);
        assertEquals(View.VISIBLE, front.getVisibility());

        alarm.findViewById(R.id.btnRemindFront).performClick();
        assertTrue(MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false));
        // With lockscreen_front true, the next popup's window is created with
        // FLAG_SHOW_WHEN_LOCKED.
        alarm.findViewById(R.id.btnAlarmTime).performClick(); // the next screen shows over the lock screen
        follow(alarm, PopupAlarm.class, time -> assertTrue(
                (time.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0));
    }

    @Test
    public void reminderTypeOpensTheSettingGuideWithoutPermissions() {
        // Starting from flag 0 without permissions, the click leaves the flag at 0 and opens
        // SettingGuideActivity instead.
        MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", 0);
        PopupSettingAlarm alarm = start(PopupSettingAlarm.class, new Intent(app, PopupSettingAlarm.class));
        alarm.findViewById(R.id.btnRemindType).performClick();
        assertEquals(0, MApp.getMAppContext().getDataManager().getPrefInteger("remind_flag", 1));

        follow(alarm, SettingGuideActivity.class, guide -> {
            // Permissions are granted while the guide is open; its two Next clicks finish it,
            // after which the flag becomes 1 and the button shows the first-screen text.
            allowOverlayAndBattery(); // the user allows both in the system settings
            guide.findViewById(R.id.btnNext).performClick();
            guide.findViewById(R.id.btnNext).performClick();
        });
        assertEquals(1, MApp.getMAppContext().getDataManager().getPrefInteger("remind_flag", 0));
        assertEquals(app.getString(R.string.remind_type_firstscreen), text(alarm, R.id.btnRemindType));
    }

    /** Opens the side menu from the category title, lets drive() act on it, then taps beside it. */
    private void sideMenu(MainActivity main, Consumer<PopupSideMenu> drive) {
        // The category title button opens the side menu.
        main.findViewById(R.id.btnCategory).performClick();
        follow(main, PopupSideMenu.class, menu -> {
            drive.accept(menu);
            // A tap outside the menu closes it; idling a second lets the fade-out animation end so
            // the menu is finishing when asserted.
            menu.findViewById(R.id.layoutSpare).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the fade-out
            assertTrue(menu.isFinishing());
        });
    }

    /**
     * Deletes the habit in the first row of fetchAllEvent(0), taking column 0 as its id; it needs
     * at least one habit, since getInt on an empty cursor would fail.
     */
    private static void deleteFirstHabit() {
        DBManager db = MApp.getMAppContext().getDatabase();
        try (Cursor c = db.fetchAllEvent(0)) {
            c.moveToFirst();
            db.deleteEventCompletely(c.getInt(0));
        }
    }

    /** The document picker's answer. */
    private static void answer(Activity caller, Intent picker, Uri document) {
        // Delivers RESULT_OK with the chosen URI as data to the caller's onActivityResult; idle()
        // then runs the work this posts before the test asserts.
        shadowOf(caller).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        idle();
    }

    /** The intent offered through the chooser that caller started. */
    private static Intent chosen(Activity caller) {
        // Returns the intent wrapped in the chooser's EXTRA_INTENT, failing if the started
        // activity is not a chooser.
        Intent chooser = shadowOf(caller).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    private static void type(PopupAlarmTime pad, int... keys) {
        // Presses each key in order, then confirms the keypad, which returns the typed value to
        // the time popup.
        for (int key : keys) pad.findViewById(key).performClick();
        pad.findViewById(R.id.btnConfirm).performClick();
    }

    private void allowOverlayAndBattery() {
        // Grants overlay drawing and the battery-optimisation exemption, the two permissions the
        // reminder type checks.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    private void assertRemind(int flag, int toast) {
        assertEquals(flag, MApp.getMAppContext().getDataManager().getPrefInteger("remind_flag", -1));
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    private ShadowAlarmManager.ScheduledAlarm dailyAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The daily alarm is found by the request code 55835 of its PendingIntent; null means
            // it is cancelled.
            if (shadowOf(alarm.operation).getRequestCode() == 55835) return alarm;
        }
        return null;
    }

    private void assertDailyAlarmAt(int hour, int minute) {
        ShadowAlarmManager.ScheduledAlarm alarm = dailyAlarm();
        // Only hour and minute are checked, in the default time zone, since the trigger day
        // depends on when the test runs; the interval must be a full day.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
    }

    /** The document picker's provider: answers the name query as on a device and opens the file. */
    public static class Documents extends ContentProvider {
        /**
         * The authority of the platform's external storage documents provider, so picked URIs look
         * as they do on a device.
         */
        static final String AUTHORITY = "com.android.externalstorage.documents";

        static Uri uri(File file) {
            // Puts the file's path in the URI path so query and openFile can turn it back into the
            // same file.
            return new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getPath()).build();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with the display name and size, whatever projection is asked; the app's name
            // check reads the name from here.
            File file = new File(uri.getPath());
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the real file in the mode the caller asks, for example "r" for restore.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations are not supported and return null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
