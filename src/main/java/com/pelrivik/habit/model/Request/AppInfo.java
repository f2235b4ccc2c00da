package com.pelrivik.habit.model.Request;

/**
 * Body of the app info request: the running app's version and its name on the server.
 */
public class AppInfo {
    public String app_version;
    public String app_name;
}
