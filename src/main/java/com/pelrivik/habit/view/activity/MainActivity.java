/*
 * Runs the main screen of a habit tracker: it lists the habits of one category (or all of them)
 * for one day, picked from a strip of seven day tabs that runs from five days back to tomorrow,
 * and records each completion or undo in the database. Every change of category or day goes
 * through refreshData or loadHabitData, which rebuild the list from the database and repaint the
 * tabs with setWeekdayComplete. Other screens are opened through request codes, and
 * onActivityResult routes each reply; the record to edit and its category are handed over in
 * DataManager's static fields just before each launch. onCreate must run initView before
 * initValues, because initValues sets currentDate and selectedDate and then fills the views. On
 * resume it also checks for an update, sends a once-a-day app info request, and registers the
 * messaging token with the server through Retrofit.
 */
package com.pelrivik.habit.view.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.alarm.AlarmController;
import com.pelrivik.habit.alarm.NotificationHelper;
import com.pelrivik.habit.container.list.HabitListAdapter;
import com.pelrivik.habit.container.list.HabitListViewHolder;
import com.pelrivik.habit.container.listener.HabitClickListener;
import com.pelrivik.habit.container.listener.HabitDragListener;
import com.pelrivik.habit.container.listener.HabitTouchHelperCallback;
import com.pelrivik.habit.container.listener.ItemClickSupport;
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.model.Common.CategoryData;
import com.pelrivik.habit.model.Common.EventData;
import com.pelrivik.habit.model.Request.AppInfo;
import com.pelrivik.habit.model.Request.FCMRegister;
import com.pelrivik.habit.model.Response.RAppInfo;
import com.pelrivik.habit.model.Response.RFCMRegister;
import com.pelrivik.habit.network.RManager.RetrofitManager;
import com.pelrivik.habit.view.popup.PopupComplete;
import com.pelrivik.habit.view.popup.PopupMenu;
import com.pelrivik.habit.view.popup.PopupNotice;
import com.pelrivik.habit.view.popup.PopupPermissionBattery;
import com.pelrivik.habit.view.popup.PopupPermissionNoti;
import com.pelrivik.habit.view.popup.PopupPermissionOverlay;
import com.pelrivik.habit.view.popup.PopupPermissionRetry;
import com.pelrivik.habit.view.popup.PopupSelection;
import com.pelrivik.habit.view.popup.PopupSideMenu;
import com.pelrivik.habit.view.widget.HabitWidget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
* 메인화면
**/
public class MainActivity extends BaseActivity implements HabitDragListener {
    public static final String TAG = "MainActivity";

    //################################################
    // UI
    //################################################
    Button btnAdd, btnMenu, btnCategory, btnRemindOff;
    TextView textCategory, textGuide;
    /**
     * The day tabs in screen order: textDay1 to textDay5 show five days back to one day back,
     * textDayToday shows today and textDay6 shows tomorrow, which are slots 0 to 6 in
     * setWeekdayComplete.
     */
    TextView textDateLabel, textDayToday, textDay1, textDay2, textDay3, textDay4, textDay5, textDay6;
    /**
     * Click targets for the same seven slots. Each listener in setBtnClickListener moves
     * selectedDate to its own slot's day.
     */
    RelativeLayout layoutDayToday, layoutDay1, layoutDay2, layoutDay3, layoutDay4, layoutDay5, layoutDay6;
    /**
     * Receives the background picture through Glide, either a bundled drawable (setBGImage) or the
     * user's own file (setBackgroundImg).
     */
    ImageView imgLockBG;
    /**
     * Overlay above the background. setBGImage hides it for bundled images 1 to 10 and shows it
     * otherwise.
     */
    RelativeLayout frontBG;
    RecyclerView listHabit;
    LinearLayoutManager linearLayoutManager;
    /**
     * Looked up in startBannerAd rather than initView, so checkAdEnable may only run after
     * initValues has called startBannerAd.
     */
    RelativeLayout layoutAdView;

    //################################################
    // Data
    //################################################
    HabitListAdapter habitListAdapter;
    /**
     * Built in initView around HabitTouchHelperCallback. onStartDrag hands it the row the user
     * starts to drag.
     */
    ItemTouchHelper mItemTouchHelper;
    /**
     * Null when no category exists. In the "All" view it holds a record built in code with ID 0
     * and color 3, not a database row.
     */
    CategoryData selectedCategoryData = null;
    /**
     * Stays -1 until refreshData reads the "selected_category" preference. 0 means the "All" view,
     * and any other value is a category row ID.
     */
    int selectedCategoryID = -1;
    /**
     * Set when the update notice opens so that later onResume calls return early instead of
     * opening it again. It is cleared when the notice returns RESULT_OK.
     */
    boolean updatePopup = false;
    boolean is_refresh = false;
    /**
     * Filled in onResume from the stored "update_url" or in appInfoNext from the server reply, and
     * opened when the update notice returns RESULT_OK.
     */
    String update_url;
    /**
     * Both hold midnight of a day. While today is selected, selectedDate is the same object as
     * currentDate, and the today tab and onItemComplete test that with ==, so give selectedDate
     * today's value only by assigning currentDate.
     */
    Date currentDate, selectedDate;
    /**
     * Holds the finished habits that loadHabitData sets aside, so that they can be appended below
     * the unfinished ones.
     */
    List<EventData> completeDataList = new ArrayList<>();
    /**
     * Fetched from the system on the first tap that vibrates and kept for later taps.
     */
    private Vibrator vibrator;

    //################################################
    // Scheduler
    //################################################
    // 추가 화면 지연 실행에 사용
    Runnable runnable;
    /**
     * Single-thread scheduler for the delayed launch of the add screen. moveToAdd replaces it on
     * each call, and onDestroy shuts it down.
     */
    ScheduledExecutorService service;

    /**
     * initView must come before initValues, because initValues fills text views and the adapter.
     * checkIntent comes last because it reads selectedCategoryID, which refreshData sets inside
     * initValues.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        setBtnClickListener();
        initValues();
        checkIntent(getIntent());
    }

    /**
     * Runs the one-time start-up work in a fixed order: background, first-launch guide data,
     * alarms, launch counter, permissions, ad banner, then the dates and the first data load.
     */
    private void initValues() {
        UtilManager.ELog(TAG, "initValues");

        // setBackgroundImg needs imgLockBG and frontBG, so it can only run after initView.
        setBackgroundImg();
        // Must run before refreshData: on the first launch it seeds the guide category and stores
        // its ID as "selected_category", so that category is the one shown first.
        addHelpGuide();

        // start system alert
        AlarmController.getInstance(MainActivity.this).startSystemAlarm();

        // The counter is read before it is incremented. checkPermissions receives the old value,
        // while the ad check below reads the new one.
        int openNum = MApp.getMAppContext().getDataManager().getPrefInteger("open_num", 0);
        MApp.getMAppContext().getDataManager().setPrefInteger("open_num", openNum + 1);

        // startService & check permissions
        checkPermissions(openNum);

        //if not purchase
        if (!MApp.getMAppContext().getDataManager().getPrefBoolean("inapp_purchased", false) && MApp.getMAppContext().getDataManager().getPrefInteger("open_num", 0) > 5) {
            // Reached only when no purchase is stored and the counter, already incremented above,
            // is over 5. The first launch stores 1, so the sixth launch is the first to store 6
            // and set the flag to true.
            MApp.getMAppContext().getDataManager().setPrefBoolean("ad_enable_nv", true);
        } else {
            MApp.getMAppContext().getDataManager().setPrefBoolean("ad_enable_nv", false);
        }
        // check ad
        startBannerAd();

        // Builds today's midnight: the date fields are kept and the hour, minute and second set to
        // 0.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Calendar.set(year, month, day, h, m, s) leaves the milliseconds as they were, so they
        // are cleared here. Without this, equals and compareTo against other midnight dates would
        // fail by a few milliseconds.
        calendar.set(Calendar.MILLISECOND, 0);
        currentDate = calendar.getTime();
        // Shares the object, not just the value, so the today tab's == test holds from the start.
        selectedDate = currentDate;

        UtilManager.ELog(TAG, "SelectDate:" + selectedDate);

        // Loads the category, fills the list for selectedDate and paints the date label and the
        // seven tabs.
        refreshData();
    }

    //################################################
    // notification
    //################################################
    public void cancelDailyNotification() {
        // Removes the posted daily notification by its fixed ID. checkPermissions calls it right
        // after starting the service.
        UtilManager.ELog(TAG, "cancelDailyNotification");

        NotificationHelper.getInstance(this).getNotiManager().cancel(Definition.NOTIFICATION_DAILY);
    }

    /**
     * The channels are created before the alarm and the service start, so anything they post has a
     * channel to use.
     */
    public void startMainService() {
        MApp.getMAppContext().createNotiChannels();
        AlarmController.getInstance(this).startDailyAlarm();
        serviceStart();
    }

