/*
 * Listener for requests the screen cannot go on without. Each error shows a dialog that cannot be
 * cancelled, with the error text. Retry calls _reLoadData(true), and Close calls __clickClose,
 * which finishes the activity unless it is overridden. On completion any open dialog is dismissed
 * and the result is passed to the subclass's __onComplete.
 */
package com.solvotra.qwapp.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.selsaza.core.interfaces.IHttpResult;
import com.selsaza.core.network.HttpRequest;
import com.selsaza.core.network.OnHttpLoadingListener;
import com.selsaza.core.widget._AlertDialog;

public abstract class SimpleRequestMustSuccessListener<T> implements OnHttpLoadingListener<Api, IHttpResult<T>> {

    /**
     * The most recent error dialog, kept so that a later error or a success can dismiss it.
     */
    private Dialog dialog;
    private Activity activity;
    private LoadData<T> loadData;

    public SimpleRequestMustSuccessListener(Activity activity, LoadData<T> loadData) {
        this.activity = activity;
        this.loadData = loadData;
    }


    @Override
    public void onLoadStart(Api id, HttpRequest httpRequest) {

    }

    @Override
    public void onLoadError(Api id, HttpRequest httpRequest, IHttpResult<T> resultIHttpResult, boolean isAPIError, String error_message) {
        // The previous dialog is dismissed first, so repeated failures never stack dialogs.
        if (dialog != null) dialog.dismiss();
        // setCancelable(false) stops Back or an outside tap from closing it, so the user has to
        // pick Retry or Close.
        dialog = new _AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("请求失败")
                .setMessage(error_message)
                .setOkButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog here is the click parameter, not the field; the reload is
                        // started before the dialog closes, and its return value is ignored.
                        loadData._reLoadData(true);
                        dialog.dismiss();
                    }
                }).setCancelButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        __clickClose();
                    }
                }).show();
    }

    /**
     * Subclasses can override this to leave the screen open; by default the host activity is
     * finished.
     */
    public void __clickClose() {
        activity.finish();
    }

    @Override
    public void onLoadComplete(Api id, HttpRequest httpRequest, IHttpResult<T> resultIHttpResult) {
        // A successful retry removes the failure dialog that is still showing.
        if (dialog != null) {
            dialog.dismiss();
        }
        __onComplete(httpRequest,resultIHttpResult);
    }

    public abstract void __onComplete(HttpRequest httpRequest, IHttpResult<T> resultIHttpResult) ;
}
