/*
 * Opens MainActivity in a fresh task shortly after being started, then stops itself. Each start
 * cancels any pending launch and schedules a new one 200 ms later on a single-thread executor, so
 * a quick burst of starts yields one launch. While alive, the service installs a process-wide
 * uncaught exception handler that stops it before passing the crash on.
 */
package com.pelrivik.habit.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelrivik.habit.view.activity.MainActivity;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PopupService extends Service {
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // The previous default handler is kept so crashes still reach it, and onDestroy puts it
        // back.
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandlerApplication());
    }

    class UncaughtExceptionHandlerApplication implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            stopSelf();
            mUncaughtExceptionHandler.uncaughtException(thread, e);
        }
    }

    ScheduledExecutorService service;
    Runnable runnable;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (service != null) {
            service.shutdownNow();
            service = null;
        }
        // The runnable is kept across starts and recreated only after onDestroy has cleared it.
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    managePopup();
                }
            };
        }

        service = new ScheduledThreadPoolExecutor(1);
        service.schedule(runnable, 200, TimeUnit.MILLISECONDS);
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    public void managePopup() {
        Intent go = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK is needed to start an activity from a service, and CLEAR_TASK removes any
        // activities already in that task.
        go.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(go);
        // Runs on the executor thread; stopping leads to onDestroy, which shuts the executor down.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (service != null) {
            service.shutdownNow();
        }
        runnable = null;
        service = null;
        Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
