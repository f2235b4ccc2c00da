/*
 * Offers two choices and reports the pick through RESULT_OK with PopupMenuResult set to
 * POPUP_HABIT_MONTH (1) or POPUP_HABIT_TOTAL (0). The back button and the back key both return
 * RESULT_CANCELED with no data Intent. Callers must therefore check the result code before reading
 * the extra.
 */
package com.pelrivik.habit.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.view.activity.BaseActivity;

public class PopupMenu extends BaseActivity {

    public static final String POPUP_MENU_RESULT = "PopupMenuResult";
    public static final int POPUP_HABIT_MONTH = 1;
    /**
     * TOTAL is 0, so a caller reading PopupMenuResult with a default of 0 cannot tell a total pick
     * from a missing value.
     */
    public static final int POPUP_HABIT_TOTAL = 0;

    Button btnBack;
    Button btnTotal;
    Button btnMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_menu);

        initView();
        setBtnClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        btnMonth = findViewById(R.id.btnMonth);
        btnTotal = findViewById(R.id.btnTotal);
        btnBack = findViewById(R.id.btnBack);

        // Only the two choice buttons get the normal font; btnBack keeps its layout styling.
        MApp.getMAppContext().setNormalFontToView(btnMonth, btnTotal);
    }

    private void setBtnClickListener() {

        btnBack.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnMonth.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_HABIT_MONTH);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnTotal.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_HABIT_TOTAL);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key mirrors btnBack: RESULT_CANCELED and no extra.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
