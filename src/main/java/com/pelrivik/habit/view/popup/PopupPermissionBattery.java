/*
 * Asks the user to exempt the app from battery optimization and reports the answer to the
 * launching activity. Confirm opens the system ignore-battery-optimization request for this
 * package. When that screen returns, onActivityResult re-checks through checkPermission and either
 * finishes with true or shows a toast and stays open. Close finishes with false, and the back key
 * does not close it. Every exit sets RESULT_OK with the choice in the boolean
 * POPUP_SELECTION_RESULT extra.
 */
package com.pelrivik.habit.view.popup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.view.activity.BaseActivity;

public class PopupPermissionBattery extends BaseActivity {

    public static final String TAG = "PopupPermissionBattery";
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";
    public static final String PERMISSION_RETRY = "PermissionRetry";

    Button btnClose;
    Button btnConfirm;
    TextView textTitle;
    TextView textGuide;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_permission_battery);

        initView();
        setBtnClickListener();

        initValues(getIntent());
    }

    private void initValues(Intent intent) {

        // A retry launch keeps the same screen but relabels the close button with guide_off.
        if(intent.getBooleanExtra(PERMISSION_RETRY, false)){
            btnClose.setText(R.string.guide_off);
        }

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
                reqPermission();
            }
        });

    }

    /**
     * Opens PopupNotice for a result with title, message and close-label extras; PopupSize is put
     * only when isSizeLarge is true and is absent otherwise.
     */
    public void moveToNoticeActivity(Context context, String title, String message, String close, int requestCode, boolean isSizeLarge) {
        Intent intent = new Intent(context, PopupNotice.class);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", close);

        if(isSizeLarge){
            intent.putExtra("PopupSize", true);
        }

        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void reqPermission(){

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The package: URI names this app, so the system dialog asks about it.
        intent.setData(Uri.parse("package:"+getPackageName()));
        // Request code REQ_BATTERY_IGNORE_SETTINGS is matched in onActivityResult; the settings
        // screen's own result code is not used.
        startActivityForResult(intent, Definition.REQ_BATTERY_IGNORE_SETTINGS);

    }

    public void exitPermission(boolean agree){

        Intent intent = new Intent();
        // resultCode is RESULT_OK for both answers, so callers must read POPUP_SELECTION_RESULT to
        // tell a grant from a refusal.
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
                    // the popup closes only through its buttons.
                    return false;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == Definition.REQ_BATTERY_IGNORE_SETTINGS){

            // 2 = battery optimization permission
            if(checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION)){
                exitPermission(true);
            }else{
                UtilManager.ELog(TAG, "Failed [Battery Setting]");
                // On failure the popup stays open, so the user can press confirm again or close
                // it.
                Toast.makeText(PopupPermissionBattery.this, getString(R.string.permission_battery_failed), Toast.LENGTH_SHORT).show();
            }

        }

    }
}
