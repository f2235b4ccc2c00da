package com.pelrivik.habit.manager;

import android.content.Context;
import android.net.Uri;

/**
 * Turns a file Uri into the file system path it names.
 */
public class RealPathUtil {

    // The crop result is a file:// Uri of a file in the cache folder.
    public static String getRealPath(Context context, Uri uri) {
        return uri.getPath();
    }
}
