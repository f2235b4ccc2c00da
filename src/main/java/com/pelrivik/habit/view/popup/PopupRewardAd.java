/*
 * Shows a rewarded ad that the user can watch to remove ads, and returns RESULT_OK once the reward
 * is earned. onCreate binds the views and wires the buttons, then starts loading the ad. The load
 * callback stores the ad in mRewardedAd and restyles the reward button, and the reward button
 * reads that same field to show the ad. When the reward is earned, the current date goes into the
 * "ad_remove_time" preference before the popup closes. The close button and the back key both
 * return RESULT_CANCELED.
 */
package com.pelrivik.habit.view.popup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.RecycleUtils;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.view.activity.BaseActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Date;

/**
 * Popup that lets the user watch a rewarded ad to remove ads.
 */

public class PopupRewardAd extends BaseActivity {

    public static final String TAG = "PopupRewardAd";

    Button btnClose, btnReward;
    TextView textTitle, textMessage;

    boolean is_reward_ad_off = false;

    /***********************************************************************************************
     * OverrideMethod_______________________________________________________________________________
     **********************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_reward);

        initView();
        setBtnClickListener();

        // The ad load starts only after initView, because onAdLoaded restyles btnReward, which
        // must already be bound by then.
        initRewardAd();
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
        // The fade-out exit animation is set inside finish, so the close, back and reward exits
        // all use it.
        overridePendingTransition(0, R.anim.fade_out);
    }

    /***********************************************************************************************
     * InitLayout__________________________________________________________________________________
     **********************************************************************************************/
    private void initView() {
        btnClose = (Button) findViewById(R.id.btnClose);
        btnReward = (Button) findViewById(R.id.btnReward);
        textTitle = (TextView) findViewById(R.id.textTitle);
        textMessage = (TextView) findViewById(R.id.textMessage);

        MApp.getMAppContext().setNormalFontToView(textMessage, btnClose, btnReward);
        MApp.getMAppContext().setBoldFontToView(textTitle);
    }

    /***********************************************************************************************
     * Button clickListener___________________________________________________________
     **********************************************************************************************/
    private void setBtnClickListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mRewardedAd is null until onAdLoaded runs, after a failed load, and after a
                // reward has been used; in those cases the popup stays open and only shows the
                // not-ready toast.
                if (mRewardedAd != null) {
                    mRewardedAd.show(PopupRewardAd.this, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            UtilManager.ELog(TAG, "Reward Complete!");
                            // A loaded rewarded ad can be shown only once, so clearing the field
                            // sends any later tap to the not-ready branch.
                            mRewardedAd = null;
                            btnReward.setBackgroundResource(R.drawable.gray_button);

                            // remember when the ads were removed
                            MApp.getMAppContext().getDataManager().setPrefString("ad_remove_time",
                                    UtilManager.dateToString(new Date()));

                            Toast.makeText(getApplicationContext(), getString(R.string.ad_remove_complete), Toast.LENGTH_SHORT).show();
                            // RESULT_OK tells the caller that ads were removed; every other exit
                            // reports RESULT_CANCELED.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    UtilManager.ELog(TAG, "Reward Ad Not ready!");
                    Toast.makeText(getApplicationContext(), getString(R.string.ad_remove_not_ready), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private RewardedAd mRewardedAd;

    private void initRewardAd() {
        mRewardedAd = null;
        String RewardId = getString(R.string.admob_reward);
        // Debug builds request the test ad unit instead of the real one.
        if(Definition.DEBUG_MODE)
            RewardId = getString(R.string.admob_test_reward);
        RewardedAd.load(this, RewardId,
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        UtilManager.ELog(TAG, "["+loadAdError.getCode()+"]Reward onAdFailedToLoad:"+loadAdError.getMessage());
                        // Nothing retries the load here, so after a failure every tap shows the
                        // not-ready toast until the popup is opened again.
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        UtilManager.ELog(TAG, "Reward onAdLoaded!");
                        mRewardedAd = rewardedAd;
                        // The new background and label are the only visible sign that the ad is
                        // ready to show.
                        btnReward.setBackgroundResource(R.drawable.send_button);
                        btnReward.setText(R.string.ad_remove_reward);
                    }
                });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled on ACTION_DOWN and consumed by returning true, so the default
        // back handling doesn't finish the activity a second time; all other keys go to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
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
