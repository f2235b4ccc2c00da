/*
 * Holds the server's app info answer as Gson fills it: result carries the outcome, and param
 * carries the update and notice details, each read through getters.
 */
package com.pelrivik.habit.model.Response;

/**
 * Answer to the app info request. latest_version is empty unless the app must update.
 */
public class RAppInfo {
    private RResult result;
    private Param param;

    public RResult getResult() {
        return result;
    }

    public Param getParam() {
        return param;
    }

    public static class Param {
        /**
         * Any field missing from the answer stays null, or 0 for notice_enable.
         */
        private String latest_version;
        private String update_msg;
        private String update_url;
        private int notice_enable;
        private String notice_msg;

        public String getLatest_version() {
            return latest_version;
        }

        public String getUpdate_msg() {
            return update_msg;
        }

        public String getUpdate_url() {
            return update_url;
        }

        public int getNotice_enable() {
            return notice_enable;
        }

        public String getNotice_msg() {
            return notice_msg;
        }
    }
}
