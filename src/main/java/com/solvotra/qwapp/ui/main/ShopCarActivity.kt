/*
 * Screen that shows a ShopCarFragment beneath a transparent status bar, all set up in onCreate.
 */
package com.solvotra.qwapp.ui.main

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity

class ShopCarActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_car)

        // The light-status-bar flag needs API 23; with layout-fullscreen, content draws under the
        // transparent bar and its icons turn dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }

        initView()
    }

    private fun initView() {
        val mainFragment = ShopCarFragment()
        // Replaces whatever fragment sits in the container, committing at once without throwing if
        // state was already saved.
        supportFragmentManager.beginTransaction()
            .replace(com.hongshou.xqt.R.id.layout_context, mainFragment)
            .commitNowAllowingStateLoss()
    }
}
