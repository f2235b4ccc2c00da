/*
 * Shows a slide-in side menu that lists the habit categories read from the database and lets the
 * user pick one category or all of them. It also opens pop-ups for adding and managing categories
 * and for the display, system, reward-ad and alarm settings. Two flags decide what the caller gets
 * back: is_refresh chooses RESULT_OK over RESULT_CANCELED, and is_refresh_data chooses
 * SIDE_MENU_REFRESH_DATA over SIDE_MENU_REFRESH when the menu is closed through the dim area or
 * the back key. onCreate reads menu_where before initView because the adapter is built with it,
 * and initView must run before checkReward and loadCategoryListData because both use the views and
 * the adapter.
 */
package com.pelrivik.habit.view.popup;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.alarm.AlarmController;
import com.pelrivik.habit.container.list.CategorySideListAdapter;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.model.Common.CategoryData;
import com.pelrivik.habit.view.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PopupSideMenu extends BaseActivity {

    public static final String TAG = "PopupSideMenu";
    /**
     * Intent extra the caller sets to choose the menu mode; 0 hides the top menu, the sub menu and
     * the remaining-habit count.
     */
    public static final String SIDE_MENU_WHERE = "SideMenuWhere";
    /**
     * Result extra that carries SIDE_MENU_REFRESH or SIDE_MENU_REFRESH_DATA back to the caller,
     * set only when is_refresh is true.
     */
    public static final String SIDE_MENU_RESULT = "SideMenuResult";

    public static final int SIDE_MENU_REFRESH = 1;
    public static final int SIDE_MENU_REFRESH_DATA = 2;

    View blank;
    Button btnAdd,btnManage;

    TextView textNum,textDateLabel,textGuide,textTotalCategory;
    RelativeLayout layoutTotalCategory,layoutSetting,
            layoutDisplay,layoutRemoveAds,layoutSubMenu,
            layoutTopMenu,layoutAlarm;
    RecyclerView listEdit;
    LinearLayoutManager linearLayoutManager;
    CategorySideListAdapter categoryListAdapter;


    TextView textAlarm,textDisplay,textSetting,textRemoveAds;

    /**
     * Mode copied from SIDE_MENU_WHERE in onCreate and also handed to the adapter; any non-zero
     * value shows the full menu.
     */
    int menu_where = 0;
    /**
     * is_refresh is set by every action that should produce RESULT_OK; is_refresh_data is read
     * only when the menu is dismissed through the dim area or the back key.
     */
    boolean is_refresh = false,is_refresh_data = false;
    /**
     * True while a reward period is still running, as worked out by checkReward; while true,
     * tapping the remove-ads row shows a toast instead of opening the reward pop-up.
     */
    boolean is_reward_ad_off = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_side_menu);

        Intent intent = getIntent();
        // A missing extra falls back to 1, so the full menu is shown unless the caller passes 0
        // explicitly.
        menu_where = intent.getIntExtra(SIDE_MENU_WHERE,1);

        initView();
        setBtnClickListener();
        checkReward();
        loadCategoryListData();


        if(menu_where == 0) {
            layoutSubMenu.setVisibility(View.GONE);
            layoutTopMenu.setVisibility(View.GONE);
            textNum.setVisibility(View.GONE);
        }
        else {
            layoutSubMenu.setVisibility(View.VISIBLE);
            layoutTopMenu.setVisibility(View.VISIBLE);

            // The count shown is total minus completed for DataManager.selectedDate; for example,
            // 5 total with 2 completed shows 3.
            int total = MApp.getMAppContext().getDatabase().numTotalCompleteFromDate(0, DataManager.selectedDate);
            int completeNum = MApp.getMAppContext().getDatabase().numCompleteFromDate(0, DataManager.selectedDate);

            int result = total -  completeNum; //남은 습관 개수
            textNum.setText(String.valueOf(result)+"");

            setDateLabel();

        }


    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition is set after super.finish() so it applies to the closing of this
        // activity.
        overridePendingTransition(0,R.anim.side_exit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Recycles the whole view tree from the decor view down when the activity is destroyed.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The fade-in runs only when the dim area is invisible, which is the state the fade-out
        // handlers leave it in; it becomes visible at animation start so it shows while the
        // animation plays.
        if(blank.getVisibility() == View.INVISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    blank.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            blank.startAnimation(anim);

        }

    }

    private void initView() {

        blank = (View) findViewById(R.id.layoutSpare);
        textGuide = (TextView) findViewById(R.id.textGuide);
        btnManage = (Button) findViewById(R.id.btnManage);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        textTotalCategory = (TextView) findViewById(R.id.textTotalCategory);
        textNum = (TextView) findViewById(R.id.textNum);
        textDateLabel = (TextView) findViewById(R.id.textDateLabel);
        layoutTotalCategory = (RelativeLayout) findViewById(R.id.layoutTotalCategory);

        textDisplay = (TextView) findViewById(R.id.textDisplay);
        textSetting = (TextView) findViewById(R.id.textSetting);
        textRemoveAds = (TextView) findViewById(R.id.textRemoveAds);
        textAlarm = (TextView) findViewById(R.id.textAlarm);

        layoutDisplay = (RelativeLayout) findViewById(R.id.layoutDisplay);
        layoutSetting = (RelativeLayout) findViewById(R.id.layoutSetting);
        layoutRemoveAds = (RelativeLayout) findViewById(R.id.layoutRemoveAds);

        layoutTopMenu = (RelativeLayout) findViewById(R.id.layoutTopMenu);
        layoutSubMenu = (RelativeLayout) findViewById(R.id.layoutSubMenu);
        layoutAlarm = (RelativeLayout) findViewById(R.id.layoutAlarm);


        MApp.getMAppContext().setNormalFontToView(textGuide,btnAdd,btnManage,textTotalCategory
                ,textAlarm,textNum,textRemoveAds,textDisplay,textSetting);


        listEdit = (RecyclerView) findViewById(R.id.listEdit);
        linearLayoutManager = new LinearLayoutManager(this);
        listEdit.setLayoutManager(linearLayoutManager);

        // A tap on a row stores the chosen category both in DataManager and in the
        // "selected_category" preference. is_refresh must be set before exitSideMenu, otherwise
        // the caller would get RESULT_CANCELED and would not reload.
        categoryListAdapter = new CategorySideListAdapter(this, menu_where, new MainListClickListener() {

            @Override
            public void onItemClick(int pos, View v) {

                DataManager.categoryData = categoryListAdapter.getItem(pos);
                MApp.getMAppContext().getDataManager()
                        .setPrefInteger("selected_category", DataManager.categoryData.category_id);

                is_refresh = true;
                exitSideMenu(SIDE_MENU_REFRESH_DATA);


            }
        });

        listEdit.setAdapter(categoryListAdapter);



    }


    private void setBtnClickListener() {

        // A tap on the dim area fades it out and closes the menu only when the animation ends. The
        // result code then depends on whether any pop-up has already set is_refresh_data.
        blank.setOnClickListener(v -> {
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    blank.setVisibility(View.INVISIBLE);
                    if(is_refresh_data) {
                        exitSideMenu(SIDE_MENU_REFRESH_DATA);
                    }
                    else {
                        exitSideMenu(SIDE_MENU_REFRESH);
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            blank.startAnimation(anim);


        });

        layoutTotalCategory.setOnClickListener(v -> {

            // "All categories" clears the chosen category and stores -1 in the preference when the
            // list is empty, or 0 when it is not.
            DataManager.categoryData = null;

            if(categoryListAdapter.getItemCount() == 0){
                MApp.getMAppContext().getDataManager()
                        .setPrefInteger("selected_category", -1);
            }
            else{
                MApp.getMAppContext().getDataManager()
                        .setPrefInteger("selected_category", 0);
            }
            is_refresh = true;

            exitSideMenu(SIDE_MENU_REFRESH_DATA);

        });


        btnAdd.setOnClickListener(v -> {


            DataManager.categoryData = null;
            moveToActivityForResult(PopupCategoryAdd.class, Definition.REQ_POPUP_CATEGORY_ADD);



        });

        btnManage.setOnClickListener(v -> {

            // The manage pop-up opens only when at least one category exists; an empty list gets a
            // toast instead.
            if(categoryListAdapter.getItemCount() == 0) {
                Toast.makeText(this,R.string.category_manage_no_category, Toast.LENGTH_SHORT).show();
            }
            else {
                moveToActivityForResult(PopupCategoryManage.class, Definition.REQ_POPUP_CATEGORY_MANAGE);
            }

        });

        layoutDisplay.setOnClickListener(v -> {

            moveToActivityForResult(PopupSettingDisplay.class,Definition.REQ_POPUP_SETTING_DISPLAY);


        });

        layoutSetting.setOnClickListener(v -> {

            moveToActivityForResult(PopupSettingSystem.class,Definition.REQ_POPUP_SETTING_SYSTEM);

        });


        layoutRemoveAds.setOnClickListener(v -> {
            if(is_reward_ad_off) {
                Toast.makeText(this, getString(R.string.ad_remove_off), Toast.LENGTH_SHORT).show();
            }
            else{
                // Request code 1131 matches the 1131 case in onActivityResult, which recomputes
                // the reward state.
                moveToActivityForResult(PopupRewardAd.class,1131);
            }

        });

        layoutAlarm.setOnClickListener(v -> {
            // Without notification permission the permission pop-up opens first; if the user
            // agrees, agreedNotiPermission clicks this row again.
            if(!checkNotiPermission()) {
                moveToActivityForResult(PopupPermissionNoti.class,Definition.REQ_NOTIFICATION_PERMISSION);
            }
            else {
                moveToActivityForResult(PopupSettingAlarm.class, Definition.REQ_POPUP_SETTING_ALARM);
            }

        });



    }

    /**
     * When is_refresh is false the result is RESULT_CANCELED and where is ignored, so the caller
     * sees no SIDE_MENU_RESULT extra.
     */
    public void exitSideMenu(int where) {

        if(is_refresh) {
            Intent intent = new Intent();
            intent.putExtra(SIDE_MENU_RESULT,where);
            setResult(RESULT_OK,intent);
        }
        else {
            setResult(RESULT_CANCELED);
        }

        finish();


    }

    /**
     * Picks a pattern from the language of the app's resource configuration: English, Korean, or a
     * day-before-month pattern for every other language. The text itself is then formatted with
     * Locale.getDefault(), which may differ from that resource locale.
     */
    public void setDateLabel() {
        SimpleDateFormat format;

        Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
        String strLang = systemLocale.getLanguage();
        String datePattern;

        if (strLang.contentEquals("en")) {


            datePattern = "EEEE, MMM d"; //요일, 월 일
        }
        else if (strLang.contentEquals("ko")) {

            datePattern = "M월 d일 EE요일"; //월 일 요일
        }
        else {
            datePattern = "EEEE, d MMM"; //요일, 일 월
        }

        format = new SimpleDateFormat(datePattern, Locale.getDefault());
        textDateLabel.setText(format.format(DataManager.selectedDate));

    }

    /**
     * Rebuilds the adapter from fetchAllCategory by reading columns by position 0 to 3 (id, name,
     * color, order), so the query's column order must match. The guide text is shown only when no
     * categories come back.
     */
    public void loadCategoryListData() {

        Cursor c = MApp.getMAppContext().getDatabase().fetchAllCategory();

        int totalCategory = c.getCount();


        // clear data
        categoryListAdapter.clear();

        for (int i = 0; i < totalCategory; i++) {
            // The cursor starts before the first row, so the first moveToNext lands on row 0, and
            // the loop advances one row per pass up to getCount.
            c.moveToNext();

            int categoryID = c.getInt(0); //column.id
            String categoryName = c.getString(1); //column.category_name
            int categoryColor = c.getInt(2); //column.category_color
            int category_order = c.getInt(3); //column.category_order



            CategoryData categoryData = new CategoryData();
            categoryData.category_id = categoryID;
            categoryData.category_name = categoryName;
            categoryData.category_color = categoryColor;
            categoryData.category_order = category_order;


            //리스트뷰에 셋팅하기

            UtilManager.ELog("SideMenu", "categoryID:" + categoryID + ",categoryName:" + categoryName);

            categoryListAdapter.addData(categoryData);


        }

        // The cursor is closed once every row has been copied into CategoryData objects, and the
        // list is then redrawn from the adapter's own data.
        c.close();
        categoryListAdapter.notifyDataSetChanged();

        if(categoryListAdapter.getItemCount() > 0) {
            textGuide.setVisibility(View.GONE);
        }
        else {
            textGuide.setVisibility(View.VISIBLE);
        }
    }


    /**
     * CLEAR_TOP together with SINGLE_TOP reuses an instance of the target that is already on top
     * instead of stacking a second one. The request code tells onActivityResult which pop-up
     * returned.
     */
    public void moveToActivityForResult(Class activityClass, int requestCode ) {

        Intent intent = new Intent(this, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in,0);

    }

    /**
     * Creates the notification channels, starts the daily alarm and the service, then clicks the
     * alarm row again so its handler re-checks the permission and can open the alarm settings.
     */
    public void agreedNotiPermission() {
        MApp.getMAppContext().createNotiChannels();
        AlarmController.getInstance(this).startDailyAlarm();
        serviceStart();

        layoutAlarm.callOnClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every non-OK result is ignored, so none of the flags change when a pop-up is cancelled.
        if (resultCode !=RESULT_OK ) return;

        switch (requestCode) {
            // These request codes reload the category list and, in the full-menu mode, recount the
            // remaining habits, and they mark both data and view for refresh.
            case 1010:
            case Definition.REQ_POPUP_CATEGORY_MANAGE:
            case Definition.REQ_POPUP_SETTING_SYSTEM:
                is_refresh_data = true; is_refresh = true;

                loadCategoryListData();

                if (menu_where != 0) {
                    int total = MApp.getMAppContext().getDatabase().numTotalCompleteFromDate(0, DataManager.selectedDate);
                    int completeNum = MApp.getMAppContext().getDatabase().numCompleteFromDate(0, DataManager.selectedDate);

                    int result = total -  completeNum; //남은 습관 개수
                    textNum.setText(String.valueOf(result) + "");

                }


                break;
            // The add pop-up returns only a name and a color. The row is inserted at the next
            // order value, and the id returned by createCategory is narrowed to int, then appended
            // to the adapter without reloading the whole list.
            case Definition.REQ_POPUP_CATEGORY_ADD:
                is_refresh_data = true; is_refresh = true;

                // The data intent is used without a null check here, so this branch relies on the
                // add pop-up always returning one with RESULT_OK.
                String categoryName = data.getStringExtra("CategoryName");
                int categoryColor = data.getIntExtra("CategoryColor",0);
                int nextOrder = MApp.getMAppContext().getDatabase().getNextCategoryOrder();
                int categoryId = (int) MApp.getMAppContext().getDatabase().createCategory(categoryName,categoryColor,nextOrder);

                CategoryData categoryData = new CategoryData();
                categoryData.category_id = categoryId;
                categoryData.category_color = categoryColor;
                categoryData.category_order = nextOrder;
                categoryData.category_name = categoryName;
                categoryListAdapter.addData(categoryData);

                if(categoryListAdapter.getItemCount() > 0) {
                    textGuide.setVisibility(View.GONE);
                }
                else {
                    textGuide.setVisibility(View.VISIBLE);
                }

                categoryListAdapter.notifyDataSetChanged();
                Toast.makeText(this, getResources().getString(R.string.category_add_complete2), Toast.LENGTH_SHORT).show();

                break;

            // Sets only is_refresh, so the caller gets SIDE_MENU_REFRESH here unless another
            // pop-up has already set is_refresh_data.
            case 1131:

                is_refresh = true;
                checkReward();
                break;

            // Display changes mark both flags, so closing the menu returns SIDE_MENU_REFRESH_DATA.
            case Definition.REQ_POPUP_SETTING_DISPLAY:

                is_refresh_data = true; is_refresh = true;
                break;

            // An OK result from the alarm settings changes no state here.
            case Definition.REQ_POPUP_SETTING_ALARM:



                break;

            case Definition.REQ_NOTIFICATION_PERMISSION:

                // A refusal opens a notice screen with the notification guide text instead of the
                // alarm settings.
                boolean is_agreed = data.getBooleanExtra("PopupSelectResult",false);
                if(is_agreed) {
                    agreedNotiPermission();
                }
                else {
                    moveToNoticeActivity(this,getString(R.string.noti_guide_title),getString(R.string.noti_guide_message),getString(R.string.close),false,0);
                }


                break;
                default:
                    break;
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handled the same way as a tap on the dim area: fade out, then exit.
        // Every other key goes to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (keyCode) {

                case KeyEvent.KEYCODE_BACK:
                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            blank.setVisibility(View.INVISIBLE);
                            if(is_refresh_data) {
                                exitSideMenu(SIDE_MENU_REFRESH_DATA);
                            }
                            else {
                                exitSideMenu(SIDE_MENU_REFRESH);
                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    blank.startAnimation(anim);

                    return true;

            }

        }

        return super.onKeyDown(keyCode, event);

    }

    public void checkReward(){

        // An empty stored time leaves rtTime at 0, so removing ads is offered when no reward has
        // been recorded.
        String reward_time = MApp.getMAppContext().getDataManager().getPrefString("ad_remove_time", "");
        int rtTime = 0;

        if (reward_time.length() > 0) {
            Date date = UtilManager.stringToDate(reward_time);

            Date now_date = new Date();
            // Remaining time is 24 minus UtilManager.getDiffTime from the stored time to now; for
            // example, a difference of 10 gives 14, which is shown in the label.
            rtTime = 24 - UtilManager.getDiffTime(date, now_date);

        }


        UtilManager.ELog(TAG,"remainTime : " + rtTime);

        // Zero or a negative value means the reward period is over: the pink "remove today" row is
        // shown and the reward pop-up can be opened again.
        if(rtTime <= 0) {
            is_reward_ad_off = false;
            textRemoveAds.setText(R.string.ad_remove_today);
            layoutRemoveAds.setBackgroundColor(
                    UtilManager.getColor(this, R.color.color_pink));
        }
        else {
            is_reward_ad_off = true;

            String textString = getString(R.string.ad_remove) + " ("+rtTime+getString(R.string.ad_remove_remained)+")";
            textRemoveAds.setText(textString);
            layoutRemoveAds.setBackgroundColor(
                    UtilManager.getColor(this, R.color.color_dark_gray));

        }

    }

}
