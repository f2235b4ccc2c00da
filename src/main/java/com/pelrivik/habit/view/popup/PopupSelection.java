/*
 * A two-choice dialog whose title, message and button labels come from intent extras. A tap on
 * either button returns RESULT_OK with the boolean extra POPUP_SELECTION_RESULT, set to true for
 * the first button and false for the second. The back key returns RESULT_CANCELED without a data
 * intent, so a caller must check the result code before it reads the extra.
 */
package com.pelrivik.habit.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.view.activity.BaseActivity;

/**
 * Two-button selection popup; returns which button was chosen.
 */

public class PopupSelection extends BaseActivity {

    public static final String POPUP_SELECTION_TITLE = "PopupTitle";
    public static final String POPUP_SELECTION_MESSAGE = "PopupMessage";
    public static final String POPUP_SELECTION_BUTTON1 = "PopupFirstButton";
    public static final String POPUP_SELECTION_BUTTON2 = "PopupSecondButton";
    /**
     * Key of the boolean result extra: true for the first button, false for the second; it is
     * present only when the result is RESULT_OK.
     */
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";

    TextView textPopupTitle, textPopupMessage;
    Button btnPopupFirst, btnPopupSecond;

    /***********************************************************************************************
     * OverrideMethod_______________________________________________________________________________
     **********************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_selection);

        // A missing extra comes back as null, and setText(null) shows the view empty, so every
        // extra is optional.
        Intent intent = getIntent();
        String popupTitle = intent.getStringExtra(POPUP_SELECTION_TITLE);
        String popupMessage = intent.getStringExtra(POPUP_SELECTION_MESSAGE);
        String popupButton1 = intent.getStringExtra(POPUP_SELECTION_BUTTON1);
        String popupButton2 = intent.getStringExtra(POPUP_SELECTION_BUTTON2);

        // The view fields stay null until initView binds them, so the texts can only be set after
        // this call.
        initView();
        setBtnClickListener();

        textPopupTitle.setText(popupTitle);
        textPopupMessage.setText(popupMessage);
        btnPopupFirst.setText(popupButton1);
        btnPopupSecond.setText(popupButton2);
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

    /***********************************************************************************************
     * InitLayout__________________________________________________________________________________
     **********************************************************************************************/
    private void initView() {
        textPopupTitle = (TextView) findViewById(R.id.textPopupTitle);
        textPopupMessage = (TextView) findViewById(R.id.textPopupMessage);
        btnPopupFirst = (Button) findViewById(R.id.btnPopupFirst);
        btnPopupSecond = (Button) findViewById(R.id.btnPopupSecond);

        MApp.getMAppContext().setBoldFontToView(textPopupTitle);
        MApp.getMAppContext().setNormalFontToView(textPopupMessage, btnPopupFirst, btnPopupSecond);
    }

    /***********************************************************************************************
     * Button clickListener___________________________________________________________
     **********************************************************************************************/
    private void setBtnClickListener() {
        btnPopupFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                // true means the first button was chosen.
                resultIntent.putExtra(POPUP_SELECTION_RESULT, true);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        btnPopupSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                // false means the second button was chosen; the caller tells this apart from the
                // back key by the result code.
                resultIntent.putExtra(POPUP_SELECTION_RESULT, false);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    // No data intent is attached, so the caller receives null data along with
                    // RESULT_CANCELED.
                    setResult(RESULT_CANCELED);
                    finish();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
