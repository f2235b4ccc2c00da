/*
 * Walks the user through the permissions still missing and reports whether all were obtained.
 * checkAllRequests checks draw-overlay first, then battery optimization, and launches
 * PopupPermissionOverlay or PopupPermissionBattery for the first one missing. Each child's answer
 * comes back in onActivityResult, where agreement runs checkAllRequests again and refusal finishes
 * with false. Once both checks pass, it finishes with true.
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
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.view.activity.BaseActivity;

public class PopupPermissionRetry extends BaseActivity {

    public static final String TAG = "PopupPermissionRetry";
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";

    Button btnClose;
    Button btnConfirm;
    TextView textTitle;
    TextView textGuide;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_permission_retry);

        initView();
        setBtnClickListener();
    }

    private void initView() {

        btnClose = (Button) findViewById(R.id.btnClose);
        btnConfirm = (Button)findViewById(R.id.btnConfirm);
        textTitle = (TextView)findViewById(R.id.textTitle);
        textGuide = (TextView)findViewById(R.id.textGuide);

        // set Font Family
        MApp.getMAppContext().setNormalFontToView(btnClose, btnConfirm, textTitle, textGuide);

    }

    private void setBtnClickListener() {

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPermission(false);
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAllRequests();
            }
        });

    }

    /**
     * With both missing, the overlay popup opens first. Its true result runs this again, which now
     * finds battery missing and opens the battery popup, and that popup's true result runs this
     * once more and exits with true. If nothing is missing, confirm exits at once.
     */
    public void checkAllRequests(){

        // 1 = draw overlay, 2 = battery optimization
        if(!checkPermission(Definition.PERMISSION_DRAW_OVERLAYS)){
            UtilManager.ELog(TAG, "Request [DrawOverlay Permission]");
            // REQ_OVERAPPS_PERMISSION is this class's code for the child popup; the child uses
            // REQ_MANAGE_OVERLAY_PERMISSION for its own settings request.
            startActivityForResult(new Intent(this, PopupPermissionOverlay.class),  Definition.REQ_OVERAPPS_PERMISSION);
        }else if(!checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION)){
            UtilManager.ELog(TAG, "Request [Ignore Battery Optimization Setting]");
            startActivityForResult(new Intent(this, PopupPermissionBattery.class), Definition.REQ_BATTERY_SETTING);
        }else{
            // All Request Finish
            exitPermission(true);
        }

    }

    public void exitPermission(boolean agree){

        Intent intent = new Intent();
        intent.putExtra(POPUP_SELECTION_RESULT, agree);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    // Returning false without calling super skips the default back handling, so
                    // only the buttons close this popup.
                    return false;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            case Definition.REQ_OVERAPPS_PERMISSION:
            {
                // The child popups set RESULT_OK whenever they exit through their buttons or a
                // permission check; any other result is ignored and this popup stays open.
                if(resultCode != RESULT_OK) return;
                boolean isCompleted = data.getBooleanExtra(POPUP_SELECTION_RESULT, false);
                if(isCompleted) checkAllRequests();
                else exitPermission(false);
                break;
            }
            case Definition.REQ_BATTERY_SETTING:
            {
                if(resultCode != RESULT_OK) return;
                boolean isCompleted = data.getBooleanExtra(POPUP_SELECTION_RESULT, false);
                if(isCompleted) checkAllRequests();
                else exitPermission(false);
                break;
            }
        }

    }


}
