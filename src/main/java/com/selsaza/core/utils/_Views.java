/*
 * Reads the screen width and height in pixels from a context's display metrics, and finds the
 * Activity behind a view's context.
 */
package com.selsaza.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public final class _Views {
    private _Views() {
    }

    /** 屏幕宽度 px */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度 px */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Activity getActivity(View view) {
        if (view == null) return null;
        Context context = view.getContext();
        // A view's context may be a wrapper, such as a themed one, around the Activity, so the
        // loop unwraps base contexts until an Activity turns up. It returns null once the chain
        // reaches a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
