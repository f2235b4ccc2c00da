/*
 * Asks for the draw-over-other-apps permission and reports the answer to the launching activity.
 * Confirm opens the system overlay-permission screen for this package. When it returns,
 * onActivityResult re-checks through checkPermission and either finishes with true or shows a
 * toast and stays open. Close finishes with false, and the back key does not close it. Every exit
 * uses RESULT_OK with the boolean POPUP_SELECTION_RESULT extra.
 */
package com.pelrivik.habit.view.popup;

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

public class PopupPermissionOverlay extends BaseActivity {

    public static final String TAG = "PopupPermissionOverapps";
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";
    public static final String PERMISSION_RETRY = "PermissionRetry";

    Button btnClose;
    Button btnConfirm;
    TextView textTitle;
    TextView textGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_permission_overlay);

        initView();
        setBtnClickListener();

        initValues(getIntent());
    }

    private void initValues(Intent intent) {

        // A retry launch swaps the guide text for permission_overlay_retry; the rest of the screen
        // stays the same.
        if(intent.getBooleanExtra(PERMISSION_RETRY, false)){
            textGuide.setText(R.string.permission_overlay_retry);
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

    public void reqPermission(){

        // Uri.fromParts builds a package URI for this app, so the settings screen opens on its
        // entry.
        Uri packageUri = Uri.fromParts("package", getPackageName(), null);

        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri), Definition.REQ_MANAGE_OVERLAY_PERMISSION);

    }

    public void exitPermission(boolean agree){

        Intent intent = new Intent();
        // PopupPermissionRetry launches this popup and reads this extra to decide whether to move
        // on to the next permission.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not read: the outcome comes from the current permission state instead.
        if(requestCode == Definition.REQ_MANAGE_OVERLAY_PERMISSION){

            // 1 = draw overlay permission
            if(checkPermission(Definition.PERMISSION_DRAW_OVERLAYS)){
                exitPermission(true);
            }else{
                UtilManager.ELog(TAG, "Failed [DrawOverlay Permission]");
                // Failure leaves the popup open, so the user can open the settings again or close
                // it.
                Toast.makeText(PopupPermissionOverlay.this, getString(R.string.permission_overlay_failed), Toast.LENGTH_SHORT).show();
            }

        }
    }

}
