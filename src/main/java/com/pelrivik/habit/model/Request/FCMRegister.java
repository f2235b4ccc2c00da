package com.pelrivik.habit.model.Request;

/**
 * Body of the push token registration: app name, FCM token and the device language.
 */
public class FCMRegister {
    public String app_name;
    public String fcm;
    public String language;
}
