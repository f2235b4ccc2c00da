/*
 * Shows a month grid where each day's cell reflects how much of the selected category's habits
 * were completed, plus a list of the habits due on the selected day, where each habit can be
 * stepped forward or undone. The displayed month lives in baseCalendar, the highlighted day in
 * selectedCalendar, and the category in selectedCategoryID/selectedCategoryData, which are
 * resolved from the "selected_category" preference. Redrawing always runs in this order:
 * refreshData resolves the category, loadCompleteData fills dayDataList with per-day progress,
 * then loadCalendar reads dayDataList to build the grid cells. loadHabitSelected separately lists
 * the events for selectedCalendar's date. Any change sets is_refresh, so leaving the screen
 * returns RESULT_OK to the caller.
 */
package com.pelrivik.habit.view.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.list.CalendarHabitListAdapter;
import com.pelrivik.habit.container.list.CalendarTotalAdapter;
import com.pelrivik.habit.container.listener.HabitClickListener;
import com.pelrivik.habit.container.listener.HabitTouchHelperCallback;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.manager.BaseCalendar;
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.model.Common.CategoryData;
import com.pelrivik.habit.model.Common.DayData;
import com.pelrivik.habit.model.Common.EventData;
import com.pelrivik.habit.view.popup.PopupCategorySelect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarActivity extends BaseActivity {

    Button btnToday;
    Button btnMonthLeft;
    Button btnMonthRight;
    TextView textMonthLabel;
    Button btnBack;

    TextView textDaySun;
    TextView textDayMon;
    TextView textDayTue;
    TextView textDayWed;
    TextView textDayThi;
    TextView textDayFri;
    TextView textDaySat;

    RecyclerView listCalendar;
    GridLayoutManager gridLayoutManager;
    CalendarTotalAdapter calendarAdapter;

    RelativeLayout layoutSelectCategory;
    ImageView imgCategoryColor;
    TextView textSelectCategory;

    /**
     * Fixed to the moment the activity was created; it is not updated later, so the today marker
     * does not move past midnight while the screen stays open.
     */
    Calendar todayCalendar;
    /**
     * The day whose habits are listed. It can lie in a different month from the one shown in the
     * grid, so comparisons against it always check year, month and day.
     */
    Calendar selectedCalendar;
    TextView textSelectedDate;

    TextView textGuide;
    RecyclerView listGoal;
    CalendarHabitListAdapter habitListAdapter;
    LinearLayoutManager linearLayoutManager;
    private Vibrator vibrator;

    BaseCalendar baseCalendar;
    /**
     * Always holds 31 slots indexed by day of month minus one, giving the summed completion
     * progress for the displayed month; loadCompleteData rebuilds it and loadCalendar reads it.
     */
    List<DayData> dayDataList = new ArrayList<>();

    CategoryData selectedCategoryData;
    /**
     * Becomes true on any completion, undo, category change or habit edit, and only decides the
     * result code in exitDetails.
     */
    boolean is_refresh = false;

    ItemTouchHelper mItemTouchHelper;
    /**
     * Mirrors the "selected_category" preference: -1 means no category, 0 is the synthetic total
     * category built in loadCategoryData, and any other value is a category row id.
     */
    int selectedCategoryID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // Views and adapters must exist before refreshData and loadHabitSelected run, because
        // those write into textGuide, the category views and both adapters.
        initView();
        setBtnClickListener();

        todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(new Date());

        selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(new Date());

        // refreshData runs first so selectedCategoryID is read from the preference before
        // loadHabitSelected uses it in the event query.
        refreshData();
        loadHabitSelected();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        btnToday = (Button)findViewById(R.id.btnToday);
        btnMonthLeft = (Button)findViewById(R.id.btnMonthLeft);
        btnMonthRight = (Button)findViewById(R.id.btnMonthRight);
        textMonthLabel = (TextView)findViewById(R.id.textMonthLabel);
        btnBack = (Button)findViewById(R.id.btnBack);

        textDaySun = (TextView)findViewById(R.id.textDaySun);
        textDayMon = (TextView)findViewById(R.id.textDayMon);
        textDayTue = (TextView)findViewById(R.id.textDayTue);
        textDayWed = (TextView)findViewById(R.id.textDayWed);
        textDayThi = (TextView)findViewById(R.id.textDayThi);
        textDayFri = (TextView)findViewById(R.id.textDayFri);
        textDaySat = (TextView)findViewById(R.id.textDaySat);

        textSelectedDate = (TextView)findViewById(R.id.textSelectedDate);
        layoutSelectCategory = (RelativeLayout)findViewById(R.id.layoutSelectCategory);
        imgCategoryColor = (ImageView)findViewById(R.id.imgCategoryColor);
        textSelectCategory = (TextView)findViewById(R.id.textSelectCategory);
        textGuide = (TextView)findViewById(R.id.textGuide);

        MApp.getMAppContext().setNormalFontToView(textSelectedDate, btnToday,
                textSelectCategory, textGuide, textMonthLabel,
                textDaySun, textDayMon, textDayTue, textDayWed, textDayThi, textDayFri, textDaySat);

        // baseCalendar.calendar is the month shown in the grid; the header label below is
        // formatted from it.
        baseCalendar = new BaseCalendar();
        baseCalendar.initBaseCalendar();
        // Korean gets a year-month pattern with Korean unit suffixes; every other language gets
        // the short month name, a comma and the year, both formatted with the default locale.
        String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        String label_format;
        if(language.contentEquals("ko"))
            label_format = "yyyy년 M월";
        else
            label_format = "MMM, yyyy";
        SimpleDateFormat labelFormat = new SimpleDateFormat(label_format, Locale.getDefault());
        textMonthLabel.setText(labelFormat.format(baseCalendar.calendar.getTime()));

        listCalendar = (RecyclerView)findViewById(R.id.listCalendar);
        // Seven columns give one column per weekday, so each grid row is one week.
        gridLayoutManager = new GridLayoutManager(this, 7);
        listCalendar.setLayoutManager(gridLayoutManager);
        calendarAdapter = new CalendarTotalAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View origin) {
                UtilManager.ELog("Calendar", "onItemClick:" + position);
                // Blank padding cells have day set to "", so Integer.parseInt throws
                // NumberFormatException and the catch leaves the selection unchanged.
                DayData item = calendarAdapter.getItem(position);
                try {
                    // Calendar.set defers recomputation until the next read, so setting year,
                    // month and day together before getTime avoids a rollover when the old day is
                    // past the end of the new month.
                    selectedCalendar.set(Calendar.YEAR, baseCalendar.calendar.get(Calendar.YEAR));
                    selectedCalendar.set(Calendar.MONTH, baseCalendar.calendar.get(Calendar.MONTH));
                    selectedCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(item.day));

                    // refreshData redraws the grid so the selection highlight moves, then
                    // loadHabitSelected lists the habits for the newly selected day.
                    refreshData();
                    loadHabitSelected();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        listCalendar.setAdapter(calendarAdapter);
        listCalendar.setHasFixedSize(true);

        listGoal = (RecyclerView)findViewById(R.id.listGoal);
        linearLayoutManager = new LinearLayoutManager(this);
        listGoal.setLayoutManager(linearLayoutManager);
        habitListAdapter = new CalendarHabitListAdapter(this, new HabitClickListener() {
            @Override
            public void onItemUndo(int position) {
                is_refresh = true;
                // Vibration is on unless the "vibration" preference is false; the Vibrator service
                // is fetched once and reused, and each pulse lasts 200 ms at amplitude 100.
                boolean isVibrator = MApp.getMAppContext().getDataManager().getPrefBoolean("vibration", true);
                if(isVibrator) {
                    if(vibrator == null)
                        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(VibrationEffect.createOneShot(200, 100));
                }

                EventData item = habitListAdapter.getItem(position);

                // Returns when there is no progress to undo. The vibration and is_refresh above
                // have already taken effect at this point.
                if(item.progress == 0 || item.repeatNum < item.progress)
                    return;
                // A positive id means a completion row exists for this event on the selected date,
                // and that row is updated to one step less. The in-memory progress is decreased
                // whether or not a row was found.
                int complete_id = MApp.getMAppContext().getDatabase().getCompleteID(item.eventID, selectedCalendar.getTime());
                if(complete_id > 0) {
                    MApp.getMAppContext().getDatabase().updateComplete(complete_id, -1, item.progress - 1, -1, null);
                }
                item.progress--;

                habitListAdapter.notifyItemChanged(position);
                Toast.makeText(CalendarActivity.this, getString(R.string.home_habit_undo), Toast.LENGTH_SHORT).show();
                // Redraws the grid so the day cell's state reflects the lower total.
                refreshData();
            }

            @Override
            public void onItemComplete(int position) {
                is_refresh = true;
                boolean isVibrator = MApp.getMAppContext().getDataManager().getPrefBoolean("vibration", true);
                if(isVibrator) {
                    if(vibrator == null)
                        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(VibrationEffect.createOneShot(200, 100));
                }

                EventData item = habitListAdapter.getItem(position);
                // A step is added only while below the target; for example, with repeatNum 3 and
                // progress 2 the row becomes 3, and a further tap at 3 changes nothing.
                if(item.repeatNum > item.progress) {
                    int complete_id = MApp.getMAppContext().getDatabase().getCompleteID(item.eventID, selectedCalendar.getTime());
                    // A negative id means no row exists yet for this date, so one is created with
                    // progress 1 and target repeatNum, keyed by the selected day formatted as
                    // yyyy-MM-dd; otherwise the existing row is raised by one.
                    if (complete_id < 0) {
                        SimpleDateFormat completeDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        MApp.getMAppContext().getDatabase().createComplete(item.eventID, 1, item.repeatNum,
                                completeDateFormat.format(selectedCalendar.getTime()));
                    } else {
                        MApp.getMAppContext().getDatabase().updateComplete(complete_id, -1, item.progress + 1, -1, null);
                    }
                    item.progress++;

                    habitListAdapter.notifyItemChanged(position);
                    refreshData();
                }
            }

            @Override
            public void onItemClick(int position) {
                // The event is handed over through the static DataManager.eventData. Under the
                // total category (id 0) the habit's own category is loaded by its categoryID,
                // because the synthetic total entry is not a real category; otherwise the current
                // selection is reused.
                DataManager.eventData = habitListAdapter.getItem(position);
                if(selectedCategoryID == 0)
                    DataManager.categoryData = loadCategory(DataManager.eventData.categoryID);
                else
                    DataManager.categoryData = selectedCategoryData;
                moveToSideActivityForResult(HabitDetailActivity.class, Definition.REQ_HABIT_DETAIL_ACTIVITY);
            }

        });
        // Attaches touch handling built from the habit adapter and this activity to the habit
        // list.
        ItemTouchHelper.Callback callback = new HabitTouchHelperCallback(habitListAdapter, this);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(listGoal);

        listGoal.setAdapter(habitListAdapter);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDetails();
            }
        });

        btnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves both the displayed month and the selected day to today's date, then
                // recomputes the totals before rebuilding the grid, because loadCalendar reads
                // dayDataList. The category is unchanged, so refreshData is not needed.
                baseCalendar.currentMonth();
                selectedCalendar.set(Calendar.YEAR, todayCalendar.get(Calendar.YEAR));
                selectedCalendar.set(Calendar.MONTH, todayCalendar.get(Calendar.MONTH));
                selectedCalendar.set(Calendar.DAY_OF_MONTH, todayCalendar.get(Calendar.DAY_OF_MONTH));

                String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
                String label_format;
                if(language.contentEquals("ko"))
                    label_format = "yyyy년 M월";
                else
                    label_format = "MMM, yyyy";

                SimpleDateFormat labelFormat = new SimpleDateFormat(label_format, Locale.getDefault());
                textMonthLabel.setText(labelFormat.format(baseCalendar.calendar.getTime()));

                loadCompleteData();
                loadCalendar();
                loadHabitSelected();
            }
        });

        btnMonthLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the grid changes when the month changes; the selected day and its habit
                // list stay as they were, so the highlight appears only when the shown month
                // contains the selected date.
                baseCalendar.changeToPrevMonth();
                String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
                String label_format;
                if(language.contentEquals("ko"))
                    label_format = "yyyy년 M월";
                else
                    label_format = "MMM, yyyy";

                SimpleDateFormat labelFormat = new SimpleDateFormat(label_format, Locale.getDefault());
                textMonthLabel.setText(labelFormat.format(baseCalendar.calendar.getTime()));

                loadCompleteData();
                loadCalendar();
            }
        });

        btnMonthRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseCalendar.changeToNextMonth();
                String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
                String label_format;
                if(language.contentEquals("ko"))
                    label_format = "yyyy년 M월";
                else
                    label_format = "MMM, yyyy";

                SimpleDateFormat labelFormat = new SimpleDateFormat(label_format, Locale.getDefault());
                textMonthLabel.setText(labelFormat.format(baseCalendar.calendar.getTime()));

                loadCompleteData();
                loadCalendar();
            }
        });

        layoutSelectCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToCategorySelect();
            }
        });
    }

    public void moveToCategorySelect() {
        // Opens the category picker with "PopupAddFlag" 1. The choice comes back through
        // DataManager.categoryData in onActivityResult.
        Intent nextIntent = new Intent(this, PopupCategorySelect.class);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        nextIntent.putExtra("PopupAddFlag", 1);

        startActivityForResult(nextIntent, Definition.REQ_POPUP_CATEGORY_SELECT);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Same launch flags as the other navigation helpers but with a fade-in transition.
     */
    public void moveToActivityForResult(Class next, int reqCode) {
        Intent nextIntent = new Intent(this, next);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        startActivityForResult(nextIntent, reqCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Same as moveToActivityForResult, except the new screen slides in from the right.
     */
    public void moveToSideActivityForResult(Class next, int reqCode) {
        Intent nextIntent = new Intent(this, next);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        startActivityForResult(nextIntent, reqCode);
        overridePendingTransition(R.anim.side_enter_right, 0);
    }


    /**
     * Reports RESULT_OK only when something changed here, so the caller knows whether it has to
     * reload.
     */
    public void exitDetails() {
        if(is_refresh)
            setResult(RESULT_OK);
        else
            setResult(RESULT_CANCELED);
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if(resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case Definition.REQ_POPUP_CATEGORY_SELECT:
                is_refresh = true;
                // Saves the picked category id to the preference, or -1 when the picker left none
                // selected. refreshData then reads the category back from that preference.
                if(DataManager.categoryData != null) {
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", DataManager.categoryData.category_id);
                } else {
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
                }
                refreshData();
                loadHabitSelected();
                break;
            case Definition.REQ_HABIT_ADD_ACTIVITY:
            case Definition.REQ_HABIT_MODIFY_ACTIVITY:
                is_refresh = true;
                refreshData();
                loadHabitSelected();
                break;
            case Definition.REQ_HABIT_DETAIL_ACTIVITY:
                // The detail screen reports its menu choice as an int extra, with 0 used when the
                // extra is missing.
                int result = data.getIntExtra("HabitDetailMenuResult", 0);
                switch (result) {
                    case HabitDetailActivity.HABIT_EDIT:
                        // Editing needs the habit's category again, resolved the same way as on
                        // item click. The edit screen's result comes back under
                        // REQ_HABIT_MODIFY_ACTIVITY, which triggers a full reload.
                        if(selectedCategoryID == 0)
                            DataManager.categoryData = loadCategory(DataManager.eventData.categoryID);
                        else
                            DataManager.categoryData = selectedCategoryData;
                        moveToSideActivityForResult(HabitAddActivity.class, Definition.REQ_HABIT_MODIFY_ACTIVITY);
                        break;
                    case HabitDetailActivity.HABIT_DELETE:
                    case HabitDetailActivity.HABIT_REFRESH:
                        is_refresh = true;
                        refreshData();
                        loadHabitSelected();
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is intercepted so it sets the same result code as the on-screen back
        // button.
        if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            exitDetails();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void refreshData() {
        // Reads the category id from the preference each time, so a change saved in
        // onActivityResult takes effect here.
        selectedCategoryID = MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1);
        if(selectedCategoryID == -1) {
            // With no stored category, loadFirstCategoryData picks the first row and saves its id
            // to the preference, then the recursive call reads that id back and takes the else
            // branch. If no category exists, it has already drawn an empty grid and
            // selectedCategoryData stays null, which ends the recursion.
            loadFirstCategoryData();
            if(selectedCategoryData != null) {
                refreshData();
            }
        } else {
            loadCategoryData();
            // When the stored category is missing, loadCategoryData has already reset the state
            // and drawn an empty grid, so the totals and grid are reloaded only for a category
            // that was found.
            if (selectedCategoryData != null) {
                loadCompleteData();
                loadCalendar();
            }
        }
    }

    /**
     * Shows the category name and colour, or the "none" text with the colour image hidden. On a
     * NullPointerException while filling the views it falls back to the "none" display and clears
     * the selection.
     */
    public void setCategory() {
        if(selectedCategoryData == null) {
            textSelectCategory.setText(R.string.habit_add_category_none);
            imgCategoryColor.setVisibility(View.GONE);
        } else {
            imgCategoryColor.setVisibility(View.VISIBLE);
            try {
                textSelectCategory.setText(selectedCategoryData.category_name);
                changeColor(selectedCategoryData.category_color);
            } catch (NullPointerException e) {
                selectedCategoryData = null;

                textSelectCategory.setText(R.string.habit_add_category_none);
                imgCategoryColor.setVisibility(View.GONE);
            }
        }
    }

    public void loadFirstCategoryData() {
        // Uses the first row the category query returns, with columns 0 to 3 read as id, name,
        // colour and order.
        Cursor crsCategory = MApp.getMAppContext().getDatabase().fetchAllCategory();
        if(crsCategory.getCount() > 0) {
            CategoryData result = null;
            crsCategory.moveToNext();

            int category_id = crsCategory.getInt(0);
            String category_name = crsCategory.getString(1);
            int category_color = crsCategory.getInt(2);
            int category_order = crsCategory.getInt(3);

            result = new CategoryData();
            result.category_id = category_id;
            result.category_name = category_name;
            result.category_color = category_color;
            result.category_order = category_order;

            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", category_id);
            selectedCategoryData = result;
            selectedCategoryID = category_id;
            setCategory();
            textGuide.setVisibility(View.GONE);
        } else {
            selectedCategoryData = null;
            selectedCategoryID = -1;

            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
            loadCompleteData();
            loadCalendar();
            setCategory();
            textGuide.setVisibility(View.VISIBLE);
        }
        crsCategory.close();
    }

    public void loadCategoryData() {
        // Id 0 is the synthetic total category: it is not read from the database and is given
        // colour code 3, which changeColor maps to the blue drawable.
        if(selectedCategoryID == 0) {
            CategoryData result = new CategoryData();
            result.category_id = 0;
            result.category_name = getString(R.string.side_menu_total_category);
            result.category_color = 3;
            result.category_order = 0;

            selectedCategoryData = result;
            setCategory();
            textGuide.setVisibility(View.GONE);
            return;
        }

        Cursor crsCategory = MApp.getMAppContext().getDatabase().fetchCategory(selectedCategoryID);
        if(crsCategory.getCount() > 0) {
            CategoryData result = null;
            crsCategory.moveToNext();

            int category_id = crsCategory.getInt(0);
            String category_name = crsCategory.getString(1);
            int category_color = crsCategory.getInt(2);
            int category_order = crsCategory.getInt(3);

            result = new CategoryData();
            result.category_id = category_id;
            result.category_name = category_name;
            result.category_color = category_color;
            result.category_order = category_order;

            selectedCategoryData = result;
            setCategory();
            textGuide.setVisibility(View.GONE);
        } else {
            selectedCategoryData = null;
            selectedCategoryID = -1;

            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
            loadCompleteData();
            loadCalendar();
            setCategory();
            textGuide.setText(R.string.home_no_category_guide);
            textGuide.setVisibility(View.VISIBLE);
        }
        crsCategory.close();
    }

    /**
     * Returns a new CategoryData for the given id, or null when no row matches; the cursor is
     * closed on both paths. The id field is taken from the argument rather than from column 0.
     */
    public CategoryData loadCategory(int category_id) {
        Cursor crsCategory = MApp.getMAppContext().getDatabase().fetchCategory(category_id);
        if(crsCategory.getCount() > 0) {
            CategoryData result = null;
            crsCategory.moveToNext();

            String category_name = crsCategory.getString(1);
            int category_color = crsCategory.getInt(2);
            int category_order = crsCategory.getInt(3);

            result = new CategoryData();
            result.category_id = category_id;
            result.category_name = category_name;
            result.category_color = category_color;
            result.category_order = category_order;
            crsCategory.close();
            return result;
        }
        crsCategory.close();
        return null;
    }

    public void loadCompleteData() {
        // The list is reset to 31 zeroed slots whatever the month's length, so any day of month
        // from 1 to 31 can index it directly as day minus one.
        dayDataList.clear();

        for(int i=0;i<31;i++) {
            DayData item = new DayData();
            item.progress = 0;
            item.repeat_num = 0;
            item.is_selected = false;
            dayDataList.add(item);
        }

        // With no category the zeroed slots are kept, so every day shows no progress.
        if(selectedCategoryData == null)
            return;

        Calendar calendar = Calendar.getInstance();

        // Builds the year-month key with a zero-padded month. Calendar.MONTH is zero-based, so
        // month index 2 becomes "03".
        String current_ym = baseCalendar.calendar.get(Calendar.YEAR) + "-" + String.format(Locale.getDefault(), "%02d", baseCalendar.calendar.get(Calendar.MONTH) + 1);

        Cursor crsComplete = MApp.getMAppContext().getDatabase().fetchCompleteForMonth(selectedCategoryData.category_id, current_ym);
        int numRows = crsComplete.getCount();
        for(int i=0;i<numRows;i++) {
            crsComplete.moveToNext();
            String complete_date = crsComplete.getString(0);
            int totalProgress = crsComplete.getInt(1);

            SimpleDateFormat completeDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date;
            try {
                date = completeDateFormat.parse(complete_date);
                calendar.setTime(date);
                // Each row adds its progress into the slot for its day, so several rows dated the
                // same day accumulate. A row whose date fails to parse is skipped.
                dayDataList.get(calendar.get(Calendar.DAY_OF_MONTH) - 1).progress += totalProgress;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        crsComplete.close();
    }

    public void loadCalendar() {
        calendarAdapter.clear();

        int todayY = todayCalendar.get(Calendar.YEAR);
        int todayM = todayCalendar.get(Calendar.MONTH) + 1;
        int todayD = todayCalendar.get(Calendar.DATE);

        int selectedY = selectedCalendar.get(Calendar.YEAR);
        int selectedM = selectedCalendar.get(Calendar.MONTH) + 1;
        int selectedD = selectedCalendar.get(Calendar.DATE);

        int currentY = baseCalendar.calendar.get(Calendar.YEAR);
        int currentM = baseCalendar.calendar.get(Calendar.MONTH) + 1;

        // Sets the shared DataManager.categoryData to the current category before the cells are
        // built.
        DataManager.categoryData = selectedCategoryData;
        Calendar calendar = Calendar.getInstance();
        // Only cells from prevMonthTailOffset up to, but not including, prevMonthTailOffset plus
        // currentMonthMaxDate belong to the shown month. For example, with an offset of 3 and 30
        // days, cells 3 to 32 show days 1 to 30, and the others become blank cells with state -1.
        for(int i=0;i<baseCalendar.data.size();i++) {
            DayData dayData = new DayData();
            dayData.day_id = i;
            if(i >= baseCalendar.prevMonthTailOffset && i < baseCalendar.prevMonthTailOffset + baseCalendar.currentMonthMaxDate) {
                int day = (Integer) baseCalendar.data.get(i);
                dayData.day = baseCalendar.data.get(i).toString();
                dayData.state = 0;

                calendar.set(baseCalendar.calendar.get(Calendar.YEAR),
                        baseCalendar.calendar.get(Calendar.MONTH),
                        day);

                // Progress comes from the totals loaded for the month, while the day's total
                // target is queried per day from the database for the selected category.
                int progress = dayDataList.get(day - 1).progress;
                // No category selected: nothing is scheduled for this day
                int repeat_num = selectedCategoryData == null ? 0
                        : MApp.getMAppContext().getDatabase().numTotalCompleteFromDate(selectedCategoryData.category_id, calendar.getTime());

                dayData.progress = progress;
                dayData.repeat_num = repeat_num;

                // State 0 means nothing is scheduled and nothing was done, and state 3 means a
                // target exists but nothing was done. For example, progress 0 with repeat_num 3
                // gives state 3.
                if(progress == 0) {
                    if(repeat_num > 0)
                        dayData.state = 3;
                    else
                        dayData.state = 0;
                }
                else {
                    UtilManager.ELog("CalendarActivity", day + "]Progress:" + progress + ", RepeatNum:" + repeat_num);
                    // State 1 requires an exact match, as with progress 3 and repeat_num 3; any
                    // other non-zero progress gives state 2, including progress above the target.
                    if (progress == repeat_num) {
                        //목표달성
                        dayData.state = 1;
                    } else {
                        //목표미달성
                        dayData.state = 2;
                    }
                }

                // Year and month must both match because selectedCalendar may be in a different
                // month from the one displayed.
                if (currentY == selectedY && currentM == selectedM && day == selectedD)
                    dayData.is_selected = true;
                else
                    dayData.is_selected = false;

                if(currentY == todayY && currentM == todayM && day == todayD)
                    dayData.is_today = true;
                else
                    dayData.is_today = false;
            } else {
                dayData.day = "";
                dayData.state = -1;
            }
            calendarAdapter.addData(dayData);
        }
        calendarAdapter.notifyDataSetChanged();
    }

    public void loadHabitSelected() {
        // Korean gets a month-day pattern with Korean suffixes, and other languages get the short
        // month name followed by the day.
        String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        String format;
        if(language.contentEquals("ko"))
            format = "M월 d일";
        else
            format = "MMM d";

        SimpleDateFormat selectedDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        String selectedDate = selectedDateFormat.format(selectedCalendar.getTime());
        textSelectedDate.setText(selectedDate);

        habitListAdapter.clear();
        // The raw selectedCategoryID, which may be 0 or -1, is passed straight to the event query
        // for the selected date. Columns 0 to 12 are read in the order assigned below.
        Cursor crsEvent = MApp.getMAppContext().getDatabase().fetchEventFromDate(selectedCategoryID, selectedCalendar.getTime());
        int numRows = crsEvent.getCount();

        for(int i=0;i<numRows;i++) {
            crsEvent.moveToNext();
            int eventID = crsEvent.getInt(0);
            int categoryID = crsEvent.getInt(1);
            String eventName = crsEvent.getString(2);
            int eventType = crsEvent.getInt(3);
            String startDate = crsEvent.getString(4);
            String endDate = crsEvent.getString(5);
            String eventTime = crsEvent.getString(6);
            String memo = crsEvent.getString(7);
            int repeatNum = crsEvent.getInt(8);
            int alarmFlag = crsEvent.getInt(9);
            int eventOrder = crsEvent.getInt(10);
            String createDate = crsEvent.getString(11);
            String deleteDate = crsEvent.getString(12);

            // Each event costs two more queries: its progress on the selected date, and its
            // colour, which is looked up from the event's own categoryID rather than from the
            // selected category.
            int progress = MApp.getMAppContext().getDatabase().progressComplete(eventID, selectedCalendar.getTime());
            int category_color = MApp.getMAppContext().getDatabase().getCategoryColor(categoryID);
            EventData item = new EventData();
            item.eventID = eventID;
            item.categoryID = categoryID;
            item.eventName = eventName;
            item.eventType = eventType;
            item.startDate = startDate;
            item.endDate = endDate;
            item.eventTime = eventTime;
            item.memo = memo;
            item.repeatNum = repeatNum;
            item.alarmFlag = alarmFlag;
            item.eventOrder = eventOrder;
            item.createDate = createDate;
            item.deleteDate = deleteDate;
            item.categoryColor = category_color;
            item.progress = progress;

            UtilManager.ELog("MainActivity", "Event:" + eventID + ",eventOrder:" + eventOrder);
            habitListAdapter.addData(item);
        }
        crsEvent.close();

        habitListAdapter.notifyDataSetChanged();
        // An empty list replaces any earlier guide text with the no-habit message.
        if(habitListAdapter.getItemCount() == 0) {
            textGuide.setVisibility(View.VISIBLE);
            textGuide.setText(R.string.home_no_habit);
        } else {
            textGuide.setVisibility(View.GONE);
        }
    }
    /**
     * Maps colour codes 0 to 14 to their small selected drawables; any other value leaves the
     * current image unchanged.
     */
    private void changeColor(int color) {
        switch(color) {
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
            case 0:
                imgCategoryColor.setImageResource(R.drawable.category_btn_red_small_selected);
                break;
        }
    }
}
