/*
 * Hosts the bottom tabs and swaps the home, category, shopping-cart and user pages in and out of
 * the single layout_context container. Every tab tap lands in onClick, whether it comes from the
 * user or from performClick in initView, switchTab or onNewIntent. On first use onClick adds a
 * page; after that it only shows or hides it, and it tracks the visible page in currentFragment.
 * The home page is built when the activity is constructed, and the others are built lazily. Back
 * presses go through a two-press timer before the app exits.
 */
package com.solvotra.qwapp.ui.main

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.manager.TemplateMgr
import com.qiyukf.unicorn.api.Unicorn
import com.selsaza.core.manager.SystemExitManager

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus

class MainActivity : BaseActivity() {

    /**
     * Declared before homeFragment because that initializer calls it, and property initializers
     * run from top to bottom.
     */
    private var temMgr = TemplateMgr()

    private var shopFragment: ShopCarFragment? = null

    private var homeFragment : BaseFragment = temMgr.getHomePage()

    private var categoryFragment: BaseFragment?= null

    private var mineFragment: BaseFragment? = null

    /**
     * The fragment now shown in layout_context. It stays null only until the first tab_home click,
     * and each branch of onClick compares against it so the visible page is not shown again.
     */
    private var currentFragment: Fragment? = null

    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 means
     * the first press always shows the toast.
     */
    private var exitTime: Long = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        //设置状态栏黑色字体
        //6.0+以上才能设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            var decorView = window.decorView
            // Lets content draw under the status bar, which is then made transparent, with dark
            // status icons drawn on top.
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }
        initView()
        initRequest()
        //七鱼IM
        Unicorn.initSdk()
    }





    private fun initView() {
        tab_home.setOnClickListener(this)
        tab_home2.setOnClickListener(this)
        tab_category.setOnClickListener(this)
        tab_shopCar.setOnClickListener(this)
        tab_mine.setOnClickListener(this)
        // Runs the tab_home branch of onClick at once. Since currentFragment is still null, that
        // branch uses replace to put the home page in. This must happen before any other tab is
        // tapped, because those branches call hide on currentFragment with !!.
        tab_home.performClick()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            //如果SDK版本不高于4.4
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 11)
        }
    }


    /**
     * Leaves out super, so the framework writes no view or fragment state into outState for a
     * later re-creation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // 不保存状态
    }


    private fun initRequest() {

    }

    //切换 跳转  0主页  1 分类  2 购物车  3 我的
    fun switchTab(mode: Int) {
        // Values outside 0 to 3, such as the -1 from onNewIntent, match no branch and leave the
        // current tab unchanged. tab_home2 has no mode here.
        when(mode) {
            0 -> tab_home.performClick()
            1 -> tab_category.performClick()
            2 -> tab_shopCar.performClick()
            3 -> tab_mine.performClick()
        }
    }



    override fun onClick(v: View) {
        when (v.id) {
            // Only toggles the visibility of the two home tabs and marks tab_home checked. No
            // fragment is changed.
            com.hongshou.xqt.R.id.tab_home2 -> {//首页
                tab_home2.visibility = View.VISIBLE
                tab_home.isChecked = true
                tab_home.visibility = View.GONE
            }
            com.hongshou.xqt.R.id.tab_home -> {//首页
                // A repeat tap on the visible tab returns early, so no transaction is made.
                if (currentFragment == homeFragment) {//不重新加载
                    return
                }
                val transaction = supportFragmentManager.beginTransaction();
                // On the very first home click the container is empty, so replace puts the page
                // in. Later the home page is already there, only hidden, so it is simply shown
                // again.
                if (currentFragment != null) {
                    transaction.show(homeFragment!!)
                    transaction.hide(currentFragment!!)
                } else {
                    transaction.replace(com.hongshou.xqt.R.id.layout_context, homeFragment!!)
                }
                // commitAllowingStateLoss does not throw if the activity's state has already been
                // saved. In that case the change is just left out of the saved state.
                transaction.commitAllowingStateLoss()
                currentFragment = homeFragment
                tab_home.isChecked = true
            }
            com.hongshou.xqt.R.id.tab_category -> {//分类
                if (currentFragment == categoryFragment) {//不重新加载
                    return
                }
                // Created and added only on the first tap. After that, show and hide reuse the
                // same instance, so its views and state survive tab switches.
                if (categoryFragment == null) {
                    categoryFragment = temMgr.getCatePage()
                    supportFragmentManager.beginTransaction().add(
                            com.hongshou.xqt.R.id.layout_context,
                            categoryFragment!!
                    )
                            .hide(currentFragment!!)
                            .commitAllowingStateLoss()
                } else {
                    supportFragmentManager.beginTransaction().show(categoryFragment!!)
                            .hide(currentFragment!!)
                            .commitAllowingStateLoss()
                }
                currentFragment = categoryFragment;
                tab_category.isChecked = true
            }
            com.hongshou.xqt.R.id.tab_shopCar -> {//购物车
                if (currentFragment == shopFragment) {//不重新加载
                    return
                }
                if (shopFragment == null) {
                    // Built directly here, while the category and user pages come from
                    // TemplateMgr.
                    shopFragment = ShopCarFragment()
                    supportFragmentManager.beginTransaction().add(
                            com.hongshou.xqt.R.id.layout_context,
                            shopFragment!!
                    )
                            .hide(currentFragment!!)
                            .commitAllowingStateLoss()
                } else {
                    supportFragmentManager.beginTransaction().show(shopFragment!!)
                            .hide(currentFragment!!)
                            .commitAllowingStateLoss()
                }
                currentFragment = shopFragment;
                tab_shopCar.isChecked = true
            }
            com.hongshou.xqt.R.id.tab_mine -> {//我的
                if (currentFragment == mineFragment) {//不重新加载
                    return
                }
                if (mineFragment == null) {
                    mineFragment = temMgr.getUserPage()
                    supportFragmentManager.beginTransaction().add(
                            com.hongshou.xqt.R.id.layout_context,
                            mineFragment!!
                    )
                            .hide(currentFragment!!)
                            .commitAllowingStateLoss()
                } else {
                    supportFragmentManager.beginTransaction().show(mineFragment!!)
                            .hide(currentFragment!!)
                            .commitAllowingStateLoss()
                }
                currentFragment = mineFragment;
                tab_mine.isChecked = true
            }
        }
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A missing intent or extra gives -1, which switchTab ignores. For example, an extra of 2
        // clicks tab_shopCar and shows the cart page.
        val mode = intent?.getIntExtra("FDSAF", -1)
        switchTab(mode ?: -1)
    }

    /**
     * 监听返回键
     */
    override fun onBackPressed() {
        // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 comes
        // 1500 ms later and exits. A press at 12500 instead comes 2500 ms later and shows the
        // toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis();
            showToast("再次点击退出")
        } else {
            SystemExitManager.exitSystem(false)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base teardown and removes this activity from the default EventBus.
        EventBus.getDefault().unregister(this)
    }

}
