/*
 * Shows a completion popup with a guide line and a two-second confetti stream. The guide line
 * depends on how many habits for DataManager.selectedDate are still open and on the lockscreen
 * preference. Its single button returns RESULT_OK with PopupSelectResult set to false. The back
 * key returns RESULT_CANCELED with no data Intent. Of the key constants, only
 * POPUP_SELECTION_RESULT is used here; the others share their string values with the keys
 * PopupMemoAdd passes to PopupSelection.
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
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.view.activity.BaseActivity;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;

public class PopupComplete extends BaseActivity {

    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";
    public static final String POPUP_SELECTION_TITLE = "PopupTitle";
    public static final String POPUP_SELECTION_MESSAGE = "PopupMessage";
    public static final String POPUP_SELECTION_BUTTON1 = "PopupFirstButton";
    public static final String POPUP_SELECTION_BUTTON2 = "PopupSecondButton";

    Button btnPopupFirst;
    TextView textTitle;
    TextView textGuide;
    KonfettiView viewKonfetti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_complete);

        initView();
        setBtnClickListener();

        // Both counts pass 0 as the first argument and the same selected date. Their difference is
        // the number of habits not yet completed.
        int total_num = MApp.getMAppContext().getDatabase().numTotalCompleteFromDate(0, DataManager.selectedDate);
        int complete_num = MApp.getMAppContext().getDatabase().numCompleteFromDate(0, DataManager.selectedDate);

        // Example: total 5 and complete 3 give 2, so guide3 is shown. Total 5 and complete 5 give
        // 0, and the lockscreen preference (default true) then chooses between the other two
        // guides.
        if ((total_num - complete_num) > 0) {
            textGuide.setText(R.string.habit_complete_guide3);
        } else {
            if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen", true)) {
                textGuide.setText(R.string.habit_complete_guide);
            } else {
                textGuide.setText(R.string.habit_complete_guide2);
            }
        }

        // Konfetti settings: particles in the fourteen category colors, speed 0 to 15, fading out
        // and living 2000 ms each. They are rectangles and circles emitted from x 0 to 300 at y
        // -50, just above the view, at 300 per second for 2000 ms.
        viewKonfetti.build()
        .addColors(UtilManager.getColor(this, R.color.color_category_red), UtilManager.getColor(this, R.color.color_category_yellow), UtilManager.getColor(this, R.color.color_category_green),
                UtilManager.getColor(this, R.color.color_category_blue), UtilManager.getColor(this, R.color.color_category_gray), UtilManager.getColor(this, R.color.color_category_dark_pink),
                UtilManager.getColor(this, R.color.color_category_orange), UtilManager.getColor(this, R.color.color_category_light_green), UtilManager.getColor(this, R.color.color_category_purple),
                UtilManager.getColor(this, R.color.color_category_light_gray), UtilManager.getColor(this, R.color.color_category_light_red), UtilManager.getColor(this, R.color.color_category_light_yellow),
                UtilManager.getColor(this, R.color.color_category_pink), UtilManager.getColor(this, R.color.color_category_sky))
        .setDirection(0.0, 1000.0).setSpeed(0f, 15f).setFadeOutEnabled(true)
        .setTimeToLive(2000L).addShapes(Shape.RECT, Shape.CIRCLE).setPosition(0f, 300f, -50f, -50f).streamFor(300, 2000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the view tree once the framework teardown has run, then asks for a collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);
        btnPopupFirst = findViewById(R.id.btnPopupFirst);
        viewKonfetti = findViewById(R.id.viewKonfetti);

        MApp.getMAppContext().setBoldFontToView(textTitle);
        MApp.getMAppContext().setNormalFontToView(textGuide, btnPopupFirst);
    }

    private void setBtnClickListener() {
        btnPopupFirst.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // This button always reports false under PopupSelectResult, together with
                // RESULT_OK.
                intent.putExtra(POPUP_SELECTION_RESULT, false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // The caller can tell back apart from the button only by RESULT_CANCELED and the null
            // data Intent.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
