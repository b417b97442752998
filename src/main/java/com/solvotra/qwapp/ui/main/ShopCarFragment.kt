/*
 * Shows the shopping cart screen. It fetches the cart from the server, then renders either the
 * grouped cart goods or an empty state with hot goods, and keeps the checkout bar totals in sync.
 * initRequest builds five LoadData loaders and attaches listeners to them: the list loader drives
 * the whole screen, while the check, delete and quantity loaders each pass their CarTotalEntity
 * result to showCalc. Two selection models coexist: the server-side checked state kept in each
 * good's can_handsel, which feeds checkout, and the local isCheck flag, which edit mode uses for
 * delete and collect. onViewCreated calls initView before initRequest because the listeners rely
 * on the adapters already being set.
 */
package com.solvotra.qwapp.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.solvotra.qwapp.Constant
import com.solvotra.qwapp.R
import com.solvotra.qwapp.adapter.GoodsGridAdapter
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.entity.CarTotalEntity
import com.solvotra.qwapp.entity.GoodsEntity
import com.solvotra.qwapp.entity.ShoppingCarEntity
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.solvotra.qwapp.tools.refreshDataForExtra
import com.solvotra.qwapp.ui.order.OrderConfirmActivity
import com.solvotra.qwapp.widget.ShapeUtils
import com.solvotra.qwapp.widget.dialog.GoodsCouponDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._FrameLayout
import com.selsaza.core.widget.view._TextView

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONArray

class ShopCarFragment : BaseFragment() {

    /**
     * Created lazily on the first tap of the coupon entry and reused afterwards, so its state
     * survives between openings.
     */
    private var couponDialog: GoodsCouponDialog? = null

    /**
     * Internal visibility lets other code in the module reach these loaders; this file itself only
     * installs a listener on updateData.
     */
    internal lateinit var updateData: LoadData<CarTotalEntity>
    internal lateinit var checkData: LoadData<CarTotalEntity>
    internal lateinit var delData: LoadData<CarTotalEntity>
    /**
     * Cart list loader. It is initialised in onViewCreated, which runs before onResume, so the
     * refresh in onResume always finds it set.
     */
    internal lateinit var loadData: LoadData<ShoppingCarEntity>
    private lateinit var collectData: LoadData<Void>
    /**
     * Shows hot goods in the empty state; adapter, below, shows the cart groups, and every
     * selection loop in this file walks adapter.listData.
     */
    internal lateinit var goodsAdapter: _BaseRecyclerAdapter<GoodsEntity>
    internal lateinit var adapter: _BaseRecyclerAdapter<ShoppingCarEntity.GoodsCart>
    internal lateinit var carGoodsAdapter: _BaseRecyclerAdapter<ShoppingCarEntity.Good>
    /**
     * Assigned only when a cart response carries a bg block, which is also the only case where the
     * coupon entry is made visible.
     */
    internal lateinit var bg: ShoppingCarEntity.BG



