/*
 * Runs once per process to set up shared services. It keeps a static handle to itself, picks
 * regular and bold typefaces from the device language and a stored font choice, and creates
 * notification channels when posting is allowed. It also starts the mobile ads SDK and lazily
 * opens the habit database and the preference-backed DataManager. Other classes reach all of this
 * through getMAppContext, which only works between onCreate and onTerminate. Views are styled
 * later through setNormalFontToView and setBoldFontToView, which read the typefaces and
 * currentFont that setBaseFont stored.
 */
package com.pelrivik.habit;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDexApplication;

import com.pelrivik.habit.alarm.NotificationHelper;
import com.pelrivik.habit.manager.DBManager;
import com.pelrivik.habit.manager.DataManager;
import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.manager.UtilManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Locale;

public class MApp  extends MultiDexApplication {
    public static final String TAG = "MApp";
    /**
     * Assigned in onCreate and cleared in onTerminate; volatile so a thread reading it through
     * getMAppContext sees the latest assignment.
     */
    private static volatile MApp instance = null;
    /**
     * Opened on demand by getDatabase; closeDatabase nulls it so the next getDatabase call reopens
     * it.
     */
    DBManager mDatabase = null;
    private Typeface regularType;
    private Typeface boldType;
    /**
     * Index of the active font, 0 to 8 for the known fonts, or the raw stored value if that is out
     * of range; 0 selects the tighter 1.1 line spacing.
     */
    int currentFont;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getMAppContext already works during the remaining startup steps.
        instance = this;
        Definition.DEBUG_MODE = isDebuggable(this);
        setBaseFont();
        // On API 33+ without the notification permission no channels are created here.
        createNotiChannels();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // The ads initialization result is only logged; startup does not wait for it.
                UtilManager.ELog(TAG, "MobileAds.initialize Completed");
            }
        });
    }

    // request over Sdk version 33
    public boolean checkNotiPermission() {
        // Below API 33 this always returns true, because the first condition fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public void createNotiChannels() {
        if (checkNotiPermission()) {
            NotificationHelper.getInstance(this).createNotiChannel(Definition.NOTIFICATION_FCM);
            NotificationHelper.getInstance(this).createNotiChannel(Definition.NOTIFICATION_FOREGROUND);
            NotificationHelper.getInstance(this).createNotiChannel(Definition.NOTIFICATION_DAILY);
        }
    }

    public void setBaseFont() {

        // 0 means English or Korean, 1 Vietnamese, -1 any other language; for -1 neither typeface
        // is assigned and both stay null.
        int localeCheck = checkLocaleForFont();
        if(localeCheck == 0) {
            // Default 0 gives NotoSans; an unlisted value such as 12 also falls to NotoSans in the
            // else branch, but currentFont becomes 12, so spacing is 1.3.
            int selected = getDataManager().getPrefInteger("selected_font", 0);
            if(selected == 0) {
                regularType = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.otf");
                boldType = Typeface.createFromAsset(getAssets(),"fonts/NotoSans-Bold.otf");
            } else if(selected == 1) {
                // Fonts 1 to 8 ship a single file, so regular and bold use the same face.
                regularType = Typeface.createFromAsset(getAssets(), "fonts/NanumMyeongjo.otf");
                boldType = Typeface.createFromAsset(getAssets(),"fonts/NanumMyeongjo.otf");
            } else if(selected == 2) {
                regularType = Typeface.createFromAsset(getAssets(), "fonts/hanna.otf");
                boldType = Typeface.createFromAsset(getAssets(),"fonts/hanna.otf");
            } else if(selected == 3) {
                regularType = Typeface.createFromAsset(getAssets(), "fonts/yeonsung.otf");
                boldType = Typeface.createFromAsset(getAssets(),"fonts/yeonsung.otf");
            } else if(selected == 4) {
                regularType = Typeface.createFromAsset(getAssets(), "fonts/jua.otf");
                boldType = Typeface.createFromAsset(getAssets(),"fonts/jua.otf");
            } else if(selected == 5) {
                regularType = Typeface.createFromAsset(getAssets(), "fonts/dohyun.otf");
                boldType = Typeface.createFromAsset(getAssets(),"fonts/dohyun.otf");
            } else if(selected == 6) {
                regularType = Typeface.createFromAsset(getAssets(), "fonts/godom.otf");
                boldType = Typeface.createFromAsset(getAssets(),"fonts/godom.otf");
            } else if(selected == 7) {
                regularType = Typeface.createFromAsset(getAssets(), "fonts/jalnan.ttf");
                boldType = Typeface.createFromAsset(getAssets(),"fonts/jalnan.ttf");
            } else if(selected == 8) {
                regularType = Typeface.createFromAsset(getAssets(), "fonts/ongothic.otf");
                boldType = Typeface.createFromAsset(getAssets(),"fonts/ongothic.otf");
            } else {
                regularType = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.otf");
                boldType = Typeface.createFromAsset(getAssets(),"fonts/NotoSans-Bold.otf");
            }
            currentFont = selected;
        } else if(localeCheck == 1) {
            regularType = Typeface.createFromAsset(getAssets(), "fonts/ongothic.otf");
            boldType = Typeface.createFromAsset(getAssets(),"fonts/ongothic.otf");
            // 8 matches the index of ongothic in the preference chain above, so Vietnamese gets
            // the same spacing as a user who picked that font.
            currentFont = 8;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }

    public int checkLocaleForFont() {
        Context context = getApplicationContext();
        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;

        // Only the language code is compared, so a regional locale such as English (UK) still
        // returns 0.
        if(locale.getLanguage().contentEquals("en") || locale.getLanguage().contentEquals("ko")) {
            return 0;
        } else if(locale.getLanguage().contentEquals("vi")) {
            return 1;
        }
        return -1;
    }

    public DBManager getDatabase() {
        // The first call takes the DBManager singleton and opens it; later calls return the same
        // open instance.
        if(mDatabase == null) {
            mDatabase = DBManager.getInstance(this);
            mDatabase.open();
        }
        return mDatabase;
    }

    public void closeDatabase() {
        if(mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    public DataManager getDataManager() {
        // Binds the DataManager singleton to the application context the first time it is needed,
        // so preference reads made during onCreate work.
        if(DataManager.getInstance().getContext() == null) {
            DataManager.getInstance().setContext(this);
        }
        return DataManager.getInstance();
    }

    public void setNormalFontToView(TextView... views) {
        // For unsupported languages the views keep their own typeface and spacing rather than
        // getting the null typefaces.
        if(checkLocaleForFont() < 0) {
            return;
        }
        for(int i = 0; i < views.length; i++) {
            // The extra line spacing is 0 and the multiplier is 1.1 for NotoSans or 1.3 for every
            // other font.
            views[i].setTypeface(regularType);
            // for NotoSan font
            if(currentFont == 0)
                views[i].setLineSpacing(0.0f, 1.1f);
            else
                views[i].setLineSpacing(0.0f, 1.3f);
        }
    }

    public void setBoldFontToView(TextView... views) {
        if(checkLocaleForFont() < 0) {
            return;
        }
        for(int i = 0; i < views.length; i++) {
            // Bold styling changes only the typeface, not line spacing.
            views[i].setTypeface(boldType);
        }
    }

    public static MApp getMAppContext() {
        if (instance == null) {
            // Thrown before onCreate has run or after onTerminate has cleared the handle.
            throw new IllegalStateException("this application does not inherit MultiDexApplication");
        }
        return instance;
    }

    private boolean isDebuggable(Context ctx) {
        boolean debuggable = false;

        PackageManager pm = ctx.getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
            // Reads FLAG_DEBUGGABLE from the installed manifest; if the package lookup fails the
            // result stays false.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
        }

        return debuggable;
    }
}
