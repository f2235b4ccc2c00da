/*
 * Gives the widget host a new HabitRemoteViewFactory, built on the application context, whenever
 * it asks for a list factory.
 */
package com.pelrivik.habit.view.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class HabitRemoteViewsService extends RemoteViewsService {

    // 어댑터 설정
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HabitRemoteViewFactory(this.getApplicationContext());
    }
}