    /**
     * openNum is the launch count from before this launch's increment, or 0 when called again
     * after the notification permission popup returns. Without notification permission only the
     * permission popup runs. With it, the service starts, and then either the setting guide or a
     * retry popup runs (when overlay or battery permission is missing) or the remind-off button is
     * set up.
     */
    public void checkPermissions(int openNum) {
        /*
         * Noti Permission
         * RemidFlag Guide <==> retry
         */
        if (checkNotiPermission()) {
            // Starting the service is skipped entirely while notification permission is missing,
            // until resultPermissionPopup calls this method again.
            startMainService(); // start service
            cancelDailyNotification(); // cancel daily noti

            // Becomes true only when both the overlay and the battery optimization permissions are
            // granted.
            boolean notiFlag = false; // has full perimission for making noti
            if (checkPermission(Definition.PERMISSION_DRAW_OVERLAYS) && checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION)) {
                notiFlag = true;
            }

            // With a permission missing, the remind-off button stays hidden, because reminders
            // cannot be relied on anyway.
            if (!notiFlag) {
                // hide remind off button and open guide
                btnRemindOff.setVisibility(View.GONE);
                // The first time, the guide always opens. The "setting_guide_open" preference is
                // not written here.
                if (!MApp.getMAppContext().getDataManager().getPrefBoolean("setting_guide_open", false)) {
                    // first guide
                    moveToActivityForResult(this, SettingGuideActivity.class, Definition.REQ_REMIND_GUIDE);
                } else if (openNum == 5 || openNum % 10 == 9) {
                    // Reached when the guide was opened before and openNum is 5 or ends in 9 (9,
                    // 19, 29 and so on), so the guide comes back on those launches. The call with
                    // 0 from resultPermissionPopup never matches.
                    moveToActivityForResult(this, SettingGuideActivity.class, Definition.REQ_REMIND_GUIDE);
                } else if (MApp.getMAppContext().getDataManager().getPrefInteger("remind_flag", Definition.REMIND_NONE) != Definition.REMIND_NONE) {
                    // Reached only after the guide has succeeded once, since resultPermissionPopup
                    // stores REMIND_FIRSTSCREEN in "remind_flag".
                    checkRetry();
                }

            } else {
                // check remind off button
                Date now = new Date();
                // The "yyyy.MM.dd" text must match the format the remind-off button stores in
                // "remind_off_date", or the two dates never compare equal.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
                String today = dateFormat.format(now);

                // Counts today's unfinished habits across all categories, whatever category or day
                // is shown.
                int notCompletedNum = numNotCompletedHabits();
                if (notCompletedNum == 0) {
                    btnRemindOff.setVisibility(View.VISIBLE);
                    btnRemindOff.setText(R.string.remind_off_today);
                } else {
                    btnRemindOff.setVisibility(View.GONE);
                    // Any unfinished habit clears a stored off-day, so reminders come back for
                    // today.
                    MApp.getMAppContext().getDataManager().setPrefString("remind_off_date", "");
                }

                // Can only match when every habit is done, since the line above cleared the stored
                // date otherwise. The button then shows the "on" text because reminders are
                // already off today.
                if (today.contentEquals(MApp.getMAppContext().getDataManager().getPrefString("remind_off_date", ""))) {
                    //button showing & text change
                    btnRemindOff.setVisibility(View.VISIBLE);
                    btnRemindOff.setText(R.string.remind_on_today);
                }
            }
        } else {
            // The popup result comes back through onActivityResult to resultPermissionPopup, which
            // calls checkPermissions(0) again on success.
            moveToPopupForResult(this, PopupPermissionNoti.class, Definition.REQ_NOTIFICATION_PERMISSION);
        }
    }

    /**
     * Counts today's habits across every category (ID 0) whose completion count is still below
     * repeatNum. It returns the number not completed, not the total.
     */
    private int numNotCompletedHabits() {
        // Today's midnight, built as in initValues so the query and progressComplete get the same
        // date form that loadHabitData passes.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date currentTime = calendar.getTime();

        Cursor cursorEvent = MApp.getMAppContext().getDatabase().fetchEventFromDate(0, currentTime);
        // The loop advances the cursor once per row with moveToNext, starting from before the
        // first row, so it reads exactly getCount rows.
        int habitNum = cursorEvent.getCount();
        int notCompleted = 0;
        for (int i = 0 ; i < habitNum ; i++) {
            cursorEvent.moveToNext();

            /* get event data */
            int eventID = cursorEvent.getInt(0);
            String eventName = cursorEvent.getString(2);
            int repeatNum = cursorEvent.getInt(8);

            /* get complete data */
            int totalCompleteCount = MApp.getMAppContext().getDatabase().progressComplete(eventID, currentTime);
            EventData tempData = new EventData();
            tempData.eventID = eventID;
            tempData.eventName = eventName;
            tempData.repeatNum = repeatNum;
            tempData.progress = totalCompleteCount;

            // Example: a target of 3 with 2 completions counts as unfinished. With 3 or more it
            // does not.
            if (totalCompleteCount < repeatNum) {
                notCompleted++;
            }

        }

        // Closed before returning, since this method opened the cursor.
        cursorEvent.close();
        return notCompleted;
    }

    /**
     * Opens one popup for whichever of overlay and battery permission is missing, or one for both.
     * When both are granted, nothing opens. Each popup has its own request code so that
     * onActivityResult can tell them apart.
     */
    public void checkRetry() {
        if (!checkPermission(Definition.PERMISSION_DRAW_OVERLAYS) && !checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION)) {
            // both case
            Intent intent = new Intent(this, PopupPermissionRetry.class);
            moveToActivityForResult(intent, Definition.REQ_RETRY_PERMISSIONS);
        } else if (!checkPermission(Definition.PERMISSION_DRAW_OVERLAYS) && checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION)) {
            // overlay case
            Intent intent = new Intent(this, PopupPermissionOverlay.class);
            // The single-permission popups are marked as a retry through this extra. The combined
            // popup gets no extra.
            intent.putExtra("PermissionRetry", true);
            moveToActivityForResult(intent, Definition.REQ_RETRY_OVERLAY);
        } else if (checkPermission(Definition.PERMISSION_DRAW_OVERLAYS) && !checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION)) {
            // battery case
            Intent intent = new Intent(this, PopupPermissionBattery.class);
            intent.putExtra("PermissionRetry", true);
            moveToActivityForResult(intent, Definition.REQ_RETRY_BATTERY);
        }
    }

    /**
     * result is the boolean the popup returned: for the guide it is "PopupGuideResult", for the
     * others "PopupSelectResult".
     */
    public void resultPermissionPopup(int requestCode, boolean result) {
        switch (requestCode) {
            case Definition.REQ_REMIND_GUIDE:
                if (result) {
                    // Storing a flag other than REMIND_NONE lets later launches take the
                    // checkRetry path in checkPermissions.
                    MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", Definition.REMIND_FIRSTSCREEN);
                    Toast.makeText(MainActivity.this, getString(R.string.guide_complete), Toast.LENGTH_SHORT).show();
                } else {
                    moveToNoticeActivity(MainActivity.this, getString(R.string.noti_setting_title), getString(R.string.noti_setting_message), getString(R.string.close), false, 0);
                }
                break;
            case Definition.REQ_NOTIFICATION_PERMISSION:
                if (result) {
                    // Runs the whole permission flow again now that notifications are allowed.
                    // openNum 0 matches neither periodic-guide condition (0 is not 5 and 0 % 10 is
                    // 0), so only the first-guide or retry paths can open.
                    checkPermissions(0);
                } else {
                    moveToNoticeActivity(MainActivity.this, getString(R.string.noti_guide_title), getString(R.string.noti_guide_message), getString(R.string.close), false, 0);
                }
                break;
            case Definition.REQ_RETRY_PERMISSIONS:
            case Definition.REQ_RETRY_BATTERY:
            case Definition.REQ_RETRY_OVERLAY:
                if (result) {
                    Toast.makeText(MainActivity.this, getString(R.string.guide_complete), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.permission_retry_faied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /* life cycle */

    /**
     * 앱 실행중 다시 시작될때 호출
     * @param intent - 호출 Intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        // Called when the activity already exists and receives a new Intent, for example the add
        // action.
        UtilManager.ELog(TAG, "onNewIntent");

        // Runs before checkIntent so that selectedCategoryID is current when the add action
        // chooses a category.
        refreshData();

        checkIntent(intent);
    }

    /**
     * Intent 확인 -> 추가 액션이면 habitAdd 화면 전환
     * @param intent - 호출 Intent
     */
    public void checkIntent(Intent intent) {
        // A null Intent is ignored. Any non-add action only sets the refresh flag.
        if (intent != null) {
            UtilManager.ELog(TAG, "checkIntent");

            // The action is compared as text, so it must match the string that senders put in the
            // Intent exactly.
            if (intent.getAction() != null && intent.getAction().contentEquals("com.pelrivik.habit.ADD_ACTION")) {
                // switching for making habit
                DataManager.eventData = null;
                // The "All" view adds new habits to the first category, as the add button does.
                DataManager.categoryData = selectedCategoryID == 0 ? loadFirstCategory() : selectedCategoryData;
                // Launched after a delay through the scheduler instead of straight away.
                moveToAdd();
            } else {
                is_refresh = true;
            }
        }
    }

    /**
     * Schedules HabitAddActivity to open 500 ms from now. Calling it again within that time
     * cancels the earlier launch, so only one screen opens.
     */
    public void moveToAdd() {
        // shutdownNow cancels the launch still waiting on the old executor before a new one is
        // made.
        if (service != null) {
            service.shutdownNow();
            service = null;
        }

        // The Runnable is created once and reused, since it captures no per-call state.
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    moveToSideActivityForResult(HabitAddActivity.class, Definition.REQ_HABIT_ADD_ACTIVITY);
                }
            };
        }

        // A new executor each time, because a shut-down executor cannot take new tasks. The
        // Runnable runs on its worker thread, not on the UI thread.
        service = new ScheduledThreadPoolExecutor(1);
        service.schedule(runnable, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * The reload broadcast is sent only with notification permission, since the service is not
     * started without it.
     */
    public void updateService() {
        if (checkNotiPermission()) {
            UtilManager.ELog(TAG, "updateNoti");
            // A local broadcast through LocalBroadcastManager, so only receivers registered in
            // this process get it.
            Intent intent = new Intent("com.pelrivik.habit.NOTI_RELOAD");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /** 위젯을 업데이트 */
    public void updateWidget() {
        // Refreshes the home-screen widget and then the notification service, so both show the
        // same completions as this screen.
        UtilManager.ELog(TAG, "updateWidget");
        //update widget
        Intent intent = new Intent(this, HabitWidget.class);
        // An explicit Intent aimed at HabitWidget, whose receiver tells the refresh apart from
        // other broadcasts by this action.
        intent.setAction("com.pelrivik.habit.LIST_REFRESH_LOAD");
        sendBroadcast(intent);
        updateService();
    }

    /**
     * 사용자가 화면을 떠날 때 위젯을 업데이트
     */
    @Override
    public void onUserLeaveHint() {
        // Called when the user leaves through the home key or a switch of task, so the widget
        // shows any completions made here.
        UtilManager.ELog(TAG, "onUserLeaveHint");
        updateWidget();

        super.onUserLeaveHint();
    }

    /**
     * Activity 종료시 애니메이션 적용
     */
    @Override
    public void finish() {
        super.finish();

        // Runs after super.finish so the exit plays a fade-out with no enter animation for the
        // screen below.
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * 이 액티비티가 파괴되면서 모든 리소스를 삭제하고 GC를 돌린다.
     */
    @Override
    public void onDestroy() {
        // The pending add-screen launch is cancelled first, and then the views are recycled
        // through RecycleUtils before a garbage collection is requested.
        super.onDestroy();
        // A pending launch of the add screen goes with the screen.
        if (service != null) {
            service.shutdownNow();
        }
        // Walks the whole view tree from the decor view. No view of this screen may be used after
        // this.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    /**
     * Adds a new AdView to layoutAdView on each call, so it is called once, from initValues.
     */
    public void startBannerAd() {
        layoutAdView = findViewById(R.id.layoutAdView);
        if (checkBannerEnable()) {
            layoutAdView.setVisibility(View.VISIBLE);
            // The AdView comes from getAdView, which is not shown in this class.
            AdView adView = getAdView(this);
            layoutAdView.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            // Start loading the ad in the background.
            adView.loadAd(adRequest);

            // The listener is attached after loadAd is called. Both callbacks change only
            // layoutAdView.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The container's reserved minimum height is dropped once the ad has a size of
                    // its own.
                    layoutAdView.setMinimumHeight(0);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    UtilManager.ELog(TAG, "errorCode:" + adError.getCode()+"\nerrorMessage:"+adError.getMessage());
                    // Code to be executed when an ad request fails.
                    layoutAdView.setVisibility(View.GONE);
                }
            });
        } else {
            layoutAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Can only hide the banner, never show it. Showing it needs startBannerAd, which runs only in
     * initValues.
     */
    public void checkAdEnable() {
        if (!checkBannerEnable()) {
            layoutAdView.setVisibility(View.GONE);
        }
    }

    /**
     * 날짜 변경 감지 => 날짜가 변경되면 데이터를 다시 불러온다
     */
    public void checkCurrentDate() {
        // Today's midnight, built as in initValues so equals compares whole days.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date nextDate = calendar.getTime();
        // True only after midnight has passed since currentDate was set.
        if (!currentDate.equals(nextDate)) {
            UtilManager.ELog(TAG, "checkCurrentDate:"+nextDate.getTime()+",currentDate:"+currentDate.getTime()+",selectedDate:"+selectedDate);
            // selectedDate keeps its old value, so if today had been selected it now points at
            // yesterday and shows in its tab and date label as a past day.
            currentDate = nextDate;

            refreshData();
        }
    }

    /**
     * Activity가 보일 때 실행되어 업데이트를 확인, 업데이트가 확인되면 팝업 실행
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Runs before the update check so the date is current even when the update popup returns
        // early.
        checkCurrentDate();

        String version = MApp.getMAppContext().getDataManager().getPrefString("update_version", "1.0.0");
        // compareVersion is given the installed version and the stored "update_version"; a
        // negative result means an update is due. The stored default "1.0.0" applies until
        // appInfoNext stores a server value.
        if (UtilManager.compareVersion(UtilManager.getInstance().getAppVersionString(this), version) < 0) {
            // With the popup already open, the rest of onResume is skipped, including token
            // registration and the daily app info request.
            if (updatePopup)
                return;
            updatePopup = true;
            // The stored URL wins over the app_url string. The value is kept in update_url for
            // onActivityResult.
            update_url = MApp.getMAppContext().getDataManager().getPrefString("update_url", getString(R.string.app_url));
            String message = MApp.getMAppContext().getDataManager().getPrefString("update_message", getString(R.string.update));
            moveToNoticeActivity(getString(R.string.update_title), message, getString(R.string.update), false, Definition.REQ_POPUP_UPDATE);
        } else {
            // The "fcm_registration" flag stays true until gcmRegisterNext clears it, so a failed
            // registration is sent again on the next resume.
            if (MApp.getMAppContext().getDataManager().getPrefBoolean("fcm_registration", false)) {
                sendRegistrationToServer();
            }
            // check app access time
            Date now = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            String today = dateFormat.format(now);
            // At most one app info request per calendar day. The date is stored before the
            // request, so a failed request is not retried until the next day.
            if (!today.contentEquals(MApp.getMAppContext().getDataManager().getPrefString("access_date", ""))) {
                MApp.getMAppContext().getDataManager().setPrefString("access_date", today);

                sendAppInfo();
            }
        }
    }

    //****************************************************************************************************************************************************************************************************
    // View init
    //****************************************************************************************************************************************************************************************************

    private void initView() {
        // Every view used later is bound here, before setBtnClickListener and initValues touch
        // them.
        btnAdd = findViewById(R.id.btnAdd);
        btnMenu = findViewById(R.id.btnMenu);
        btnCategory = findViewById(R.id.btnCategory);
        btnRemindOff = findViewById(R.id.btnRemindOff);
        textCategory = findViewById(R.id.textCategory);
        textGuide = findViewById(R.id.textGuide);
        textDateLabel = findViewById(R.id.textDateLabel);
        textDayToday = findViewById(R.id.textDayToday);
        textDay1 = findViewById(R.id.textDay1);
        textDay2 = findViewById(R.id.textDay2);
        textDay3 = findViewById(R.id.textDay3);
        textDay4 = findViewById(R.id.textDay4);
        textDay5 = findViewById(R.id.textDay5);
        textDay6 = findViewById(R.id.textDay6);
        layoutDayToday = findViewById(R.id.layoutDayToday);
        layoutDay1 = findViewById(R.id.layoutDay1);
        layoutDay2 = findViewById(R.id.layoutDay2);
        layoutDay3 = findViewById(R.id.layoutDay3);
        layoutDay4 = findViewById(R.id.layoutDay4);
        layoutDay5 = findViewById(R.id.layoutDay5);
        layoutDay6 = findViewById(R.id.layoutDay6);
        imgLockBG = findViewById(R.id.imgLockBG);
        frontBG = findViewById(R.id.frontBG);

        // Font styling: a normal font for the day tabs, guide and remind-off button, and a bold
        // one for the category title.
        MApp.getMAppContext().setNormalFontToView(textGuide, textDay1,textDay2,textDay3,textDay4,textDay5,btnRemindOff,textDay6,textDayToday,textDateLabel);
        MApp.getMAppContext().setBoldFontToView(textCategory);

        listHabit = findViewById(R.id.listHabit);

        // Linear LayoutManager 생성 및 recyclerView 에 설정
        linearLayoutManager = new LinearLayoutManager(this);
        listHabit.setLayoutManager(linearLayoutManager);

        // RecyclerView 에 설정할 Adapter 생성 및 설정
        habitListAdapter = new HabitListAdapter(this, new HabitClickListener() {
            // Tap to complete: adds one to the day's completion count for this habit, reloads the
            // list, repaints the selected day tab and, if all of today's habits are done, opens
            // the completion popup.
            @Override
            public void onItemComplete(int position) {
                // Marks that data changed. Other handlers set the same flag.
                is_refresh = true;
                try {
                    // The "vibration" setting is on by default.
                    if (MApp.getMAppContext().getDataManager().getPrefBoolean("vibration", true)) {
                        // vibrate if enabled
                        if (vibrator == null) {
                            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        }
                        // VibrationEffect.createOneShot takes a duration in milliseconds and an
                        // amplitude from 1 to 255, so this is a 200 ms buzz at about 40% strength.
                        vibrator.vibrate(VibrationEffect.createOneShot(200, 100));
                    }

                    /* update complete data */
                    EventData eventData = habitListAdapter.getItem(position);
                    // Only a habit below its target counts up. Example: a target of 3 and progress
                    // 1 becomes 2.
                    if (eventData.repeatNum > eventData.progress) {
                        // Looks for a completion row for this habit on the selected day, which
                        // need not be today.
                        int completeID = MApp.getMAppContext().getDatabase().getCompleteID(eventData.eventID, selectedDate);
                        // A negative ID means no row yet, so one is created with a count of 1 and
                        // the habit's target.
                        if (completeID < 0) {
                            // The completion date is stored as "yyyy-MM-dd", the same text format
                            // addHelpGuide uses for dates.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            MApp.getMAppContext().getDatabase().createComplete(eventData.eventID, 1, eventData.repeatNum, dateFormat.format(selectedDate));
                        } else {
                            // Only the third argument carries a new value here. The -1 and null
                            // pattern appears in every updateComplete call in this file.
                            MApp.getMAppContext().getDatabase().updateComplete(completeID, -1, eventData.progress + 1, -1, null);
                        }
                        // The in-memory copy is bumped because the toast below reads it.
                        // loadHabitData then rebuilds the list from the database, which moves a
                        // habit that just met its target below the unfinished ones.
                        eventData.progress++;
                        loadHabitData();

                        // Turns the selected day into its tab slot. For example, the day three
                        // days back is slot 2, the slot setWeekdayLabel gives to currentDate minus
                        // 3.
                        int dayIndex = UtilManager.getDiffDay(UtilManager.getDiffDate(currentDate,selectedDate))+5; //yesterday = 4, today = 5, tomorrow = 6
                        int weekdayResult = setWeekdayComplete(dayIndex, selectedDate, true);

                        // A return of 1 means every habit of the shown category is complete on
                        // that day. The popup opens only when today is selected, judged by
                        // reference as on the today tab, and DataManager.selectedDate tells it
                        // which day.
                        if (weekdayResult == 1 && selectedDate == currentDate) { //완료
                            DataManager.selectedDate = currentDate;
                            moveToActivityForResult(PopupComplete.class, Definition.REQ_POPUP_COMPLETE);
                        } else {

                            // Korean users see a count in the toast, for example
                            // home_habit_complete_1 + "2" + home_habit_complete_2 after the second
                            // tap. On the last tap, and in every other language, the plain
                            // "complete" text is shown.
                            Locale locale = getApplicationContext().getResources().getConfiguration().locale;
                            String complete = getString(R.string.home_habit_complete_1) + eventData.progress + getString(R.string.home_habit_complete_2);
                            if (eventData.progress == eventData.repeatNum) { //completed
                                complete = getString(R.string.home_habit_complete);
                            }
                            if (!locale.getLanguage().contentEquals("ko")) {
                                complete = getString(R.string.home_habit_complete);
                            }
                            Toast.makeText(MainActivity.this, complete, Toast.LENGTH_SHORT).show();
                        }
                    } else if (eventData.repeatNum != eventData.progress) {
                        // Reached when progress is above the target: the stored count is brought
                        // back down to the target. The in-memory copy and the list are not
                        // changed.
                        int completeID = MApp.getMAppContext().getDatabase().getCompleteID(eventData.eventID, selectedDate);
                        // Only a positive row ID is updated here, while the add path above treats
                        // only negative IDs as "no row".
                        if (completeID > 0) {
                            MApp.getMAppContext().getDatabase().updateComplete(completeID, -1, eventData.repeatNum, -1, null);
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // A position outside the adapter's range is logged, and nothing else happens.
                    e.printStackTrace();
                }
            }

            // Swipe back to undo: lowers the day's completion count for this habit by one and
            // repaints the selected tab. No popup opens on undo.
            @Override
            public void onItemUndo(int position) {
                // Marks that data changed, as on completion.
                is_refresh = true;
                try {
                    if (MApp.getMAppContext().getDataManager().getPrefBoolean("vibration", true)) {
                        // vibrate if enabled
                        if (vibrator == null) {
                            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        }
                        vibrator.vibrate(VibrationEffect.createOneShot(200, 100));
                    }



                    // May throw for a stale position, which the empty catch below swallows.
                    EventData eventData = habitListAdapter.getItem(position);
                    // A count of 0 cannot go lower, so nothing is written and no toast shows.
                    if (eventData.progress == 0) {
                        //do nothing
                    } else if (eventData.repeatNum >= eventData.progress) {
                        // Runs when 0 < progress <= target. Example: a target of 3 and progress 3
                        // is stored as 2.
                        int completeID = MApp.getMAppContext().getDatabase().getCompleteID(eventData.eventID, selectedDate);
                        if (completeID > 0) {
                            MApp.getMAppContext().getDatabase().updateComplete(completeID, -1, eventData.progress - 1, -1, null);
                        }
                        // Decremented before loadHabitData rebuilds the list from the database.
                        eventData.progress--;
                        loadHabitData();

                        Toast.makeText(MainActivity.this, getString(R.string.home_habit_undo), Toast.LENGTH_SHORT).show();

                        // Same slot mapping as on completion. The return value is not needed here.
                        int dayIndex = UtilManager.getDiffDay(UtilManager.getDiffDate(currentDate,selectedDate))+5; //yesterday = 4, today = 5, tomorrow = 6
                        setWeekdayComplete(dayIndex, selectedDate, true);
                    } else {
                        // Runs when progress is above the target: the stored count becomes one
                        // below the target. Example: a target of 3 and progress 5 is stored as 2,
                        // with no reload.
                        int completeID = MApp.getMAppContext().getDatabase().getCompleteID(eventData.eventID, selectedDate);
                        if (completeID > 0) {
                            MApp.getMAppContext().getDatabase().updateComplete(completeID, -1, eventData.repeatNum - 1, -1, null);
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }

            @Override
            public void onItemClick(int position) {

            }
        }, this);
        // RecyclerView then expects the adapter's getItemId to return a fixed ID for each item.
        habitListAdapter.setHasStableIds(true);

        // A single tap opens the habit's detail screen, and a double tap opens it in the edit
        // screen.
        ItemClickSupport.addTo(listHabit).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                try {
                    // The tapped habit is placed in DataManager for the detail screen to read.
                    DataManager.eventData = habitListAdapter.getItem(position);

                    // In the "All" view the habit's own category is loaded from its categoryID.
                    // loadCategory returns null if that row is gone.
                    if (selectedCategoryID == 0) { // All
                        DataManager.categoryData = loadCategory(DataManager.eventData.categoryID);
                    } else {
                        DataManager.categoryData = selectedCategoryData;
                    }

                    moveToSideActivityForResult(HabitDetailActivity.class, Definition.REQ_HABIT_DETAIL_ACTIVITY);
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }

            @Override
            public void onItemDoubleClicked(RecyclerView recyclerView, int position, View v) {
                try {
                    DataManager.eventData = habitListAdapter.getItem(position);
                    if (selectedCategoryID == 0) { // All
                        DataManager.categoryData = loadCategory(DataManager.eventData.categoryID);
                    } else {
                        DataManager.categoryData = selectedCategoryData;
                    }
                    moveToSideActivityForResult(HabitAddActivity.class, Definition.REQ_HABIT_MODIFY_ACTIVITY);
                } catch (ArrayIndexOutOfBoundsException e) {
                    // A stale position on a double tap reloads the whole screen to bring the list
                    // back in step.
                    refreshData();
                }
            }
        });

        // The activity is passed as the HabitDragListener, so drags started from a row arrive at
        // onStartDrag.
        HabitTouchHelperCallback habitTouchHelperCallback = new HabitTouchHelperCallback(habitListAdapter, MainActivity.this);

        // The helper is attached to the list before the adapter is set on it.
        mItemTouchHelper = new ItemTouchHelper(habitTouchHelperCallback);
        mItemTouchHelper.attachToRecyclerView(listHabit);
        listHabit.setAdapter(habitListAdapter);
    }

    /**
     * Wires the remind-off toggle, the category, menu and add buttons, and the seven day tabs.
     * Each day tab clears the old tab's highlight, moves selectedDate, highlights the new tab and
     * reloads the label and the list.
     */
    private void setBtnClickListener() {
        // Turns today's reminders off or back on by storing or clearing today's date in
        // "remind_off_date", in the "yyyy.MM.dd" form checkPermissions compares against.
        btnRemindOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date now = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
                String today = dateFormat.format(now);

                // Today's date already stored means reminders are off, so this tap turns them back
                // on.
                if (today.contentEquals(MApp.getMAppContext().getDataManager().getPrefString("remind_off_date", ""))) {
                    MApp.getMAppContext().getDataManager().setPrefString("remind_off_date", "");
                    btnRemindOff.setText(R.string.remind_off_today);
                    Toast.makeText(MainActivity.this, getString(R.string.remind_on_today_guide), Toast.LENGTH_SHORT).show();
                } else {
                    MApp.getMAppContext().getDataManager().setPrefString("remind_off_date", today);
                    btnRemindOff.setText(R.string.remind_on_today);
                    Toast.makeText(MainActivity.this, getString(R.string.remind_off_today_guide), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens the side menu. moveToMenuActivity first passes selectedDate through DataManager.
        btnCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToMenuActivity();
            }
        });

        // Its choice comes back under REQ_POPUP_MENU and opens either the category manager or the
        // calendar.
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToActivityForResult(PopupMenu.class, Definition.REQ_POPUP_MENU);
            }
        });

        // Opens the add screen straight away, unlike the external add action, which waits 500 ms.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null eventData in DataManager goes with the add request, while a tap on a row
                // sets it to that row's habit.
                DataManager.eventData = null;

                // The "All" view has no real category, so new habits go to the first category.
                // That is null when none exists.
                if (selectedCategoryID == 0) { // All
                    DataManager.categoryData = loadFirstCategory();
                } else {
                    DataManager.categoryData = selectedCategoryData;
                }
                moveToSideActivityForResult(HabitAddActivity.class, Definition.REQ_HABIT_ADD_ACTIVITY);
            }
        });

        // Slot 0, five days before today.
        layoutDay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot of the day selected now, used both to skip a tap on the tab already
                // selected and to clear that tab's highlight.
                int dayIndex = UtilManager.getDiffDay(UtilManager.getDiffDate(currentDate,selectedDate))+5; //yesterday = 4, today = 5, tomorrow = 6
                if (dayIndex == 0) { //already selected
                    return;
                }
                // Repaints the old tab with its unselected look before selectedDate changes.
                setWeekdayComplete(dayIndex, selectedDate, false);

                // Counted from currentDate, not from selectedDate, so every tab always maps to the
                // same offset from today.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                // The lenient Calendar rolls across months: on the 3rd, 3 - 5 = -2 gives the 29th
                // of the previous month in a 31-day month.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)-5);
                selectedDate = calendar.getTime();

                // Repaints the new slot with its selected look, using the completion counts of the
                // new date.
                setWeekdayComplete(0, selectedDate, true);

                UtilManager.ELog(TAG, "SelectDate:" + selectedDate);
                // The label is set before the list reloads. Both read the new selectedDate.
                setDateLabel();
                loadHabitData();
            }
        });

        // Slot 1, four days before today. Same steps as slot 0.
        layoutDay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int dayIndex = UtilManager.getDiffDay(UtilManager.getDiffDate(currentDate,selectedDate))+5; //yesterday = 4, today = 5, tomorrow = 6
                if (dayIndex == 1) { //already selected
                    return;
                }
                setWeekdayComplete(dayIndex, selectedDate, false);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)-4);
                selectedDate = calendar.getTime();

                setWeekdayComplete(1, selectedDate, true);

                UtilManager.ELog(TAG, "SelectDate:" + selectedDate);
                setDateLabel();
                loadHabitData();
            }
        });

        // Slot 2, three days before today.
        layoutDay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int dayIndex = UtilManager.getDiffDay(UtilManager.getDiffDate(currentDate,selectedDate))+5; //yesterday = 4, today = 5, tomorrow = 6
                if (dayIndex == 2) { //already selected
                    return;
                }
                setWeekdayComplete(dayIndex, selectedDate, false);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)-3);
                selectedDate = calendar.getTime();

                setWeekdayComplete(2, selectedDate, true);

                UtilManager.ELog(TAG, "SelectDate:" + selectedDate);
                setDateLabel();
                loadHabitData();
            }
        });

        // Slot 3, two days before today.
        layoutDay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int dayIndex = UtilManager.getDiffDay(UtilManager.getDiffDate(currentDate,selectedDate))+5; //yesterday = 4, today = 5, tomorrow = 6
                if (dayIndex == 3) { //already selected
                    return;
                }
                setWeekdayComplete(dayIndex, selectedDate, false);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)-2);
                selectedDate = calendar.getTime();

                setWeekdayComplete(3, selectedDate, true);

                UtilManager.ELog(TAG, "SelectDate:" + selectedDate);
                setDateLabel();
                loadHabitData();
            }
        });

        // Slot 4, yesterday.
        layoutDay5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int dayIndex = UtilManager.getDiffDay(UtilManager.getDiffDate(currentDate,selectedDate))+5; //yesterday = 4, today = 5, tomorrow = 6
                if (dayIndex == 4) { //already selected
                    return;
                }
                setWeekdayComplete(dayIndex, selectedDate, false);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)-1);
                selectedDate = calendar.getTime();

                setWeekdayComplete(4, selectedDate, true);

                UtilManager.ELog(TAG, "SelectDate:" + selectedDate);
                setDateLabel();
                loadHabitData();
            }
        });

        // Slot 5, today. Unlike the other tabs, it reuses currentDate itself instead of building a
        // new Date.
        layoutDayToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares by reference. Today is selected only when selectedDate is the very
                // currentDate object.
                if (selectedDate == currentDate) { //already selected
                    return;
                }
                // The slot of the day selected before, so its highlight can be cleared.
                int dayIndex = UtilManager.getDiffDay(UtilManager.getDiffDate(currentDate,selectedDate))+5; //yesterday = 4, today = 5, tomorrow = 6
                setWeekdayComplete(dayIndex, selectedDate, false);

                // Assigning the object itself makes the == tests in this listener and in
                // onItemComplete true again.
                selectedDate = currentDate;

                UtilManager.ELog(TAG, "SelectDate:" + selectedDate);
                // Highlights the today tab with today's completion state.
                setWeekdayComplete(5, selectedDate, true);

                setDateLabel();
                loadHabitData();
            }
        });

        // Slot 6, tomorrow.
        layoutDay6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int dayIndex = UtilManager.getDiffDay(UtilManager.getDiffDate(currentDate,selectedDate))+5; //yesterday = 4, today = 5, tomorrow = 6
                if (dayIndex == 6) { //already selected
                    return;
                }
                setWeekdayComplete(dayIndex, selectedDate, false);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                // Adding one day rolls across month ends: the 31st plus 1 becomes the 1st of the
                // next month.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
                selectedDate = calendar.getTime();

                setWeekdayComplete(6, selectedDate, true);

                UtilManager.ELog(TAG, "SelectDate:" + selectedDate);
                setDateLabel();
                loadHabitData();
            }
        });
    }

    //****************************************************************************************************************************************************************************************************
    // Check intro & setting help guide
    //****************************************************************************************************************************************************************************************************

    public void addHelpGuide() {
        // Runs once for the lifetime of the stored preferences. It inserts a guide category with
        // six daily sample habits and a second, empty category.
        if (!MApp.getMAppContext().getDataManager().getPrefBoolean("first_guide_localization", false)) {
            // The flag is written before any insert, so an exception partway through is not
            // followed by a second, duplicate set of guide rows.
            MApp.getMAppContext().getDataManager().setPrefBoolean("first_guide_localization", true);

            /* 가이드 카테고리 삽입 */
            int categoryID = (int) MApp.getMAppContext().getDatabase().createCategory(getString(R.string.guide_habit_category), 3, 1);

            /* 가이드 카테고리 선택하기 */
            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", categoryID);

            // The start date and create date of each sample are today's date as "yyyy-MM-dd".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String startDate = dateFormat.format(new Date());

            // Reused for each of the six inserts. Each createEvent result is passed straight to
            // the matching createRepeat call.
            int eventID = 0;

            /* 가이드 이벤트 1 삽입 */
            eventID = (int)MApp.getMAppContext().getDatabase().createEvent(categoryID, getString(R.string.guide_habit_1), 0, startDate, null, null, getString(R.string.guide_habit_1_memo), 0, 1, MApp.getMAppContext().getDatabase().getNextEventOrder(), startDate);

            /* 가이드 이벤트 1 반복 삽입 */
            MApp.getMAppContext().getDatabase().createRepeat(eventID, startDate, 0, "*", "*","*","*","*");

            /* 가이드 이벤트 2 삽입 */
            eventID = (int)MApp.getMAppContext().getDatabase().createEvent(categoryID, getString(R.string.guide_habit_2), 0, startDate, null, null, null, 0, 1, MApp.getMAppContext().getDatabase().getNextEventOrder(), startDate);

            /* 가이드 이벤트 2 반복 삽입 */
            MApp.getMAppContext().getDatabase().createRepeat(eventID, startDate, 0, "*", "*","*","*","*");

            /* 가이드 이벤트 3 삽입 */
            eventID = (int)MApp.getMAppContext().getDatabase().createEvent(categoryID, getString(R.string.guide_habit_3), 0, startDate, null, null, getString(R.string.guide_habit_3_memo), 0, 1, MApp.getMAppContext().getDatabase().getNextEventOrder(), startDate);

            /* 가이드 이벤트 3 반복 삽입 */
            MApp.getMAppContext().getDatabase().createRepeat(eventID, startDate, 0, "*", "*","*","*","*");

            /* 가이드 이벤트 4 삽입 */
            eventID = (int)MApp.getMAppContext().getDatabase().createEvent(categoryID, getString(R.string.guide_habit_4), 0, startDate, null, null, null, 0, 1, MApp.getMAppContext().getDatabase().getNextEventOrder(), startDate);

            /* 가이드 이벤트 4 반복 삽입 */
            MApp.getMAppContext().getDatabase().createRepeat(eventID, startDate, 0, "*", "*","*","*","*");

            /* 가이드 이벤트 5 삽입 */
            eventID = (int)MApp.getMAppContext().getDatabase().createEvent(categoryID, getString(R.string.guide_habit_5), 0, startDate, null, null, null, 0, 1, MApp.getMAppContext().getDatabase().getNextEventOrder(), startDate);

            /* 가이드 이벤트 5 반복 삽입 */
            MApp.getMAppContext().getDatabase().createRepeat(eventID, startDate, 0, "*", "*","*","*","*");

            /* 가이드 이벤트 6 삽입 */
            eventID = (int)MApp.getMAppContext().getDatabase().createEvent(categoryID, getString(R.string.guide_habit_6), 0, startDate, null, null, getString(R.string.guide_habit_6_memo), 0, 1, MApp.getMAppContext().getDatabase().getNextEventOrder(), startDate);

            /* 가이드 이벤트 6 반복 삽입 */
            MApp.getMAppContext().getDatabase().createRepeat(eventID, startDate, 0, "*", "*","*","*","*");


            /* 가이드 카테고리 삽입 */
            MApp.getMAppContext().getDatabase().createCategory(getString(R.string.guide_habit_category2), 0, 2);
        }
    }

    //****************************************************************************************************************************************************************************************************
    // Calendar, weekday label
    //****************************************************************************************************************************************************************************************************

    public void setDateLabel() {

        // Compares by value, not by reference, so any Date at today's midnight gets the "today"
        // text.
        if (selectedDate.compareTo(currentDate) != 0) {
            // 일반 날짜
            Locale locale = getApplicationContext().getResources().getConfiguration().locale;
            String datePattern = "";
            // The language comes from the resources' configuration, while the date text below is
            // formatted with Locale.getDefault(). In English a day reads like "Monday, Mar 4", and
            // in most other languages like "Monday, 4 Mar".
            if (locale.getLanguage().contentEquals("en")) {
                datePattern = "EEEE, MMM d";
            } else if (locale.getLanguage().contentEquals("ko")) {
                datePattern = "M월 d일 EE요일";
            } else {
                datePattern = "EEEE, d MMM";
            }
            // The pattern was chosen above. Month and weekday names follow the default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
            String date = dateFormat.format(selectedDate);
            textDateLabel.setText(date);
        } else {
            // 오늘
            textDateLabel.setText(R.string.home_today);
        }
    }


    //****************************************************************************************************************************************************************************************************
    // Data control
    //****************************************************************************************************************************************************************************************************

    public int setWeekdayComplete(int day, Date date, boolean selected) {
        // The two counts are compared as target and done. Example: a target of 3 and 3 done
        // returns 1 (finished), 1 done gives the partly-done colors and returns 2, 0 done gives
        // the plain tab and returns 2.
        int totalCompleteCount =  MApp.getMAppContext().getDatabase().numTotalCompleteFromDate(selectedCategoryID, date);
        int completeCount =  MApp.getMAppContext().getDatabase().numCompleteFromDate(selectedCategoryID, date);

        // Nothing to do on that day: a selected tab gets the plain "today" frame and an unselected
        // one has its background removed. Returns 0.
        if (totalCompleteCount == 0) {
            // Each branch picks one of seven tabs by slot, 0 to 6, in the on-screen order kept in
            // the fields above.
            if (selected) {
                if (day == 0) {
                    textDay1.setBackgroundResource(R.drawable.menu_select_btn_today);
                } else if (day == 1) {
                    textDay2.setBackgroundResource(R.drawable.menu_select_btn_today);
                } else if (day == 2) {
                    textDay3.setBackgroundResource(R.drawable.menu_select_btn_today);
                } else if (day == 3) {
                    textDay4.setBackgroundResource(R.drawable.menu_select_btn_today);
                } else if (day == 4) {
                    textDay5.setBackgroundResource(R.drawable.menu_select_btn_today);
                } else if (day == 5) {
                    textDayToday.setBackgroundResource(R.drawable.menu_select_btn_today);
                } else if (day == 6) {
                    textDay6.setBackgroundResource(R.drawable.menu_select_btn_today);
                }
            } else {
                if (day == 0) {
                    textDay1.setBackground(null);
                } else if (day == 1) {
                    textDay2.setBackground(null);
                } else if (day == 2) {
                    textDay3.setBackground(null);
                } else if (day == 3) {
                    textDay4.setBackground(null);
                } else if (day == 4) {
                    textDay5.setBackground(null);
                } else if (day == 5) {
                    textDayToday.setBackground(null);
                } else if (day == 6) {
                    textDay6.setBackground(null);
                }
            }
            // Only a return of 1 triggers the completion popup in onItemComplete.
            return 0;
        } else if (totalCompleteCount <= completeCount) {
            //완료
            if (selected) {
                // Mode 1 means complete in both color helpers. This branch and the partly-done one
                // read selectedCategoryData.category_color, so that field must be non-null
                // whenever the counts are above zero.
                if (day == 0) {
                    changeColorSelected(textDay1, selectedCategoryData.category_color, 1);
                } else if (day == 1) {
                    changeColorSelected(textDay2, selectedCategoryData.category_color, 1);
                } else if (day == 2) {
                    changeColorSelected(textDay3, selectedCategoryData.category_color, 1);
                } else if (day == 3) {
                    changeColorSelected(textDay4, selectedCategoryData.category_color, 1);
                } else if (day == 4) {
                    changeColorSelected(textDay5, selectedCategoryData.category_color, 1);
                } else if (day == 5) {
                    changeColorSelected(textDayToday, selectedCategoryData.category_color, 1);
                } else if (day == 6) {
                    changeColorSelected(textDay6, selectedCategoryData.category_color, 1);
                }
            } else {
                if (day == 0) {
                    changeColor(textDay1, selectedCategoryData.category_color, 1);
                } else if (day == 1) {
                    changeColor(textDay2, selectedCategoryData.category_color, 1);
                } else if (day == 2) {
                    changeColor(textDay3, selectedCategoryData.category_color, 1);
                } else if (day == 3) {
                    changeColor(textDay4, selectedCategoryData.category_color, 1);
                } else if (day == 4) {
                    changeColor(textDay5, selectedCategoryData.category_color, 1);
                } else if (day == 5) {
                    changeColor(textDayToday, selectedCategoryData.category_color, 1);
                } else if (day == 6) {
                    changeColor(textDay6, selectedCategoryData.category_color, 1);
                }
            }
            // 1 means every habit of the shown category is done on that day.
            return 1;
        } else { //진행중
            // Habits exist but none is done: the tab gets a neutral frame instead of a category
            // color.
            if (completeCount == 0) {
                // A selected tab gets the "today" frame, the same one as a day with nothing to do.
                if (selected) {
                    if (day == 0) {
                        textDay1.setBackgroundResource(R.drawable.menu_select_btn_today);
                    } else if (day == 1) {
                        textDay2.setBackgroundResource(R.drawable.menu_select_btn_today);
                    } else if (day == 2) {
                        textDay3.setBackgroundResource(R.drawable.menu_select_btn_today);
                    } else if (day == 3) {
                        textDay4.setBackgroundResource(R.drawable.menu_select_btn_today);
                    } else if (day == 4) {
                        textDay5.setBackgroundResource(R.drawable.menu_select_btn_today);
                    } else if (day == 5) {
                        textDayToday.setBackgroundResource(R.drawable.menu_select_btn_today);
                    } else if (day == 6) {
                        textDay6.setBackgroundResource(R.drawable.menu_select_btn_today);
                    }
                } else {
                    // An unselected tab gets the outlined menu_select_btn frame.
                    if (day == 0) {
                        textDay1.setBackgroundResource(R.drawable.menu_select_btn);
                    } else if (day == 1) {
                        textDay2.setBackgroundResource(R.drawable.menu_select_btn);
                    } else if (day == 2) {
                        textDay3.setBackgroundResource(R.drawable.menu_select_btn);
                    } else if (day == 3) {
                        textDay4.setBackgroundResource(R.drawable.menu_select_btn);
                    } else if (day == 4) {
                        textDay5.setBackgroundResource(R.drawable.menu_select_btn);
                    } else if (day == 5) {
                        textDayToday.setBackgroundResource(R.drawable.menu_select_btn);
                    } else if (day == 6) {
                        textDay6.setBackgroundResource(R.drawable.menu_select_btn);
                    }
                }
                // Both unfinished cases return 2, so callers cannot tell "none done" from "some
                // done".
                return 2;
            } else { //진행
                // Some done but not all: mode 0 picks the partly-done variants of the category
                // color.
                if (selected) {
                    if (day == 0) {
                        changeColorSelected(textDay1, selectedCategoryData.category_color, 0);
                    } else if (day == 1) {
                        changeColorSelected(textDay2, selectedCategoryData.category_color, 0);
                    } else if (day == 2) {
                        changeColorSelected(textDay3, selectedCategoryData.category_color, 0);
                    } else if (day == 3) {
                        changeColorSelected(textDay4, selectedCategoryData.category_color, 0);
                    } else if (day == 4) {
                        changeColorSelected(textDay5, selectedCategoryData.category_color, 0);
                    } else if (day == 5) {
                        changeColorSelected(textDayToday, selectedCategoryData.category_color, 0);
                    } else if (day == 6) {
                        changeColorSelected(textDay6, selectedCategoryData.category_color, 0);
                    }
                } else {
                    if (day == 0) {
                        changeColor(textDay1, selectedCategoryData.category_color, 0);
                    } else if (day == 1) {
                        changeColor(textDay2, selectedCategoryData.category_color, 0);
                    } else if (day == 2) {
                        changeColor(textDay3, selectedCategoryData.category_color, 0);
                    } else if (day == 3) {
                        changeColor(textDay4, selectedCategoryData.category_color, 0);
                    } else if (day == 4) {
                        changeColor(textDay5, selectedCategoryData.category_color, 0);
                    } else if (day == 5) {
                        changeColor(textDayToday, selectedCategoryData.category_color, 0);
                    } else if (day == 6) {
                        changeColor(textDay6, selectedCategoryData.category_color, 0);
                    }
                }
                // Same as the "none done" case, for callers.
                return 2;
            }
        }

    }

    /**
     * Repaints all seven tabs for the week around currentDate. It walks one Calendar forward a day
     * at a time from five days back and highlights the slot whose date equals selectedDate.
     */
    public void setWeekdayLabel() {
        // Starts from currentDate, so the strip keeps today in slot 5 whatever day is selected.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // Five days back, the date for slot 0. Later steps add one day each, and the lenient
        // Calendar rolls months as needed.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)-5);
        Date date1 = calendar.getTime();
        // compareTo matches by value, so a selectedDate built by a day tab listener is found as
        // well.
        if (date1.compareTo(selectedDate)==0) {
            setWeekdayComplete(0, date1, true);
        } else {
            setWeekdayComplete(0, date1, false);
        }


        // Read before the next +1 step, so the label belongs to the date just painted.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        textDay1.setText(getWeekdayLabel(dayOfWeek));
        // Steps forward a day for slot 1. Each slot that follows repeats the step.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
        Date date2 = calendar.getTime();
        if (date2.compareTo(selectedDate)==0) {
            setWeekdayComplete(1, date2, true);
        } else {
            setWeekdayComplete(1, date2, false);
        }
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        textDay2.setText(getWeekdayLabel(dayOfWeek));
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
        Date date3 = calendar.getTime();
        if (date3.compareTo(selectedDate)==0) {
            setWeekdayComplete(2, date3, true);
        } else {
            setWeekdayComplete(2, date3, false);
        }
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        textDay3.setText(getWeekdayLabel(dayOfWeek));
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
        Date date4 = calendar.getTime();
        if (date4.compareTo(selectedDate)==0) {
            setWeekdayComplete(3, date4, true);
        } else {
            setWeekdayComplete(3, date4, false);
        }
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        textDay4.setText(getWeekdayLabel(dayOfWeek));
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
        Date date5 = calendar.getTime();
        if (date5.compareTo(selectedDate)==0) {
            setWeekdayComplete(4, date5, true);
        } else {
            setWeekdayComplete(4, date5, false);
        }
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        textDay5.setText(getWeekdayLabel(dayOfWeek));
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
        Date date6 = calendar.getTime();
        if (date6.compareTo(selectedDate)==0) {
            // Slot 5 is today. Unlike the other slots, it gets no weekday text here.
            setWeekdayComplete(5, date6, true);
        } else {
            setWeekdayComplete(5, date6, false);
        }
        // Tomorrow, slot 6.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)+1);
        Date date7 = calendar.getTime();
        if (date7.compareTo(selectedDate)==0) {
            setWeekdayComplete(6, date7, true);
        } else {
            setWeekdayComplete(6, date7, false);
        }
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Tomorrow's weekday name goes on textDay6, the last tab.
        textDay6.setText(getWeekdayLabel(dayOfWeek));

    }
    /**
     * Maps a Calendar.DAY_OF_WEEK value, 1 for Sunday to 7 for Saturday, to the short localized
     * name.
     */
    public String getWeekdayLabel(int dayOfWeek) {
        String day = "";
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                day = getString(R.string.home_date_sun);
                break;
            case Calendar.MONDAY:
                day = getString(R.string.home_date_mon);
                break;
            case Calendar.TUESDAY:
                day = getString(R.string.home_date_tue);
                break;
            case Calendar.WEDNESDAY:
                day = getString(R.string.home_date_wed);
                break;
            case Calendar.THURSDAY:
                day = getString(R.string.home_date_thi);
                break;
            case Calendar.FRIDAY:
                day = getString(R.string.home_date_fri);
                break;
            case Calendar.SATURDAY:
                day = getString(R.string.home_date_sat);
                break;
            // Calendar never yields a value outside 1 to 7, so this only guards other inputs. It
            // falls back to Sunday.
            default:
                day = getString(R.string.home_date_sun);
                break;
        }
        return day;
    }

    /**
     * Reloads the stored category, the list for selectedDate, the date label and the seven tabs.
     * With no stored category, it first adopts the first one in the database.
     */
    public void refreshData() {

        // Read fresh each time, because the side menu and other screens may have changed the
        // stored choice.
        selectedCategoryID = MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1);
        // -1 means nothing chosen yet, or the chosen category was deleted.
        if (selectedCategoryID==-1) {
            loadFirstCategoryData();
            if (selectedCategoryData!=null) {
                // Runs again at most once: loadFirstCategoryData has just stored a real ID, so the
                // second run takes the else branch. When no category exists the field stays null
                // and there is no second run. In both cases the label and tabs below are painted
                // by each run.
                refreshData();
            }
        } else {
            loadCategoryData();
            if (selectedCategoryData!=null) {
                loadHabitData();
            }
        }

        // Runs even when no category loaded, so the date label and tabs are still drawn.
        setDateLabel();
        setWeekdayLabel();
    }

    /**
     * Sets selectedCategoryData and the title from selectedCategoryID. A missing row resets the
     * stored choice to -1.
     */
    public void loadCategoryData() {
        // ID 0 is the "All" view and has no row, so a record is built in code.
        if (selectedCategoryID == 0){
            CategoryData categoryData = new CategoryData();
            categoryData.category_id = 0;
            categoryData.category_name = getString(R.string.side_menu_total_category);
            // The "All" view always uses color 3 for its tab colors.
            categoryData.category_color = 3;
            categoryData.category_order = 0;
            textCategory.setText(categoryData.category_name);
            selectedCategoryData = categoryData;
            textGuide.setVisibility(View.GONE);
            return;
        }

        // Looks up the single row for the stored ID. Columns 0 to 3 are the ID, name, color and
        // order.
        Cursor cursorCategory = MApp.getMAppContext().getDatabase().fetchCategory(selectedCategoryID);
        if (cursorCategory.getCount() > 0) {
            cursorCategory.moveToNext();

            /* get category data */
            int categoryID = cursorCategory.getInt(0);
            String categoryName = cursorCategory.getString(1);
            int categoryColor = cursorCategory.getInt(2);
            int categoryOrder = cursorCategory.getInt(3);

            CategoryData categoryData = new CategoryData();
            categoryData.category_id = categoryID;
            categoryData.category_name = categoryName;
            categoryData.category_color = categoryColor;
            categoryData.category_order = categoryOrder;
            textCategory.setText(categoryData.category_name);
            selectedCategoryData = categoryData;

            textGuide.setVisibility(View.GONE);
        } else {
            // Runs while selectedCategoryID still holds the deleted ID, so the list is rebuilt for
            // that ID and shows the empty state.
            loadHabitData();

            // Stored as -1 so the next refreshData falls back to the first category. The guide
            // text below then asks the user to create one.
            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
            selectedCategoryData = null;
            textCategory.setText(R.string.home_no_category);
            textGuide.setText(R.string.home_no_category_guide);
            textGuide.setVisibility(View.VISIBLE);
        }
        cursorCategory.close();
    }

    /**
     * Adopts the first row fetchAllCategory returns and stores its ID as the chosen category. Its
     * order is that of the query.
     */
    public void loadFirstCategoryData() {
        // The same column layout as fetchCategory: 0 to 3 are the ID, name, color and order.
        Cursor cursorCategory = MApp.getMAppContext().getDatabase().fetchAllCategory();
        if (cursorCategory.getCount() > 0) {
            cursorCategory.moveToNext();

            /* get category data */
            int categoryID = cursorCategory.getInt(0);
            String categoryName = cursorCategory.getString(1);
            int categoryColor = cursorCategory.getInt(2);
            int categoryOrder = cursorCategory.getInt(3);

            CategoryData categoryData = new CategoryData();
            categoryData.category_id = categoryID;
            categoryData.category_name = categoryName;
            categoryData.category_color = categoryColor;
            categoryData.category_order = categoryOrder;
            textCategory.setText(categoryData.category_name);
            selectedCategoryData = categoryData;
            // Stored so that refreshData's second run, and later launches, find a real ID.
            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", categoryID);

            textGuide.setVisibility(View.GONE);
        } else {

            // Runs with selectedCategoryID still -1 and shows the empty list, since no category
            // exists.
            loadHabitData();

            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
            selectedCategoryData = null;
            textCategory.setText(R.string.home_no_category);
            textGuide.setText(R.string.home_no_category_guide);
            textGuide.setVisibility(View.VISIBLE);
        }
        cursorCategory.close();
    }

    /**
     * Reads one category without touching the screen or any field. Returns null when the ID has no
     * row.
     */
    public CategoryData loadCategory(int category_id) {
        Cursor cursorCategory = MApp.getMAppContext().getDatabase().fetchCategory(category_id);
        if (cursorCategory.getCount() > 0) {
            cursorCategory.moveToNext();

            /* get category data */
            String categoryName = cursorCategory.getString(1);
            int categoryColor = cursorCategory.getInt(2);
            int categoryOrder = cursorCategory.getInt(3);

            CategoryData categoryData = new CategoryData();
            // Uses the requested ID rather than reading column 0, which is not read at all.
            categoryData.category_id = category_id;
            categoryData.category_name = categoryName;
            categoryData.category_color = categoryColor;
            categoryData.category_order = categoryOrder;
            cursorCategory.close();
            return categoryData;
        } else {
            cursorCategory.close();
            // The cursor is closed on both paths, before returning.
            return null;
        }
    }

    /**
     * Like loadFirstCategoryData but with no side effects: it only returns the first row, or null
     * when none exists.
     */
    public CategoryData loadFirstCategory() {
        Cursor cursorCategory = MApp.getMAppContext().getDatabase().fetchAllCategory();
        if (cursorCategory.getCount() > 0) {
            cursorCategory.moveToNext();

            /* get category data */
            int categoryID = cursorCategory.getInt(0);
            String categoryName = cursorCategory.getString(1);
            int categoryColor = cursorCategory.getInt(2);
            int categoryOrder = cursorCategory.getInt(3);

            CategoryData categoryData = new CategoryData();
            categoryData.category_id = categoryID;
            categoryData.category_name = categoryName;
            categoryData.category_color = categoryColor;
            categoryData.category_order = categoryOrder;
            // Closed before returning, since the returned object holds copies of the values.
            cursorCategory.close();
            return categoryData;
        } else {
            cursorCategory.close();
            return null;
        }
    }

    /**
     * Rebuilds the list for selectedCategoryID and selectedDate. Unfinished habits come first in
     * query order, followed by finished ones.
     */
    public void loadHabitData() {
        // Both lists are emptied first, so repeated calls never duplicate rows.
        habitListAdapter.clear();
        completeDataList.clear();

        // ID 0 gives the events of all categories, which is why each row reads its own categoryID
        // and color below.
        Cursor cursorEvent = MApp.getMAppContext().getDatabase().fetchEventFromDate(selectedCategoryID, selectedDate);
        int habitNum = cursorEvent.getCount();
        // Columns 0 to 12 are read in the fixed order the event query returns.
        for (int i = 0 ; i < habitNum ; i++) {
            cursorEvent.moveToNext();

            /* get event data */
            int eventID = cursorEvent.getInt(0);
            int categoryID = cursorEvent.getInt(1);
            String eventName = cursorEvent.getString(2);
            int eventType = cursorEvent.getInt(3);
            String startDate = cursorEvent.getString(4);
            String endDate = cursorEvent.getString(5);
            String eventTime = cursorEvent.getString(6);
            String memo = cursorEvent.getString(7);
            int repeatNum = cursorEvent.getInt(8);
            int alarmFlag = cursorEvent.getInt(9);
            int eventOrder = cursorEvent.getInt(10);
            String createDate = cursorEvent.getString(11);
            String deleteDate = cursorEvent.getString(12);

            /* get complete data */
            int totalCompleteCount = MApp.getMAppContext().getDatabase().progressComplete(eventID, selectedDate);

            /* get color */
            int color = MApp.getMAppContext().getDatabase().getCategoryColor(categoryID);

            // Each row becomes a new EventData. Click and swipe handlers later read these objects
            // back through getItem.
            EventData tempData = new EventData();
            tempData.eventID = eventID;
            tempData.categoryID = categoryID;
            tempData.eventName = eventName;
            tempData.eventType = eventType;
            tempData.startDate = startDate;
            tempData.endDate = endDate;
            tempData.eventTime = eventTime;
            tempData.memo = memo;
            tempData.repeatNum = repeatNum;
            tempData.alarmFlag = alarmFlag;
            tempData.eventOrder = eventOrder;
            tempData.createDate = createDate;
            tempData.deleteDate = deleteDate;
            tempData.categoryColor = color;
            tempData.progress = totalCompleteCount;

            UtilManager.ELog(TAG, "Event:"+eventID+",eventOrder:"+eventOrder);

            // Example: a target of 2 with 2 completions goes to the finished group, with 1 it
            // stays in the main list.
            if (totalCompleteCount >= repeatNum) {
                // is Complete
                completeDataList.add(tempData);
            } else {
                // Added straight away, so unfinished habits stay in the order the query returns
                // them.
                habitListAdapter.addData(tempData);
            }
        }

        cursorEvent.close();

        // Appended after the loop so finished habits sit at the bottom.
        if (completeDataList.size() > 0) {
            habitListAdapter.addList(completeDataList);
        }

        // A single full refresh after all additions, instead of notifications for each row.
        habitListAdapter.notifyDataSetChanged();
        // An empty list shows a guide text: a "today" version for the current day and a general
        // one for any other day.
        if (habitListAdapter.getItemCount() == 0) {
            textGuide.setVisibility(View.VISIBLE);
            // Compared by value, so today's wording appears even when selectedDate is a separate
            // Date object.
            if (selectedDate.compareTo(currentDate)==0) {
                textGuide.setText(R.string.home_no_habit_today);
            } else {
                textGuide.setText(R.string.home_no_habit);
            }
        } else {
            textGuide.setVisibility(View.GONE);
        }
    }

    //****************************************************************************************************************************************************************************************************
    // Navigation
    //****************************************************************************************************************************************************************************************************

    public void moveToNoticeActivity(String title, String message, String closeButton, boolean popup_size, int request) {
        // Opens PopupNotice with its title, message, button text and size flag as extras. The
        // reply arrives in onActivityResult with the given request code.
        Intent intent = new Intent(this, PopupNotice.class);
        // These three flags go on every screen this class opens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", closeButton);
        intent.putExtra("PopupSize", popup_size);
        // With request 0 the reply arrives under code 0, which none of the branches in
        // onActivityResult names.
        startActivityForResult(intent, request);
        overridePendingTransition(R.anim.fade_in, 0);
    }


    public void moveToPopupActivity(String title, String message, String ok, String cancel, int request) {
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", ok);
        intent.putExtra("PopupSecondButton", cancel);
        startActivityForResult(intent, request);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Opens a popup-style screen with a fade-in and no exit animation for this screen.
     */
    public void moveToActivityForResult(Class to, int request) {
        Intent intent = new Intent(this, to);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, request);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Same as moveToActivityForResult, but the new screen slides in from the right.
     */
    public void moveToSideActivityForResult(Class to, int request) {
        Intent intent = new Intent(this, to);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, request);
        // The exit animation of 0 leaves this screen in place under the incoming one.
        overridePendingTransition(R.anim.side_enter_right, 0);
    }

    /**
     * The side menu slides in with its own side_enter animation.
     */
    public void moveToMenuActivity() {
        // The side menu reads the chosen day through this static field, since no extra carries it.
        DataManager.selectedDate = selectedDate;

        Intent intent = new Intent(MainActivity.this, PopupSideMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, Definition.REQ_POPUP_SIDE);
        overridePendingTransition(R.anim.side_enter, 0);
    }

    // Activty의 결과 값이 돌아오는 곳
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Any other result code (cancel, back) is ignored for every request, so the popups must
        // return RESULT_OK to be handled. The branches below read extras from data, so those
        // screens must return an Intent.
        if (resultCode != RESULT_OK) {
            // 결과값이 없다면 그냥 무시
            return;
        }
        // 결과값이 있다면...
        if (requestCode == Definition.REQ_POPUP_SIDE) {
            // Both side-menu results recheck the banner and apply a pending background change.
            // Result 2 also reloads the category and the list.
            int menu_mode = data.getIntExtra("SideMenuResult", 0);
            switch (menu_mode) {
                // Result 1 leaves the habit data alone.
                case 1:
                    checkAdEnable();
                    if (MApp.getMAppContext().getDataManager().getPrefBoolean("background_change", false)) {
                        MApp.getMAppContext().getDataManager().setPrefBoolean("background_change", false);
                        setBackgroundImg();
                    }
                    break;
                // Result 2 also reloads the data through refreshData, before the banner check.
                case 2:
                    is_refresh = true;
                    refreshData();
                    checkAdEnable();

                    if (MApp.getMAppContext().getDataManager().getPrefBoolean("background_change", false)) {
                        MApp.getMAppContext().getDataManager().setPrefBoolean("background_change", false);
                        setBackgroundImg();
                    }
                    break;
            }
        } else if (requestCode == Definition.REQ_POPUP_MENU) {
            //return value

            int return_mode = data.getIntExtra("PopupMenuResult", 0);
            // 0 opens the category manager and 1 opens the calendar. Other values do nothing.
            switch (return_mode) {
                case 0: //category manager
                    moveToSideActivityForResult(HabitTotalActivity.class, Definition.REQ_HABIT_TOTAL_ACTIVITY);
                    break;
                case 1: //calendar
                    // The calendar uses the literal request code 1005, which must match the 1005
                    // tested further down for its reply to trigger a reload.
                    moveToSideActivityForResult(CalendarActivity.class, 1005);
                    break;
            }
        } else if (requestCode == Definition.REQ_NOTIFICATION_PERMISSION) { // 권한 확인
            // The notification permission popup reports its choice as "PopupSelectResult", false
            // if absent.
            boolean is_allow = data.getBooleanExtra("PopupSelectResult", false);
            resultPermissionPopup(requestCode, is_allow);
        } else if (requestCode == Definition.REQ_RETRY_BATTERY ||
                requestCode == Definition.REQ_RETRY_OVERLAY ||
                requestCode == Definition.REQ_RETRY_PERMISSIONS) {
            boolean is_allow = data.getBooleanExtra("PopupSelectResult", false);
            resultPermissionPopup(requestCode, is_allow);
        } else if (requestCode == Definition.REQ_REMIND_GUIDE) {
            // The setting guide reports under its own extra key, "PopupGuideResult".
            boolean is_allow = data.getBooleanExtra("PopupGuideResult", false);
            resultPermissionPopup(requestCode, is_allow);
        } else if (requestCode == Definition.REQ_HABIT_DETAIL_ACTIVITY) {
            // 0 goes on to edit the same habit, still held in DataManager.eventData. 1 and 2 only
            // reload.
            int return_mode = data.getIntExtra("HabitDetailMenuResult", 0);
            switch (return_mode) {
                // In the "All" view the habit's own category is looked up again before the edit
                // screen opens.
                case 0:
                    if (selectedCategoryID == 0) { // All
                        DataManager.categoryData = loadCategory(DataManager.eventData.categoryID);
                    } else {
                        DataManager.categoryData = selectedCategoryData;
                    }
                    moveToSideActivityForResult(HabitAddActivity.class, Definition.REQ_HABIT_MODIFY_ACTIVITY);
                    break;
                // Results 1 and 2 both reload the screen.
                case 1:
                case 2:
                    is_refresh = true;
                    refreshData();
                    break;
            }
        } else if (requestCode == Definition.REQ_HABIT_ADD_ACTIVITY ||
                requestCode == Definition.REQ_HABIT_MODIFY_ACTIVITY ||
                requestCode == 1005 ||
                requestCode == Definition.REQ_HABIT_TOTAL_ACTIVITY) {
            // Adding, editing or managing habits can change what is left for today, so the
            // remind-off button is hidden and the stored off-day cleared.
            is_refresh = true;
            btnRemindOff.setVisibility(View.GONE);
            MApp.getMAppContext().getDataManager().setPrefString("remind_off_date", "");

            refreshData();
        } else if (requestCode == Definition.REQ_POPUP_UPDATE) {
            // The update link opens in another app and this screen finishes, so the app is not
            // used further until it starts again.
            updatePopup = false;
            Uri uri = Uri.parse(update_url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            finish();
        } else if (requestCode == Definition.REQ_POPUP_REVIEW) {
            // The review prompt defaults to "yes" when the extra is missing. Either way the screen
            // finishes.
            boolean is_enable = data.getBooleanExtra("PopupSelectResult", true);
            if (is_enable) {
                // 20 is stored before the store page opens.
                MApp.getMAppContext().getDataManager().setPrefInteger("review_count_nv", 20);

                Uri uri = Uri.parse(getString(R.string.app_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                finish();
                return;
            }
            finish();
        } else if (requestCode == Definition.REQ_POPUP_FRIEND) {
            // Defaults to "yes" when the extra is missing. Sharing opens the system chooser with
            // the recommendation text, and the screen finishes either way.
            boolean is_enable = data.getBooleanExtra("PopupSelectResult", true);
            if (is_enable) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getMessage());
                startActivity(Intent.createChooser(intent, getString(R.string.system_menu_friend)));
                finish();
                return;
            }
            finish();
        }
    }

    /**
     * The share text is the recommendation string followed directly by the link string, with no
     * separator.
     */
    public String getMessage() {
        return getString(R.string.recommend_text) + getString(R.string.recommend_url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is handled here. Every other key, and any other action, goes
        // to the superclass.
        if (event.getAction()==KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Counts presses of Back. Each press also closes the screen, so the count goes
                    // up once per exit.
                    int count = MApp.getMAppContext().getDataManager().getPrefInteger("review_count_nv", 0);
                    count++;

                    MApp.getMAppContext().getDataManager().setPrefInteger("review_count_nv", count);
                    UtilManager.ELog(TAG, "ReviewCount:"+count);

                    // Asks for an in-app review on counts 7, 17, 27 and so on, until
                    // "review_enable" is set.
                    if (count%10==7 && !MApp.getMAppContext().getDataManager().getPrefBoolean("review_enable", false)) {
                        UtilManager.ELog(TAG, "ReviewManager:created");
                        // Uses the Play In-App Review API: first request a ReviewInfo, then launch
                        // the flow with it.
                        ReviewManager manager = ReviewManagerFactory.create(this);
                        Task<ReviewInfo> request = manager.requestReviewFlow();
                        // Runs when the request finishes. The screen finishes only from inside
                        // this listener, so it stays open until the flow ends.
                        request.addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                // We got the ReviewInfo object
                                ReviewInfo reviewInfo = task.getResult();
                                // The flow's completion does not tell whether a review was given,
                                // so the next steps run in every case.
                                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                                flow.addOnCompleteListener(flowTask -> {
                                    // complete, Maybe...
                                    UtilManager.ELog(TAG, "ReviewManager:complete");
                                    // Set after any completed flow, which stops all later review
                                    // prompts.
                                    MApp.getMAppContext().getDataManager().setPrefBoolean("review_enable", true);
                                    updateWidget();
                                    finish();
                                });
                            } else {
                                // A failed request is logged, and the screen still updates the
                                // widget and finishes.
                                UtilManager.ELog(TAG, "ReviewErr:" + task.getException().getMessage());

                                // There was some problem, continue regardless of the result.
                                updateWidget();
                                finish();
                            }
                        });
                    } else {
                        // Without a review prompt, the widget is refreshed and the screen finishes
                        // at once.
                        updateWidget();
                        finish();
                    }

                    // The event is always consumed, so the default Back handling never runs.
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //****************************************************************************************************************************************************************************************************
    // Auth -> FCM, AppInfo
    //****************************************************************************************************************************************************************************************************
    private void sendRegistrationToServer() {
        // Registration sends the token, app name and language, and is retried on each resume until
        // gcmRegisterNext clears "fcm_registration".
        String fcmToken = MApp.getMAppContext().getDataManager().getPrefString("fcm_value", "");
        // A stored token shorter than 10 characters is treated as absent, and the token is taken
        // from FirebaseMessaging instead. Until its Task has succeeded, registration waits for it
        // and runs again then.
        if (fcmToken.length() < 10) {
            Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
            // The token Task may already be complete, in which case its result is used right away
            // below.
            if (!tokenTask.isSuccessful()) {
                // The listener is tied to this activity, so Play services removes it when the
                // activity stops, and the retry is then lost until the next resume.
                tokenTask.addOnSuccessListener(this, new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        sendRegistrationToServer();
                    }
                });
                return;
            }
            // Only reached when the Task has already succeeded.
            fcmToken = tokenTask.getResult();
        }

        // The body of the registration request.
        FCMRegister fcmRegister = new FCMRegister();
        fcmRegister.app_name = getString(R.string.app_name_for_server);
        fcmRegister.fcm = fcmToken;

        // The language code comes from the app's resource configuration, for example "ko" or "en".
        Locale locale = getApplicationContext().getResources().getConfiguration().locale;

        fcmRegister.language = locale.getLanguage();

        sendFCMRegister(fcmRegister);
    }

    // 기기등록을 위한 함수
    Call<RFCMRegister> gcmRegisterCall;
    /**
     * Sends the registration through Retrofit, which calls back on the main thread. A result code
     * of 0 counts as success.
     */
    public void sendFCMRegister(FCMRegister fcmRegister) {
        //RFCMRegister 모델을 고대로~ 회신 받는다
        gcmRegisterCall = RetrofitManager.getInstance().registerFCM(fcmRegister);
        // The Call is kept in a field, but nothing in this class cancels it.
        gcmRegisterCall.enqueue(new Callback<RFCMRegister>() {
            @Override
            public void onResponse(Call<RFCMRegister> call, Response<RFCMRegister> response) {
                // A non-2xx HTTP status goes to the error handler with what = 0, the same as a
                // network failure.
                if (response.isSuccessful()) {
                    RFCMRegister rFcmRegister = (RFCMRegister) response.body();
                    // A non-zero code in the body is a server-side rejection, handled as what = 1
                    // with the server's message.
                    if (rFcmRegister.getResult().code == 0) {
                        gcmRegisterNext(rFcmRegister);
                    } else {
                        gcmRegisterErr(1, rFcmRegister.getResult().msg);
                    }
                } else {
                    gcmRegisterErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RFCMRegister> call, Throwable t) {
                gcmRegisterErr(0, null);
            }
        });
    }

    /**
     * Called on success: it logs and clears the retry flag.
     */
    public void gcmRegisterNext(RFCMRegister rfcmRegister) {
        UtilManager.ELog(getClass().getName(), "[RFCMRegister] GCM 등록 완료");
        // False stops onResume from sending the token again.
        MApp.getMAppContext().getDataManager().setPrefBoolean("fcm_registration", false);
    }

    /**
     * Errors are only logged. The flag stays true, so the next resume tries again.
     */
    public void gcmRegisterErr(int what, String msg) {
        if (what == 0) { //WEB API Error
            String error = "[RFCMRegister] 네트워크 오류, 잠시 후 다시 시도해주세요.";
            UtilManager.ELog(getClass().getName(), error);
        } else if (what == 1) { //Return Data Error
            String error = "[RFCMRegister] 응답 오류 : " + msg;
            UtilManager.ELog(getClass().getName(), error);
        }
    }


    /**
     * Reports the installed version and the app's server name. The reply may trigger an update or
     * notice popup.
     */
    private void sendAppInfo() {
        AppInfo appInfo = new AppInfo();
        appInfo.app_version = UtilManager.getInstance().getAppVersionString(this);
        appInfo.app_name = getString(R.string.app_name_for_server);

        sendAppInfo(appInfo);
    }

    // 현재 사용자의 앱버전 정보를 받기 위한 함수
    Call<RAppInfo> appInfoCall;
    /**
     * Sends the request through Retrofit. Only a body with result code 0 reaches appInfoNext.
     */
    public void sendAppInfo(AppInfo appInfo) {
        //RAppInfo 모델을 고대로~ 회신 받는다
        appInfoCall = RetrofitManager.getInstance().getAppInfo(appInfo);
        // Callbacks run on the main thread, so appInfoNext may open popups directly.
        appInfoCall.enqueue(new Callback<RAppInfo>() {
            @Override
            public void onResponse(Call<RAppInfo> call, Response<RAppInfo> response) {
                if (response.isSuccessful()) {
                    RAppInfo rAppInfo = (RAppInfo) response.body();
                    // A non-zero code is passed on to appInfoErr with the server's message.
                    if (rAppInfo.getResult().code == 0) {
                        appInfoNext(rAppInfo);
                    } else {
                        appInfoErr(1, rAppInfo.getResult().msg);
                    }
                } else {
                    appInfoErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RAppInfo> call, Throwable t) {
                appInfoErr(0, null);
            }
        });
    }

    /**
     * A non-empty latest version opens the update notice at once and stores the details for later
     * resumes. Otherwise an optional notice is shown.
     */
    public void appInfoNext(RAppInfo rAppInfo) {
        // Any non-empty latest version opens the update popup here. The check against the
        // installed version happens only in onResume.
        if (rAppInfo.getParam().getLatest_version().length() > 0) { //업데이트 필요
            MApp.getMAppContext().getDataManager().setPrefString("update_version", rAppInfo.getParam().getLatest_version());
            MApp.getMAppContext().getDataManager().setPrefString("update_message", rAppInfo.getParam().getUpdate_msg());
            MApp.getMAppContext().getDataManager().setPrefString("update_url", rAppInfo.getParam().getUpdate_url());
            update_url = rAppInfo.getParam().getUpdate_url();
            // Opens directly, without setting updatePopup, so an onResume right after can still
            // open a second notice.
            moveToNoticeActivity(getString(R.string.update_title), rAppInfo.getParam().getUpdate_msg(), getString(R.string.update), false, Definition.REQ_POPUP_UPDATE);
        } else {

            // A notice is shown only when no update was offered, with request 0, whose reply no
            // branch handles.
            if (rAppInfo.getParam().getNotice_enable() == 1) { //the notice is exist
                moveToNoticeActivity(getString(R.string.notice), rAppInfo.getParam().getNotice_msg(), getString(R.string.ok), false, 0);
            }

        }
    }

    public void appInfoErr(int what, String msg) {

    }

    //****************************************************************************************************************************************************************************************************
    // etc
    //****************************************************************************************************************************************************************************************************

    private void changeColor(View view, int categoryColor, int mode) {
        // mode 0 normal
        // mode 1 of complete.
        if (mode == 0) {
            // Picks one of 15 color frames, 0 to 14: in mode 0 the partly-done "large" variant,
            // otherwise its "_selected" form for a finished day. Any other color value leaves the
            // background as it was.
            switch (categoryColor) {
                case 0:
                    view.setBackgroundResource(R.drawable.category_btn_red_large);
                    break;
                case 1:
                    view.setBackgroundResource(R.drawable.category_btn_yellow_large);
                    break;
                case 2:
                    view.setBackgroundResource(R.drawable.category_btn_green_large);
                    break;
                case 3:
                    view.setBackgroundResource(R.drawable.category_btn_blue_large);
                    break;
                case 4:
                    view.setBackgroundResource(R.drawable.category_btn_gray_large);
                    break;
                case 5:
                    view.setBackgroundResource(R.drawable.category_btn_dark_pink_large);
                    break;
                case 6:
                    view.setBackgroundResource(R.drawable.category_btn_orange_large);
                    break;
                case 7:
                    view.setBackgroundResource(R.drawable.category_btn_light_green_large);
                    break;
                case 8:
                    view.setBackgroundResource(R.drawable.category_btn_purple_large);
                    break;
                case 9:
                    view.setBackgroundResource(R.drawable.category_btn_light_gray_large);
                    break;
                case 10:
                    view.setBackgroundResource(R.drawable.category_btn_light_red_large);
                    break;
                case 11:
                    view.setBackgroundResource(R.drawable.category_btn_light_yellow_large);
                    break;
                case 12:
                    view.setBackgroundResource(R.drawable.category_btn_pink_large);
                    break;
                case 13:
                    view.setBackgroundResource(R.drawable.category_btn_sky_large);
                    break;
                case 14:
                    view.setBackgroundResource(R.drawable.category_btn_white_large);
                    break;
            }
        } else {
            switch (categoryColor) {
                case 0:
                    view.setBackgroundResource(R.drawable.category_btn_red_large_selected);
                    break;
                case 1:
                    view.setBackgroundResource(R.drawable.category_btn_yellow_large_selected);
                    break;
                case 2:
                    view.setBackgroundResource(R.drawable.category_btn_green_large_selected);
                    break;
                case 3:
                    view.setBackgroundResource(R.drawable.category_btn_blue_large_selected);
                    break;
                case 4:
                    view.setBackgroundResource(R.drawable.category_btn_gray_large_selected);
                    break;
                case 5:
                    view.setBackgroundResource(R.drawable.category_btn_dark_pink_large_selected);
                    break;
                case 6:
                    view.setBackgroundResource(R.drawable.category_btn_orange_large_selected);
                    break;
                case 7:
                    view.setBackgroundResource(R.drawable.category_btn_light_green_large_selected);
                    break;
                case 8:
                    view.setBackgroundResource(R.drawable.category_btn_purple_large_selected);
                    break;
                case 9:
                    view.setBackgroundResource(R.drawable.category_btn_light_gray_large_selected);
                    break;
                case 10:
                    view.setBackgroundResource(R.drawable.category_btn_light_red_large_selected);
                    break;
                case 11:
                    view.setBackgroundResource(R.drawable.category_btn_light_yellow_large_selected);
                    break;
                case 12:
                    view.setBackgroundResource(R.drawable.category_btn_pink_large_selected);
                    break;
                case 13:
                    view.setBackgroundResource(R.drawable.category_btn_sky_large_selected);
                    break;
                case 14:
                    view.setBackgroundResource(R.drawable.category_btn_white_large_selected);
                    break;
            }
        }
    }

    /**
     * The frames for the selected tab. Mode 0 (partly done) uses the "_today" variants and mode 1
     * (finished) the "_selected" variants, for the same 15 colors as changeColor.
     */
    private void changeColorSelected(View view, int categoryColor, int mode) {
        if (mode == 0) {
            switch (categoryColor) {
                case 0:
                    view.setBackgroundResource(R.drawable.category_btn_red_today);
                    break;
                case 1:
                    view.setBackgroundResource(R.drawable.category_btn_yellow_today);
                    break;
                case 2:
                    view.setBackgroundResource(R.drawable.category_btn_green_today);
                    break;
                case 3:
                    view.setBackgroundResource(R.drawable.category_btn_blue_today);
                    break;
                case 4:
                    view.setBackgroundResource(R.drawable.category_btn_gray_today);
                    break;
                case 5:
                    view.setBackgroundResource(R.drawable.category_btn_dark_pink_today);
                    break;
                case 6:
                    view.setBackgroundResource(R.drawable.category_btn_orange_today);
                    break;
                case 7:
                    view.setBackgroundResource(R.drawable.category_btn_light_green_today);
                    break;
                case 8:
                    view.setBackgroundResource(R.drawable.category_btn_purple_today);
                    break;
                case 9:
                    view.setBackgroundResource(R.drawable.category_btn_light_gray_today);
                    break;
                case 10:
                    view.setBackgroundResource(R.drawable.category_btn_light_red_today);
                    break;
                case 11:
                    view.setBackgroundResource(R.drawable.category_btn_light_yellow_today);
                    break;
                case 12:
                    view.setBackgroundResource(R.drawable.category_btn_pink_today);
                    break;
                case 13:
                    view.setBackgroundResource(R.drawable.category_btn_sky_today);
                    break;
                case 14:
                    view.setBackgroundResource(R.drawable.category_btn_white_today);
                    break;
            }
        } else {
            // Finished day: "_selected" frames. Unknown colors leave the background untouched, as
            // in changeColor.
            switch (categoryColor) {
                case 0:
                    view.setBackgroundResource(R.drawable.category_btn_red_selected);
                    break;
                case 1:
                    view.setBackgroundResource(R.drawable.category_btn_yellow_selected);
                    break;
                case 2:
                    view.setBackgroundResource(R.drawable.category_btn_green_selected);
                    break;
                case 3:
                    view.setBackgroundResource(R.drawable.category_btn_blue_selected);
                    break;
                case 4:
                    view.setBackgroundResource(R.drawable.category_btn_gray_selected);
                    break;
                case 5:
                    view.setBackgroundResource(R.drawable.category_btn_dark_pink_selected);
                    break;
                case 6:
                    view.setBackgroundResource(R.drawable.category_btn_orange_selected);
                    break;
                case 7:
                    view.setBackgroundResource(R.drawable.category_btn_light_green_selected);
                    break;
                case 8:
                    view.setBackgroundResource(R.drawable.category_btn_purple_selected);
                    break;
                case 9:
                    view.setBackgroundResource(R.drawable.category_btn_light_gray_selected);
                    break;
                case 10:
                    view.setBackgroundResource(R.drawable.category_btn_light_red_selected);
                    break;
                case 11:
                    view.setBackgroundResource(R.drawable.category_btn_light_yellow_selected);
                    break;
                case 12:
                    view.setBackgroundResource(R.drawable.category_btn_pink_selected);
                    break;
                case 13:
                    view.setBackgroundResource(R.drawable.category_btn_sky_selected);
                    break;
                case 14:
                    view.setBackgroundResource(R.drawable.category_btn_white_selected);
                    break;
            }
        }
    }

    /**
     * Loads a bundled background named like "#BG12" and sets the overlay. A value without a number
     * falls back to showing the overlay with no new image.
     */
    public void setBGImage(String currentBG, Context context) {
        // set bg image
        try {

            // "#BG12" becomes "12". Anything left that is not a number throws
            // NumberFormatException below.
            String bg = currentBG.replace("#BG", "");

            // A number above BG_IMAGE_NUM falls back to image 1. A number of 0 or below passes
            // through unchanged.
            if (Integer.parseInt(bg) > Definition.BG_IMAGE_NUM) {
                bg = "1";
            }

            String resourceName = "bg_" + bg;
            UtilManager.ELog("DDayAddActivity", "BG:" + currentBG + ", resourceName:" + resourceName);
            int resourceID = 0;
            // getIdentifier returns 0 when no drawable has this name, and that 0 is what Glide is
            // then given.
            resourceID = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
            // Scaled with CenterCrop to fill the view, cropping the edges.
            Glide.with(context).load(resourceID).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);


            // Example: "#BG7" hides the overlay, while "#BG12" shows it.
            if (Integer.parseInt(bg) <= 10) {
                // ten or less: hide front overlay
                frontBG.setVisibility(View.GONE);
            } else {
                frontBG.setVisibility(View.VISIBLE);
            }

        } catch (NumberFormatException e) {
            // A non-numeric value leaves the old image in place and shows the overlay.
            frontBG.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the background from the "background_bg" preference: the user's file when the value
     * lacks "#BG", a random bundled image for "#BG_RANDOM", or the named bundled image otherwise.
     */
    public void setBackgroundImg() {
        // Visible by default. The user's-file path returns without changing it, so a custom image
        // is always shown under the overlay.
        frontBG.setVisibility(View.VISIBLE);

        String currentBG = MApp.getMAppContext().getDataManager().getPrefString("background_bg", "#BG1");
        // Keeps the stored text, because currentBG may be replaced by the "#BG1" fallback before
        // the random check.
        String random_check = currentBG;
        if (!currentBG.contains("#BG")) {
            // check file exist
            String backgroundPath = UtilManager.getInstance().getBGFilePath(this);

            // The file path comes from UtilManager. When that file no longer exists, the fallback
            // below is stored for later launches.
            File image = new File(backgroundPath);
            if (image.exists()) {
                // The file is decoded whole into a Bitmap on the calling thread before Glide
                // receives it.
                Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
                Glide.with(this).load(bitmap).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imgLockBG);
                return;
            } else {
                // The fallback is saved so later launches skip the file check.
                currentBG = "#BG1";
                MApp.getMAppContext().getDataManager().setPrefString("background_bg", currentBG);
            }
        }
        // Tested against the original text, so "#BG_RANDOM" picks a new image each time this runs.
        if (random_check.contentEquals("#BG_RANDOM")) {
            Random random = new Random();
            // nextInt(n) + 1 gives 1 to n, with n = BG_IMAGE_NUM, so every bundled image can be
            // picked and setBGImage never sees a number out of range.
            int randomNumber = random.nextInt(Definition.BG_IMAGE_NUM) + 1;
            currentBG = "#BG" + randomNumber;
            setBGImage(currentBG, this);
        } else {
            setBGImage(currentBG, this);
        }
    }



    // 드래그 감지
    @Override
    public void onStartDrag(HabitListViewHolder viewHolder) {
        // Starts a drag of the row the adapter reports. Moving the row is left to
        // HabitTouchHelperCallback.
        mItemTouchHelper.startDrag(viewHolder);
    }
}
