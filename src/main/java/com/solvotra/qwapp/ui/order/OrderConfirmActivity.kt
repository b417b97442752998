/*
 * Drives the order confirmation screen: it loads an order preview from Api.PreConfirmOrder using
 * the intent's single-purchase or cart parameters, then initData renders address, coupons,
 * promotions, goods, add-on goods and payment channels. The preview entity in data is shared and
 * changed by the click handlers; for example, the coupon dialog rewrites bonus_jian and calc
 * recomputes the totals from it. Submitting posts to Api.ConfirmOrder, which either goes straight
 * to OrderResultActivity or starts an Alipay or WeChat payment through PayHelp. In the payment
 * case, a PayCallBack event on EventBus later finishes the flow using the stored orderId.
 * Returning from the address screens with request code 11 reloads the preview for the chosen
 * address, and back navigation is held by an overlay whenever the preview carries unsettled_tips.
 */
package com.solvotra.qwapp.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.AddressEntity
import com.solvotra.qwapp.entity.CreateOrderEntity
import com.solvotra.qwapp.entity.Link
import com.solvotra.qwapp.entity.PayCallBack
import com.solvotra.qwapp.entity.PreConfirmOrderEntity
import com.solvotra.qwapp.manager.PayHelp
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.solvotra.qwapp.ui.user.AddressActivity
import com.solvotra.qwapp.ui.user.AddressAppendActivity
import com.solvotra.qwapp.ui.user.WebActivity
import com.solvotra.qwapp.widget.dialog.ConfirmOrderActiveDialog
import com.solvotra.qwapp.widget.dialog.SelectCouponDialog
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._Systems

import kotlinx.android.synthetic.main.activity_order_confirm.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONArray

class OrderConfirmActivity : BaseActivity() {


    /**
     * Created fresh in each successful submit callback, so it is non-null whenever the Alipay or
     * WeChat branches dereference it.
     */
    private var payHelp: PayHelp? = null
    /**
     * Selected payment channel sent as pay_id on submit; initData first takes the server default,
     * then replaces it with the first channel left after filtering.
     */
    var payId: String? = null
    /**
     * Set only by initData, so every click handler that reads it requires the preview request to
     * have completed first.
     */
    internal lateinit var data: PreConfirmOrderEntity
    private lateinit var adapter: _BaseRecyclerAdapter<PreConfirmOrderEntity.Goods>
    private lateinit var moreGoodsAdapter: _BaseRecyclerAdapter<PreConfirmOrderEntity.Goods>
    private var couponDialog: SelectCouponDialog? = null
    internal var address: AddressEntity? = null
    /**
     * Coupon id sent on submit; null or "0" means no coupon, and the coupon dialog callback
     * replaces it.
     */
    internal var bonusId: String? = null
    private var num: String? = null
    private var goods_id: String? = null
    private var product_id: String? = null//单独购买使用的product_id
    /**
     * Stays null for cart checkouts and becomes "1" only when an EXTRA-ID goods id arrived in the
     * intent.
     */
    private var is_single: String? = null //1表示单独购买
    private var spm: String? = null //购物车下单使用

    private lateinit var loadData: LoadData<PreConfirmOrderEntity>//lateinit 延屈初始化
    private lateinit var submitData: LoadData<CreateOrderEntity>
    /**
     * Extra amount added to goods_amount in calc; it starts at 0.0, so until something sets it the
     * payable total is based on goods_amount alone.
     */
    var jgPric: Double = 0.0

    /**
     * Remembered from the submit response for the Alipay and WeChat branches so that
     * changeStoreInfo can pass it on to the result screen after payment.
     */
    internal var orderId: String? = null

