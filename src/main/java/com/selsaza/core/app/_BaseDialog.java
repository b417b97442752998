/*
 * Dialog base using the library's no-title style, with a callback slot that subclasses can report
 * through and helpers that change the window's background and placement.
 */
package com.selsaza.core.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.selsaza.core.R;
import com.selsaza.core.interfaces.ICallBack;

/**
 * 无标题对话框基类
 */
public class _BaseDialog extends Dialog {
    protected ICallBack _callBackListener;

    public _BaseDialog(Context context) {
        super(context, R.style.lib_dialog_NoTitle);
    }

    public void _setOnCallBackListener(ICallBack listener) {
        _callBackListener = listener;
    }

    public void _setBackgroundColor(int color) {
        Window window = getWindow();
        // Both helpers do nothing when the dialog has no window.
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(color));
    }

    /** 设置位置，宽度铺满 */
    public void _setGravity(int gravity) {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
            // Width fills the parent while height wraps the content, so Gravity.BOTTOM pins a
            // full-width dialog to the bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
