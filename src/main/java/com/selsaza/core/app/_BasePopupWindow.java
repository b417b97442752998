/*
 * PopupWindow base that only adds a callback slot, set by _setOnCallBackListener and read by
 * subclasses.
 */
package com.selsaza.core.app;

import android.widget.PopupWindow;

import com.selsaza.core.interfaces.ICallBack;

public class _BasePopupWindow extends PopupWindow {
    protected ICallBack _callBackListener;

    public _BasePopupWindow() {
        super();
    }

    public void _setOnCallBackListener(ICallBack listener) {
        _callBackListener = listener;
    }
}