    private var items: List<Void>? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_shop, container, false)
    }

    /**
     * Views are wired first and requests second, because initRequest's list listener touches
     * adapter and goodsAdapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {

        // Batch collect of the goods ticked in edit mode; the server message is shown as a toast.
        collectData = LoadData(Api.GoodsCollectBatch, this)
        collectData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
            }
        })

        // Checks or unchecks goods on the server; the updated totals are redrawn through showCalc.
        checkData = LoadData(Api.CheckCart, this)
        checkData._setOnLoadingListener(object : SimpleProgressRequestListener<CarTotalEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CarTotalEntity>) {
                showCalc(result.data)
            }
        })

        // Deletes the goods ticked in edit mode; the totals the server returns go through
        // showCalc.
        delData = LoadData(Api.DelCart, this)
        delData._setOnLoadingListener(object : SimpleProgressRequestListener<CarTotalEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CarTotalEntity>) {
                showCalc(result.data)
            }
        })

        // Quantity changes; no call in this file starts this loader, but its result takes the same
        // showCalc path.
        updateData = LoadData(Api.ModifyCartNum, this)
        updateData._setOnLoadingListener(object : SimpleProgressRequestListener<CarTotalEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CarTotalEntity>) {
                showCalc(result.data)
            }
        })

        // Main cart loader, attached to the layout_context container through LoadingHelper.
        loadData = LoadData(Api.CartList, this)
        loadData._setOnLoadingListener(object : LoadingHelper<ShoppingCarEntity>(requireView().findViewById(R.id.layout_context), loadData) {
            @SuppressLint("SetTextI18n")
            override fun __onComplete(request: HttpRequest, data: IHttpResult<ShoppingCarEntity>) {
                // The countdown is restarted only on refresh loads. Removing the pending callback
                // first keeps repeated refreshes from queueing several runnables, which would make
                // the timer tick more than once per second.
                if (request.isRefresh) {
                    handler.removeCallbacks(countdown)
                    handler.postDelayed(countdown, 1000)
                }

                // The coupon entry follows the presence of bg, so tapping it can read
                // bg.bonus_list.
                if(data.data.bg != null){
                    bg = data.data.bg!!
                    requireView().findViewById<_FrameLayout>(R.id.tv_getbounds).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<_FrameLayout>(R.id.tv_getbounds).visibility = View.GONE
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()

                // cart_goods may arrive either as a JSONArray or as an already parsed List
                var items: ArrayList<ShoppingCarEntity.GoodsCart>? = ArrayList()
                val obj = data.data.cart_goods
                // Each JSONArray element is turned into its JSON text and parsed into a GoodsCart.
                if (obj is JSONArray) {
                    val gson = Gson()
                    for (i in 0 until obj.length()) {
                        items?.add(gson.fromJson(obj.get(i).toString(), ShoppingCarEntity.GoodsCart::class.java))
                    }
                } else if (obj is List<*>) {
                    val gson = Gson()
                    for (i in 0 until obj.size) {
                        items?.add(gson.fromJson(gson.toJson(obj[i]), ShoppingCarEntity.GoodsCart::class.java))
                    }
                } else {
                    // Any other shape leaves items null, which sends the screen down the
                    // empty-cart branch below.
                    items = null
                }

                // The cart counts as empty when there are no groups or when the first group has no
                // goods. In that case the tool bar and list are hidden and the empty view is shown
                // instead.
                if (items.isNullOrEmpty() || items.first().goods.isNullOrEmpty()) {
                    requireView().findViewById<FrameLayout>(R.id.layout_tools).visibility = View.GONE
                    requireView().findViewById<NestedScrollView>(R.id.layout_empty).visibility = View.VISIBLE
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
                    // Templates numbered 2 or higher never show hot goods: the list is blanked so
                    // the title is hidden below.
                    if (UserInfoManager.sites_template_id >= 2){
                        data.data.hot_goods = emptyList()
                    }
                    if(data.data.hot_goods.isNullOrEmpty()){
                        requireView().findViewById<TextView>(R.id.tv_hot_title).visibility = View.GONE
                    }else{
                        requireView().findViewById<TextView>(R.id.tv_hot_title).visibility = View.VISIBLE
                        goodsAdapter._setItemToUpdate(data.data.hot_goods)
                    }
                    requireView().findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
                    return
                }

                requireView().findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.layout_tools).visibility = View.VISIBLE


                // The checkout label shows the checked count and the button is enabled only when
                // at least one good is checked; for example, ck_num 3 gives the count (3) and an
                // enabled button.
                if (data.data.ck_num > 0) {
                    requireView().findViewById<TextView>(R.id.tv_submit).text = "去结算(${data.data.ck_num})"
                    requireView().findViewById<TextView>(R.id.tv_submit).isEnabled = true
                } else {
                    requireView().findViewById<TextView>(R.id.tv_submit).text = "去结算(0)"
                    requireView().findViewById<TextView>(R.id.tv_submit).isEnabled = false
                }
                // Select-all is lit only when every effective good is checked, for example ck_num
                // 4 with effect_num 4. Edit-mode select-all is always reset after a reload.
                requireView().findViewById<TextView>(R.id.tv_all).isSelected = data.data.ck_num == data.data.effect_num
                requireView().findViewById<TextView>(R.id.tv_allEdit).isSelected = false
                requireView().findViewById<TextView>(R.id.tv_total).text = "¥" + data.data.total_yuan
                requireView().findViewById<TextView>(R.id.tv_discount).text = "优惠已减${data.data.total_jian}"


                requireView().findViewById<TextView>(R.id.tv_submit).text = "去结算(${data.data.ck_num})"

                requireView().findViewById<NestedScrollView>(R.id.layout_empty).visibility = View.GONE
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE

                // items cannot be null here, since the null case already returned above.
                adapter._setItemToUpdate(items!!)
            }

            // On failure, stops the pull-to-refresh spinner and hides the coupon entry, because bg
            // may be stale.
            override fun __onError(errorView: View?, request: HttpRequest?, data: IHttpResult<ShoppingCarEntity>?, isAPIError: Boolean, error_message: String?) {
                super.__onError(errorView, request, data, isAPIError, error_message)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                requireView().findViewById<_FrameLayout>(R.id.tv_getbounds).visibility = View.GONE
            }
        })

        // First load; onResume triggers a second refresh when the fragment becomes active.
        loadData._refreshData()
    }

    /**
     * Reloads on every return to the screen, so changes made on other screens such as order
     * confirmation are picked up.
     */
    override fun onResume() {
        super.onResume()
        loadData._refreshData()
    }

    /**
     * The handler is created on the thread that builds the fragment. countdown is given this
     * fragment and is posted one second after each refresh.
     */
    internal var handler = Handler()
    internal var countdown = CartCountdownRunnable(this)

    /**
     * Applies a CarTotalEntity from the check, delete or quantity calls to the checkout bar, then
     * decides whether the whole list must be reloaded.
     */
    @SuppressLint("SetTextI18n")
    private fun showCalc(t: CarTotalEntity) {
        requireView().findViewById<TextView>(R.id.tv_total).text = "¥" + t.goods_price
        requireView().findViewById<TextView>(R.id.tv_discount).text = "优惠已减${t.jian}"
        requireView().findViewById<TextView>(R.id.tv_submit).text = "去结算(${t.num})"
        requireView().findViewById<TextView>(R.id.tv_submit).isEnabled = t.num > 0

        // num counts every good row across the groups shown, checked or not, and gift_num counts
        // the gifts currently displayed.
        var num = 0
        var gift_num = 0
        for (item in adapter.listData) {
            num += item.goods.size
            if (!item.gift.isNullOrEmpty()) {
                gift_num += item.gift!!.size
            }
        }

        // Select-all is lit when the server's checked count equals that row count; for example,
        // with two groups of 2 and 3 goods it needs t.num == 5.
        requireView().findViewById<TextView>(R.id.tv_all).isSelected = t.num == num
        // Publishes the row count to Constant.carNum and posts a plain string event on the default
        // EventBus for any subscribers.
        Constant.carNum = num.toString()
        EventBus.getDefault().post("FAFSAS")
        var zpnum = 0
        var refresh = false

        // zpnum sums the gifts across the server's active entries. For example, 2 gifts shown
        // against active lists of 1 and 2 gifts (3 in total) triggers a reload.
        if (!t.active.isNullOrEmpty()) {
            for (act in t.active) {
                if (!act.gift.isNullOrEmpty()) {
                    zpnum += act.gift!!.size
                }
            }
        }
        // the gifts shown no longer match the server's, so reload the whole cart
        if(zpnum!=gift_num){
            refresh = true
        }

        if(refresh){
            loadData._reLoadData(true)
        }
    }


    /**
     * Binds click handling, decorates the header and attaches both adapters. It uses requireView,
     * so it can only run once the view exists.
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {
        // Inside ShopCarActivity the fragment shows a back control that finishes the host; under
        // other hosts it stays hidden.
        if (activity is ShopCarActivity) {
            requireView().findViewById<ImageView>(R.id.iv_finish).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layout_finish)
                .setOnClickListener(View.OnClickListener { finish() })
        }

        requireView().findViewById<TextView>(R.id.tv_edit).setOnClickListener(this)
        requireView().findViewById<_FrameLayout>(R.id.tv_getbounds).setOnClickListener(this)

        requireView().findViewById<RelativeLayout>(R.id.rl_top1).background =
            ShapeUtils.getRoundRectDrawable(0, 0, 0, 0, Color.parseColor("#000000"), true, 0)

        requireView().findViewById<ImageView>(R.id.iv_topbj2).background =
            ShapeUtils.getRoundRectDrawable(0, 0, 0, 0, Color.parseColor("#000000"), true, 0)

        // GoodsCartAdapter receives this fragment, which lets it call internal members such as
        // timeToUI and the loaders.
        adapter = GoodsCartAdapter(this, R.layout.item_list_shopping_car)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Item animations are turned off so the frequent notifyDataSetChanged rebinds in onClick
        // don't animate.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null

        goodsAdapter = GoodsGridAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerViewGoods).adapter = goodsAdapter


        requireView().findViewById<TextView>(R.id.tv_all).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_goShop).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_allEdit).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_delete).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_collect).setOnClickListener(this)


        // A false result from _refreshData is treated as no request started, so the spinner is
        // closed here directly.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            if (!loadData._refreshData()) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }
        }
    }


    /**
     * Fills a row's countdown. expiryTime and activTiem are epoch seconds, and a positive
     * expiryTime takes priority over the activity end time. When both are zero or less the views
     * are left untouched.
     */
    internal fun timeToUI(holder2: _ViewHolder, expiryTime: Long, activTiem: Long) {
        if (expiryTime <= 0 && activTiem <= 0) {
            return
        }


        var time = expiryTime

        val tv_title = holder2.getView<TextView>(R.id.tv_time_title)

        if (time > 0) {
            tv_title.text = "商品失效还剩"
        } else {
            tv_title.text = "活动结束还剩"
            time = activTiem
        }
        // stamp is the number of seconds left. When it is zero or less the countdown row is
        // hidden.
        var stamp = (time * 1000 - System.currentTimeMillis()) / 1000
        if (stamp <= 0) {
            holder2.getView<LinearLayout>(R.id.ll_time).visibility = View.GONE
            return
        } else {
            holder2.getView<LinearLayout>(R.id.ll_time).visibility = View.VISIBLE
        }


        var tv_dd = holder2.getView<TextView>(com.hongshou.xqt.R.id.tv_dd)
        var tv_hh = holder2.getView<TextView>(com.hongshou.xqt.R.id.tv_hh)
        var tv_mm = holder2.getView<TextView>(com.hongshou.xqt.R.id.tv_mm)
        var tv_ss = holder2.getView<TextView>(com.hongshou.xqt.R.id.tv_ss)

        // The remaining seconds are split into days, hours, minutes and seconds. For example,
        // stamp 90061 gives 1 day, 1 hour, 1 minute and 1 second, shown as 01 01 01 01.
        var day: Long = stamp /60 /60 / 24
        var hour = (stamp / 3600) % 24
        var minute = (stamp / 60) % 60
        var seconds = stamp % 60

        tv_dd.visibility = View.VISIBLE
        holder2.getView<TextView>(R.id.tv_dd_sep).visibility = View.VISIBLE
        // Days are padded to two digits from 1 to 9. At 0 days the day field and its separator are
        // hidden, and both are made visible again first because row views are reused.
        if (day > 0 && day <= 9) {
            tv_dd.text = "0" + day
        } else if (day > 9) {
            tv_dd.text = day.toString()
        } else {
            tv_dd.visibility = View.GONE
            holder2.getView<TextView>(R.id.tv_dd_sep).visibility = View.GONE
        }

        if (hour > 9) {
            tv_hh.text = hour.toString()
        } else {
            tv_hh.text = "0" + hour
        }

        if (minute > 9) {
            tv_mm.text = minute.toString()
        } else {
            tv_mm.text = "0" + minute
        }

        if (seconds > 9) {
            tv_ss.text = seconds.toString()
        } else {
            tv_ss.text = "0" + seconds
        }


    }


    /**
     * Handles every button registered in initView and the coupon entry. All branches read and
     * write the same adapter.listData that showCalc counts.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Toggles edit mode, swapping the edit bar and the default bar. A full rebind lets
            // rows switch between the can_handsel checkbox and the isCheck checkbox.
            com.hongshou.xqt.R.id.tv_edit -> {
                requireView().findViewById<TextView>(R.id.tv_edit).isSelected = !requireView().findViewById<TextView>(R.id.tv_edit).isSelected
                if ( requireView().findViewById<TextView>(R.id.tv_edit).isSelected) {
                    requireView().findViewById<TextView>(R.id.tv_edit).text = "完成"
                    requireView().findViewById<LinearLayout>(R.id.layout_edit).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.layout_default).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_edit).text = "编辑"
                    requireView().findViewById<LinearLayout>(R.id.layout_edit).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.layout_default).visibility = View.VISIBLE

                }
                adapter.notifyDataSetChanged()
            }

            // Select-all on the server side. In this code can_handsel "0" marks a checked good and
            // "1" an unchecked one.
            com.hongshou.xqt.R.id.tv_all -> {
                val items: MutableList<ShoppingCarEntity.Good> = mutableListOf<ShoppingCarEntity.Good>()

                // When all are selected, only checked goods are sent as no_check_ids. If none are
                // checked there is no request. The block then flips them locally and disables
                // checkout.
                if (requireView().findViewById<TextView>(R.id.tv_all).isSelected) {
                    for (item in adapter.listData) {
                        for (good in item.goods) {
                            if (good.can_handsel == "0") {
                                items.add(good)
                            }
                        }
                    }
                    if (items.isEmpty()) return

                    val ids = items.joinToString(",", transform = UncheckAllRecIdTransform)
                    checkData.refreshDataForExtra("no_check_ids" to ids) {
                        items.forEach {
                            it.can_handsel = "1"
                        }
                        requireView().findViewById<TextView>(R.id.tv_all).isSelected = false
                        requireView().findViewById<TextView>(R.id.tv_submit).isEnabled = false

                        adapter.notifyDataSetChanged()
                    }
                } else {
                    // Otherwise every unchecked good is sent as check_ids. The block passed in
                    // marks them checked, lights select-all and enables checkout.
                    for (item in adapter.listData) {
                        for (good in item.goods) {
                            if (good.can_handsel == "1") {
                                items.add(good)
                            }
                        }
                    }
                    if (items.isEmpty()) return

                    val ids = items.joinToString(",", transform = CheckAllRecIdTransform)
                    checkData.refreshDataForExtra("check_ids" to ids) {
                        items.forEach {
                            it.can_handsel = "0"
                        }
                        requireView().findViewById<TextView>(R.id.tv_all).isSelected = true
                        requireView().findViewById<TextView>(R.id.tv_submit).isEnabled = true

                        adapter.notifyDataSetChanged()
                    }
                }
            }

            com.hongshou.xqt.R.id.tv_submit -> {
                requireActivity().startActivity<OrderConfirmActivity>()
            }

            // Inside MainActivity this switches to tab 0. From other hosts it starts MainActivity
            // with CLEAR_TOP so the existing instance is reused, then finishes this host.
            com.hongshou.xqt.R.id.tv_goShop -> {
                if (activity is MainActivity) {
                    (activity as MainActivity).switchTab(0)
                } else {
                    val intent = Intent(activity, MainActivity::class.java).putExtra("FDSAF", 0)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                }
            }

            // Edit-mode select-all only sets the local isCheck flag on every good and sends no
            // request.
            com.hongshou.xqt.R.id.tv_allEdit -> {
                requireView().findViewById<TextView>(R.id.tv_allEdit).isSelected = !requireView().findViewById<TextView>(R.id.tv_allEdit).isSelected

                if ( requireView().findViewById<TextView>(R.id.tv_allEdit).isSelected) {
                    for (item in adapter.listData) {
                        for (good in item.goods) {
                            good.isCheck = true
                        }
                    }
                }else{
                    for (item in adapter.listData) {
                        for (good in item.goods) {
                            good.isCheck = false
                        }
                    }
                }

                adapter.notifyDataSetChanged()
            }

            // Collects rec_id of each good ticked in edit mode; when nothing is ticked it shows a
            // toast and sends nothing.
            com.hongshou.xqt.R.id.tv_delete -> {
                val ids: MutableList<String> = mutableListOf<String>()

                for (item in adapter.listData) {
                    for (good in item.goods) {
                        if (good.isCheck) {
                            ids.add(good.rec_id!!)
                        }
                    }
                }

                if (ids.isEmpty()) {
                    showToast("请选择商品")
                    return
                }

                // After deletion the list is refreshed through the refresh layout, which reloads
                // the cart via the listener set in initView.
                delData.refreshDataForExtra("rec_ids" to ids.joinToString(",")) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
                }

            }

            // Collects goods_id of each ticked good for the batch collect request; nothing is sent
            // when the selection is empty.
            com.hongshou.xqt.R.id.tv_collect -> {
                val ids: MutableList<String> = mutableListOf<String>()

                for (item in adapter.listData) {
                    for (good in item.goods) {
                        if (good.isCheck) {
                            ids.add(good.goods_id.toString())
                        }
                    }
                }

                if (ids.isEmpty()) {
                    showToast("请选择商品")
                    return
                }

                collectData._refreshData("goods_ids" to ids.joinToString(","))
            }

            // bonus_list is reloaded into the dialog before each show, so it always reflects the
            // latest cart response.
            com.hongshou.xqt.R.id.tv_getbounds -> {
                if (couponDialog == null) {
                    couponDialog = GoodsCouponDialog(activity as BaseActivity)
                }
                couponDialog!!.setData(bg.bonus_list)
                couponDialog!!.show()
            }
        }
    }


    /**
     * Any screen that returns RESULT_OK causes a full cart reload; other result codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            loadData._reLoadData(true)
        }
    }

    /**
     * Drops the pending countdown so the runnable holding this fragment cannot run after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(countdown)
    }
}
