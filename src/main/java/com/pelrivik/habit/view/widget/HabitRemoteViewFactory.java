/*
 * Builds the rows of the home-screen list widget from today's habits that are not yet finished.
 * loadHabitData sets the current time back to midnight and fetches that day's events. For each
 * event it asks the database for progress and category color, and keeps the event only while
 * progress is below its repeat count. onCreate and onDataSetChanged both run that load, so the
 * shared eventDataList is rebuilt whenever the host invalidates the list; getCount and getViewAt
 * then read it. Each row shows name, memo, formatted time and progress, and carries a fill-in
 * intent with the event ID, repeat count and progress. HabitWidget's click template merges that
 * intent and sends it back as a LIST_ACTION broadcast.
 */
package com.pelrivik.habit.view.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.model.Common.EventData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HabitRemoteViewFactory implements RemoteViewsService.RemoteViewsFactory{

    public static final String WIDGET_MEMO_ID = "WidgetMemoID";
    public static final String WIDGET_MEMO_COMPLETE = "WidgetMemoComplete";

    public Context mContext;
    /**
     * Cleared and refilled in place by loadHabitData; getCount and getViewAt index into it, so a
     * position always refers to the list as it stood after the last load.
     */
    List<EventData> eventDataList = new ArrayList<>();

    /**
     * Kept for the package name and color lookups that getViewAt needs when it builds each row.
     */
    public HabitRemoteViewFactory(Context context) {
        mContext = context;
    }

    @Override
    public void onCreate() {
        // First fill of the list; the host reads getCount only after this, and onDataSetChanged
        // repeats the same load later.
        loadHabitData();
    }

    private void loadHabitData() {
        // Today Date
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Setting year, month and day with a zero time keeps the current milliseconds, so the next
        // line clears them; for example 14:35:12.345 becomes 00:00:00.000 of the same day.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The same midnight Date goes to both the event query and progressComplete, so both look
        // at one day.
        Date date = cal.getTime();
        // eventDataList 초기화
        eventDataList.clear();

        // 데이터를 불러온다.
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchEventFromDate(0, date);
        // The cursor starts before the first row, so each moveToNext in the loop lands on the next
        // row, count times in all.
        int count = cursor.getCount();
        for (int i=0 ; i<count ; i++)  {
            cursor.moveToNext();

            // Columns are read by position 0 to 12, so these indices depend on the column order of
            // the query in fetchEventFromDate; a change there shifts every field below.
            int eventID = cursor.getInt(0);
            int categoryID = cursor.getInt(1);
            String eventName = cursor.getString(2);
            int eventType = cursor.getInt(3);
            String startDate = cursor.getString(4);
            String endDate = cursor.getString(5);
            String eventTime = cursor.getString(6);
            String memo = cursor.getString(7);
            int repeatNum = cursor.getInt(8);
            int alarmFlag = cursor.getInt(9);
            int eventOrder = cursor.getInt(10);
            String createDate = cursor.getString(11);
            String deleteDate = cursor.getString(12);

            // 데이터 처리
            int progress = MApp.getMAppContext().getDatabase().progressComplete(eventID, date);

            // Category Color
            int categoryColor = MApp.getMAppContext().getDatabase().getCategoryColor(categoryID);

            // event 저장
            EventData event = new EventData();
            event.eventID = eventID;
            event.categoryID = categoryID;
            event.eventName = eventName;
            event.eventType = eventType;
            event.startDate = startDate;
            event.endDate = endDate;
            event.eventTime = eventTime;
            event.memo = memo;
            event.repeatNum = repeatNum;
            event.alarmFlag = alarmFlag;
            event.eventOrder = eventOrder;
            event.createDate = createDate;
            event.deleteDate = deleteDate;
            event.categoryColor = categoryColor;
            event.progress = progress;
            // Only unfinished events are kept. With repeatNum 3, progress 2 stays and shows as
            // "2/3", while progress 3 is dropped; an event whose repeatNum is 0 is never added,
            // since 0 < 0 fails.
            if (progress < repeatNum) {
                // 아직 완료 안된 것만 추가
                eventDataList.add(event);
            }
        }
        // Closed after all rows have been copied out; nothing below reads the cursor.
        cursor.close();
    }

    @Override
    public void onDataSetChanged() {
        // The host calls this after notifyAppWidgetViewDataChanged on listHabit, which HabitWidget
        // sends after each update and each row click.
        UtilManager.ELog("WIDGET", "onDataSetChanged");
        loadHabitData(); // 화면 다시 로드하기
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // Counts only the unfinished events kept by the last load.
        return eventDataList.size();
    }

    /**
     * Builds a new RemoteViews for each row, so every optional view gets its visibility set
     * explicitly on each path.
     */
    @Override
    public RemoteViews getViewAt(int position) {
        // 아이템 뷰 생성
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_listview_habit);

        // content
        rv.setTextViewText(R.id.textContents, eventDataList.get(position).eventName);

        // memo
        if (eventDataList.get(position).memo != null && eventDataList.get(position).memo.length() > 0) {
            // The memo appears only when it is neither null nor empty; otherwise it is GONE so the
            // row collapses instead of leaving a blank line.
            rv.setViewVisibility(R.id.textMemo, View.VISIBLE);
            rv.setTextViewText(R.id.textMemo, eventDataList.get(position).memo);
        } else {
            rv.setViewVisibility(R.id.textMemo, View.GONE);
        }

        // time
        if (eventDataList.get(position).eventTime == null || eventDataList.get(position).eventTime.length() <= 0) {
            // A null or empty eventTime hides the time view.
            rv.setViewVisibility(R.id.textTime, View.GONE);
        } else {
            rv.setViewVisibility(R.id.textTime, View.VISIBLE);
            // date 정보 변경
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // eventTime is expected as 24-hour "yyyy-MM-dd HH:mm:ss" and is shown in 12-hour form;
            // in an English default locale 18:05:00 becomes "06:05 PM", and other locales change
            // the am/pm marker.
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aaa", Locale.getDefault());
            try {
                // Only the time of day from the parsed Date is displayed; the date part is
                // ignored.
                Date date = dateTimeFormat.parse(eventDataList.get(position).eventTime);
                rv.setTextViewText(R.id.textTime, timeFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                // A string that does not match the pattern hides the time instead of showing raw
                // text.
                rv.setViewVisibility(R.id.textTime, View.GONE);
            }
        }

        // repeat progress
        if (eventDataList.get(position).repeatNum > 1) {
            // The counter appears only for habits repeated more than once; with repeatNum 4 and
            // progress 1 it reads "1/4".
            rv.setViewVisibility(R.id.textProgress, View.VISIBLE);
            rv.setTextViewText(R.id.textProgress, eventDataList.get(position).progress + "/" + eventDataList.get(position).repeatNum);
        } else {
            rv.setViewVisibility(R.id.textProgress, View.GONE);
        }

        // complete
        if (eventDataList.get(position).progress >= eventDataList.get(position).repeatNum) {
            // 완료된 것, 색상 바꿔주기
            changeColor(rv, eventDataList.get(position).categoryColor, 1);
            // Rows at or past their repeat count get the selected category image and dark gray
            // text; all others get the normal image and white text.
            rv.setTextColor(R.id.textContents, UtilManager.getColor(mContext, R.color.color_dark_gray));
        } else {
            changeColor(rv, eventDataList.get(position).categoryColor, 0);
            rv.setTextColor(R.id.textContents, UtilManager.getColor(mContext, R.color.color_white));
        }

        // click event
        // item 클릭 시 이벤트 ID, 반복 횟수, 진행 상태 전달
        Bundle extras = new Bundle();
        // These keys are read by HabitWidget.onReceive under LIST_ACTION. Its defaults of 0 and -1
        // apply when an extra is missing.
        extras.putInt(HabitWidget.LIST_EVENT_ID, eventDataList.get(position).eventID);
        extras.putInt(HabitWidget.LIST_EVENT_REPEAT, eventDataList.get(position).repeatNum);
        extras.putInt(HabitWidget.LIST_EVENT_PROGRESS, eventDataList.get(position).progress);

        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        // The fill-in intent is merged into the PendingIntent template that updateAppWidget sets
        // on listHabit, so a tap on layoutTodo broadcasts LIST_ACTION with these three extras.
        rv.setOnClickFillInIntent(R.id.layoutTodo, fillInIntent);

        return rv;
    }


    /**
     * selectedFlag 0 picks the plain image, and any other value picks the selected one.
     * categoryColor 0 to 14 picks the color, and any other index sets no image, so the layout's
     * own image remains.
     */
    private void changeColor(RemoteViews rv, int categoryColor, int selectedFlag) {
        // 색상 정리
        if (selectedFlag == 0) {
            switch (categoryColor) {
                case 0: // red
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_red_small);
                    break;
                case 1: // yellow
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_yellow_small);
                    break;
                case 2: // green
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_green_small);
                    break;
                case 3: // blue
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_blue_small);
                    break;
                case 4: // gray
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_gray_small);
                    break;
                case 5: // dark_pink
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_dark_pink_small);
                    break;
                case 6: // orange
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_orange_small);
                    break;
                case 7: // light green
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_light_green_small);
                    break;
                case 8: // purple
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_purple_small);
                    break;
                case 9: // light gray
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_light_gray_small);
                    break;
                case 10: // light red
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_light_red_small);
                    break;
                case 11: // light yellow
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_light_yellow_small);
                    break;
                case 12: // pink
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_pink_small);
                    break;
                case 13: // sky
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_sky_small);
                    break;
                case 14: // white
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_white_small);
                    break;
            }
        } else {
            switch (categoryColor) {
                case 0: // red
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_red_small_selected);
                    break;
                case 1: // yellow
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_yellow_small_selected);
                    break;
                case 2: // green
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_green_small_selected);
                    break;
                case 3: // blue
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_blue_small_selected);
                    break;
                case 4: // gray
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_gray_small_selected);
                    break;
                case 5: // dark_pink
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_dark_pink_small_selected);
                    break;
                case 6: // orange
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_orange_small_selected);
                    break;
                case 7: // light green
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_light_green_small_selected);
                    break;
                case 8: // purple
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_purple_small_selected);
                    break;
                case 9: // light gray
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_light_gray_small_selected);
                    break;
                case 10: // light red
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_light_red_small_selected);
                    break;
                case 11: // light yellow
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_light_yellow_small_selected);
                    break;
                case 12: // pink
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_pink_small_selected);
                    break;
                case 13: // sky
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_sky_small_selected);
                    break;
                case 14: // white
                    rv.setImageViewResource(R.id.imgCategoryColor, R.drawable.category_btn_white_small_selected);
                    break;
            }
        }
    }

    /**
     * Returning null lets the host use its default loading row.
     */
    @Override
    public RemoteViews getLoadingView() {
        // 로딩뷰 설정 안 함 (기본 로딩뷰 사용)
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single widget_listview_habit layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports ID 0 and hasStableIds is false, so the host cannot match rows
        // across reloads by ID.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Data Id 고정/안고정 여부
        return false;
    }
}
