/*
 * Asks for the notification permission and reports the answer to the launching activity. Confirm
 * runs reqPermission, which counts attempts in the "noti_permission_agree" preference. It then
 * either raises the runtime POST_NOTIFICATIONS request or opens the app's system notification
 * settings. Both use REQ_NOTIFICATION_SETTINGS and are answered in onRequestPermissionsResult and
 * onActivityResult respectively. A grant stores "notification_agreed" and finishes with true,
 * Close finishes with false, and a failure only shows a toast, leaving the popup open.
 */
package com.pelrivik.habit.view.popup;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.view.activity.BaseActivity;

public class PopupPermissionNoti extends BaseActivity {

    public static final String TAG = "PopupPermissionNoti";
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";

    Button btnClose;
    Button btnConfirm;
    TextView textTitle;
    TextView textGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_permission_noti);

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
                reqPermission();
            }
        });

    }

    public void reqPermission(){

        // Below TIRAMISU the method does nothing, so confirm has no visible effect there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            // The count lives in preferences, so it carries across launches of this popup and is
            // not reset in this class. For example, presses one and two store 1 and 2 and ask at
            // runtime, while the third press stores 3 and opens settings.
            int requestCount = MApp.getMAppContext().getDataManager().getPrefInteger("noti_permission_agree", 0);
            requestCount = requestCount + 1;

            MApp.getMAppContext().getDataManager().setPrefInteger("noti_permission_agree", requestCount);

            // after repeated requests, send the user to the system notification settings instead
            if(requestCount > 2){
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivityForResult(intent, Definition.REQ_NOTIFICATION_SETTINGS);
            }else{
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},Definition.REQ_NOTIFICATION_SETTINGS);
            }
        }

    }

    public void exitPermission(boolean agree){
        // Only a grant writes this preference, and only as true; a refusal leaves any earlier
        // value as it was.
        if(agree) MApp.getMAppContext().getDataManager().setPrefBoolean("notification_agreed", true);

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
                    // only the buttons close the popup.
                    return false;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        UtilManager.ELog(TAG, "onRequestPermissionsResult:" + requestCode);

        if(requestCode == Definition.REQ_NOTIFICATION_SETTINGS){
            // Only one permission is requested, so there is normally a single entry; an empty
            // array leads to neither an exit nor a toast.
            for(int i = 0 ; i < grantResults.length ; i++){

                if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    UtilManager.ELog(TAG, "Notification Permission Complete");
                    exitPermission(true);
                }else{

                    // A denial is checked again through checkNotiPermission, and the toast appears
                    // only if that still reports no permission.
                    if(!checkNotiPermission()){
                        UtilManager.ELog(TAG, "Failed [Noti Permission]");
                        Toast.makeText(PopupPermissionNoti.this, getString(R.string.permission_noti_failed), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Same code REQ_NOTIFICATION_SETTINGS as the runtime request, but this path follows the
        // settings screen, so the state is read directly.
        if(requestCode == Definition.REQ_NOTIFICATION_SETTINGS){

            if(checkNotiPermission()){
                UtilManager.ELog(TAG, "Notification Permission Complete");
                exitPermission(true);
            }else{
                UtilManager.ELog(TAG, "Failed [Noti Permission]");
                // On failure the popup stays open for another attempt, and each further press
                // raises the stored count toward the settings path.
                Toast.makeText(PopupPermissionNoti.this, getString(R.string.permission_noti_failed), Toast.LENGTH_SHORT).show();
            }

        }
    }
}
