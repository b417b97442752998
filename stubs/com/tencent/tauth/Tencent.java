// Stand-in for the Tencent QQ Connect SDK (com.tencent.tauth), a sign-in service that is not rebuilt here:
// no QQ app is ever installed, so login reports an error through the listener and there is no result to deliver.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {
    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public String getAppId() {
        return appId;
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    public void logout(Context context) {
    }

    /** Starts a QQ sign-in: without QQ it fails at once and says so to the listener. Returns the error code. */
    public int login(Activity activity, String scope, IUiListener listener) {
        UiError error = new UiError(-1, "QQ is not installed", "scope=" + scope + ", appId=" + appId);
        if (listener != null) listener.onError(error);
        return error.errorCode;
    }

    /** Hands a QQ activity result to the listener; the stand-in never starts QQ, so there is none to handle. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
