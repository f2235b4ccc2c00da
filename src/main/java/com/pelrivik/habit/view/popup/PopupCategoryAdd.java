/*
 * Shows a form for naming a category and picking one of fifteen colors, then returns the choice to
 * the calling activity as an Intent result. onCreate looks up the views and wires the buttons.
 * When DataManager.categoryData is set, it fills the form from that item, so the screen edits an
 * existing category instead of adding a blank one. The color buttons and the confirm handler share
 * selected_color, which changeColor keeps in step with the button that shows its selected
 * background. Confirm returns RESULT_OK with the name and color index, while the back button and
 * back key return RESULT_CANCELED.
 */
package com.pelrivik.habit.view.popup;

import android.app.Activity;
import android.content.Context;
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
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.view.activity.BaseActivity;

public class PopupCategoryAdd extends BaseActivity {
    Button btnBack;
    Button btnConfirm;
    TextView textTitle;
    TextView textListLabel;
    EditText editTitle;
    /**
     * Color buttons in grid order; btnColorN stands for color index N-1, so btnColor1 is index 0
     * and btnColor15 is index 14.
     */
    Button btnColor1;
    Button btnColor2;
    Button btnColor3;
    Button btnColor4;
    Button btnColor5;
    Button btnColor6;
    Button btnColor7;
    Button btnColor8;
    Button btnColor9;
    Button btnColor10;
    Button btnColor11;
    Button btnColor12;
    Button btnColor13;
    Button btnColor14;
    Button btnColor15;


