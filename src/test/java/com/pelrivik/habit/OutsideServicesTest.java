/*
 * Drives the main screen, its side-menu popups and the push messaging service under Robolectric,
 * then checks what they leave in preferences, on screen, in notifications and on a local
 * HabitServer. Each test seeds preferences through prefs(), starts MainActivity from the launcher
 * intent with launch(), then acts and asserts. Server tests call startServer() before launch() and
 * awaitServerCalls() after it, so the Retrofit answers have run on the main looper before anything
 * is checked. Tests that never start the server see both calls fail, and the @After hook stops any
 * server that was started so port 80 is free for the next test.
 */
package com.pelrivik.habit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelrivik.habit.alarm.FCMService;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.server.HabitServer;
import com.pelrivik.habit.view.activity.MainActivity;
import com.pelrivik.habit.view.activity.SettingGuideActivity;
import com.pelrivik.habit.view.popup.PopupNotice;
import com.pelrivik.habit.view.popup.PopupRewardAd;
import com.pelrivik.habit.view.popup.PopupSideMenu;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/** Jobs that reach outside services: ads, review, push messages and the app's server (J12, J13, J29, J33, J34). */
public class OutsideServicesTest extends AppTestBase {
    /**
     * One hour in milliseconds; the L suffix makes it a long, so rewardedHoursAgo can multiply it
     * by an int hour count without int overflow, e.g. 25 * HOUR = 90,000,000 ms.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    /**
     * Set only by startServer, so it stays null in tests that run with the server down; that is
     * why stopServer checks it.
     */
    private HabitServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the main screen from the launcher; it opens the first-run setting guide first. */
    private MainActivity launch() {
        // The launcher intent resolves to MainActivity, as StartTest asserts, so this is the same
        // start a user makes from the home screen.
        return start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The screen the activity opened last. */
    private static String lastOpened(Activity activity) {
        // peekNextStartedActivity leaves the intent in the shadow's queue, so a later
        // getNextStartedActivity still sees it; if nothing was started, peek returns null and
        // getComponent throws.
        return shadowOf(activity).peekNextStartedActivity().getComponent().getClassName();
    }

    private void startServer() throws Exception {
        // A new server is built on each call, so fields such as latestVersion must be set after
        // startServer and before launch() triggers the calls.
        server = new HabitServer();
        server.start(80);
    }

    /**
     * Retrofit runs the calls on OkHttp threads and posts the answers to the main looper: waits
     * until no call is running, then runs the answers.
     */
    private static void awaitServerCalls() throws InterruptedException {
        // Polls every 10 ms for at most 200 rounds, about two seconds, while any live thread is an
        // OkHttp thread running a call; if a call never ends, the loop just stops and the test
        // asserts on whatever has arrived.
        for (int i = 0; i < 200 && Thread.getAllStackTraces().entrySet().stream().anyMatch(thread ->
                runsCall(thread.getKey(), thread.getValue())); i++) {
            Thread.sleep(10);
        }
        // Only once the calls have ended are their callbacks posted, so running the main looper
        // now delivers them; idling earlier would find nothing to run.
        idle();
    }

    /** An OkHttp dispatcher thread with no call waits for work in ThreadPoolExecutor.getTask. */
    private static boolean runsCall(Thread thread, StackTraceElement[] stack) {
        // The connection pool thread never runs a call, so it is skipped; a dispatcher thread
        // counts as busy unless some frame of its stack is getTask, where it waits for the next
        // job.
        return thread.getName().startsWith("OkHttp ") && !thread.getName().equals("OkHttp ConnectionPool")
                && Arrays.stream(stack).noneMatch(frame -> frame.getMethodName().equals("getTask"));
    }

    private static String rewardedHoursAgo(int hours) {
        // Gives a reward time that many hours before now, in the format UtilManager.dateToString
        // writes; with 23, the banner's 24-hour window still has one hour to run.
        return UtilManager.dateToString(new Date(System.currentTimeMillis() - hours * HOUR));
    }

    private static void pressBack(Activity activity) {
        // Only ACTION_DOWN is sent. idleFor then moves the main looper a second ahead, so anything
        // the press posted with a delay of up to one second has run before the asserts.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // J12
    @Test
    public void backCountsPressesAndLeaves() {
        MainActivity main = launch();
        pressBack(main);
        // From an unset count, one press stores 1; at that count the app finishes without asking
        // for a review.
        assertEquals(1, prefs().getPrefInteger("review_count_nv", 0));
        assertTrue(main.isFinishing());
    }

    // J12: the Play review request fails here; the app leaves all the same
    @Test
    public void seventhBackAsksForReviewAndLeavesWhenItFails() {
        // Seeded at 6 so that this single press is the seventh, the count at which the review
        // request is made.
        prefs().setPrefInteger("review_count_nv", 6);
        MainActivity main = launch();
        pressBack(main);
        assertEquals(7, prefs().getPrefInteger("review_count_nv", 0));
        // review_enable reads false, so the failed request does not mark the review as done.
        assertFalse(prefs().getPrefBoolean("review_enable", false));
        assertTrue(main.isFinishing());
    }

    // J13
    @Test
    public void bannerShowsFromSixthStart() {
        // At 4, the first launch below is the fifth start and still hides the banner; the launch
        // after it is the sixth and shows it.
        prefs().setPrefInteger("open_num", 4);
        ViewGroup ads = launch().findViewById(R.id.layoutAdView);
        assertEquals(View.GONE, ads.getVisibility());

        ViewGroup adsNext = launch().findViewById(R.id.layoutAdView);
        assertEquals(View.VISIBLE, adsNext.getVisibility());
        // When shown, the container holds the AdView as its first child; when a reward hides the
        // banner, it has no child at all.
        assertTrue(adsNext.getChildAt(0) instanceof AdView);
    }

    // J13: a reward 23 hours ago still hides it, one 25 hours ago no longer does
    @Test
    public void bannerHiddenWithin24HoursOfReward() {
        // An open_num of 10 is past the sixth start, so only the reward time decides the banner
        // here.
        prefs().setPrefInteger("open_num", 10);
        prefs().setPrefString("ad_remove_time", rewardedHoursAgo(23));
        ViewGroup ads = launch().findViewById(R.id.layoutAdView);
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(0, ads.getChildCount());

        prefs().setPrefString("ad_remove_time", rewardedHoursAgo(25));
        // 25 hours is past the 24-hour window, so the same open count now lets the banner show.
        assertEquals(View.VISIBLE, launch().findViewById(R.id.layoutAdView).getVisibility());
    }

    // J29
    @Test
    public void rewardedAdRemovesBanner() {
        // Past the sixth start, so the banner is visible before the reward is taken.
        prefs().setPrefInteger("open_num", 10);
        MainActivity main = launch();
        View ads = main.findViewById(R.id.layoutAdView);
        assertEquals(View.VISIBLE, ads.getVisibility());

        // btnCategory opens the side menu; follow() starts the activity that the given one opened
        // and hands it to the lambda, here first the menu, then the reward popup inside it.
        main.findViewById(R.id.btnCategory).performClick();
        follow(main, PopupSideMenu.class, menu -> {
            menu.findViewById(R.id.layoutRemoveAds).performClick();
            follow(menu, PopupRewardAd.class, popup -> popup.findViewById(R.id.btnReward).performClick());
            assertEquals(app.getString(R.string.ad_remove_complete), ShadowToast.getTextOfLatestToast());
            // Any non-empty time passes, since the exact value depends on the clock.
            assertTrue(prefs().getPrefString("ad_remove_time", "").length() > 0);
            pressBack(menu);
        });
        // The view looked up before the menu opened is now GONE, so the main screen updates its
        // banner on return without a relaunch.
        assertEquals(View.GONE, ads.getVisibility());
    }

    // J29: while a reward is active the menu shows the hours left and only toasts
    @Test
    public void activeRewardShowsHoursLeftAndOnlyToasts() {
        // A reward 5 hours old leaves 24 - 5 = 19 hours, which is the number the menu label must
        // show.
        prefs().setPrefString("ad_remove_time", rewardedHoursAgo(5));
        MainActivity main = launch();
        main.findViewById(R.id.btnCategory).performClick();
        // Started by hand instead of through follow() so the menu stays open for the checks that
        // follow.
        PopupSideMenu menu = start(PopupSideMenu.class, shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.ad_remove) + " (19" + app.getString(R.string.ad_remove_remained) + ")",
                ((TextView) menu.findViewById(R.id.textRemoveAds)).getText().toString());

        menu.findViewById(R.id.layoutRemoveAds).performClick();
        assertEquals(app.getString(R.string.ad_remove_off), ShadowToast.getTextOfLatestToast());
        assertNotEquals(PopupRewardAd.class.getName(), lastOpened(menu));
    }

    // J29: a tap before the ad has loaded only says so
    @Test
    public void rewardTapBeforeAdLoadedOnlyToasts() {
        // the ad arrives through the main looper after onCreate: tap before it runs
        PopupRewardAd popup = Robolectric.buildActivity(PopupRewardAd.class).create().get();
        popup.findViewById(R.id.btnReward).performClick();
        assertEquals(app.getString(R.string.ad_remove_not_ready), ShadowToast.getTextOfLatestToast());
        // The popup stays open and no reward time is stored, so the banner is left as it was.
        assertFalse(popup.isFinishing());
        assertEquals("", prefs().getPrefString("ad_remove_time", ""));
    }

    private Notification push(Intent intent) {
        // startCommand hands the intent to the messaging service, whose extras are read as the
        // message's fields.
        Robolectric.buildService(FCMService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both pushes in one test are read back under this one id, so each new notification
        // replaces the last and this returns the newest.
        return shadowOf(manager).getNotification(55832);
    }

    // J33
    @Test
    public void pushMessageNotifiesAndOpensMainScreen() throws Exception {
        Notification notification = push(new Intent(app, FCMService.class)
                .putExtra("title", "Water").putExtra("body", "Drink a glass"));
        assertEquals("Water", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Drink a glass", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent starts MainActivity; it is seen through the application's
        // shadow because no activity sent it.
        notification.contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // J33: the notification payload comes first; missing parts take the app's defaults
    @Test
    public void pushPayloadWinsAndGapsTakeDefaults() {
        // Once notification_title is given, the text is also taken from the notification fields:
        // with no notification_body, the default message is used even though body is set.
        Notification notification = push(new Intent(app, FCMService.class)
                .putExtra("notification_title", "Sale").putExtra("body", "ignored"));
        assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.notification_message),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // An intent with no extras gets the app name as its title.
        notification = push(new Intent(app, FCMService.class));
        assertEquals(app.getString(R.string.app_name),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    // J33
    @Test
    public void newTokenIsKeptForRegistration() {
        // The NEW_TOKEN action makes the service handle a new token instead of showing a message.
        Robolectric.buildService(FCMService.class, new Intent("com.google.firebase.messaging.NEW_TOKEN"))
                .create().startCommand(0, 1);
        // fcm_registration marks the token as pending until the main screen sends it;
        // resumeRegistersPendingToken covers that step.
        assertTrue(prefs().getPrefBoolean("fcm_registration", false));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), prefs().getPrefString("fcm_value", ""));
    }

    // J34
    @Test
    public void resumeRegistersPendingToken() throws Exception {
        startServer();
        // A stored token of at least 10 characters is sent unchanged.
        prefs().setPrefBoolean("fcm_registration", true);
        prefs().setPrefString("fcm_value", "token-from-push-0001");
        launch();
        awaitServerCalls();
        // server.tokens records each registered token: exactly one call arrived, carrying the
        // stored value.
        assertEquals(Collections.singletonList("token-from-push-0001"), server.tokens);
        // A successful registration clears the pending flag.
        assertFalse(prefs().getPrefBoolean("fcm_registration", true));
    }

    // J34: a stored token under 10 characters is replaced by Firebase's
    @Test
    public void shortStoredTokenIsReplacedByFirebaseToken() throws Exception {
        startServer();
        prefs().setPrefBoolean("fcm_registration", true);
        // Five characters is under the 10-character minimum, so Firebase's own token is sent in
        // its place.
        prefs().setPrefString("fcm_value", "short");
        launch();
        awaitServerCalls();
        assertEquals(Collections.singletonList(FirebaseMessaging.getInstance().getToken().getResult()),
                server.tokens);
    }

    /** Follows the notice the main screen opened: reads it as "title: message" and closes it. */
    private static String closeNotice(MainActivity main) {
        // Collected in a builder because the lambda can change an object but cannot reassign a
        // local variable.
        StringBuilder shown = new StringBuilder();
        follow(main, PopupNotice.class, notice -> {
            shown.append(((TextView) notice.findViewById(R.id.textNoticeTitle)).getText()).append(": ")
                    .append(((TextView) notice.findViewById(R.id.textNoticeMessage)).getText());
            // Confirming closes the notice; what happens next depends on its kind, update or
            // plain, as the tests below check.
            notice.findViewById(R.id.btnNoticeConfirm).performClick();
        });
        return shown.toString();
    }

    // J34
    @Test
    public void latestVersionOpensUpdateNoticeThenUpdateAddress() throws Exception {
        startServer();
        // 1.1.0 is newer than the app's version, so the answer is stored and the update notice
        // opens.
        server.latestVersion = "1.1.0";
        server.updateMsg = "New charts";
        server.updateUrl = "https://example.org/habit";
        MainActivity main = launch();
        awaitServerCalls();
        assertEquals("1.1.0", prefs().getPrefString("update_version", ""));
        assertEquals("New charts", prefs().getPrefString("update_message", ""));
        assertEquals("https://example.org/habit", prefs().getPrefString("update_url", ""));
        // access_date is set to today, in yyyy.MM.dd, once the server's answer is handled.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date()),
                prefs().getPrefString("access_date", ""));

        assertEquals(app.getString(R.string.update_title) + ": New charts", closeNotice(main));
        // Confirming an update notice opens its address and finishes the main screen; a plain
        // notice leaves it open.
        assertEquals("https://example.org/habit", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    // J34: a stored newer version opens the update notice on resume without asking the server
    @Test
    public void storedNewerVersionReopensUpdateNotice() {
        prefs().setPrefString("update_version", "1.1.0");
        prefs().setPrefString("update_message", "New charts");
        MainActivity main = launch();
        // An empty access_date shows that no server answer was handled, yet the stored version
        // alone opened the notice.
        assertEquals("", prefs().getPrefString("access_date", ""));
        assertEquals(app.getString(R.string.update_title) + ": New charts", closeNotice(main));
    }

    // J34: versions compare part by part as numbers, in the app and on the server: 1.0.10 is newer than 1.0.9
    @Test
    public void appNewerByNumberOpensNoUpdateNotice() throws Exception {
        // Sets the installed version name to 1.0.10; compared part by part, 1 = 1, 0 = 0 and 10 >
        // 9, so 1.0.9 is older, whereas a text comparison would rank "1.0.10" before "1.0.9".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.10";
        prefs().setPrefString("update_version", "1.0.9");
        startServer();
        server.latestVersion = "1.0.9";
        MainActivity main = launch();
        awaitServerCalls();
        // With no notice shown, the last screen opened is still the first-run setting guide.
        assertEquals(SettingGuideActivity.class.getName(), lastOpened(main));
        assertEquals(new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date()),
                prefs().getPrefString("access_date", ""));
        // The server's version is stored even though it is older than the app's.
        assertEquals("1.0.9", prefs().getPrefString("update_version", ""));
    }

    // J34
    @Test
    public void enabledNoticeOpensWithoutUpdate() throws Exception {
        startServer();
        // noticeEnable set to 1 turns the notice on; latestVersion stays unset, so no update
        // version is stored.
        server.noticeEnable = 1;
        server.noticeMsg = "Maintenance tonight";
        MainActivity main = launch();
        awaitServerCalls();
        assertEquals(app.getString(R.string.notice) + ": Maintenance tonight", closeNotice(main));
        assertEquals("", prefs().getPrefString("update_version", ""));
        // A plain notice's confirm leaves the main screen open.
        assertFalse(main.isFinishing());
    }

    // J34: with the server down both calls fail quietly; the token stays pending
    @Test
    public void serverDownShowsNothing() throws Exception {
        // No startServer() here, so both the token call and the version call fail.
        prefs().setPrefBoolean("fcm_registration", true);
        prefs().setPrefString("fcm_value", "token-from-push-0001");
        MainActivity main = launch();
        awaitServerCalls();
        assertEquals(SettingGuideActivity.class.getName(), lastOpened(main));
        // The flag stays set, leaving the token pending for a later resume.
        assertTrue(prefs().getPrefBoolean("fcm_registration", false));
        assertFalse(main.isFinishing());
    }
}
