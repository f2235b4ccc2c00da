/*
 * Lists the habit events of one category, chosen through a side menu and kept in the
 * "selected_category" preference, and tells the caller on exit whether anything was reloaded.
 * refreshData reads that preference: -1 makes loadFirstCategoryData pick and store the first
 * database category and then run refreshData again; 0 is an all-categories view built in memory;
 * any other id is fetched, and an id with no row is reset to -1. Tapping a row stores the event
 * and its category in DataManager's static fields and opens HabitDetailActivity. Results from the
 * detail, add, modify and side-menu screens reload the list. exitTotal turns is_refresh into the
 * result code.
 */
package com.pelrivik.habit.view.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.list.HabitTotalListAdapter;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.model.Common.CategoryData;
import com.pelrivik.habit.model.Common.EventData;
import com.pelrivik.habit.view.popup.PopupSideMenu;

public class HabitTotalActivity extends BaseActivity {

    TextView textGuide, textTotalGuide, textSelectCategory;
    ImageView imgCategoryColor;
    RelativeLayout layoutSelectCategory;
    Button btnBack;

    RecyclerView listHabit;
    HabitTotalListAdapter habitListAdapter;
    LinearLayoutManager linearLayoutManager;

    /**
     * Category shown in the header; refreshData treats null as having no category to load events
     * for.
     */
    CategoryData selectedCategoryData;
    /**
     * Holds the "selected_category" preference value read by refreshData; -1 means none is chosen
     * and 0 means the all-categories view.
     */
    int selectedCategoryID = 0;
    /**
     * Becomes true when any returned result reloads data and is not cleared here; exitTotal uses
     * it to choose the result code.
     */
    boolean is_refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit_total);

        // The order is views, then listeners, then data, because refreshData touches the adapter
        // and text views that initView assigns.
        initView();
        setBtnClickListener();

        refreshData();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The decor view is the root of the whole view tree; System.gc() afterwards is only a
        // request to the runtime.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        btnBack = findViewById(R.id.btnBack);

        textGuide = findViewById(R.id.textGuide);
        textSelectCategory = findViewById(R.id.textSelectCategory);
        textTotalGuide = findViewById(R.id.textTotalGuide);

        imgCategoryColor = findViewById(R.id.imgCategoryColor);

        layoutSelectCategory = findViewById(R.id.layoutSelectCategory);

        MApp.getMAppContext().setNormalFontToView(textGuide, textTotalGuide, textSelectCategory);

        {
            listHabit = findViewById(R.id.listHabit);
            linearLayoutManager = new LinearLayoutManager(this);
            listHabit.setLayoutManager(linearLayoutManager);

            habitListAdapter = new HabitTotalListAdapter(this, new MainListClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // Stores the tapped event in a static DataManager field; the edit branch of
                    // onActivityResult reads its categoryID again after the detail screen returns.
                    DataManager.eventData = habitListAdapter.getItem(position);

                    // In the all view selectedCategoryData is only the in-memory placeholder with
                    // id 0, so the event's real category is looked up instead; loadCategory
                    // returns null if that row is gone.
                    if(selectedCategoryID == 0){
                        //전체보기 상태면 일정이 속한 카테고리 불러오기
                        DataManager.categoryData = loadCategory(DataManager.eventData.categoryID);
                    } else {
                        DataManager.categoryData = selectedCategoryData;
                    }

                    // Comes back through REQ_HABIT_DETAIL_ACTIVITY, whose menu result chooses
                    // between editing and reloading.
                    moveToSideActivityForResult(HabitDetailActivity.class, Definition.REQ_HABIT_DETAIL_ACTIVITY);
                }
            });
            // Stable ids need the adapter's getItemId to return one fixed id per row across
            // notifyDataSetChanged.
            habitListAdapter.setHasStableIds(true);
            listHabit.setAdapter(habitListAdapter);
        }

    }

    private void setBtnClickListener(){
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button and the hardware back key both go through exitTotal,
                // so either one reports is_refresh to the caller.
                exitTotal();
            }
        });

        layoutSelectCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToMenuActivity();
            }
        });
    }

    public void refreshData(){
        // The default of -1 covers a preference that was never written.
        selectedCategoryID = MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1);


        if(selectedCategoryID == -1){
            //카테고리를 찾을 수 없을경우 DB를 검색하여 첫번째 카테고리 선택
            loadFirstCategoryData();
            // loadFirstCategoryData stores the id it found, so the second pass takes the else
            // branch. For example, if the first category's id is 5, the preference becomes 5 and
            // the rerun loads category 5, colors its dot and loads its events. With no categories
            // it leaves selectedCategoryData null, which ends the recursion.
            if(selectedCategoryData != null) refreshData();

        } else {
            //선택된 카테고리 로드
            loadCategoryData(); //title 및 점의 색상 표시 .

            // For an id with no database row, loadCategoryData leaves this null and the preference
            // at -1, so nothing is reloaded here and the next refreshData falls through to the
            // first category.
            if(selectedCategoryData != null){ //카테고리가 없을경우 load 하지 않음
                loadHabitData();
            }
        }

    }

    /**
     * Rebuilds the list from every event row fetchAllEvent returns for selectedCategoryID. Columns
     * are read by fixed index, so they must follow that query's column order; index 9 feeds
     * repeatNum and 8 feeds alarmFlag.
     */
    public void loadHabitData(){
        habitListAdapter.clear();

        Cursor data_cursor = MApp.getMAppContext().getDatabase().fetchAllEvent(selectedCategoryID);
        int found_count = data_cursor.getCount();
        // A new cursor sits before its first row, so each moveToNext lands on row i; an empty
        // result runs the loop zero times.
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

            // A separate getCategoryColor query runs for each row, so 10 events cost 11 queries.
            eventData.categoryColor = category_color;

            UtilManager.ELog("MainActivity", "Event:"+event_id+",eventOrder:"+event_order);

            habitListAdapter.addData(eventData);

        }
        data_cursor.close();

        habitListAdapter.notifyDataSetChanged();

        // This runs after loadCategoryData in a normal refresh, so its visibility overrides what
        // loadCategoryData set.
        if(habitListAdapter.getItemCount() == 0){
            textGuide.setVisibility(View.VISIBLE);
        } else {
            textGuide.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the header from selectedCategoryID and sets selectedCategoryData, or resets the
     * selection when the id has no database row.
     */
    public void loadCategoryData(){
        if(selectedCategoryID == 0) {
            //전체보기는 DB에 존재하지 않으므로 따로 처리한다.
            CategoryData categoryData = new CategoryData();
            categoryData.category_id = 0;
            categoryData.category_name = getString(R.string.side_menu_total_category);
            // Index 3 selects the blue dot in changeColor; the name comes from string resources,
            // not from the database.
            categoryData.category_color = 3;
            categoryData.category_order = 0;

            textSelectCategory.setText(categoryData.category_name);
            selectedCategoryData = categoryData;

            imgCategoryColor.setVisibility(View.VISIBLE);
            changeColor(categoryData.category_color);

            // Hidden here; loadHabitData, which refreshData runs next, shows the guide again if
            // the list is empty.
            textGuide.setVisibility(View.GONE);

        } else {
            Cursor category_cursor = MApp.getMAppContext().getDatabase().fetchCategory(selectedCategoryID);
            int found_count = category_cursor.getCount();
            if(found_count > 0){
                category_cursor.moveToNext();
                // Unlike loadCategory, this takes the id from column 0 of the row.
                int category_id = category_cursor.getInt(0);
                String category_name = category_cursor.getString(1);
                int category_color = category_cursor.getInt(2);
                int category_order = category_cursor.getInt(3);

                CategoryData categoryData = new CategoryData();
                categoryData.category_id = category_id;
                categoryData.category_name = category_name;
                categoryData.category_color = category_color;
                categoryData.category_order = category_order;

                textSelectCategory.setText(categoryData.category_name);
                selectedCategoryData = categoryData;

                imgCategoryColor.setVisibility(View.VISIBLE);
                changeColor(categoryData.category_color);

                textGuide.setVisibility(View.GONE);
            } else {
                // Runs before the reset below, so it queries events for the stale id and sets the
                // guide's visibility; the no-category text set afterwards then replaces the
                // guide's text and shows it.
                loadHabitData();

                //선택 된 카테고리 정보를 초기화
                MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);

                selectedCategoryData = null;
                textSelectCategory.setText(R.string.home_no_category);
                imgCategoryColor.setVisibility(View.GONE);

                //카테고리가 없을때 가이드
                textGuide.setText(R.string.home_no_category_guide);
                textGuide.setVisibility(View.VISIBLE);

            }

            // Closed after both branches, because the cursor is open in each of them.
            category_cursor.close();
        }


    }

    /**
     * Looks up a single event's category for the detail and edit flows; returns null for an
     * unknown id and closes the cursor on both paths.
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
     * Picks the first row of fetchAllCategory, whose order depends on that query, and stores its
     * id so the following refreshData loads it. With no rows it stores -1, empties the list and
     * shows the guide.
     */
    public void loadFirstCategoryData(){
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

            // Only the name and selection are set here; the color dot is set when refreshData runs
            // again through loadCategoryData.
            textSelectCategory.setText(categoryData.category_name);
            selectedCategoryData = categoryData;

            //선택 된 카테고리 정보를 저장
            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", category_id);

            textGuide.setVisibility(View.GONE);
        } else {
            //선택 된 카테고리 정보를 초기화
            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);

            selectedCategoryData = null;
            textSelectCategory.setText(R.string.home_no_category);
            imgCategoryColor.setVisibility(View.GONE);
            // Emptied here because refreshData skips loadHabitData while selectedCategoryData is
            // null.
            habitListAdapter.clear();
            habitListAdapter.notifyDataSetChanged();

            //카테고리가 없을때 가이드
            textGuide.setText(R.string.home_no_category_guide);
            textGuide.setVisibility(View.VISIBLE);
        }

        category_cursor.close();

    }

    /**
     * Maps a color index from 0 to 14 onto a small selected-dot drawable, so 3 shows the blue dot;
     * any other value matches no case and leaves the previous image.
     */
    private void changeColor(int color){
        switch (color){
            case 0:
                imgCategoryColor.setImageResource(R.drawable.category_btn_red_small_selected);
                break;

            case 1:
                imgCategoryColor.setImageResource(R.drawable.category_btn_yellow_small_selected);
                break;

            case 2:
                imgCategoryColor.setImageResource(R.drawable.category_btn_green_small_selected);
                break;

            case 3:
                imgCategoryColor.setImageResource(R.drawable.category_btn_blue_small_selected);
                break;

            case 4:
                imgCategoryColor.setImageResource(R.drawable.category_btn_gray_small_selected);
                break;

            case 5:
                imgCategoryColor.setImageResource(R.drawable.category_btn_dark_pink_small_selected);
                break;

            case 6:
                imgCategoryColor.setImageResource(R.drawable.category_btn_orange_small_selected);
                break;

            case 7:
                imgCategoryColor.setImageResource(R.drawable.category_btn_light_green_small_selected);
                break;

            case 8:
                imgCategoryColor.setImageResource(R.drawable.category_btn_purple_small_selected);
                break;

            case 9:
                imgCategoryColor.setImageResource(R.drawable.category_btn_light_gray_small_selected);
                break;

            case 10:
                imgCategoryColor.setImageResource(R.drawable.category_btn_light_red_small_selected);
                break;

            case 11:
                imgCategoryColor.setImageResource(R.drawable.category_btn_light_yellow_small_selected);
                break;

            case 12:
                imgCategoryColor.setImageResource(R.drawable.category_btn_pink_small_selected);
                break;

            case 13:
                imgCategoryColor.setImageResource(R.drawable.category_btn_sky_small_selected);
                break;

            case 14:
                imgCategoryColor.setImageResource(R.drawable.category_btn_white_small_selected);
                break;
        }
    }

    public void moveToMenuActivity(){
        //네비게이션 메뉴로 이동하면서 선택된 날짜정보는 반드시 제거해야 함.
        DataManager.selectedDate = null;

        // The menu is opened with request code REQ_POPUP_SIDE, and a SIDE_MENU_REFRESH_DATA result
        // reruns refreshData, which reads the "selected_category" preference again.
        Intent intent = new Intent(HabitTotalActivity.this, PopupSideMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("SideMenuWhere", 0);
        startActivityForResult(intent, Definition.REQ_POPUP_SIDE);
        // Uses side_enter, a different enter animation from the side_enter_right used by
        // moveToSideActivityForResult.
        overridePendingTransition(R.anim.side_enter, 0);
    }

    public void moveToActivityForResult(Class cls, int requestCode){
        Intent intent = new Intent(HabitTotalActivity.this, cls);
        // CLEAR_TOP with SINGLE_TOP reuses the target if it is already on the task stack instead
        // of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToSideActivityForResult(Class cls, int requestCode){
        Intent intent = new Intent(HabitTotalActivity.this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.side_enter_right, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as RESULT_CANCELED, is ignored and nothing reloads.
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
                        // DataManager.eventData still holds the row tapped before the detail
                        // screen opened, so its categoryID picks the category in the all view.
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

                    // Delete and refresh both reload from the database, and setting is_refresh
                    // makes exitTotal report RESULT_OK.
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

    public void exitTotal(){
        if(is_refresh){
            // RESULT_OK tells the caller that a returned result reloaded data here;
            // RESULT_CANCELED means no result triggered a reload.
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        // finish() adds the fade-out transition after the result is set.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    // On key-down, Back goes through exitTotal so the result code is set;
                    // returning true keeps super from also finishing the screen.
                    exitTotal();
                    return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }
}
