/*
 * Common base for the app's activities. In onCreate it applies portrait orientation, the black
 * navigation bar and the optional show-over-lock-screen flag. It adds helpers for permission
 * checks, starting and stopping HabitService, deciding whether banners may show and building an
 * adaptive AdMob banner. It also provides navigation helpers that start activities and popups with
 * shared flags and a fade-in transition.
 */
package com.pelrivik.habit.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.pelrivik.habit.MApp;
import com.pelrivik.habit.R;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.UtilManager;
import com.pelrivik.habit.service.HabitService;
import com.pelrivik.habit.view.popup.PopupNotice;
import com.pelrivik.habit.view.popup.PopupSelection;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Date;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "lockscreen_front" preference, false by default, lets these screens appear over the
        // lock screen.
        if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setNavigationBarColor(UtilManager.getColor(this, R.color.color_black));
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        try {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                super.setRequestedOrientation(requestedOrientation);
            }
        } catch (IllegalStateException e) {}
    }

    public void serviceStart() {
        // The service is started only when notifications are allowed, and an IllegalStateException
        // from startService is caught and logged instead of propagated.
        if (checkNotiPermission()) {
            Intent serviceIntent = new Intent(this, HabitService.class);
            try {
                startService(serviceIntent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void serviceStop() {
        // Uses the same gate as serviceStart, so if the permission is revoked after starting, the
        // service is not stopped here.
        if (checkNotiPermission())
            stopService(new Intent(this, HabitService.class));
    }

    /**
     * An unrecognised permission type returns false.
     */
    public boolean checkPermission(int permissionType) {
        boolean permission = false;
        switch (permissionType) {
            case Definition.PERMISSION_NOTIFICATION:
                permission = checkNotiPermission();
                break;

            case Definition.PERMISSION_DRAW_OVERLAYS:
                permission = checkDrawOnTop();
                break;

            case Definition.PERMISSION_IG_BATTERY_OPTIMIZATION:
                permission = checkIgnoreBatteryOptimization();
                break;
        }

        return permission;
    }

    private boolean checkDrawOnTop() {
        return Settings.canDrawOverlays(this);
    }

    public boolean checkIgnoreBatteryOptimization() {
        boolean enabled = false;

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm.isIgnoringBatteryOptimizations(getPackageName())) {
            enabled = true;
        }

        return enabled;
    }

    /**
     * Below API 33 the notification permission does not exist and counts as granted.
     */
    public boolean checkNotiPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * The ad-enable preference decides, except during a 24-hour window after "ad_remove_time". For
     * example, a removal 10 hours ago gives 14 remaining hours and disables banners. One 30 hours
     * ago gives -6, and an empty value gives 0; in both cases the preference decides.
     */
    public boolean checkBannerEnable() {
        boolean enabled = MApp.getMAppContext().getDataManager().getPrefBoolean("ad_enable_nv", false);

        String removeTime = MApp.getMAppContext().getDataManager().getPrefString("ad_remove_time", "");
        Calendar cal = Calendar.getInstance();
        int time = 0;
        if (removeTime.length() > 0) {
            Date oldDate = UtilManager.stringToDate(removeTime);
            int diffHour = UtilManager.getDiffHour(oldDate, cal.getTime());
            time = 24 - diffHour;
        }
        UtilManager.ELog("TAG", "remainTime : " + time);
        if (time > 0) {
            enabled = false;
        }

        return enabled;
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, for example 1080 px at density 2.625 gives 411 dp; the cast
        // truncates.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public AdView getAdView(Context ctx) {
        AdView bannerAdView = new AdView(ctx);
        bannerAdView.setAdSize(getAdSize());
        String AD_ID = getString(R.string.admob_banner);
        // In debug builds the test banner unit replaces the real one.
        if (Definition.DEBUG_MODE) {
            AD_ID = getString(R.string.admob_test_banner);
        }
        UtilManager.ELog("TAG", "Admob BANNER AD_ID:" + AD_ID);
        bannerAdView.setAdUnitId(AD_ID);

        return bannerAdView;
    }

    /*
     * Activity move module
     * */
    public void moveToActivity(Context ctx, Class<?> cls) {
        Intent intent = new Intent(ctx, cls);
        // If the target is already in the task, CLEAR_TOP with SINGLE_TOP removes the activities
        // above it and hands the intent to the existing instance instead of creating a new one;
        // NO_USER_ACTION suppresses the user-leave hint on the current activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    public void moveToActivityForResult(Context ctx, Class<?> cls, int requestCode) {
        Intent intent = new Intent(ctx, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
        // Fades the new screen in, matching the fade-out in subclasses such as
        // BackgroundActivity.finish.
        overridePendingTransition(R.anim.fade_in, 0);
    }
    /**
     * Takes a prepared intent as is: none of the shared flags are added.
     */
    public void moveToActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToNoticeActivity(Context ctx, String popupTitle, String popupMessage, String popupCloseButton, boolean popupSize, int requestCode) {
        Intent intent = new Intent(ctx, PopupNotice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The popup receives its title, message, close label and a boolean size option only
        // through these extras.
        intent.putExtra("PopupTitle", popupTitle);
        intent.putExtra("PopupMessage", popupMessage);
        intent.putExtra("PopupCloseButton", popupCloseButton);
        intent.putExtra("PopupSize", popupSize);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPopupActivity(Context ctx, String popupTitle, String popupMessage, String popupFirstButton, String popupSecondButton, int requestCode) {
        Intent intent = new Intent(ctx, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // Like moveToNoticeActivity, but it passes two button labels to the selection popup.
        intent.putExtra("PopupTitle", popupTitle);
        intent.putExtra("PopupMessage", popupMessage);
        intent.putExtra("PopupFirstButton", popupFirstButton);
        intent.putExtra("PopupSecondButton", popupSecondButton);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPopupForResult(Context ctx, Class<?> cls, int requestCode) {
        Intent intent = new Intent(ctx, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // Unlike the other popup helpers, this one sets no transition.
        startActivityForResult(intent, requestCode);
    }
}
