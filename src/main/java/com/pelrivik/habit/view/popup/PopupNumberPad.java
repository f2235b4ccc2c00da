/*
 * Shows a numeric keypad in its own activity, seeded from the POPUP_SELECTED_NUM int extra, and
 * returns the typed number to the caller. onCreate binds views, wires the listeners and then
 * writes the seeded value into numberText and the display. Each digit and delete listener edits
 * the shared numberText string and mirrors it into textNum. Confirm parses the text and returns
 * RESULT_OK with POPUP_NUMPAD_RESULT, while btnBack and the back key return RESULT_CANCELED. Every
 * exit goes through the finish override, so the fade-out is applied on each path.
 */
package com.pelrivik.habit.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.view.activity.BaseActivity;

public class PopupNumberPad extends BaseActivity {

    public static final String POPUP_SELECTED_NUM = "PopupSelectedNum";
    public static final String POPUP_NUMPAD_RESULT = "PopupNumPadResult";

    TextView textNum;
    Button btnConfirm;
    Button btnBack;
    Button btnLockNum1;
    Button btnLockNum2;
    Button btnLockNum3;
    Button btnLockNum4;
    Button btnLockNum5;
    Button btnLockNum6;
    Button btnLockNum7;
    Button btnLockNum8;
    Button btnLockNum9;
    Button btnLockNum0;
    Button btnLockDelete;
    /**
     * Typed value as text; the listeners keep it non-empty, with "0" meaning nothing typed yet, so
     * a leading zero only appears in that case.
     */
    String numberText = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_numberpad);

        initView();

        setBtnClickListener();

        // Set after the listeners are wired but before any click can run, so they start from the
        // seeded value; a missing extra gives 0, shown as "0".
        numberText = String.valueOf(getIntent().getIntExtra(POPUP_SELECTED_NUM, 0));

        textNum.setText(numberText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the superclass teardown, the window's view tree, starting at the decor view, is
        // passed to RecycleUtils; System.gc() only requests a collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the transition applies to this close: no enter animation
        // for the screen below and fade_out for this one.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {

        textNum = (TextView) findViewById(R.id.textNum);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnLockNum1 = (Button) findViewById(R.id.btnLockNum1);
        btnLockNum2 = (Button) findViewById(R.id.btnLockNum2);
        btnLockNum3 = (Button) findViewById(R.id.btnLockNum3);
        btnLockNum4 = (Button) findViewById(R.id.btnLockNum4);
        btnLockNum5 = (Button) findViewById(R.id.btnLockNum5);
        btnLockNum6 = (Button) findViewById(R.id.btnLockNum6);
        btnLockNum7 = (Button) findViewById(R.id.btnLockNum7);
        btnLockNum8 = (Button) findViewById(R.id.btnLockNum8);
        btnLockNum9 = (Button) findViewById(R.id.btnLockNum9);
        btnLockNum0 = (Button) findViewById(R.id.btnLockNum0);
        btnLockDelete = (Button) findViewById(R.id.btnLockDelete);

        // Applies the app's normal font to the display and the keypad keys; btnConfirm and btnBack
        // are not in the list.
        MApp.getMAppContext().setNormalFontToView(textNum, btnLockNum1, btnLockNum2, btnLockNum3, btnLockNum4, btnLockNum5, btnLockNum6, btnLockNum7, btnLockNum8, btnLockNum9, btnLockNum0, btnLockDelete);

    }

    private void setBtnClickListener() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel passes no Intent, so the caller gets RESULT_CANCELED with null data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "0" covers both nothing typed and a typed zero, so zero is never returned; after
                // the toast the popup stays open for more input.
                if(numberText.contentEquals("0")){
                    Toast.makeText(PopupNumberPad.this, getString(R.string.number_pad_input_err), Toast.LENGTH_SHORT).show();
                    return;
                }

                int resultNum;
                // Digits are appended with no length limit, so the text can leave int range:
                // "2147483647" parses, while "2147483648" throws and gets the same toast as zero.
                try {
                    resultNum = Integer.parseInt(numberText);
                } catch (NumberFormatException e) {
                    // too many digits for an int
                    Toast.makeText(PopupNumberPad.this, getString(R.string.number_pad_input_err), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                // The result goes back as an int extra under POPUP_NUMPAD_RESULT for the launching
                // activity.
                intent.putExtra(POPUP_NUMPAD_RESULT, resultNum);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnLockNum1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the lone "0" before appending removes the placeholder: "0" then 1 gives
                // "1", but "1" then 1 gives "11". Each digit listener below repeats this step.
                if(numberText.contentEquals("0")) numberText = "";
                numberText += "1";
                textNum.setText(numberText);
            }
        });
        btnLockNum2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(numberText.contentEquals("0")) numberText = "";
                numberText += "2";
                textNum.setText(numberText);
            }
        });
        btnLockNum3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(numberText.contentEquals("0")) numberText = "";
                numberText += "3";
                textNum.setText(numberText);
            }
        });
        btnLockNum4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(numberText.contentEquals("0")) numberText = "";
                numberText += "4";
                textNum.setText(numberText);
            }
        });
        btnLockNum5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(numberText.contentEquals("0")) numberText = "";
                numberText += "5";
                textNum.setText(numberText);
            }
        });
        btnLockNum6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(numberText.contentEquals("0")) numberText = "";
                numberText += "6";
                textNum.setText(numberText);
            }
        });
        btnLockNum7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(numberText.contentEquals("0")) numberText = "";
                numberText += "7";
                textNum.setText(numberText);
            }
        });
        btnLockNum8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(numberText.contentEquals("0")) numberText = "";
                numberText += "8";
                textNum.setText(numberText);
            }
        });
        btnLockNum9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(numberText.contentEquals("0")) numberText = "";
                numberText += "9";
                textNum.setText(numberText);
            }
        });
        btnLockNum0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the 0 key this keeps "0" as "0", so leading zeros cannot build up.
                if(numberText.contentEquals("0")) numberText = "";
                numberText += "0";
                textNum.setText(numberText);
            }
        });
        btnLockDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removes the last character and falls back to "0" once the text is empty, e.g.
                // "57" → "5" → "0", and "0" stays "0".
                if(numberText.length() > 0) numberText = numberText.substring(0,numberText.length()-1);
                if(numberText.length() == 0) numberText = "0";

                textNum.setText(numberText);

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down back events are handled here, cancelling just like btnBack; every other
        // key goes to the superclass.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    setResult(RESULT_CANCELED);
                    finish();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }



}
