/*
 * Shows display settings as a popup screen and writes each change straight to the preferences held
 * by MApp's data manager. onCreate sets the layout, binds views, attaches the click handlers, then
 * reads each stored setting and shows the matching label or check image. Multi-step settings (font
 * size, summary, font) step through fixed integer values kept in fields. The check-box settings
 * re-read the stored boolean on every tap and write its opposite. Most handlers set is_refresh,
 * which exitSetting turns into RESULT_OK or RESULT_CANCELED when the back button or back key
 * closes the screen.
 */
package com.pelrivik.habit.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.view.activity.BackgroundActivity;
import com.pelrivik.habit.view.activity.BaseActivity;

import java.util.Locale;

public class PopupSettingDisplay extends BaseActivity{

	Button btnBack;
	Button btnSummary;
	Button btnFontSize;
    Button btnFont;
    ImageView btnDetails;
    ImageView btnLineView;
    ImageView btnVibrate;

    RelativeLayout layoutFont;
    RelativeLayout layoutDetails;
    RelativeLayout layoutLineView;
    RelativeLayout layoutVibrate;
    RelativeLayout layoutBackground;

	/**
	 * Set by every settings handler except vibration; the back button leaves it alone too.
	 * exitSetting answers RESULT_OK only when it is true, so the caller can tell whether at least
	 * one of those handlers ran.
	 */
	boolean is_refresh = false;
    boolean view_divider = false;
    boolean view_details = false;
    boolean vibrate = false;
    /**
     * memo_summary, text_size and selectedFont hold the current step of their button's cycle.
     * onCreate fills them from preferences, and the click handlers step from these fields without
     * re-reading storage, so they depend on onCreate having loaded them first.
     */
    int memo_summary = 0;
    int text_size = 0;
    int selectedFont;

    TextView textTitle;
    TextView textFont;
    TextView textSummary;
    TextView textDetails;
    TextView textLineView;
    TextView textVibrate;
    TextView textBackground;
    TextView textFontSize;

