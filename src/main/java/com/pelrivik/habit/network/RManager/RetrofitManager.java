/*
 * Builds one Retrofit client on first use and hands out calls for the two POST endpoints. Each
 * method only creates a Call, so the caller chooses execute or enqueue. Gson turns request objects
 * into JSON bodies and answers into RFCMRegister or RAppInfo.
 */
package com.pelrivik.habit.network.RManager;

import android.os.Handler;
import android.os.Looper;

import com.pelrivik.habit.manager.Definition;
import com.pelrivik.habit.model.Request.AppInfo;
import com.pelrivik.habit.model.Request.FCMRegister;
import com.pelrivik.habit.model.Response.RAppInfo;
import com.pelrivik.habit.model.Response.RFCMRegister;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Calls to the app's server at Definition.COMMON_URL; callbacks run on the main thread.
 */
public class RetrofitManager {
    interface ServerApi {
        /**
         * Paths are relative to COMMON_URL, which Retrofit requires to end in a slash.
         */
        @POST("fcm/register")
        Call<RFCMRegister> registerFCM(@Body FCMRegister fcmRegister);

        @POST("app/info")
        Call<RAppInfo> getAppInfo(@Body AppInfo appInfo);
    }

    private static RetrofitManager instance;
    private final ServerApi api;

    private RetrofitManager() {
        // enqueue callbacks are posted through this handler to the main looper, so they may touch
        // views directly.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder()
                .baseUrl(Definition.COMMON_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(ServerApi.class);
    }

    /**
     * synchronized keeps two threads from each building a client.
     */
    public static synchronized RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }
        return instance;
    }

    public Call<RFCMRegister> registerFCM(FCMRegister fcmRegister) {
        return api.registerFCM(fcmRegister);
    }

    public Call<RAppInfo> getAppInfo(AppInfo appInfo) {
        return api.getAppInfo(appInfo);
    }
}
