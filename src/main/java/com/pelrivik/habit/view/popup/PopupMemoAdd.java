/*
 * Edits the memo of the event held in DataManager.eventData, which the caller must set before
 * starting this popup. An existing memo switches to modify mode and pre-fills the field. Confirm
 * writes the text to the database, copies it into eventData and returns RESULT_OK. Both back paths
 * go through checkExit. That may open a PopupSelection, and the editor closes only when that popup
 * returns RESULT_OK with a true or absent PopupSelectResult.
 */
package com.pelrivik.habit.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.view.activity.BaseActivity;

public class PopupMemoAdd extends BaseActivity {

    Button btnBack;
    Button btnConfirm;
    TextView textTitle;
    EditText editText;

    /**
     * True only when eventData.memo was non-null at creation. This guarantees memo is non-null
     * when checkExit calls contentEquals on it.
     */
    boolean is_modify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_memo_add);

        initView();
        setBtnClickListener();

        if (DataManager.eventData.memo != null) {
            is_modify = true;
            editText.setText(DataManager.eventData.memo);
        }

        editText.requestFocus();
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the keyboard on every finish path, using the edit field's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnConfirm = findViewById(R.id.btnConfirm);
        textTitle = findViewById(R.id.textTitle);
        editText = findViewById(R.id.editText);

        MApp.getMAppContext().setNormalFontToView(textTitle, editText);
    }

    /**
     * Empty text always exits without asking. Otherwise a yes/no PopupSelection under request
     * REQ_POPUP_BACK confirms that unsaved text should be dropped.
     */
    public void checkExit() {
        if (editText.getText().toString().length() > 0) {
            if (is_modify) {
                // Example: stored memo "run" with field "run" exits at once, while field "runs"
                // asks with the modify warning. A new memo with any text always asks, using the
                // plain warning.
                if (!DataManager.eventData.memo.contentEquals(editText.getText().toString())) {
                    moveToPopupActivity(getString(R.string.memo_exit_title), getString(R.string.memo_exit_warning2), getString(R.string.yes), getString(R.string.no), Definition.REQ_POPUP_BACK);
                } else {
                    exitMemoAdd();
                }
            } else {
                moveToPopupActivity(getString(R.string.memo_exit_title), getString(R.string.memo_exit_warning), getString(R.string.yes), getString(R.string.no), Definition.REQ_POPUP_BACK);
            }
        } else {
            exitMemoAdd();
        }
    }

    public void exitMemoAdd() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkExit();
            }
        });

        btnConfirm.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editText.getText().toString().length() == 0) {
                    Toast.makeText(PopupMemoAdd.this, getString(R.string.memo_add_hint), Toast.LENGTH_SHORT).show();
                } else {
                    String memo = editText.getText().toString();
                    // Only the event id and the memo carry values; every other argument is -1 or
                    // null. The in-memory eventData is then updated so the caller sees the new
                    // memo without reloading.
                    MApp.getMAppContext().getDatabase().updateEvent(DataManager.eventData.eventID, -1, null, -1, null, null, null, memo, -1, -1, -1, null, null, -1);
                    DataManager.eventData.memo = memo;
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void moveToPopupActivity(String title, String text, String btn1, String btn2, int requestCode) {
        // These literal keys equal the string values of PopupComplete's POPUP_SELECTION_*
        // constants.
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", text);
        intent.putExtra("PopupFirstButton", btn1);
        intent.putExtra("PopupSecondButton", btn2);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case Definition.REQ_POPUP_BACK:
                // A missing extra counts as true, so the editor closes in that case too; only an
                // explicit false keeps it open.
                boolean select_result = data.getBooleanExtra("PopupSelectResult", true);
                if (select_result) {
                    exitMemoAdd();
                }
                break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {

            // The back key takes the same confirmation path as the back button.
            checkExit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
