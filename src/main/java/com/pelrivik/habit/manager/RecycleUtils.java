package com.pelrivik.habit.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases a destroyed screen's drawables and views. Bitmaps are not recycled: Glide may still
 * hold them.
 */
public class RecycleUtils {

    public static void recursiveRecycle(View root) {
        root.setBackground(null);

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Children are released first, while removeAllViews has not yet detached them.
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle(group.getChildAt(i));
            }
            // AdapterView does not support removeAllViews
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }

        // Only the reference to the drawable is dropped; its bitmap is left to whoever owns it.
        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
    }
}
