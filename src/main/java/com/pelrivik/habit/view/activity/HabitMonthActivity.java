/*
 * Shows a seven-column month calendar grid above a list of habit events, and reloads that list
 * when a child screen returns a change. onCreate builds the views in initView and then fills the
 * list through refreshData and loadHabitData, which read every event row for selectedCategoryID
 * from the app database. The calendar adapter is handed the BaseCalendar built in initView, and
 * the month label formats that same calendar's time. onActivityResult routes results from the side
 * menu, detail, add and modify screens. An edit result puts category data into a DataManager
 * static field before HabitAddActivity is opened.
 */
package com.pelrivik.habit.view.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.list.HabitMonthAdapter;
import com.pelrivik.habit.container.list.HabitTotalListAdapter;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.manager.BaseCalendar;
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.model.Common.CategoryData;
import com.pelrivik.habit.model.Common.EventData;
import com.pelrivik.habit.view.popup.PopupSideMenu;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class HabitMonthActivity extends BaseActivity {

    TextView textGuide, textMonthLabel;
    RecyclerView listHabit;

    HabitTotalListAdapter habitListAdapter;
    LinearLayoutManager linearLayoutManager;

    RecyclerView listCalendar;
    GridLayoutManager gridLayoutManager;
    HabitMonthAdapter calendarAdapter;
    BaseCalendar baseCalendar;

    /**
     * Category passed to the edit screen in onActivityResult when selectedCategoryID is not 0.
     */
    CategoryData selectedCategoryData;
    /**
     * Category filter handed to fetchAllEvent; at 0, onActivityResult looks up the event's own
     * category instead of using selectedCategoryData.
     */
    int selectedCategoryID = 0;
    /**
     * Set to true whenever a returned result triggers refreshData.
     */
    boolean is_refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit_month);

        // initView must run first: loadHabitData uses habitListAdapter and textGuide, which stay
        // null until initView assigns them.
        initView();
        setBtnClickListener();
        refreshData();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the closing screen fades out, with no enter animation (0)
        // for the screen beneath it.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The decor view is the root of the whole view tree, so every child view is reachable from
        // it; System.gc() is only a request the runtime may ignore.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        textGuide = findViewById(R.id.textGuide);
        textMonthLabel = findViewById(R.id.textMonthLabel);

        MApp.getMAppContext().setNormalFontToView(textGuide, textMonthLabel);

        {
            listHabit = findViewById(R.id.listHabit);
            linearLayoutManager = new LinearLayoutManager(this);
            listHabit.setLayoutManager(linearLayoutManager);

            habitListAdapter = new HabitTotalListAdapter(this, new MainListClickListener() {
                @Override
                public void onItemClick(int position, View v) {

                }
            });
            // Stable ids let RecyclerView keep each row's view across notifyDataSetChanged, which
            // needs the adapter's getItemId to return one fixed id per item.
            habitListAdapter.setHasStableIds(true);
            listHabit.setAdapter(habitListAdapter);
        }


        {
            baseCalendar = new BaseCalendar();
            // The calendar must be initialized before its time is formatted for the label and
            // before the grid adapter is built on it.
            baseCalendar.initBaseCalendar();

            String locale_language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
            String pattern = "MMM, yyyy";
            // Korean locales get a year-first pattern; every other language gets the abbreviated
            // month name, a comma and the four-digit year.
            if(locale_language.contentEquals("ko")) pattern = "yyyy년 M월";

            // Locale.getDefault() decides the language of the month name, and it can differ from
            // the resource configuration locale checked above.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            textMonthLabel.setText(sdf.format(baseCalendar.calendar.getTime()));



            listCalendar = findViewById(R.id.listCalendar);
            // Seven columns, so each grid row holds one week of day cells.
            gridLayoutManager = new GridLayoutManager(this, 7);
            listCalendar.setLayoutManager(gridLayoutManager);

            calendarAdapter = new HabitMonthAdapter(this, baseCalendar, new MainListClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    UtilManager.ELog("MainActivity", "Position:"+position);
                }
            });
            listCalendar.setAdapter(calendarAdapter);
            // Tells RecyclerView that adapter changes do not change the grid's own size, so it can
            // skip a full relayout for them.
            listCalendar.setHasFixedSize(true);

            calendarAdapter.notifyDataSetChanged();
        }

    }

    public void refreshData(){
        loadHabitData();
    }

    public void loadHabitData(){
        // Cleared first so that a reload replaces the list instead of adding to it.
        habitListAdapter.clear();

        Cursor data_cursor = MApp.getMAppContext().getDatabase().fetchAllEvent(selectedCategoryID);
        int found_count = data_cursor.getCount();
        // A new cursor sits before its first row, so the moveToNext at the top of each pass lands
        // on row i; an empty result runs the loop zero times.
        for(int i =0; i< found_count; i++){
            data_cursor.moveToNext();
            int event_id = data_cursor.getInt(0);
            int category_id = data_cursor.getInt(1);
            String event_name = data_cursor.getString(2);
            int event_type = data_cursor.getInt(3);
            String start_date = data_cursor.getString(4);
            String end_date = data_cursor.getString(5);
            String event_time = data_cursor.getString(6);
            String memo = data_cursor.getString(7);
            // Columns are read by fixed index, so these numbers must match the column order of the
            // fetchAllEvent query; index 9 feeds repeatNum and 8 feeds alarmFlag.
            int repeat_num = data_cursor.getInt(9);
            int alarm_flag = data_cursor.getInt(8);
            int event_order = data_cursor.getInt(10);
            String create_date = data_cursor.getString(11);
            String delete_date = data_cursor.getString(12);

            //일정의 카테고리 색상 로드
            int category_color = MApp.getMAppContext().getDatabase().getCategoryColor(category_id);


            EventData eventData = new EventData();
            eventData.eventID = event_id;
            eventData.categoryID = category_id;
            eventData.eventName = event_name;
            eventData.eventType = event_type;
            eventData.startDate = start_date;
            eventData.endDate = end_date;
            eventData.eventTime = event_time;
            eventData.memo = memo;
            eventData.repeatNum = repeat_num;
            eventData.alarmFlag = alarm_flag;
            eventData.eventOrder = event_order;
            eventData.createDate = create_date;
            eventData.deleteDate = delete_date;

            // The color comes from a separate getCategoryColor query for each row, so a list of 10
            // events costs 11 queries.
            eventData.categoryColor = category_color;

            UtilManager.ELog("MainActivity", "Event:"+event_id+",eventOrder:"+event_order);

            habitListAdapter.addData(eventData);

        }
        data_cursor.close();

        habitListAdapter.notifyDataSetChanged();

        // The guide shows only when no event was added; for example, found_count 0 leaves
        // getItemCount at 0.
        if(habitListAdapter.getItemCount() == 0){
            textGuide.setVisibility(View.VISIBLE);
        } else {
            textGuide.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up one category and returns null when no row matches; the id comes from cid, not
     * column 0, and the cursor is closed on both paths.
     */
    public CategoryData loadCategory(int cid){
        Cursor category_cursor = MApp.getMAppContext().getDatabase().fetchCategory(cid);
        int found_count = category_cursor.getCount();
        if(found_count > 0){
            category_cursor.moveToNext();
            String category_name = category_cursor.getString(1);
            int category_color = category_cursor.getInt(2);
            int category_order = category_cursor.getInt(3);

            CategoryData categoryData = new CategoryData();
            categoryData.category_id = cid;
            categoryData.category_name = category_name;
            categoryData.category_color = category_color;
            categoryData.category_order = category_order;


            category_cursor.close();

            return categoryData;
        } else {
            category_cursor.close();
            return null;
        }
    }

    /**
     * Returns the first row of fetchAllCategory, or null when there are no categories; which
     * category comes first depends on that query's ordering.
     */
    public CategoryData loadFirstCategory(){
        Cursor category_cursor = MApp.getMAppContext().getDatabase().fetchAllCategory();
        int category_count = category_cursor.getCount();
        if(category_count > 0){
            category_cursor.moveToNext();
            int category_id = category_cursor.getInt(0);
            String category_name = category_cursor.getString(1);
            int category_color = category_cursor.getInt(2);
            int category_order = category_cursor.getInt(3);

            CategoryData categoryData = new CategoryData();
            categoryData.category_id = category_id;
            categoryData.category_name = category_name;
            categoryData.category_color = category_color;
            categoryData.category_order = category_order;


            category_cursor.close();

            return categoryData;
        } else {
            category_cursor.close();
            return null;
        }
    }

    private void setBtnClickListener(){

    }

    public void moveToActivityForResult(Class cls, int requestCode){
        Intent intent = new Intent(HabitMonthActivity.this, cls);
        // CLEAR_TOP with SINGLE_TOP reuses the target if it is already on the task stack instead
        // of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
        // Called right after startActivityForResult so fade_in applies to the opened screen, while
        // the current one gets no exit animation (0).
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToSideActivityForResult(Class cls, int requestCode){
        Intent intent = new Intent(HabitMonthActivity.this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.side_enter_right, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as RESULT_CANCELED from backing out, is ignored, so no
        // reload happens.
        if(resultCode != RESULT_OK) return;

        switch (requestCode){
            case Definition.REQ_POPUP_SIDE:
                // A missing extra reads as 0.
                int side_result = data.getIntExtra("SideMenuResult", 0);
                switch (side_result){
                    case PopupSideMenu.SIDE_MENU_REFRESH_DATA: {
                        is_refresh = true;
                        refreshData();
                    } break;
                }
                break;

            case Definition.REQ_HABIT_DETAIL_ACTIVITY:
                int menu_type = data.getIntExtra("HabitDetailMenuResult", 0);
                switch (menu_type){
                    case HabitDetailActivity.HABIT_EDIT:
                        // The edit screen is handed DataManager.categoryData; this relies on
                        // DataManager.eventData having been set before the detail screen opened,
                        // and loadCategory leaves null when the event's category row is gone.
                        if(selectedCategoryID == 0){
                            //전체보기 상태면 일정이 속한 카테고리 불러오기
                            DataManager.categoryData = loadCategory(DataManager.eventData.categoryID);
                        } else {
                            DataManager.categoryData = selectedCategoryData;
                        }

                        // Opened with the modify request code, so its OK result comes back to the
                        // REQ_HABIT_MODIFY_ACTIVITY case below and reloads the list.
                        moveToSideActivityForResult(HabitAddActivity.class, Definition.REQ_HABIT_MODIFY_ACTIVITY);
                        break;

                    case HabitDetailActivity.HABIT_DELETE:
                    case HabitDetailActivity.HABIT_REFRESH: {
                        is_refresh = true;
                        refreshData();
                    } break;
                }
                break;
            case Definition.REQ_HABIT_MODIFY_ACTIVITY:
            case Definition.REQ_HABIT_ADD_ACTIVITY: {
                is_refresh = true;
                refreshData();
            }
            break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    // On key-down, Back goes through finish() and its fade-out; returning true
                    // keeps super from also handling the key.
                    finish();
                    return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }
}