    /**
     * When non-null, onBackPressed shows the fl_backstop overlay with this link's image instead of
     * leaving the screen.
     */
    private var unsettled_tips: Link? = null //补充未结算的内容

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_confirm)

        // Either EXTRA-ID (single purchase) or KEY (cart) is expected; both are forwarded
        // unchanged to the preview and submit requests.
        goods_id = intent?.getStringExtra("EXTRA-ID")//单独购买使用
        spm = intent?.getStringExtra("KEY")//购物车下单使用
        product_id = intent?.getStringExtra("data")
        num = intent?.getStringExtra("EXTRA-num")

        //判断跳转 购物车  详情界面
        if (goods_id != null) {//不为空就是 单独购买
            is_single = "1"
        }
        // Registered before any request starts so a PayCallBack posted during payment is received;
        // the matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
        this.initView()
        this.initRequest()
    }

    private fun initRequest() {
        // Built before the preview request fires so tv_submit always finds submitData initialised;
        // the progress listener shows a dialog rather than a page loader.
        submitData = LoadData<CreateOrderEntity>(Api.ConfirmOrder, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<CreateOrderEntity>(this@OrderConfirmActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<CreateOrderEntity>) {
                    payHelp = PayHelp(this@OrderConfirmActivity)//初始化微信支付帮助类
                    // Any pay_id other than "3", "4" or "12" falls through the when with no
                    // action, leaving the user on this screen.
                    when (result.data.pay_id) {
                        "3" -> { //支付成功
                            startActivity<OrderResultActivity>(
                                "EXTRA-ID" to result.data.order_id,
                                "data" to address?.mobile
                            )
                            // RESULT_OK lets the caller know an order was placed before this
                            // screen closes.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                        "4" -> {//支付宝
                            orderId = result.data.order_id
                            payHelp!!.alipay(result.data.alipay_string)//拉起支付宝支付
                        }
                        "12" -> {//微信支付
                            orderId = result.data.order_id
                            payHelp!!.wxPay(result.data.wxpay_string)//拉起微信支付
                        }
                    }
                }
            })
        }
        // LoadingHelper wraps layout_context, so the whole content area shows loading state until
        // initData runs with the result.
        loadData =
            LoadData<PreConfirmOrderEntity>(Api.PreConfirmOrder, this).apply {
                _setOnLoadingListener(object : LoadingHelper<PreConfirmOrderEntity>(layout_context, this) {//给整个View 加载 Loading
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<PreConfirmOrderEntity>) {
                        initData(result.data)
                    }
                })
            }
        // Initial preview load; null extras are passed through as they are, and the server decides
        // whether this is a single or cart checkout.
        loadData._refreshData(
            "is_single" to is_single,
            "goods_id" to goods_id,
            "product_id" to product_id,
            "num" to num,
            "spm" to spm
        )
    }

    private fun initData(data: PreConfirmOrderEntity) {
        this.data = data
        this.unsettled_tips = data.unsettled_tips
        // A non-null address without an address_id shows the add-address prompt (layout_address2)
        // instead of the filled card; only a complete address is kept in the address field that
        // submit checks.
        if (data.address != null) {
            if (data.address?.address_id.isNullOrBlank()) {
                layout_address.visibility = View.GONE
                layout_address2.visibility = View.VISIBLE
            } else {
                this.address = data.address
                layout_address.visibility = View.VISIBLE
                layout_address2.visibility = View.GONE
                tv_name.text = data.address?.consignee
                tv_phone.text = data.address?.mobile
                tv_address.text =
                    "${data.address?.province_name} ${data.address?.city_name} ${data.address?.district_name} ${data.address?.address}"
            }
        }

        // Coupon section appears only when the preview reports a coupon amount; bonus_id then
        // chooses between the "no coupon" text and looking up the default coupon.
        if (!data.bonus_jian.isNullOrBlank()) {
            layout_couponDiscount.visibility = View.VISIBLE //优惠券是否可用
            tv_couponDiscount.text = data.bonus_jian
            bonusId = data.bonus_id
            //判断优惠券类型
            if (bonusId.isNullOrEmpty() || bonusId == "0") {  //默认的空null 或0
                tv_couponSelect.text = "暂无可用优惠券"
                ll_coupon_contener.visibility = View.GONE
            } else {


                //找到默认的优惠券
                val list : ArrayList<PreConfirmOrderEntity.Bonus> = ArrayList()
                // bonus_list may arrive as an org.json JSONArray or as a List; each element is
                // turned into JSON and parsed by Gson into Bonus, and any other type leaves the
                // list empty.
                val obj = data.bonus_list
                when(obj){
                    is JSONArray->{
                        val gson = Gson()
                        for (i in 0 until obj.length()) {
                            val json = obj.get(i).toString()
                            list.add(gson.fromJson(json, PreConfirmOrderEntity.Bonus::class.java))
                        }
                    }
                    is  List<*>->{
                        val gson = Gson()
                        for (i in obj.indices) {
                            val json = gson.toJson(obj[i])
                            list.add(gson.fromJson(json, PreConfirmOrderEntity.Bonus::class.java))
                        }
                    }
                }
                // Matches the default coupon by bonus_id; if several entries share the id, the
                // last match wins.
                for (i in list){
                    if(bonusId==i.bonus_id){
                        tv_couponSelect.text = "已减"+i.type_money
                        tv_couponDiscount.text =  "已减"+i.type_money
                    }
                }
            }
        }
        // Promotions show only when the first active entry has a non-empty act_id, and only that
        // first entry's tag is displayed.
        if (data.active != null && data.active?.firstOrNull()?.act_id.isNullOrEmpty().not()) {  //活动是否可用
            layout_activeDiscount.visibility = View.VISIBLE
            tv_activeDiscount.text = data.active_jian  //优惠金额

            if (data.active?.firstOrNull()?.tag.isNullOrEmpty().not()) {  //判断是否有tag 标签
                tv_activeTag.visibility = View.VISIBLE
                tv_activeTag.text = data.active?.firstOrNull()?.tag  //标签
            } else {
                tv_activeTag.visibility = View.GONE
            }
        }

        //商品数据====================
        adapter =
            OrderConfirmGoodsAdapter(
                this,
                data,
                R.layout.item_list_order_goods,
                data.goods_list
            )
        recyclerViewGoods.setAdapter(adapter)
        recyclerViewBottomGift.setAdapter(
            OrderConfirmGiftAdapter(
                data,
                R.layout.item_list_shopping_gift,
                data.gift_list
            )
        )
        // With 7 goods the label reads 查看全部7件商品 and is visible; with 5 or fewer it is hidden.
        tv_allGoods.text = "查看全部${data.goods_list.size}件商品"
        if (data.goods_list.size > 5) {
            tv_allGoods.visibility = View.VISIBLE
        } else {
            tv_allGoods.visibility = View.GONE
        }

        //===============加购商品是否显示====================================================================
        if (data.jiagou != null && data.jiagou?.jiagou_goods.isNullOrEmpty().not()) {
            // The add-on section and moreGoodsAdapter are set up only when jiagou_goods is
            // non-empty; otherwise moreGoodsAdapter stays uninitialised and the section keeps its
            // layout default.
            ll_moreGoodsContent.visibility = View.VISIBLE//是否显示加购商品
            tv_jiagouTitle.text = data.jiagou!!.jiagou_title
            moreGoodsAdapter =
                OrderConfirmMoreGoodsAdapter(
                    this,
                    data,
                    R.layout.item_list_order_more_goods,
                    data.jiagou!!.jiagou_goods
                )
            recyclerViewMoreGoods.setAdapter(moreGoodsAdapter)
        }

        //===============支付方式的选择时处理============================================================
        payId = data.pay_id
        // Filters payment channels: entries with id "12" are kept only when the WeChat app is
        // installed, and a null id becomes "" and is always kept.
        val list = arrayListOf<PreConfirmOrderEntity.Pay>()
        data.pay_list.forEach {
            val id = it.id ?: ""

            if (id != "12") {
                list.add(it)
            } else {
                //未安装微信时不添加微信支付
                var msgApi =
                    WXAPIFactory.createWXAPI(application, "YOUR_WX_APP_ID", true)
                msgApi.registerApp("YOUR_WX_APP_ID")
                if (msgApi.isWXAppInstalled) {
                    list.add(it)
                }
            }
        }
        // The filtered list replaces data.pay_list, so the pay adapter and later reads of pay_list
        // never see WeChat on devices without it.
        data.pay_list = list.toList()

        recyclerView.setAdapter(OrderConfirmPayAdapter(this, data, R.layout.item_list_order_pay, data.pay_list))

        // If filtering leaves no channels, payId keeps the server default data.pay_id.
        data.pay_list.firstOrNull()?.let {//在支付通道中第一个默认选中
            payId = it.id
        }

        //===================数据刷新==========
        tv_activeDiscount.text = "¥${data.active_jian}"
        // These texts show the server figures as they are; calc later recomputes the discount and
        // totals locally after a coupon change.
        tv_couponDiscount.text = "¥${data.bonus_jian}"
        tv_goodsPrice.text = "¥${data.goods_amount}"
        tv_total.text = "¥${data.total}"
        tv_freight.text = "¥${data.fee}"
        tv_payDiscount.text = "-¥${data.pay_jian ?: ""}" //支付优惠
        tv_discountMsg.text = "共优惠：¥${data.total_jian}"
        tv_payPrice.text = "¥${data.total}" //支付金额
        tv_discountMsg2.text = "优惠减免：¥${data.total_jian}"

    }

    private fun initView() {
        tv_submit.setOnClickListener(this)
        layout_address.setOnClickListener(this)
        layout_address2.setOnClickListener(this)
        tv_couponSelect.setOnClickListener(this)
        tv_allGoods.setOnClickListener(this)
        tv_activeDetail.setOnClickListener(this)
        iv_msg_show.setOnClickListener(this)
        tv_protocol.setOnClickListener(this)
        tv_privateProtocol.setOnClickListener(this)
        tv_userProtocol.setOnClickListener(this)
        tv_titleBar_back.setOnClickListener(this)

        fl_backstop.setOnClickListener(this)
        tv_backstop.setOnClickListener(this)
        tv_backgo.setOnClickListener(this)
    }

    /**
     * Toggled by tv_allGoods; internal so code outside this class in the same module can read it.
     */
    internal var isExpand = false
    /**
     * Recomputes discounts and the payable amount from data. Example: pay_jian "2", active_jian
     * null, bonus_jian "5.5" gives a discount of 7.5; with goods_amount "100", jgPric 0 and fee
     * "10", the payable is 100 + 10 − 7.5 = 102.5, formatted to two places.
     */
    fun calc() { //计算当前的price,可以复用在其他的地方
        //刷新页面数据
        tv_couponDiscount.text = "¥${data.bonus_jian}"
        tv_freight.text = "¥${data.fee}"
        tv_payDiscount.text = "-¥${data.pay_jian ?: ""}" //支付优惠

        // Any missing or non-numeric discount string counts as 0.0.
        val total = (data.pay_jian?.toDoubleOrNull() ?: 0.0) + (data.active_jian?.toDoubleOrNull() ?: 0.0) + (data.bonus_jian?.toDoubleOrNull() ?: 0.0)
        val totalPay = _Doubles.format(total, 2,false)
        tv_discountMsg.text = "共优惠：¥${totalPay}"
        tv_discountMsg2.text = "优惠减免：¥${totalPay}"

        val goods_amount = (data.goods_amount!!.toDouble() + jgPric)
        // The discount is subtracted in its two-place formatted form, so the shown discount and
        // the shown total agree.
        val totalPricePPP = _Doubles.format(goods_amount + data.fee!!.toDouble()- totalPay.toDouble(), 2,false)//支付的价格需要减去优惠价格
        tv_payPrice.text = "¥${totalPricePPP }" //支付金额
        tv_total.text = "¥${totalPricePPP}"  //合计
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_msg_show -> {
                alert(OrderMessageTipAlert).show()
            }
            // Both address views use request code 11, which onActivityResult watches to reload the
            // preview.
            R.id.layout_address, R.id.layout_address2//选择地址或添加地址
            -> {
                // Logged-in users pick from the address list; otherwise the add-address screen
                // opens with the preview's current address.
                if (UserInfoManager.isLogin()) {
                    startActivityForResult<AddressActivity>(11, "ASDA" to 1)
                } else {
                    startActivityForResult<AddressAppendActivity>(11, "data" to data.address)
                }
            }
            R.id.tv_activeDetail -> {//活动的优惠
                ConfirmOrderActiveDialog(this, data).show()
            }
            // Flips isExpand, swaps the label, and calls notifyDataSetChanged so the goods list
            // rebinds.
            R.id.tv_allGoods -> {
                isExpand = isExpand.not()
                if (isExpand.not()) {
                    tv_allGoods.text = "查看全部${data.goods_list.size}件商品"
                } else {
                    tv_allGoods.text = "隐藏更多商品"
                }
                adapter.notifyDataSetChanged()
            }
            R.id.tv_couponSelect -> { //优惠券
                // The dialog and its callback are created once and reused; later taps only refresh
                // its data and show it again.
                if (couponDialog == null) {
                    couponDialog = SelectCouponDialog(this)
                    couponDialog!!._setOnCallBackListener { _, o ->
                        val bonus = o as? PreConfirmOrderEntity.Bonus
                        // A null selection means "no coupon": bonusId is cleared and bonus_jian is
                        // set to "0", so calc drops it from the discount.
                        if (bonus == null) { //不使用优惠券
                            layout_couponDiscount.visibility = View.GONE
                            tv_couponSelect.text = ""
                            tv_couponDiscount.text = "已减0"
                            bonusId = null
                            data.bonus_jian = "0"
                        } else {
                            layout_couponDiscount.visibility = View.VISIBLE
                            tv_couponSelect.text = bonus.type_name
                            tv_couponDiscount.text = "已减" + bonus.type_money
                            bonusId = bonus.bonus_id
                            data.bonus_jian = bonus.type_money
                        }
                        calc()
                    }
                }
                // Re-parses bonus_list on every open with the same JSONArray/List handling as
                // initData; unknown types pass null to the dialog.
                val obj = data.bonus_list
                val list: ArrayList<PreConfirmOrderEntity.Bonus>? = when (obj) {
                    is JSONArray -> {
                        val gson = Gson()
                        val bonusList = ArrayList<PreConfirmOrderEntity.Bonus>()
                        for (i in 0 until obj.length()) {
                            val json = obj.get(i).toString()
                            bonusList.add(gson.fromJson(json, PreConfirmOrderEntity.Bonus::class.java))
                        }
                        bonusList
                    }
                    is List<*> -> {
                        val gson = Gson()
                        val bonusList = ArrayList<PreConfirmOrderEntity.Bonus>()
                        for (i in obj.indices) {
                            val json = gson.toJson(obj[i])
                            bonusList.add(gson.fromJson(json, PreConfirmOrderEntity.Bonus::class.java))
                        }
                        bonusList
                    }
                    else -> null
                }
                // The current bonusId is passed along with the list so the dialog receives the
                // active coupon.
                couponDialog!!.setData(list, bonusId)
                couponDialog!!.show()
            }
            R.id.tv_submit  //提交订单
            -> {
                // Submit needs an address; address is set only from a complete preview address, so
                // an empty address blocks submission.
                if (address == null) {
                    showToast("请选择收货地址")
                    return
                }
                //提交订单
                val msg = edit_message.text.toString()
                //是否选择了加购商品
                var str_more_goods_ids = ""
                // Builds the jg_goods value from checked add-on items; for example, checked
                // goods_sn A and B give "A,B", and none checked gives "".
                if (data.jiagou?.jiagou_goods.isNullOrEmpty().not()) {
                    data.jiagou?.jiagou_goods?.forEachIndexed { _, value ->
                        if (value.isCheck) {
                            if (str_more_goods_ids.length > 0)
                                str_more_goods_ids = "$str_more_goods_ids,${value.goods_sn}"
                            else
                                str_more_goods_ids = "$str_more_goods_ids${value.goods_sn}"
                        }
                    }
                }

                //jg_goods 加购商品 以逗号连接字符串
                submitData._refreshData(
                    "consignee" to address!!.consignee,
                    "mobile" to address!!.mobile,
                    "province" to address!!.province,
                    "city" to address!!.city,
                    "district" to address!!.district,
                    "address" to address!!.address,
                    "pay_id" to payId,
                    "bonus_id" to bonusId,
                    "spbill_create_ip" to _Systems.getGPRSIp(),
                    "postscript" to msg,
                    "is_single" to is_single,
                    "goods_id" to goods_id,
                    "product_id" to product_id,
                    "num" to num,
                    "spm" to spm,
                    "jg_goods" to str_more_goods_ids
                )
            }
            // Goes through the overridden onBackPressed, so the unsettled-items overlay can appear
            // here too.
            R.id.tv_titleBar_back//头部返回
            -> {
                onBackPressed()
            }
            R.id.tv_protocol -> { //协议
                startActivity<WebActivity>("123123" to "legal")
            }
            R.id.tv_privateProtocol -> {
                startActivity<WebActivity>("123123" to "privacy_policy")
            }
            R.id.tv_userProtocol -> {
                startActivity<WebActivity>("123123" to "user_agreement")
            }
            // Hides the overlay and keeps the user on the order screen.
            R.id.tv_backstop -> {//补增未结算
                fl_backstop.visibility = View.GONE
            }
            // Calls the superclass directly to skip the override and leave even though
            // unsettled_tips is set.
            R.id.tv_backgo -> {//确认返回了
                super.onBackPressed()
            }
        }
    }

    override fun onBackPressed() {
        //不存在补充的我们再走返回
        if (unsettled_tips == null) {
            // Nothing extra to show, so the normal back behaviour runs.
            super.onBackPressed()
            return
        }
        //走返回出现弹窗
        fl_backstop.visibility = View.VISIBLE
        // Shows the overlay and loads the tip image with 8dp rounded corners; img_url is used as
        // given.
        Glide.with(iv_show_img)
            .load(unsettled_tips!!.img_url)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(iv_show_img.context.dip(8))))
            .into(iv_show_img)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Delivered on the main thread; any PayCallBack posted while this screen is registered is
     * treated as a completed payment and leads to the result screen for orderId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeStoreInfo(info: PayCallBack) {
        startActivity<OrderResultActivity>(
            "EXTRA-ID" to orderId,
        )
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Only RESULT_OK for request code 11 triggers a reload; other results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            // Reloads the preview with the same purchase parameters plus the returned address_id;
            // if no AddressEntity came back in the "data" extra, address_id is sent as null.
            loadData._refreshData(
                "is_single" to is_single,
                "goods_id" to goods_id,
                "product_id" to product_id,
                "num" to num,
                "spm" to spm,
                "address_id" to (data?.getSerializableExtra("data") as AddressEntity?)?.address_id
            )
        }
    }
}
