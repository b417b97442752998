/*
 * Application entry point: stores itself for get_app, builds ZsxApplicationManager with debug
 * logging in debug builds, and configures the Unicorn SDK at startup only if the agreement was
 * already accepted. Otherwise installSDK runs after acceptance.
 */
package com.solvotra.qwapp

import android.app.Application
import android.content.Context
import com.qiyukf.unicorn.api.Unicorn
import com.selsaza.core.ZsxApplicationManager

class AppApplication : Application() {

    companion object {
        lateinit var app: AppApplication
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        ZsxApplicationManager.builder(this).setLogDebug(BuildConfig.DEBUG).build()
        //已同意用户协议时直接初始化第三方SDK
        if (Constant.isAgree) installSDK(this)
    }
}

fun get_app(): Context = AppApplication.app

/** 同意用户协议后初始化第三方SDK */
fun installSDK(app: Application) {
    Unicorn.config(app)
}
