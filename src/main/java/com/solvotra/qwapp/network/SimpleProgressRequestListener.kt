/*
 * Shows a modal, non-cancelable loading dialog from the start of a request until it ends. On
 * error, the dialog is dismissed and errorMessage is shown in a short toast. On success, the
 * dialog is dismissed and the result goes to the abstract __onComplete.
 */
package com.solvotra.qwapp.network

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.solvotra.qwapp.R
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.OnHttpLoadingListener

abstract class SimpleProgressRequestListener<T> : OnHttpLoadingListener<Api, IHttpResult<T>> {
    override fun onLoadStart(api: Api, request: HttpRequest) {
        dialog.show()
    }

    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, isAPIError: Boolean, errorMessage: String?) {
        dialog.dismiss()
        // The toast is created with empty text and then given errorMessage.
        val toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
        toast.setText(errorMessage)
        toast.show()
    }

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
        dialog.dismiss()
        __onComplete(request, result)
    }

    private var dialog: Dialog
    private var context: Context

    constructor(activity: Activity) {
        dialog = Dialog(activity, R.style.dialog_base)
        dialog.setContentView(R.layout.dialog_loading)
        // The back key cannot dismiss the dialog while the request runs.
        dialog.setCancelable(false)
        context = activity
    }
    constructor(fragment: Fragment) {
        // fragment.activity!! throws if the fragment is not attached to an activity.
        dialog = Dialog(fragment.activity!!, R.style.dialog_base)
        dialog.setContentView(R.layout.dialog_loading)
        dialog.setCancelable(false)
        context = fragment.activity!!
    }
    abstract fun __onComplete(request: HttpRequest, result: IHttpResult<T>)
}
