/*
 * Lets the user reorder, rename, recolor and delete categories loaded from the app database.
 * loadCategoryListData fills the adapter and originalList from the same rows. Dragging and the
 * delete action change only the adapter, while tapping an item opens PopupCategoryAdd and writes
 * the edit to the database as soon as it returns. Confirm compares the adapter with originalList:
 * with no removals it stores each item's list position; with removals it first asks through
 * PopupSelection and, after OK, deletes the missing rows before storing positions. Back returns
 * RESULT_OK only if an edit was saved, so the caller can tell whether to reload.
 */
package com.pelrivik.habit.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.list.CategoryEditListAdapter;
import com.pelrivik.habit.container.list.CategoryEditListViewHolder;
import com.pelrivik.habit.container.listener.CategoryClickListener;
import com.pelrivik.habit.container.listener.CategoryDragListener;
import com.pelrivik.habit.container.listener.CategoryTouchHelperCallback;
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.model.Common.CategoryData;
import com.pelrivik.habit.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PopupCategoryManage extends BaseActivity implements CategoryDragListener {
    TextView textTitle;
    TextView textCategoryGuide;
    Button btnBack;
    Button btnConfirm;

    RecyclerView listEdit;
    LinearLayoutManager linearLayoutManager;
    CategoryEditListAdapter categoryListAdapter;
    ItemTouchHelper mItemTouchHelper;

    /**
     * Snapshot of the rows as loaded, used on confirm to find which ids are no longer in the
     * adapter.
     */
    List<CategoryData> originalList = new ArrayList<CategoryData>();
    /**
     * Set once an edit has been written to the database, so leaving by back still reports
     * RESULT_OK.
     */
    boolean is_refresh = false;

    /**
     * Adapter position of the item sent for editing; it is read when the edit result arrives, to
     * replace that entry.
     */
    int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_category_manage);

        initView();
        setBtnClickListener();
        loadCategoryListData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown: the window view tree goes to RecycleUtils, then a
        // garbage collection is requested.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();

        // Called immediately after finish so this exit uses the fade-out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnConfirm = findViewById(R.id.btnConfirm);
        textTitle = findViewById(R.id.textTitle);
        textCategoryGuide = findViewById(R.id.textCategoryGuide);

        MApp.getMAppContext().setNormalFontToView(textTitle, textCategoryGuide);

        listEdit = findViewById(R.id.listEdit);
        linearLayoutManager = new LinearLayoutManager(this);
        listEdit.setLayoutManager(linearLayoutManager);

        // The adapter receives the click listener and this activity as its drag listener;
        // onStartDrag below relays drag requests to mItemTouchHelper.
        categoryListAdapter = new CategoryEditListAdapter(this, new CategoryClickListener() {
            @Override
            public void onItemDelete(int position) {
                // Removes the item from the adapter only; its database row stays until confirm is
                // pressed and the deletion is accepted.
                CategoryData categoryData = categoryListAdapter.getItem(position);
                categoryListAdapter.delData(categoryData);
                categoryListAdapter.notifyItemRemoved(position);
            }

            @Override
            public void onItemClick(int position, View view) {
                selectedPosition = position;
                // Passes the item to PopupCategoryAdd through a static field. This puts it in edit
                // mode, and the REQ_POPUP_CATEGORY_NAME_MODIFY result writes back into this same
                // object.
                DataManager.categoryData = categoryListAdapter.getItem(position);
                moveToActivityForResult(PopupCategoryAdd.class, Definition.REQ_POPUP_CATEGORY_NAME_MODIFY);
            }
        }, this);
        // The helper is built around a callback that holds the adapter and is attached to the
        // list, so drags on its rows go through that callback.
        CategoryTouchHelperCallback categoryTouchHelperCallback = new CategoryTouchHelperCallback(categoryListAdapter);
        mItemTouchHelper = new ItemTouchHelper(categoryTouchHelperCallback);
        mItemTouchHelper.attachToRecyclerView(listEdit);
        listEdit.setAdapter(categoryListAdapter);
    }

    private void setBtnClickListener() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Items were removed from the list: ask for confirmation before deleting them
                if (categoryListAdapter.getItemCount() != originalList.size()) {
                    // Only counts are compared. In this class items are only ever removed from the
                    // adapter, so a difference means deletions. Nothing is saved yet; the answer
                    // arrives in onActivityResult under REQ_POPUP_DELETE.
                    moveToPopupActivity(getString(R.string.category_manage_delete), getString(R.string.category_manage_delete_guide),
                            getString(R.string.ok), getString(R.string.close), Definition.REQ_POPUP_DELETE);
                    return;
                }

                // Writes each item's current position, so after the third item is dragged to the
                // top it is written with 0 and the two that were above it with 1 and 2. Null and
                // -1 go in the slots that the edit branch fills with name and color.
                for (int i = 0; i < categoryListAdapter.getItemCount(); i++) {
                    CategoryData categoryData = categoryListAdapter.getItem(i);
                    MApp.getMAppContext().getDatabase().updateCategory(categoryData.category_id, null, -1, i, -1);
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitManage();
            }
        });
    }

    /**
     * Shared by the back button and the back key; RESULT_OK tells the caller that names or colors
     * changed, even though no order was saved.
     */
    public void exitManage() {
        if (is_refresh) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    public void loadCategoryListData() {
        // Columns are read by position (0 id, 1 name, 2 color, 3 order), so the query must return
        // them in that order.
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllCategory();
        int count = cursor.getCount();

        // Clearing both lists first lets this run again without duplicating rows.
        originalList.clear();
        categoryListAdapter.clear();

        int i;
        for (i = 0; i < count; i++) {
            // The cursor starts before the first row, so moving before reading lands on row i.
            cursor.moveToNext();
            int category_id = cursor.getInt(0);
            String category_name = cursor.getString(1);
            int category_color = cursor.getInt(2);
            int category_order = cursor.getInt(3);

            CategoryData categoryData = new CategoryData();
            categoryData.category_id = category_id;
            categoryData.category_name = category_name;
            categoryData.category_color = category_color;
            categoryData.category_order = category_order;

            categoryListAdapter.addData(categoryData);

            // originalList keeps the same instance that was passed to addData, so on confirm the
            // ids are compared against what was loaded.
            originalList.add(categoryData);
        }
        cursor.close();
        categoryListAdapter.notifyDataSetChanged();
    }

    public void moveToActivityForResult(Class activity, int requestCode) {
        Intent intent = new Intent(this, activity);
        // Both launchers use the same flags and a fade-in enter animation; the result comes back
        // to onActivityResult under requestCode.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPopupActivity(String title, String message, String firstButton, String secondButton, int requestCode) {
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The confirmation popup gets its texts under these keys; its answer returns as the
        // boolean extra PopupSelectResult.
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", firstButton);
        intent.putExtra("PopupSecondButton", secondButton);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, is ignored and leaves the list as it
        // is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Definition.REQ_POPUP_DELETE:
                    // A missing extra counts as agreement, because the default is true.
                    boolean result = data.getBooleanExtra("PopupSelectResult", true);
                    if (result) {
                        // For each loaded row, scans the adapter for the same id, and any id not
                        // found is deleted. For example, with loaded ids 3, 5 and 8 and an adapter
                        // now holding 8 then 3, row 5 is deleted, then 8 is written with position
                        // 0 and 3 with 1.
                        for (int i = 0; i < originalList.size(); i++) {
                            CategoryData categoryData = originalList.get(i);
                            boolean needDelete = true;

                            for (int j = 0; j < categoryListAdapter.getItemCount(); j++) {
                                CategoryData newCategoryData = categoryListAdapter.getItem(j);
                                if (categoryData.category_id == newCategoryData.category_id) {
                                    needDelete = false;
                                    break;
                                }
                            }

                            if (needDelete == true) {
                                // Clears the shared edit item if it is the deleted row, so a later
                                // PopupCategoryAdd opens as a blank add form.
                                if (DataManager.categoryData != null && categoryData.category_id == DataManager.categoryData.category_id) {
                                    DataManager.categoryData = null;
                                }
                                // A saved "selected_category" that points at the deleted id is
                                // reset to -1.
                                if (categoryData.category_id == MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1)) {
                                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
                                }
                                MApp.getMAppContext().getDatabase().deleteCategory(categoryData.category_id);
                            }
                        }
                        for (int i = 0; i < categoryListAdapter.getItemCount(); i++) {
                            CategoryData categoryData = categoryListAdapter.getItem(i);
                            MApp.getMAppContext().getDatabase().updateCategory(categoryData.category_id, null, -1, i, -1);
                        }
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    break;
                // Result from PopupCategoryAdd. It changes the object shared by both lists in
                // place.
                case Definition.REQ_POPUP_CATEGORY_NAME_MODIFY:
                    is_refresh = true;
                    DataManager.categoryData.category_name = data.getStringExtra(PopupCategoryAdd.CATEGORY_NAME);
                    // A missing color extra falls back to index 0.
                    DataManager.categoryData.category_color = data.getIntExtra(PopupCategoryAdd.CATEGORY_COLOR, 0);

                    // Name and color are written at once, with -1 in the slot where confirm writes
                    // the position.
                    MApp.getMAppContext().getDatabase().updateCategory(DataManager.categoryData.category_id, DataManager.categoryData.category_name, DataManager.categoryData.category_color, -1, -1);
                    // Replaces the entry at the position recorded when the item was tapped.
                    categoryListAdapter.modifiedData(selectedPosition, DataManager.categoryData);

                    categoryListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the press of the back key and consumes it, so the default back handling
        // does not also finish the activity.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            exitManage();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStartDrag(CategoryEditListViewHolder viewHolder) {
        // Starts a drag of the given row on the helper attached to the list in initView.
        mItemTouchHelper.startDrag(viewHolder);
    }
}
