/*
 * Lists categories for picking and hands the choice back through the shared static
 * DataManager.categoryData rather than the result Intent. The entry value of that static is saved
 * in selectedCategoryData and written back on every exit that is not a pick. The add button opens
 * PopupCategoryAdd, stores the returned name and color as a new database row and appends it to the
 * list. The manage button opens PopupCategoryManage; a RESULT_OK from it reloads the list and sets
 * is_refresh, so a later exit still reports RESULT_OK.
 */
package com.pelrivik.habit.view.popup;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.list.CategorySelectListAdapter;
import com.pelrivik.habit.container.listener.MainListClickListener;
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.model.Common.CategoryData;
import com.pelrivik.habit.view.activity.BaseActivity;

public class PopupCategorySelect extends BaseActivity {

    public static final String POPUP_ADD_FLAG = "PopupAddFlag";
    /**
     * Read from the POPUP_ADD_FLAG extra. A value of 1 adds a leading total entry with category_id
     * 0 and lets a selected id of 0 survive loading. Any other value, including the default 0,
     * lists database rows only.
     */
    int add_flag = 0;
    /**
     * Set once the manage popup returns RESULT_OK. From then on exitSelect reports RESULT_OK, so
     * the caller learns the categories may have changed even when nothing was picked.
     */
    boolean is_refresh = false;

    Button btnBack;
    Button btnCategoryManage;
    Button btnCategoryAdd;
    TextView textTitle;
    TextView textCategoryGuide;
    TextView textGuide;
    RecyclerView listEdit;

    LinearLayoutManager linearLayoutManager;
    CategorySelectListAdapter categoryListAdapter;