    /**
     * Extra keys for the result Intent; the managing screen reads the name and color back under
     * these same constants.
     */
    public static final String CATEGORY_NAME = "CategoryName";
    public static final String CATEGORY_COLOR = "CategoryColor";
    /**
     * Index of the color currently marked as selected, 0 to 14. It starts at 0, so a new category
     * defaults to the first color, and confirm sends 0 if no color button is tapped.
     */
    int selected_color = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_category_add);

        initView();
        setBtnClickListener();

        // A non-null shared item switches the screen into edit mode; this class only reads it, so
        // the caller sets or clears it before launching.
        if (DataManager.categoryData != null) { // Category Modify
            textTitle.setText(R.string.category_edit_title);

            editTitle.setText(DataManager.categoryData.category_name);

            // At this point the old selection is still index 0, so button 1 is reset to its plain
            // drawable before the stored color's button is highlighted.
            changeColor(DataManager.categoryData.category_color);
            UtilManager.ELog("PopupCategoryAdd", "Color:" + DataManager.categoryData.category_color);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown: the whole window view tree goes to RecycleUtils,
        // then a garbage collection is requested.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard that editing the title may have opened, using the text field's
        // window token, so it does not stay up over the screen beneath.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);

        // Called right after finish so that this exit fades out and the activity below has no
        // enter animation.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        textTitle = findViewById(R.id.textTitle);
        textListLabel = findViewById(R.id.textListLabel);

        editTitle = findViewById(R.id.editTitle);
        btnBack = findViewById(R.id.btnBack);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnColor1 = findViewById(R.id.btnColor1);
        btnColor2 = findViewById(R.id.btnColor2);
        btnColor3 = findViewById(R.id.btnColor3);
        btnColor4 = findViewById(R.id.btnColor4);
        btnColor5 = findViewById(R.id.btnColor5);
        btnColor6 = findViewById(R.id.btnColor6);
        btnColor7 = findViewById(R.id.btnColor7);
        btnColor8 = findViewById(R.id.btnColor8);
        btnColor9 = findViewById(R.id.btnColor9);
        btnColor10 = findViewById(R.id.btnColor10);
        btnColor11 = findViewById(R.id.btnColor11);
        btnColor12 = findViewById(R.id.btnColor12);
        btnColor13 = findViewById(R.id.btnColor13);
        btnColor14 = findViewById(R.id.btnColor14);
        btnColor15 = findViewById(R.id.btnColor15);

        // Applies the app's normal font to the title, the name field and the list label; the
        // buttons keep their default font.
        MApp.getMAppContext().setNormalFontToView(textTitle, editTitle, textListLabel);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel sends no Intent, so the caller gets no name or color.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepts names of 2 to 15 characters as counted by String.length. For example,
                // "ab" or a 15-letter name passes, while "a", an empty field or a 16-letter name
                // shows the error toast and keeps the screen open. Spaces count, so two spaces
                // pass.
                if (editTitle.getText().toString().length() < 2 || editTitle.getText().toString().length() > 15) {
                    Toast.makeText(PopupCategoryAdd.this, getString(R.string.category_add_err_name), Toast.LENGTH_LONG).show();
                    return;
                }

                Intent resultIntent = new Intent();
                // The name is sent as typed, without trimming, together with the color index
                // rather than a color value.
                resultIntent.putExtra(CATEGORY_NAME, editTitle.getText().toString());
                resultIntent.putExtra(CATEGORY_COLOR, selected_color);

                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });
        // Each handler passes its button's zero-based index to changeColor.
        btnColor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(0);
            }
        });
        btnColor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(1);
            }
        });
        btnColor3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(2);
            }
        });
        btnColor4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(3);
            }
        });
        btnColor5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(4);
            }
        });
        btnColor6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(5);
            }
        });
        btnColor7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(6);
            }
        });
        btnColor8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(7);
            }
        });
        btnColor9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(8);
            }
        });
        btnColor10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(9);
            }
        });
        btnColor11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(10);
            }
        });
        btnColor12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(11);
            }
        });
        btnColor13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(12);
            }
        });
        btnColor14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(13);
            }
        });
        btnColor15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeColor(14);
            }
        });
    }

    /**
     * Moves the highlight from the old color to the new one. The first switch restores the plain
     * drawable on the button for selected_color, the second sets the selected drawable on the
     * button for color, and then the new index is stored. For example, going from 2 to 5 resets
     * btnColor3 to plain green and gives btnColor6 its selected dark pink. Picking the current
     * index resets and then reselects it, so it stays highlighted. An index outside 0–14 matches
     * no case and highlights nothing, but it is still stored and later returned.
     */
    private void changeColor(int color) {
        switch (selected_color) {
            case 0:
                btnColor1.setBackgroundResource(R.drawable.category_btn_red);
                break;
            case 1:
                btnColor2.setBackgroundResource(R.drawable.category_btn_yellow);
                break;
            case 2:
                btnColor3.setBackgroundResource(R.drawable.category_btn_green);
                break;
            case 3:
                btnColor4.setBackgroundResource(R.drawable.category_btn_blue);
                break;
            case 4:
                btnColor5.setBackgroundResource(R.drawable.category_btn_gray);
                break;
            case 5:
                btnColor6.setBackgroundResource(R.drawable.category_btn_dark_pink);
                break;
            case 6:
                btnColor7.setBackgroundResource(R.drawable.category_btn_orange);
                break;
            case 7:
                btnColor8.setBackgroundResource(R.drawable.category_btn_light_green);
                break;
            case 8:
                btnColor9.setBackgroundResource(R.drawable.category_btn_purple);
                break;
            case 9:
                btnColor10.setBackgroundResource(R.drawable.category_btn_light_gray);
                break;
            case 10:
                btnColor11.setBackgroundResource(R.drawable.category_btn_light_red);
                break;
            case 11:
                btnColor12.setBackgroundResource(R.drawable.category_btn_light_yellow);
                break;
            case 12:
                btnColor13.setBackgroundResource(R.drawable.category_btn_pink);
                break;
            case 13:
                btnColor14.setBackgroundResource(R.drawable.category_btn_sky);
                break;
            case 14:
                btnColor15.setBackgroundResource(R.drawable.category_btn_white);
                break;
        }
        switch (color) {
            case 0:
                btnColor1.setBackgroundResource(R.drawable.category_btn_red_selected);
                break;
            case 1:
                btnColor2.setBackgroundResource(R.drawable.category_btn_yellow_selected);
                break;
            case 2:
                btnColor3.setBackgroundResource(R.drawable.category_btn_green_selected);
                break;
            case 3:
                btnColor4.setBackgroundResource(R.drawable.category_btn_blue_selected);
                break;
            case 4:
                btnColor5.setBackgroundResource(R.drawable.category_btn_gray_selected);
                break;
            case 5:
                btnColor6.setBackgroundResource(R.drawable.category_btn_dark_pink_selected);
                break;
            case 6:
                btnColor7.setBackgroundResource(R.drawable.category_btn_orange_selected);
                break;
            case 7:
                btnColor8.setBackgroundResource(R.drawable.category_btn_light_green_selected);
                break;
            case 8:
                btnColor9.setBackgroundResource(R.drawable.category_btn_purple_selected);
                break;
            case 9:
                btnColor10.setBackgroundResource(R.drawable.category_btn_light_gray_selected);
                break;
            case 10:
                btnColor11.setBackgroundResource(R.drawable.category_btn_light_red_selected);
                break;
            case 11:
                btnColor12.setBackgroundResource(R.drawable.category_btn_light_yellow_selected);
                break;
            case 12:
                btnColor13.setBackgroundResource(R.drawable.category_btn_pink_selected);
                break;
            case 13:
                btnColor14.setBackgroundResource(R.drawable.category_btn_sky_selected);
                break;
            case 14:
                btnColor15.setBackgroundResource(R.drawable.category_btn_white_selected);
                break;
        }
        selected_color = color;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the press of the back key, not its release. It cancels like the back button
        // and returns true so the default back handling does not also run; other keys go to the
        // superclass.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
