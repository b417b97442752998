/*
 * A WebView that enables JavaScript, blocks mixed content where the API allows it, and lets
 * LinkWebViewClient decide which URLs it handles itself. Callers load pages through
 * loadUrlWithToken. That method puts the user's token in an Authorization header and, once
 * Constant.isAgree is set, adds an App-Agent header describing the platform, device model, SDK
 * level and an encrypted device id. It also passes platform and package_name parameters with the
 * URL to _Requests.encodeUrl before loading. All three constructors run the same init, so these
 * settings apply however the view is created.
 */
package com.solvotra.qwapp.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView

import com.solvotra.qwapp.AppApplication
import com.solvotra.qwapp.Constant
import com.solvotra.qwapp.manager.UserInfoManager
import com.selsaza.core.utils._Base64
import com.selsaza.core.utils._Encryptions
import com.selsaza.core.utils._Requests
import com.selsaza.core.utils._Systems

import java.net.URLEncoder

class CustomWebView : WebView {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // mixedContentMode exists only from Lollipop (API 21) on. Older devices keep their default
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webViewClient = LinkWebViewClient()
        settings.javaScriptEnabled = true
    }


    fun loadUrlWithToken(url: String?) {
        val header = linkedMapOf<String, String?>().apply {
            // If no token is held, the value put here is null.
            put("Authorization", UserInfoManager.token?.token)

            // The App-Agent header, including the device id, is built only when Constant.isAgree
            // is true.
            if (Constant.isAgree) {
                val timestamp = System.currentTimeMillis()
                val appStoreName = "xqt-qq"
                val appName = "xqt" // 应用编号
                val model = Build.MODEL // 手机型号
                val platform = "android" // 应用来源
                // The Android SDK level, for example 29, is sent as software_version.
                val softwareVersion = Build.VERSION.SDK_INT
                val uuid = _Systems.getUUID(AppApplication.app) // 设备唯一id

                // 指纹
                val as_uuid = _Encryptions.encodeHex(
                    _Encryptions.Symmetry.AES_ECB_PKCS5,
                    "REPLACE_WITH_KEY",
                    uuid
                )

                // base64编码
                val base64uuid = _Base64.encode(as_uuid.toByteArray())
                // The header is a comma-separated list of key=value pairs. The model is
                // URL-encoded so spaces or commas in it cannot break that format. The uuid is the
                // AES-ECB result in hex, then Base64-encoded.
                put(
                    "App-Agent",
                    "platform=$platform,package_name=com.hongshou.$appName,app_store_name=$appStoreName,models=${URLEncoder.encode(
                        model
                    )},software_version=$softwareVersion,version=4.3.5,uuid=$base64uuid,timestamp=$timestamp"
                )
            }
        }
        // A LinkedHashMap keeps the parameters in insertion order.
        val param = linkedMapOf<String, Any?>().apply {
            put("platform", "android")
            put("package_name", "com.hongshou.xqt")
        }
        // WebView.loadUrl with a map sends these entries as extra HTTP request headers.
        loadUrl(_Requests.encodeUrl(url, param), header)
    }
}
