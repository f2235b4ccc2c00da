/*
 * Walks the user through a picture pager and then the permission popups. Next advances one page
 * until the last, then calls checkAllRequests, which opens the first popup whose permission is
 * still missing. Each popup's result returns to onActivityResult, which either checks again or
 * ends the guide. Later ends it at once with false. Every exit through exitGuide sets RESULT_OK,
 * so a caller reads the boolean extra rather than the result code.
 */
package com.pelrivik.habit.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.container.list.ImageAdapter;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.view.popup.PopupPermissionBattery;
import com.pelrivik.habit.view.popup.PopupPermissionOverlay;

/**
 * Reminder setup guide: pages of pictures, then the overlay and battery permission popups in turn.
 * Returns PopupGuideResult with RESULT_OK, true only when both permissions are held.
 */
public class SettingGuideActivity extends BaseActivity {

    public static final String POPUP_GUIDE_RESULT = "PopupGuideResult";

    ViewPager guidePager;
    Button btnNext;
    Button btnLater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // Marks the first guide as shown, so MainActivity only opens it again on its own schedule.
        MApp.getMAppContext().getDataManager().setPrefBoolean("setting_guide_open", true);

        initView();
        setBtnClickListener();
    }

    private void initView() {
        guidePager = findViewById(R.id.guidePager);
        btnNext = findViewById(R.id.btnNext);
        btnLater = findViewById(R.id.btnLater);

        MApp.getMAppContext().setNormalFontToView(btnNext, btnLater);

        guidePager.setAdapter(new ImageAdapter(this, new int[]{R.drawable.guide_1, R.drawable.guide_2}));
    }

    private void setBtnClickListener() {
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitGuide(false);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With two pages, Next on page 0 moves to page 1. On page 1, which is count - 1,
                // it starts the permission checks.
                if (guidePager.getCurrentItem() < guidePager.getAdapter().getCount() - 1) {
                    guidePager.setCurrentItem(guidePager.getCurrentItem() + 1);
                } else {
                    checkAllRequests();
                }
            }
        });
    }

    /**
     * Overlay first, then battery; each popup's answer comes back here for the next one.
     */
    public void checkAllRequests() {
        // Checked again on every return, so a permission already granted is skipped, and the chain
        // ends with exitGuide(true) once both are held.
        if (!checkPermission(Definition.PERMISSION_DRAW_OVERLAYS)) {
            startActivityForResult(new Intent(this, PopupPermissionOverlay.class), Definition.REQ_OVERAPPS_PERMISSION);
        } else if (!checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION)) {
            startActivityForResult(new Intent(this, PopupPermissionBattery.class), Definition.REQ_BATTERY_SETTING);
        } else {
            exitGuide(true);
        }
    }

    public void exitGuide(boolean agree) {
        Intent intent = new Intent();
        intent.putExtra(POPUP_GUIDE_RESULT, agree);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A popup closed without RESULT_OK, such as by the back key, matches neither branch. The
        // guide then stays open on its last page, and Next can start the checks again.
        if ((requestCode == Definition.REQ_OVERAPPS_PERMISSION || requestCode == Definition.REQ_BATTERY_SETTING) && resultCode == RESULT_OK) {
            // A PopupSelectResult that is false or missing ends the guide with false.
            if (data.getBooleanExtra("PopupSelectResult", false)) checkAllRequests();
            else exitGuide(false);
        }
    }
}