	@Override
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_setting_display);
		
		// initView must follow setContentView, or findViewById finds nothing. setBtnClickListener
		// must follow initView, because the listeners are attached to the fields initView fills.
		initView();
        setBtnClickListener();

        // An unset size defaults to 1 and shows the normal label. Any value other than 0 or 1, for
        // example 5, falls through to the large label.
        text_size = MApp.getMAppContext().getDataManager().getPrefInteger("selected_font_size", 1);
        if(text_size == 0) btnFontSize.setText(R.string.display_menu_font_small);
        else if(text_size == 1) btnFontSize.setText(R.string.display_menu_font_normal);
        else btnFontSize.setText(R.string.display_menu_font_large);

        memo_summary = MApp.getMAppContext().getDataManager().getPrefInteger("memo_summary", 0);
        // Stored 0 shows none, 1 shows the "2" label and 3 shows the "0" label. Every other value,
        // including 2, shows the "5" label, which matches the order the summary button steps
        // through.
        if(memo_summary == 0) btnSummary.setText(R.string.display_menu_summary_no);
        else if(memo_summary == 1) btnSummary.setText(R.string.display_menu_summary_2);
        else if(memo_summary == 3) btnSummary.setText(R.string.display_menu_summary_0);
        else btnSummary.setText(R.string.display_menu_summary_5);

        view_details = MApp.getMAppContext().getDataManager().getPrefBoolean("view_details", false);
        if(view_details) btnDetails.setImageResource(R.drawable.todo_input_check);
        else btnDetails.setImageResource(R.drawable.todo_input_uncheck);

        view_divider = MApp.getMAppContext().getDataManager().getPrefBoolean("view_divider", false);
        if(view_divider) btnLineView.setImageResource(R.drawable.todo_input_check);
        else btnLineView.setImageResource(R.drawable.todo_input_uncheck);

        // Vibration defaults to true while the other flags default to false. The vibration handler
        // reads with the same default, so a never-stored value counts as on in both places.
        vibrate = MApp.getMAppContext().getDataManager().getPrefBoolean("vibration", true);
        if(vibrate) btnVibrate.setImageResource(R.drawable.todo_input_check);
        else btnVibrate.setImageResource(R.drawable.todo_input_uncheck);

        // Font choice is only offered for English and Korean
        Locale loc = getApplicationContext().getResources().getConfiguration().locale;
        // Only the language code of the configured locale is compared, not the country. In other
        // languages the row is hidden, but selectedFont and its label are still loaded below.
        if(loc.getLanguage().contentEquals("en") || loc.getLanguage().contentEquals("ko")) layoutFont.setVisibility(View.VISIBLE);
        else layoutFont.setVisibility(View.GONE);

        // A stored value outside 0 to 8 reaches the final else and shows the same label as 0.
        selectedFont = MApp.getMAppContext().getDataManager().getPrefInteger("selected_font", 0);
        if(selectedFont == 0) btnFont.setText(R.string.display_menu_font_noto);
        else if(selectedFont == 1) btnFont.setText(R.string.display_menu_font_gungseo);
        else if(selectedFont == 2) btnFont.setText(R.string.display_menu_font_hanna);
        else if(selectedFont == 3) btnFont.setText(R.string.display_menu_font_yeonsung);
        else if(selectedFont == 4) btnFont.setText(R.string.display_menu_font_jua);
        else if(selectedFont == 5) btnFont.setText(R.string.display_menu_font_dohyun);
        else if(selectedFont == 6) btnFont.setText(R.string.display_menu_font_godo);
        else if(selectedFont == 7) btnFont.setText(R.string.display_menu_font_jalnan);
        else if(selectedFont == 8) btnFont.setText(R.string.display_menu_font_ongothic);
        else btnFont.setText(R.string.display_menu_font_noto);
	}
	
	@Override
    public void onDestroy(){
    	super.onDestroy();

        // The root of the window's view tree is handed to RecycleUtils after super.onDestroy, and
        // then a garbage collection is requested.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();

        // Applied after super.finish so this screen leaves with the fade_out animation; the 0
        // means the screen being returned to gets no entry animation.
        overridePendingTransition(0, R.anim.fade_out);
    }
	
	private void initView(){
		textTitle = (TextView)findViewById(R.id.textTitle);
		textFont = (TextView)findViewById(R.id.textFont);
        textSummary = (TextView)findViewById(R.id.textSummary);
        textDetails = (TextView)findViewById(R.id.textDetails);
        textLineView = (TextView)findViewById(R.id.textLineView);
        textVibrate = (TextView)findViewById(R.id.textVibrate);
        textBackground = (TextView)findViewById(R.id.textBackground);
        textFontSize = (TextView)findViewById(R.id.textFontSize);

		btnBack = (Button)findViewById(R.id.btnBack);
		btnFont = (Button)findViewById(R.id.btnFont);
		btnSummary = (Button)findViewById(R.id.btnSummary);
        btnDetails = (ImageView)findViewById(R.id.btnDetails);
        btnLineView = (ImageView)findViewById(R.id.btnLineView);
        btnVibrate = (ImageView)findViewById(R.id.btnVibrate);
        btnFontSize = (Button)findViewById(R.id.btnFontSize);

        layoutFont = (RelativeLayout)findViewById(R.id.layoutFont);
        layoutDetails = (RelativeLayout)findViewById(R.id.layoutDetails);
        layoutLineView = (RelativeLayout)findViewById(R.id.layoutLineView);
        layoutVibrate = (RelativeLayout)findViewById(R.id.layoutVibrate);
        layoutBackground = (RelativeLayout)findViewById(R.id.layoutBackground);

		// The same eleven views are passed here and again in the font handler after setBaseFont. A
		// view added to one call should also be added to the other.
		MApp.getMAppContext().setNormalFontToView(textTitle, textFont, textDetails, textSummary, textLineView, textVibrate, btnFont, btnSummary, textBackground, textFontSize, btnFontSize);
	}
	
	/**
	 * Every closing path shown here goes through this method, so the result is set before finish
	 * runs.
	 */
	public void exitSetting(){
		if(is_refresh) setResult(RESULT_OK);
		else setResult(RESULT_CANCELED);
		finish();
	}
	
	private void setBtnClickListener(){

        btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Goes through exitSetting rather than finish, so the caller gets a result code.
				exitSetting();
			}});

        layoutBackground.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // is_refresh and the background_change flag are set before the background screen
                // opens, so both stay set even if the user backs out of that screen without
                // choosing anything.
                is_refresh = true;
                MApp.getMAppContext().getDataManager().setPrefBoolean("background_change", true);
                moveToActivityForResult(BackgroundActivity.class, Definition.REQ_BACKGROUND_ACTIVITY);
            }});
		
		layoutDetails.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
                is_refresh = true;
                // The stored value, not the view_details field, decides the new state, so the
                // toggle stays in step with storage even if it was changed elsewhere.
                view_details = MApp.getMAppContext().getDataManager().getPrefBoolean("view_details", false);
                if(view_details){
                    MApp.getMAppContext().getDataManager().setPrefBoolean("view_details", false);
                    btnDetails.setImageResource(R.drawable.todo_input_uncheck);
                }else{
                    MApp.getMAppContext().getDataManager().setPrefBoolean("view_details", true);
                    btnDetails.setImageResource(R.drawable.todo_input_check);
                }
            }});
		
		layoutLineView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
                is_refresh = true;
                view_divider = MApp.getMAppContext().getDataManager().getPrefBoolean("view_divider", false);
                if(view_divider){
                    MApp.getMAppContext().getDataManager().setPrefBoolean("view_divider", false);
                    btnLineView.setImageResource(R.drawable.todo_input_uncheck);
                }else{
                    MApp.getMAppContext().getDataManager().setPrefBoolean("view_divider", true);
                    btnLineView.setImageResource(R.drawable.todo_input_check);
                }
                // Written as true on every divider tap, whether the divider was just turned on or
                // off.
                MApp.getMAppContext().getDataManager().setPrefBoolean("alignment_changed", true);
            }});

        // Cycles through the summary modes: none -> 2 -> 5 -> 0 -> none
        btnSummary.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                is_refresh = true;
                // Each tap writes the next value and its label together. Example: memo_summary 2
                // moves to 3 with the "0" label, and 3 or any higher value reaches the else branch
                // and goes back to 0.
                if (memo_summary == 0) {
                    memo_summary = 1;
                    MApp.getMAppContext().getDataManager().setPrefInteger("memo_summary", 1);
                    btnSummary.setText(R.string.display_menu_summary_2);
                } else if (memo_summary == 1){
                    memo_summary = 2;
                    MApp.getMAppContext().getDataManager().setPrefInteger("memo_summary", 2);
                    btnSummary.setText(R.string.display_menu_summary_5);
                } else if (memo_summary == 2){
                    memo_summary = 3;
                    MApp.getMAppContext().getDataManager().setPrefInteger("memo_summary", 3);
                    btnSummary.setText(R.string.display_menu_summary_0);
                } else {
                    memo_summary = 0;
                    MApp.getMAppContext().getDataManager().setPrefInteger("memo_summary", 0);
                    btnSummary.setText(R.string.display_menu_summary_no);
                }
            }});

        btnFontSize.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                is_refresh = true;
                // Steps 0 to 1 to 2 and back to 0. Any value other than 0 or 1, such as 2 or 7,
                // goes back to 0 with the small label.
                if (text_size == 0) {
                    text_size = 1;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font_size", 1);
                    btnFontSize.setText(R.string.display_menu_font_normal);
                } else if (text_size == 1){
                    text_size = 2;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font_size", 2);
                    btnFontSize.setText(R.string.display_menu_font_large);
                } else {
                    text_size = 0;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font_size", 0);
                    btnFontSize.setText(R.string.display_menu_font_small);
                }
            }});

        btnFont.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                is_refresh = true;
                // The font index steps from 0 through 8 and wraps. Example: with 8 or an
                // out-of-range stored 9, a tap reaches the else branch and stores 0.
                if (selectedFont == 0) {
                    selectedFont = 1;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", 1);
                    btnFont.setText(R.string.display_menu_font_gungseo);
                } else if (selectedFont == 1){
                    selectedFont = 2;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", 2);
                    btnFont.setText(R.string.display_menu_font_hanna);
                } else if (selectedFont == 2){
                    selectedFont = 3;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", 3);
                    btnFont.setText(R.string.display_menu_font_yeonsung);
                } else if (selectedFont == 3){
                    selectedFont = 4;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", 4);
                    btnFont.setText(R.string.display_menu_font_jua);
                } else if (selectedFont == 4){
                    selectedFont = 5;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", 5);
                    btnFont.setText(R.string.display_menu_font_dohyun);
                } else if (selectedFont == 5){
                    selectedFont = 6;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", 6);
                    btnFont.setText(R.string.display_menu_font_godo);
                } else if (selectedFont == 6){
                    selectedFont = 7;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", 7);
                    btnFont.setText(R.string.display_menu_font_jalnan);
                } else if (selectedFont == 7){
                    selectedFont = 8;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", 8);
                    btnFont.setText(R.string.display_menu_font_ongothic);
                } else {
                    selectedFont = 0;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_font", 0);
                    btnFont.setText(R.string.display_menu_font_noto);
                }
                // setBaseFont runs only after the new index has been written. The font_changed
                // flag and the toast follow on every tap.
                MApp.getMAppContext().setBaseFont();
                MApp.getMAppContext().setNormalFontToView(textTitle, textFont, textDetails, textSummary, textLineView, textVibrate, btnFont, btnSummary, textBackground, textFontSize, btnFontSize);
                MApp.getMAppContext().getDataManager().setPrefBoolean("font_changed", true);
                Toast.makeText(PopupSettingDisplay.this, getString(R.string.display_menu_font_complete), Toast.LENGTH_SHORT).show();
            }});

		layoutVibrate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
                // This handler never sets is_refresh, so a screen where only vibration changed
                // closes with RESULT_CANCELED.
                vibrate = MApp.getMAppContext().getDataManager().getPrefBoolean("vibration", true);
                if(vibrate){
                    MApp.getMAppContext().getDataManager().setPrefBoolean("vibration", false);
                    btnVibrate.setImageResource(R.drawable.todo_input_uncheck);
                }else{
                    MApp.getMAppContext().getDataManager().setPrefBoolean("vibration", true);
                    btnVibrate.setImageResource(R.drawable.todo_input_check);
                }
            }});
	}

    /**
     * The target opens for a result under the given request code, with a fade_in entry animation
     * and no exit animation for this screen.
     */
    public void moveToActivityForResult(Class activity, int requestCode){
        Intent intent = new Intent(PopupSettingDisplay.this, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Title, message and both button labels travel as extras under fixed keys, which
     * PopupSelection must use to read them back. The same flags and fade_in animation are used as
     * in moveToActivityForResult.
     */
    public void moveToPopupActivity(String title, String message, String first, String second, int requestCode){
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", first);
        intent.putExtra("PopupSecondButton", second);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only a back key on ACTION_DOWN is caught. It goes through exitSetting, and returning
        // true consumes it, so the default back handling cannot close the screen without a result.
        // Every other key goes to the superclass.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            if(keyCode == KeyEvent.KEYCODE_BACK){
                exitSetting();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
