// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn), a service that is not rebuilt here:
// it keeps what the app hands it (configuration, user, the last chat it opened) so the app's code runs.
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {
    private static Context context;
    private static boolean initialized;
    private static YSFUserInfo userInfo;
    private static String lastTitle;
    private static ConsultSource lastSource;

    public static void config(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void initSdk() {
        initialized = context != null;
    }

    public static boolean isInit() {
        return initialized;
    }

    public static boolean setUserInfo(YSFUserInfo info) {
        userInfo = info;
        return true;
    }

    public static YSFUserInfo getUserInfo() {
        return userInfo;
    }

    /** Opens a chat: the stand-in only records its title and source. */
    public static void openServiceActivity(Context ctx, String title, ConsultSource source) {
        lastTitle = title;
        lastSource = source;
    }

    public static String getLastTitle() {
        return lastTitle;
    }

    public static ConsultSource getLastSource() {
        return lastSource;
    }
}