    /**
     * The caller's DataManager.categoryData at entry, which exitSelect writes back.
     * loadCategoryListData sets it to null when its id is no longer listed.
     */
    CategoryData selectedCategoryData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_category_select);

        initView();
        setBtnClickListener();

        Intent intent = getIntent();
        add_flag = intent.getIntExtra(POPUP_ADD_FLAG, 0);
        // Must be captured before loadCategoryListData, which checks this value against the loaded
        // rows.
        selectedCategoryData = DataManager.categoryData;
        loadCategoryListData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the framework teardown: it recycles the window's whole view tree, then
        // requests a garbage collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnCategoryManage = findViewById(R.id.btnCategoryManage);
        btnCategoryAdd = findViewById(R.id.btnCategoryAdd);
        textTitle = findViewById(R.id.textTitle);
        textCategoryGuide = findViewById(R.id.textCategoryGuide);
        textGuide = findViewById(R.id.textGuide);

        MApp.getMAppContext().setNormalFontToView(textTitle, textCategoryGuide, btnCategoryManage, btnCategoryAdd, textGuide);

        listEdit = findViewById(R.id.listEdit);
        linearLayoutManager = new LinearLayoutManager(this);
        listEdit.setLayoutManager(linearLayoutManager);

        categoryListAdapter = new CategorySelectListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int pos, View v) {
                // The caller reads the pick from DataManager.categoryData after RESULT_OK. With
                // add_flag 1, the total entry (id 0) can be picked like any row.
                DataManager.categoryData = categoryListAdapter.getItem(pos);
                setResult(RESULT_OK);
                finish();
            }
        });

        listEdit.setAdapter(categoryListAdapter);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                exitSelect();
            }
        });

        btnCategoryAdd.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before the add popup opens. exitSelect restores the entry value, so on
                // back the caller does not receive this null.
                DataManager.categoryData = null;
                moveToActivityForResult(PopupCategoryAdd.class, Definition.REQ_POPUP_CATEGORY_ADD);
            }
        });

        btnCategoryManage.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing listed, a toast is shown instead of the manage popup.
                if (categoryListAdapter.getItemCount() == 0) {
                    Toast.makeText(PopupCategorySelect.this, R.string.category_manage_no_category, Toast.LENGTH_SHORT).show();
                    return;
                }

                moveToActivityForResult(PopupCategoryManage.class, Definition.REQ_POPUP_CATEGORY_MANAGE);
            }
        });
    }

    /**
     * Back and the back key both end here. Without a refresh the caller's selection is put back,
     * as the add button may have cleared it, and RESULT_CANCELED is reported.
     */
    public void exitSelect() {
        DataManager.categoryData = selectedCategoryData;
        if (is_refresh) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        this.finish();
    }

    public void addTotalCategory() {
        if (add_flag == 1) {
            CategoryData categoryData = new CategoryData();
            categoryData.category_id = 0;
            categoryData.category_name = getString(R.string.side_menu_total_category);
            // Fixed color index and order 0 for this synthetic entry; it is not a database row.
            categoryData.category_color = 3;
            categoryData.category_order = 0;

            categoryListAdapter.addData(categoryData);
        }
    }

    public void loadCategoryListData() {
        // Columns are read by position: 0 id, 1 name, 2 color, 3 order. Reordering
        // fetchAllCategory's columns would break this mapping.
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllCategory();

        int count = cursor.getCount();
        // Clearing first makes a reload after the manage popup replace the entries instead of
        // duplicating them. Any total entry then goes in ahead of the rows.
        categoryListAdapter.clear();

        addTotalCategory();

        // The total entry is shown too when add_flag is 1.
        boolean is_selected_display = add_flag == 1 && selectedCategoryData != null && selectedCategoryData.category_id == 0;
        for (int i=0 ; i<count ; i++) {
            // The cursor starts before the first row, so each moveToNext lands on row i; the loop
            // is bounded by count, not by moveToNext's return value.
            cursor.moveToNext();
            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            int color = cursor.getInt(2);
            int order = cursor.getInt(3);

            CategoryData categoryData = new CategoryData();
            categoryData.category_id = id;
            categoryData.category_name = name;
            categoryData.category_color = color;
            categoryData.category_order = order;

            categoryListAdapter.addData(categoryData);

            // A matching id keeps the caller's selection. Example: selected id 5 with rows 1, 2
            // and 3 leaves is_selected_display false, so selectedCategoryData becomes null below.
            if (selectedCategoryData != null) {
                if (selectedCategoryData.category_id == id) {
                    is_selected_display = true;
                }
            }
        }
        cursor.close();

        categoryListAdapter.notifyDataSetChanged();

        // The guide text shows only when the adapter holds no entries.
        if (categoryListAdapter.getItemCount() > 0) {
            textGuide.setVisibility(View.GONE);
        } else {
            textGuide.setVisibility(View.VISIBLE);
        }

        // A selection whose category was deleted in the manage popup is dropped, so exitSelect
        // then writes null to DataManager.categoryData.
        if (!is_selected_display) {
            selectedCategoryData = null;
        }
    }

    public void moveToActivityForResult(Class cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        // Both child popups open with these flags and a fade_in; finish supplies the matching
        // fade_out.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled add or manage popup changes nothing here. After a cancelled add,
        // DataManager.categoryData stays null until a pick or exitSelect sets it.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case Definition.REQ_POPUP_CATEGORY_ADD: // 카테고리 추가
                // On RESULT_OK the add popup must return an Intent carrying CategoryName. A
                // missing CategoryColor becomes 0.
                String categoryName = data.getStringExtra("CategoryName");
                int categoryColor = data.getIntExtra("CategoryColor", 0);
                int nextSortNumber = MApp.getMAppContext().getDatabase().getNextCategoryOrder();
                // The new row id returned by createCategory is narrowed to int and used as
                // category_id. The new entry is appended without reloading, so it goes to the end
                // of the list.
                int newCategoryId = (int) MApp.getMAppContext().getDatabase().createCategory(categoryName, categoryColor, nextSortNumber);

                CategoryData categoryData = new CategoryData();
                categoryData.category_id = newCategoryId;
                categoryData.category_color = categoryColor;
                categoryData.category_order = nextSortNumber;
                categoryData.category_name = categoryName;

                categoryListAdapter.addData(categoryData);

                if (categoryListAdapter.getItemCount() > 0) {
                    textGuide.setVisibility(View.GONE);
                } else {
                    textGuide.setVisibility(View.VISIBLE);
                }

                categoryListAdapter.notifyDataSetChanged();

                Toast.makeText(this, getResources().getString(R.string.category_add_complete2) ,Toast.LENGTH_SHORT).show();

                break;

            case Definition.REQ_POPUP_CATEGORY_MANAGE:
                // Unlike add, manage reloads the whole list, which also re-checks the caller's
                // selection against the remaining rows.
                is_refresh = true;
                loadCategoryListData();
                break;

        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key goes through exitSelect, so it restores the selection and sets the result
        // exactly as the back button does.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {

            exitSelect();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
