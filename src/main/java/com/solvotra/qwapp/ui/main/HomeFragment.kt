/*
 * Renders the home screen from a single HomeEntity response and handles its header controls.
 * onViewCreated wires the click and scroll listeners first, then starts the request. initData
 * fills each section only when its data is present. A scroll listener on layout_context shrinks
 * and raises the search bar, fades the logo and toggles the back-to-top button. The fragment is
 * the click listener for the header views, and onClick sends each one to login, check-in, customer
 * service, search or scroll-to-top.
 */
package com.solvotra.qwapp.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.solvotra.qwapp.BuildConfig
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.entity.HomeEntity
import com.solvotra.qwapp.entity.Link
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.solvotra.qwapp.tools.StringAttr
import com.solvotra.qwapp.ui.goods.SearchActivity
import com.solvotra.qwapp.ui.goods.SearchResultActivity
import com.solvotra.qwapp.ui.user.LoginActivity
import com.solvotra.qwapp.ui.user.SignActivity
import com.solvotra.qwapp.widget.dialog.FullWebDialog
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.utils._Views

import kotlinx.android.synthetic.main.fragment_main_home.*

import org.jetbrains.anko.support.v4.startActivity
import org.json.JSONObject

class HomeFragment : BaseFragment() {
    /**
     * Holds the last pop-layer URL already shown, read and written through StringAttr, so the same
     * pop-up is not reopened for an unchanged URL.
     */
    private var pop_ad : String? by StringAttr()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_main_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are attached before the request is sent, so the header responds even while
        // data is loading.
        initView()
        initRequest()
    }
    private lateinit var homeData: LoadData<HomeEntity>
    private fun initRequest() {
        // The LoadingHelper is bound to layout_context, and its completion callback passes the
        // result to initData, so every view below is filled only after a completed response.
        homeData = LoadData<HomeEntity>(Api.Home, this).apply {
            _setOnLoadingListener(object : LoadingHelper<HomeEntity>(layout_context, this){
                override fun __onComplete(request: HttpRequest, result: IHttpResult<HomeEntity>) {
                    initData(result.data)
                }
            })
        }
        homeData._refreshData()

    }

    private fun initData(data: HomeEntity) {
        // The hot keyword list is stored on UserInfoManager, and hot_key becomes the search box
        // text that tv_search_btn later searches for directly.
        UserInfoManager.keyword = data.hot_keywords
            tv_search.text = data.hot_key

        viewPager.setAdapter(object : _BasePagerAdapter<Link>(R.layout.lib_page_image, data.banner) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, s: Link) {
                holder.getView<ImageView>(android.R.id.icon).also {
                    Glide.with(it).load(s.img_url).into(it)
                    holder.rootView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // Each banner page opens its own Link when tapped.
                            s.goLink(view.context)
                        }

                    })
                }
            }
        })
        // Only an empty banner list hides the banner container; a null banner leaves it as laid
        // out.
        if(data.banner?.isEmpty() == true){
            lv_conter.visibility = View.GONE
        }

        pagerIndicator.setupWithViewPager(viewPager)

        recyclerViewCategory.adapter = HomeCategoryAdAdapter(data,R.layout.item_grid_home_category,data.cat_ads)
        if (data.cat_ads.isNullOrEmpty()) {
            recyclerViewCategory.visibility = View.GONE
        } else {
            recyclerViewCategory.visibility = View.VISIBLE
        }



        // With no ht_ad, layout_hotad keeps its layout-defined visibility.
        data.ht_ad?.let {


            layout_hotad.visibility = View.VISIBLE
            iv_hotad.let { its ->
                Glide.with(its).load(it.img_url).into(its)


            }
            iv_hotad.setOnClickListener(HomeHotAdClickListener(it))

        }
        data.product_announcement.let {
            // Each announcement slot is filled only if its index exists: with two entries, iv_ad1
            // and iv_ad2 are loaded and iv_ad3 keeps no image or click handler.
            if(it.isNotEmpty() && 0 <= ( it.size - 1)){
                val link = it.get(0)
               // Only the first slot's presence makes the three-ad row visible.
               ll_margin_three_ad_top.visibility = View.VISIBLE

                iv_ad1.let { its->
                    Glide.with(its).load(link.img_url).into(its)
                  its.setOnClickListener(HomeAd1ClickListener(link))
                }
            }

        }
        data.product_announcement.let {
            if(it.isNotEmpty() && 1 <= ( it.size - 1)){
                val link = it.get(1)

                iv_ad2.let { its->
                    Glide.with(its).load(link.img_url).into(its)
                  its.setOnClickListener(HomeAd2ClickListener(link))
                }
            }

        }
        data.product_announcement.let {
            if(it.isNotEmpty() && 2 <= ( it.size - 1)){
                val link = it.get(2)
                iv_ad3.let { its->
                    Glide.with(its).load(link.img_url).into(its)
                  its.setOnClickListener(HomeAd3ClickListener(link))
                }
            }

        }
          data.service?.let {
          iv_service.visibility = View.VISIBLE
              iv_service.let { its->
                  Glide.with(its).load(it.img_url).into(its)
                iv_service.setOnClickListener(HomeServiceClickListener(it))
              }

          }



        recyclerViewCat.adapter = HomeCatRecommendAdapter(data,R.layout.item_grid_home_cat,data.cat_recommend)
        if (data.cat_recommend.isNullOrEmpty()) {
            recyclerViewCat.visibility = View.GONE
        } else {
            recyclerViewCat.visibility = View.VISIBLE
        }

        // Floor sections get the fragment as well as the data, unlike the other adapters.
        recyclerViewFloor.adapter = HomeFloorAdapter(this,data,data.floor_cat)

        data.pop_layer?.let {
            // A pop-up opens only for a value longer than 5 characters that differs from the
            // stored one, and it is stored before showing. This needs the fragment attached to an
            // activity.
            if(  it.length > 5 && pop_ad != it){
                pop_ad = it
                FullWebDialog(activity!!).apply {

                    setUrl(it)
                    show()
                }
            }

        }
    }


    private fun initView() {
        iv_sign.setOnClickListener(this)
        iv_kefu.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        tv_search_btn.setOnClickListener(this)
        iv_top.setOnClickListener(this)

        val width = _Views.getWidth(context)
        // Worked example at 1080 px: dillW is 216 and normW is 1050, so the search bar narrows
        // from 1050 to 834 over the first 300 px of scroll.
        var dillW = width/5
        var normW = width - 30
        layout_context.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            var w = normW - dillW
            if (scrollY < 300) {
                // At scrollY 150 this gives 1050 - 216 × 0.5 = 942; from 300 on, the width stays
                // at 834.
                w = (normW - dillW * (scrollY/300.0)).toInt()
            }
            val params = LinearLayout.LayoutParams(
                w,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The bar moves up 80 px per 600 px scrolled (40 at scrollY 300) and is capped at
            // searH. searH is the bar height plus half the title bar's remaining space.
            var chuizhiW = (80 * (scrollY/600.0)).toInt()
            val searH = ll_search.height + (rl_titlebar.height - ll_search.height)/2.0

            if (chuizhiW > searH) {
                chuizhiW = searH.toInt()
            }
            params.setMargins(0, -chuizhiW, 0, 0)
            ll_search.setLayoutParams(params)
            // Alpha falls linearly and reaches 0 at scrollY 400; at 200 it is 0.5.
            iv_logo.setAlpha(1 - (scrollY/400.0).toFloat())
            // The back-to-top button appears past 800 px of scroll. Visibility is checked first so
            // it is not set again on every scroll event.
            if (scrollY > 800) {
                if (iv_top.visibility != View.VISIBLE) iv_top.visibility = View.VISIBLE
            }else{
                if (iv_top.visibility != View.GONE) iv_top.visibility = View.GONE
            }
        })
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_sign -> {
                // Without login, the login screen opens and a toast is shown instead of check-in.
                if (!UserInfoManager.isLogin()){
                    startActivity<LoginActivity>()
                    showToast("请先登录")
                }else{
                    startActivity<SignActivity>()
                }

            }
            R.id.iv_top-> layout_context.scrollTo(0,0)

            R.id.iv_kefu -> {  //客服

                // The user's other_name is sent as a JSON-quoted real_name entry only when a user
                // is loaded. A null other_name interpolates as JSON null.
                UserInfoManager.user?.apply {
                    val info = YSFUserInfo()
                    info.data = "[{\"key\":\"real_name\",\"value\":${UserInfoManager.user?.other_name?.let { JSONObject.quote(it) }}}]"
                    Unicorn.setUserInfo(info)
                }

               var  source = ConsultSource("", "首页_xqt-qq", null)
                // The group ID comes from the build config, and robotFirst routes the session to
                // the robot before a human agent.
                source.groupId = BuildConfig.QY_GROUP_ID
                source.robotFirst = true
                Unicorn.openServiceActivity(v.context, "在线客服", source)


            }
            R.id.tv_search -> {
                startActivity<SearchActivity>()
            }
            R.id.tv_search_btn->{

                // An empty box opens the search screen; otherwise the current text, such as the
                // hot_key set in initData, goes straight to results under the "data" key.
                if(tv_search.text.isNullOrEmpty() ){

                    startActivity<SearchActivity>()
                }else{
                    startActivity<SearchResultActivity>("data" to tv_search.text)
                }
            }
        }
    }
}
