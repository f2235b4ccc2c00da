/*
 * Shows three buttons and turns the choice into an activity result for the screen that opened it.
 * Edit and delete each put their code under POPUP_MENU_RESULT with RESULT_OK, and back returns
 * RESULT_CANCELED. Every path ends in finish, which is overridden to fade the popup out.
 */
package com.pelrivik.habit.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.view.activity.BaseActivity;

/**
 * Habit detail menu. It returns POPUP_MENU_RESULT as POPUP_HABIT_EDIT (0) or POPUP_HABIT_DELETE (1)
 * with RESULT_OK. Back and the back key give RESULT_CANCELED and no data.
 */
public class PopupHabitMenu extends BaseActivity {

    public static final String POPUP_MENU_RESULT = "PopupMenuResult";
    public static final int POPUP_HABIT_EDIT = 0;
    public static final int POPUP_HABIT_DELETE = 1;

    Button btnBack;
    Button btnEdit;
    Button btnDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_habit_menu);

        initView();
        setBtnClickListener();
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition applies to the transition that finish starts, so it follows
        // super.finish(). The 0 gives the screen underneath no enter animation.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        btnEdit = findViewById(R.id.btnEdit);
        btnDelete = findViewById(R.id.btnDelete);
        btnBack = findViewById(R.id.btnBack);

        MApp.getMAppContext().setNormalFontToView(btnEdit, btnDelete);
    }

    private void setBtnClickListener() {

        btnBack.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Matches what the back key returns, so a caller can treat both alike.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnEdit.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Edit is 0, the same as the usual getIntExtra default, so a caller checks
                // RESULT_OK before trusting this value.
                intent.putExtra(POPUP_MENU_RESULT, POPUP_HABIT_EDIT);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnDelete.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_HABIT_DELETE);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

}
