/*
 * Hosts a CustomWebView in a full-screen dialog, with JavaScript enabled and a JsToAndroid bridge,
 * given the activity and this dialog, exposed to pages as "zt". setUrl adds platform=android to
 * the url through _Requests.encodeUrl and sends the current user token as the Authorization
 * header.
 */
package com.solvotra.qwapp.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import com.solvotra.qwapp.R
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.tools.JsToAndroid
import com.solvotra.qwapp.widget.CustomWebView
import com.selsaza.core.utils._Requests

/**
 * Describe:webview
 *
 */
class FullWebDialog(activity: Activity) : Dialog(activity, R.style.dialog_fullscreen){

    init {
        setContentView(R.layout.dialog_webview)
        findViewById<CustomWebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<CustomWebView>(R.id.webView).setBackgroundColor(Color.parseColor("#11000000"))
        findViewById<CustomWebView>(R.id.webView).addJavascriptInterface(JsToAndroid(activity,this),"zt")
    }


    fun setUrl(url:String?){
        // The header value is null when UserInfoManager.token is null.
        val header = mutableMapOf<String, String?>("Authorization" to UserInfoManager.token?.token)
        val params = mutableMapOf<String, Any?>("platform" to "android")
        // Call this after construction; init has already set up the view it loads into.
        findViewById<CustomWebView>(R.id.webView).loadUrl(_Requests.encodeUrl(url,params),header)
    }



}
