/*
 * Shows a one-button notice whose title, message and button text come from the starting Intent.
 * The PopupSize flag picks the short or the long layout. Both the button and the back key return
 * RESULT_OK, so a caller cannot tell how the notice was closed.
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

public class PopupNotice extends BaseActivity {

    /**
     * Same key string as PopupComplete.POPUP_SELECTION_TITLE, so one Intent key serves both
     * popups.
     */
    public static final String POPUP_NOTICE_TITLE = "PopupTitle";
    public static final String POPUP_NOTICE_MESSAGE = "PopupMessage";
    public static final String POPUP_NOTICE_BUTTON = "PopupCloseButton";
    public static final String POPUP_NOTICE_SIZE = "PopupSize";

    Button btnNoticeConfirm;
    TextView textPopupTitle;
    TextView textPopupMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra(POPUP_NOTICE_TITLE);

        // A missing or empty title falls back to a fixed default. Message and button text get no
        // fallback and are set as received.
        if (title == null || title.isEmpty()) {
            title = "공지사항";
        }

        String message = intent.getStringExtra(POPUP_NOTICE_MESSAGE);
        String button_text = intent.getStringExtra(POPUP_NOTICE_BUTTON);
        boolean is_large_size = intent.getBooleanExtra(POPUP_NOTICE_SIZE, false);

        // The layout must be set before initView, whose findViewById calls need the content view.
        // Both layouts must define textNoticeTitle, textNoticeMessage and btnNoticeConfirm.
        if (is_large_size) {
            setContentView(R.layout.popup_notice_long);
        } else {
            setContentView(R.layout.popup_notice);
        }

        initView();
        setBtnClickListener();

        textPopupTitle.setText(title);
        textPopupMessage.setText(message);
        btnNoticeConfirm.setText(button_text);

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

    private void initView() {
        textPopupTitle = findViewById(R.id.textNoticeTitle);
        textPopupMessage = findViewById(R.id.textNoticeMessage);
        btnNoticeConfirm = findViewById(R.id.btnNoticeConfirm);

        MApp.getMAppContext().setNormalFontToView(textPopupMessage, btnNoticeConfirm);
        MApp.getMAppContext().setBoldFontToView(textPopupTitle);
    }

    private void setBtnClickListener() {
        btnNoticeConfirm.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back reports RESULT_OK as well, the same as the confirm button.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
