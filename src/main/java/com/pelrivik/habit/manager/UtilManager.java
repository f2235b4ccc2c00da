/*
 * Collects app-wide helpers: debug logging, colour lookup, the installed version and a numeric
 * version comparison, the background image paths under the app's files folder, and date work.
 * Dates are stored as text in one fixed US-locale pattern and read back through stringToDate. Day
 * differences compare local midnights, so the time of day does not count. Hour differences use raw
 * milliseconds.
 */
package com.pelrivik.habit.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UtilManager {
    /**
     * Created on the first getInstance call and then reused for the rest of the process.
     */
    private static UtilManager instance = null;

    // ad_remove_time is written and read only through dateToString/stringToDate
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final long HOUR_MS = 60 * 60 * 1000L;
    private static final long DAY_MS = 24 * HOUR_MS;

    public static UtilManager getInstance() {
        if (instance == null) {
            instance = new UtilManager();
        }
        return instance;
    }

    /**
     * Logs at error level only when Definition.DEBUG_MODE is set; otherwise the message is
     * dropped.
     */
    public static void ELog(String tag, String msg) {
        if (Definition.DEBUG_MODE)
            Log.e(tag, msg);
    }

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public String getAppVersionString(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares two versions part by part between the dots, as numbers ("1.0.10" is newer than
     * "1.0.9"); a missing or unreadable part counts as 0. Negative when a is older than b.
     */
    public static int compareVersion(String a, String b) {
        String[] partsA = a.split("\\."), partsB = b.split("\\.");
        // Comparing "1.2" with "1.2.1" runs the loop three times. The third part is 0 against 1,
        // so the result is negative.
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int diff = Integer.compare(versionPart(partsA, i), versionPart(partsB, i));
            if (diff != 0)
                return diff;
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            // trim lets " 3" read as 3. A part such as "3-beta" throws and counts as 0.
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getBGFolderPath(Context context) {
        return context.getFilesDir() + "/background";
    }

    public String getBGFilePath(Context context) {
        return getBGFolderPath(context) + "/background.png";
    }

    public static Date stringToDate(String date) {
        try {
            // A new formatter on each call keeps a SimpleDateFormat, which is not thread-safe,
            // from being shared. Locale.US keeps the digits the same on every device.
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            // an unreadable time counts as long expired
            return new Date(0);
        }
    }

    public static String dateToString(Date date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
    }

    /**
     * Compares calendar days: milliseconds from the local midnight of from to that of to.
     */
    public static long getDiffDate(Date from, Date to) {
        return startOfDay(to) - startOfDay(from);
    }

    /**
     * Rounds, because a day across a daylight-saving change lasts 23 or 25 hours.
     */
    public static int getDiffDay(long diff) {
        // A 23-hour daylight-saving day gives 82,800,000 / 86,400,000, about 0.96, which rounds to
        // 1.
        return (int) Math.round((double) diff / DAY_MS);
    }

    // whole hours elapsed from oldDate to nowDate
    public static int getDiffHour(Date oldDate, Date nowDate) {
        // Integer division truncates toward zero, so 90 minutes gives 1 and minus 90 minutes gives
        // -1.
        return (int) ((nowDate.getTime() - oldDate.getTime()) / HOUR_MS);
    }

    public static int getDiffTime(Date oldDate, Date nowDate) {
        return getDiffHour(oldDate, nowDate);
    }

    public static int getYear(Date date) {
        return getField(date, Calendar.YEAR);
    }

    // 1-based
    public static int getMonth(Date date) {
        // Calendar.MONTH counts January as 0.
        return getField(date, Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return getField(date, Calendar.DAY_OF_MONTH);
    }

    public static int getHour(Date date) {
        return getField(date, Calendar.HOUR_OF_DAY);
    }

    public static int getMin(Date date) {
        return getField(date, Calendar.MINUTE);
    }

    private static int getField(Date date, int field) {
        // Uses the device's default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    /**
     * Clearing the hour, minute, second and millisecond leaves local midnight of the same day.
     */
    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
