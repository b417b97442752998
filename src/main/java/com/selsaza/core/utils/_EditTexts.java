/*
 * Hides the soft keyboard through the window token of the activity's focused view, and does
 * nothing when no view has focus.
 */
package com.selsaza.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class _EditTexts {
    private _EditTexts() {
    }

    public static void _hideInputMethod(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
