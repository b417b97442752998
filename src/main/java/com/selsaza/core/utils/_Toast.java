/*
 * Shows a short toast through the application context from ZsxApplicationManager, so it needs no
 * activity. Null or empty messages, or a missing application, are dropped silently.
 */
package com.selsaza.core.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.selsaza.core.ZsxApplicationManager;

public final class _Toast {
    private _Toast() {
    }

    public static void _show(CharSequence msg) {
        if (TextUtils.isEmpty(msg) || ZsxApplicationManager.getApplication() == null) return;
        Toast.makeText(ZsxApplicationManager.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}
