/*
 * Shows one product's detail page. onCreate reads the product id and an optional tracking value
 * from the intent, initRequest loads the detail through LoadData, and initData fills every section
 * of the page from the returned entity. The loaded entity is kept in data, which the click handler
 * and the lazily created dialogs read later, so most buttons rely on a load having finished.
 * String events on EventBus refresh the cart badge or reload the page. A one-second Handler
 * countdown drives the promotion timer and reloads the page when it runs out.
 */
package com.solvotra.qwapp.ui.goods

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.jzvd.Jzvd

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.solvotra.qwapp.BuildConfig
import com.solvotra.qwapp.Constant
import com.solvotra.qwapp.R
import com.solvotra.qwapp.adapter.GoodsGridAdapter
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.GoodsDetailEntity
import com.solvotra.qwapp.entity.GoodsEntity
import com.solvotra.qwapp.entity.GoodsHistoryItem
import com.solvotra.qwapp.manager.BrowserHistoryDb
import com.solvotra.qwapp.manager.UserInfoManager
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.solvotra.qwapp.ui.main.MainActivity
import com.solvotra.qwapp.ui.main.ShopCarActivity
import com.solvotra.qwapp.ui.user.WebActivity
import com.solvotra.qwapp.widget.dialog.GoodsAttrDialog
import com.solvotra.qwapp.widget.dialog.GoodsCouponDialog
import com.solvotra.qwapp.widget.dialog.GoodsMoreDialog
import com.solvotra.qwapp.widget.dialog.GoodsParamDialog
import com.solvotra.qwapp.widget.dialog.GoodsServiceDialog
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.ProductDetail
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFUserInfo
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Views

import kotlinx.android.synthetic.main.activity_goods_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

class GoodsDetailActivity : BaseActivity() {

    /**
     * Tracking value from the "KEY" extra; copied onto the loaded entity in initData when it is
     * not empty.
     */
    private lateinit var spm: String
    /**
     * Product id sent with every detail request; it is also the key for reloads triggered by
     * events or by the countdown.
     */
    private lateinit var id: String
    /**
     * Created anew on each initRequest call, so a reload replaces the loader the countdown later
     * calls _reLoadData on.
     */
    private lateinit var loadData: LoadData<GoodsDetailEntity>

    /**
     * Null until the first request completes; handlers that use data!! throw if tapped before
     * then.
     */
    private var data: GoodsDetailEntity? = null
    /**
     * Built once from the first loaded entity and reused for both add-to-cart and buy-now, which
     * differ only by isAdd.
     */
    private var attrDialog: GoodsAttrDialog? = null
    private var paramDialog: GoodsParamDialog? = null
    private var serviceMsgDialog: GoodsServiceDialog? = null
    private var moreDialog: GoodsMoreDialog? = null
    /**
     * Once created by a tap, it is refilled and shown again after every later load (see
     * initRequest).
     */
    private var couponDialog: GoodsCouponDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_detail)
        // String templates turn a missing extra into the text "null", so both fields always hold a
        // non-null string.
        id = "${intent.getStringExtra("EXTRA-ID")}"
        spm = "${intent.getStringExtra("KEY")}"
        initView()
        initRequest()
        // Registration comes after the request starts; the badge event posted from initData
        // reaches change only if delivery happens after this line.
        EventBus.getDefault().register(this)
    }

    /**
     * Wires every clickable view to the activity's onClick and sets up the scroll listener that
     * links scroll position to the tab bar.
     */
    private fun initView() {

        tv_titleBar_right.setOnClickListener(this)
        tv_home.setOnClickListener(this)
        tv_service.setOnClickListener(this)
        tv_shopping.setOnClickListener(this)
        tv_addCar.setOnClickListener(this)//添加购物车
        tv_buy.setOnClickListener(this)//立即购买
        tv_commentMore.setOnClickListener(this)//评论更多
        tv_params.setOnClickListener(this)//更多宝贝参数
        tv_serviceMessage.setOnClickListener(this)//服务说明
        tv_coupon.setOnClickListener(this)//优惠券
        layout_audio.setOnClickListener(this)
        tv_attr.setOnClickListener(this)
        layout_attr.setOnClickListener(this)
        tv_video.setOnClickListener(this)//播放视频
        iv_closeVideo.setOnClickListener(this)
        // The embedded player stays in its inline size; no fullscreen entry is offered from here.
        jzvd.fullscreenButton.visibility = View.GONE
        iv_top.setOnClickListener(this)//返回顶部
        tv_face.setOnClickListener(this)
        tv_detail_img.setOnClickListener(this)
        tv_comment_title.setOnClickListener(this)
        tv_tj_title.setOnClickListener(this)
        tv_goods_more.setOnClickListener(this)
        // Runs on every scroll step. It toggles the floating controls and picks which of the four
        // tabs is highlighted.
        sv_contentbj.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // Past 800 px of scroll the back-to-top button and the tab bar appear; at or above
                // the top they hide again. Visibility is changed only when it differs, which
                // avoids redundant layout work on each scroll event.
                if (scrollY > 800) {
                    if (iv_top.visibility != View.VISIBLE) {
                        iv_top.visibility = View.VISIBLE
                    }
                    if (lv_titles.visibility != View.VISIBLE) {
                        lv_titles.visibility = View.VISIBLE
                    }
                } else {
                    if (iv_top.visibility != View.GONE) {
                        iv_top.visibility = View.GONE
                    }
                    if (lv_titles.visibility != View.GONE) {
                        lv_titles.visibility = View.GONE
                    }
                }

                // Each section boundary is its Y offset minus the tab bar height, because the bar
                // overlays the content. For example, with the comment section at y=2000 and a 150
                // px bar, scrollY below 1850 still highlights the first tab. The checks run top to
                // bottom, so the first boundary not yet reached picks the tab.
                if (scrollY < rl_comment.getY().toInt() - lv_titles.height) {
                    tv_face.setSelected(true);
                    tv_detail_img.setSelected(false);
                    tv_comment_title.setSelected(false);
                    tv_tj_title.setSelected(false);
                } else if (scrollY < lv_detail_title.getY().toInt() - lv_titles.height) {
                    tv_face.setSelected(false);
                    tv_detail_img.setSelected(false);
                    tv_comment_title.setSelected(true);
                    tv_tj_title.setSelected(false);
                } else if (scrollY < lv_tj_contenr.getY().toInt() - lv_titles.height) {
                    tv_face.setSelected(false);
                    tv_detail_img.setSelected(true);
                    tv_comment_title.setSelected(false);
                    tv_tj_title.setSelected(false);
                } else {
                    tv_face.setSelected(false);
                    tv_detail_img.setSelected(false);
                    tv_comment_title.setSelected(false);
                    tv_tj_title.setSelected(true);

                }
            }
        })
        // Starts hidden so the button shows only after the first scroll past the threshold.
        iv_top.visibility = View.GONE

        if ("xqt-qq".contains("-xiaomi", true)) {
            ll_comment_bj.visibility = View.GONE
        }
    }


    /**
     * Builds the loader for the detail API and starts a request. The listener routes a successful
     * result into initData.
     */
    private fun initRequest() {
        loadData = LoadData<GoodsDetailEntity>(
            Api.GoodsDetail,
            this@GoodsDetailActivity
        )
        loadData._setOnLoadingListener(object : LoadingHelper<GoodsDetailEntity>(layout_context, loadData) {
            override fun __onComplete(
                request: HttpRequest?,
                result: IHttpResult<GoodsDetailEntity>
            ) {
                initData(result.data)
                // The coupon dialog exists only if the user opened it earlier. After a reload it
                // is refreshed with the new bonus list and shown again; data is non-null here
                // because initData has just assigned it.
                if (couponDialog != null) {
                    couponDialog!!.setData(data!!.goods_bonus)
                    couponDialog!!.show()
                }
            }
        })
        // Sends the product id as the request parameter; the result arrives later in __onComplete.
        loadData._refreshData("SELSAZA" to id)
    }

    /**
     * Fills the page from one detail entity. The order matters only where later steps read earlier
     * ones, such as the highlight adapter count check. It ends by recording the product in
     * browsing history.
     */
    private fun initData(data: GoodsDetailEntity) {
        this.data = data
        // The intent's tracking value overrides the one from the server, but only when it is not
        // empty.
        if (!spm.isNullOrEmpty())
            data.spm = spm;
        // Saves the cart count globally, then posts the event that change() handles to refresh the
        // badge.
        Constant.carNum = data.car_num
        EventBus.getDefault().post("FAFSAS")


        tv_serviceMessage.text = data.service
        // The gallery pager shows the entity's images, and the listener keeps the page counter and
        // video button in step with the current page.
        viewPager.setAdapter(GalleryAdapter(data, R.layout.item_page_image, data.gallery))
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The counter is 1-based. For example, position 2 of a 5-image gallery shows
                // "3/5".
                tv_page.text = "${position + 1}/${data.gallery.size}"
                // The video button shows only on the first image, and only when video2 is longer
                // than 5 characters, the same test used below to decide whether any video exists.
                if (position != 0 || data.video2.length <= 5) {
                    tv_video.visibility = View.GONE
                } else {
                    tv_video.visibility = View.VISIBLE
                }
            }
        })
        tv_page.text = "1/" + data.gallery.size


        // is_pro "1" switches to the promotion layout, with a struck-through original price and a
        // countdown. Any other value uses the default layout.
        if (data.is_pro == "1") {
            layout_pro.visibility = View.VISIBLE
            layout_default.visibility = View.GONE
            tv_market2.text = "¥" + data.price
            tv_count2.text = "已售" + data.sold
            tv_originalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            tv_originalPrice.text = "¥" + data.original_price

            // end_time is in epoch seconds, so the remaining time is in seconds. For example, an
            // end 3600 s from now gives time=3600. Removing the callback before posting keeps
            // reloads from starting a second ticking loop.
            time = data.end_time.toLong() - System.currentTimeMillis() / 1000;
            if (time > 0) {
                handle.removeCallbacks(run)
                handle.post(run)
            }
        } else {
            layout_pro.visibility = View.GONE
            layout_default.visibility = View.VISIBLE
            tv_market.text = data.price
            // The after-coupon price row appears only when the server sends a price. It is never
            // hidden again here, so a later reload without one leaves it shown.
            if (!data.coupon_after_price.isNullOrEmpty()) {
                ll_coupon_view.visibility = View.VISIBLE
                tv_quan_end_pric.text = data.coupon_after_price
            }
            tv_count.text = "${data.sold}人购买"
        }

        tv_goodsName.text = data.goods_name
        if (data.is_hot == "1") tv_hot.visibility = View.VISIBLE
        if (data.is_new == "1") tv_new.visibility = View.VISIBLE
        // A text longer than 5 characters counts as a real media URL; shorter values, including
        // empty ones, hide the entry.
        if (data.video.length > 5) {
            layout_audio.visibility = View.VISIBLE
        } else {
            layout_audio.visibility = View.GONE
        }
        if (data.video2.length > 5) {
            tv_video.visibility = View.VISIBLE
        } else {
            tv_video.visibility = View.GONE
        }

        // parseObject yields null for a missing, empty or array-shaped spec, so the branch runs
        // only for a real object. The option bar shows only when more than one option exists, with
        // thumbnails for up to the first four.
        when (val spec =
            data.goods_spec?.parseObject<GoodsDetailEntity.GoodsSpec>()) {
            is GoodsDetailEntity.GoodsSpec -> {
                if (spec.count > 1) {
                    layout_attr.visibility = View.VISIBLE
                    spec.values.getOrNull(0)?.let { specItem ->
                        iv_attr1.visibility = View.VISIBLE
                        Glide.with(iv_attr1).load(specItem.pic_thumb)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(iv_attr1.context.dip(5))))
                            .into(iv_attr1)
                    }
                    spec.values.getOrNull(1)?.let { specItem ->
                        iv_attr2.visibility = View.VISIBLE
                        Glide.with(iv_attr2).load(specItem.pic_thumb)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(iv_attr2.context.dip(5))))
                            .into(iv_attr2)
                    }
                    spec.values.getOrNull(2)?.let { specItem ->
                        iv_attr3.visibility = View.VISIBLE
                        Glide.with(iv_attr3).load(specItem.pic_thumb)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(iv_attr3.context.dip(5))))
                            .into(iv_attr3)
                    }
                    spec.values.getOrNull(3)?.let { specItem ->
                        iv_attr4.visibility = View.VISIBLE
                        Glide.with(iv_attr4).load(specItem.pic_thumb)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(iv_attr4.context.dip(5))))
                            .into(iv_attr4)
                    }
                    tv_attrCount.text = "共有${spec.count}种套餐可选"
                }
            }
        }

        // The active bonus row shows only when the field parses to a non-empty object; otherwise
        // the layout is left as inflated.
        when (val bonus =
            data.goods_active_bonus.parseObject<GoodsDetailEntity.ActiveGoodsBonus>()) {
            is GoodsDetailEntity.ActiveGoodsBonus -> {
                tv_yhtitle.visibility = View.VISIBLE
                ll_pro.visibility = View.VISIBLE
                layout_coupon.setVisibility(View.VISIBLE)
                tv_couponDesc.text = bonus.name
                tv_couponValue.text = bonus.p
            }
            else -> {

            }
        }

        // Full-reduction info works the same way. Either this or the bonus block can make the
        // shared coupon layout visible.
        when (val reduce =
            data.goods_full_reduce.parseObject<GoodsDetailEntity.Reduce>()) {
            is GoodsDetailEntity.Reduce -> {
                layout_coupon.setVisibility(View.VISIBLE)
                ll_full.visibility = View.VISIBLE
                tv_fullDesc.text = reduce.bname
                tv_full_j.text = reduce.title
            }
            else -> {

            }
        }


        // A count of "0", or an empty or null count, hides the whole comment section and its tab.
        // Otherwise only the first comment is previewed.
        if (data.comment_count == "0" || data.comment_count.isNullOrEmpty()) {
            rl_comment.visibility = View.GONE
            tv_comment_title.visibility = View.GONE
            ll_comment_content.visibility = View.GONE
        } else {
            rl_comment.visibility = View.VISIBLE
            ll_comment_content.visibility = View.VISIBLE
            tv_comment_title.visibility = View.VISIBLE
            tv_commentCount.text = "评价(${data.comment_count})"

            // An empty comment list leaves the preview views as inflated, though the section
            // itself is visible.
            data.comment.firstOrNull()?.let { comment ->
                Glide.with(iv_commentHeader).load(comment.avatar)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(iv_commentHeader)
                tv_commentName.text = comment.user_name
                iv_commentLevel.text = comment.vip
                tv_commentMessage.text = comment.content
                recyclerViewImg.adapter = CommentImgAdapter(
                    comment,
                    R.layout.item_grid_image,
                    comment.comment_img_list,
                    this
                )
            }
        }
        // The article card shows only when the entity has one; tapping it opens the article link
        // in WebActivity.
        if (data.article != null && !"xqt-qq".contains("-xiaomi", true)) {
            ll_cp.visibility = View.VISIBLE;
            tv_tp.text = data.article.tp
            tv_detail.text = data.article.title
            Glide.with(iv_goods_img).load(data.article.img)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(iv_goods_img.context.dip(5))))
                .into(iv_goods_img)
            ll_cp.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    startActivity<WebActivity>(
                        "123123" to "web",
                        "data" to data.article.link
                    )
                }

            })
        }

        // Tags and highlights arrive as loosely typed JSON and are converted to string lists
        // before they reach the adapters.
        when (val tag = recyclerViewTag) {
            is RecyclerView -> {
                tag.adapter = GoodsTagAdapter(
                    data,
                    R.layout.item_grid_goods_tag,
                    data.goods_tag.parseList<String>()
                )
            }
        }

        when (val light = recyclerViewLight) {
            is RecyclerView -> {
                light.adapter = GoodsLightAdapter(
                    data,
                    R.layout.item_list_goods_light,
                    data.hightlight.parseList<String>()
                )
            }
        }


        // The highlight block becomes visible only if at least one highlight was parsed. The
        // adapter was set just above, so the non-null assertion holds.
        if (recyclerViewLight.adapter!!.itemCount > 0) {
            ll_goods_ld.visibility = View.VISIBLE
        }

        // The description images are copied into a fresh list before they are handed to the
        // adapter.
        val datas = ArrayList<GoodsDetailEntity.Desc>()
        datas.addAll(data.desc)
        // Screen size is read once per load. Every description image is stretched to screen width,
        // with its height scaled to keep the aspect ratio.
        val sw = _Views.getWidth(this)
        val sh = _Views.getHeight(this)
        recyclerView.adapter = object : _BaseRecyclerAdapter<GoodsDetailEntity.Desc>(
            R.layout.item_list_image,
            datas
        ) {
            override fun bindViewHolder(holder: _ViewHolder, i: Int, t: GoodsDetailEntity.Desc?) {
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                // Width and height arrive as text. Sizing is applied only when both are positive,
                // so a zero width never reaches the division below.
                val height = t?.height?.toInt();
                val width = t?.width?.toInt()
                if (height != null && width != null && height > 0 && width > 0) {
                    var para = imageView.layoutParams;
                    para.width = sw;
                    // Height keeps the aspect ratio. For example, with sw=1080 and a 750x1500
                    // image, height becomes 1080*1500/750 = 2160.
                    para.height = sw * height / width
                    // On a 1920 px screen the limit is 1536. An animated GIF taller than that is
                    // capped at 850 px, while still images keep their scaled height.
                    if (para.height > sh * 0.8) {//大于屏幕的80%
                        if (t != null) {
                            if (t.url != null && t.url.endsWith(".gif")) {
                                Log.e("", "height:" + para.height + " ->" + t.url)
                                para.height = 850;
                            }
                        }
                    }
                    imageView.layoutParams = para
                }

                // GIF URLs are loaded as animations and cache their source data on disk; every
                // other URL, including a null one, is decoded as a still bitmap.
                if (t != null && t.url != null && t.url.endsWith(".gif")) {
                    var options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
                    Glide.with(this@GoodsDetailActivity)
                        .asGif()//强制转换为Gif
                        .load(t.url)
                        .apply(options)
                        .into(imageView);
                } else {
                    Glide.with(this@GoodsDetailActivity)
                        .asBitmap()//强制转换为bitmap
                        .load(t?.url)
                        .into(imageView);
                }


            }
        }


        // Recommended goods always get an adapter. The recommendation section, its tab and the
        // category tags show only when the list is not empty.
        val recGoods = data.rec_goods.parseList<GoodsEntity>()
        recyclerViewGoods.adapter = GoodsGridAdapter(recGoods)
        if (!recGoods.isNullOrEmpty()) {
            tv_tj_title.visibility = View.VISIBLE
            lv_tj_contenr.visibility = View.VISIBLE
            // The "more" link appears only with a category name, since it opens the category list
            // by cat_id.
            if (!data.cat_name.isNullOrEmpty()) {
                tv_goods_more.visibility = View.VISIBLE
            } else {
                tv_goods_more.visibility = View.GONE
            }
            recyclerViewCategoryTag.adapter =
                CategoryTagAdapter(this, data, R.layout.item_grid_goods_tag, data.cats_rel)

        }




        // Each successful load, reloads included, writes a history entry stamped with the current
        // time.
        var item = GoodsHistoryItem();
        item.id = data.goods_id;
        item.price = data.price;
        item.name = data.goods_name;
        item.img = data.goods_thumb;
        item.createTime = System.currentTimeMillis();
        BrowserHistoryDb.getInstance().insert(item);
    }


    /**
     * One handler for every view registered in initView, dispatched by view id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_closeVideo -> {
                // Pauses the player and swaps the top area back from the video to the photo
                // gallery.
                Jzvd.goOnPlayOnPause()
                layout_topPhoto.visibility = View.VISIBLE
                layout_topVideo.visibility = View.GONE
            }

            R.id.iv_top -> {
                sv_contentbj.scrollTo(0, 0);
                iv_top.visibility = View.GONE
            }
            // Tapping the option bar or its label behaves exactly like add-to-cart.
            R.id.layout_attr, R.id.tv_attr -> tv_addCar.performClick()//添加购物车
            // Opens the audio/video page with the video URL and product name; both are null if
            // nothing has loaded yet.
            R.id.layout_audio -> startActivity<AudioPlayActivity>(
                "data" to data?.video,
                Intent.EXTRA_TITLE to data?.goods_name
            )
            // Add-to-cart and buy-now share one dialog; isAdd decides what its confirm action
            // does.
            R.id.tv_addCar -> {//添加购物车
                if (attrDialog == null)
                    attrDialog = GoodsAttrDialog(this, data!!)
                attrDialog!!.isAdd = true;
                attrDialog!!.show()
            }
            R.id.tv_commentMore -> startActivity<GoodsCommentActivity>("EXTRA-ID" to data?.goods_id)//评论更多
            R.id.tv_comment_title -> {//评价
                // Uses the same boundary formula as the scroll listener, so the tab highlighted
                // here matches the one the listener then computes.
                sv_contentbj.scrollTo(0, rl_comment.getY().toInt() - lv_titles.height);
                tv_face.setSelected(false);
                tv_detail_img.setSelected(false);
                tv_comment_title.setSelected(true);
                tv_tj_title.setSelected(false);
            }
            R.id.tv_coupon -> {//优惠券
                if (couponDialog == null)
                    couponDialog = GoodsCouponDialog(this)
                // The dialog is created once, but both coupon lists are refreshed from the current
                // data on every tap.
                couponDialog!!.setData(data!!.goods_bonus)
                couponDialog!!.setFullReduceData(data!!.goods_full_reduce_list)
                couponDialog!!.show()
            }
            R.id.tv_detail_img -> {//商品详情
                sv_contentbj.scrollTo(0, lv_detail_title.getY().toInt() - lv_titles.height)
                tv_face.setSelected(false);
                tv_detail_img.setSelected(true);
                tv_comment_title.setSelected(false);
                tv_tj_title.setSelected(false);
            }
            R.id.tv_face -> {
                sv_contentbj.scrollTo(0, 0);
                iv_top.visibility = View.GONE
                tv_face.setSelected(true);
                tv_detail_img.setSelected(false);
                tv_comment_title.setSelected(false);
                tv_tj_title.setSelected(false);
            }
            R.id.tv_goods_more -> {//更多
                startActivity<GoodsActivity>("EXTRA-ID" to data?.cat_id)
            }
            // CLEAR_TOP returns to an existing main screen and closes the activities stacked above
            // it, this one included.
            R.id.tv_home -> {//首页
                var intent = Intent(v.context, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            R.id.tv_params -> {//商品参数
                if (paramDialog == null)
                    paramDialog = GoodsParamDialog(this@GoodsDetailActivity)
                // Parameters are re-parsed on each tap, so the dialog always reflects the current
                // entity.
                paramDialog!!.setData(data?.attribute.parseList<GoodsDetailEntity.Attribute>())
                paramDialog!!.show()
            }
            // Opens the customer service chat with a product card built from the current entity,
            // sent for display rather than by the user, with the robot answering first.
            R.id.tv_service -> {
                //========================在线客服==========================
                //设置商品详情并且在会话窗口显示商品相关信息
                val source = ConsultSource("", "商品详情页_xqt-qq", null)
                source.groupId = BuildConfig.QY_GROUP_ID
                source.robotFirst = true
                val detail: ProductDetail = ProductDetail.Builder().setShow(1)
                    .setSendByUser(false)
                    .setNote("￥" + data?.price)
                    .setTitle(data?.goods_name)
                    .setDesc(data?.sale_note)
                    .setPicture(data?.fimg)
                    .setUrl(data?.web_url)
                    .build()

                source.productDetail = detail

                //传递用户姓名
                if (UserInfoManager.user != null) {
                    val userInfo = YSFUserInfo()
                    userInfo.data = JSONArray().put(
                        JSONObject()
                            .put("key", "real_name")
                            .put("value", UserInfoManager.user?.other_name ?: JSONObject.NULL)
                    ).toString()
                    Unicorn.setUserInfo(userInfo)
                }
                Unicorn.openServiceActivity(v.context, "在线客服", source)

            }
            R.id.tv_serviceMessage -> {//服务说明
                // Service details are set only when the dialog is first created, so it keeps the
                // text from the data present at that moment.
                if (serviceMsgDialog == null) {
                    serviceMsgDialog = GoodsServiceDialog(this@GoodsDetailActivity)
                    serviceMsgDialog!!.setData(data?.service_detail)
                }
                serviceMsgDialog!!.show()
            }
            R.id.tv_shopping -> {
                startActivity<ShopCarActivity>()
            }
            R.id.tv_tj_title -> {
                sv_contentbj.scrollTo(0, lv_tj_contenr.getY().toInt() - lv_titles.height)
                tv_face.setSelected(false);
                tv_detail_img.setSelected(false);
                tv_comment_title.setSelected(false);
                tv_tj_title.setSelected(true);
            }
            // The selected flag on the video layout records that playback was set up, so a later
            // tap shows the player without restarting the video.
            R.id.tv_video -> {
                layout_topPhoto.visibility = View.GONE
                layout_topVideo.visibility = View.VISIBLE
                if (!layout_topVideo.isSelected) {
                    jzvd.setUp(data?.video2, "", Jzvd.SCREEN_NORMAL)
                    layout_topVideo.setSelected(true);
                    jzvd.startVideo()
                }
            }
            R.id.tv_buy -> {//立即购买
                if (attrDialog == null)
                    attrDialog = GoodsAttrDialog(this, data!!)
                attrDialog!!.isAdd = false;
                attrDialog!!.show()
            }
            // Ignored until data has loaded, then opens the "more" dialog built from the first
            // loaded entity.
            R.id.tv_titleBar_right -> {
                if (data == null) return;
                if (moreDialog == null)
                    moreDialog = GoodsMoreDialog(this, data!!)
                moreDialog!!.show()
            }
        }
    }

    /**
     * Receives every String posted on the default bus; only "FAFSAS" updates the cart badge. A
     * count that is not a number is treated as 0 and hides the badge.
     */
    @Subscribe
    fun change(info: String) {
        when (info) {
            "FAFSAS" -> {
                if ((Constant.carNum.toIntOrNull() ?: 0) > 0) {
                    tv_shopCount.visibility = View.VISIBLE
                    tv_shopCount.text = Constant.carNum;
                } else {
                    tv_shopCount.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Also receives every String event; "FASFSF" reloads the page, which creates a new loader and
     * request.
     */
    @Subscribe
    fun changeUserInfo(info: String) {
        when (info) {
            "FASFSF" -> initRequest()
        }
    }

    override fun onBackPressed() {
        // If the player handles the back press itself, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Stops and releases all players whenever the page leaves the foreground.
        Jzvd.releaseAllVideos();
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters to match the registration in onCreate, so no more events reach this finished
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Remaining promotion time in seconds; the run task decrements it once per tick.
     */
    private var time = 0L;
    /**
     * Created during construction, so ticks are posted to the thread that created the activity.
     */
    private var handle = Handler();

    /**
     * Each tick subtracts one second and writes days, hours, minutes and seconds, padding hours,
     * minutes and seconds to two digits. For example, time=90061 becomes 90060, shown as days 1,
     * 01:01:00. At zero it reloads the page instead of reposting.
     */
    private val run = object : Runnable {
        override fun run() {
            time--;
            if (time > 0) {
                // The day field is hidden once less than a whole day remains. It is never shown
                // again within this countdown.
                if (time / 60 / 60 / 24 > 0) {
                    tv_dd.text = (time / 60 / 60 / 24).toString()
                } else {
                    tv_dd.visibility = View.GONE
                }
                if ((time / 60 / 60 % 24) > 9) {
                    tv_hh.text = (time / 60 / 60 % 24).toString()
                } else {
                    tv_hh.text = "0" + (time / 60 / 60 % 24)
                }
                if ((time / 60 % 60) > 9) {
                    tv_mm.text = (time / 60 % 60).toString()
                } else {
                    tv_mm.text = "0" + (time / 60 % 60)
                }
                if ((time % 60) > 9) {
                    tv_ss.text = (time % 60).toString()
                } else {
                    tv_ss.text = "0" + (time % 60)
                }
                // Rescheduling stops once the activity is destroyed, which ends the one-second
                // loop.
                if (!this@GoodsDetailActivity.isDestroyed)
                    handle.postDelayed(this, 1000);
            } else {
                loadData._reLoadData(true);
            }
        }
    }

}

// 非空且非数组的 Map 转为对象，否则返回 null
private inline fun <reified T> Any?.parseObject(): T? {
    // Only a non-empty Map is converted. It is serialized to JSON with Gson and parsed back as T,
    // so field names must match T's properties.
    if (this == null || this is JSONArray || this !is Map<*, *> || this.isEmpty()) return null
    val gson = Gson()
    return gson.fromJson(gson.toJson(this), T::class.java)
}

// JSONArray 或 List 逐项转换为列表，其他类型返回 null
private inline fun <reified T> Any?.parseList(): MutableList<T>? {
    // A JSONArray is converted element by element from each element's string form, and a List from
    // each element re-serialized with Gson. Any other type gives null, while an empty array or
    // list gives an empty list.
    val list = ArrayList<T>()
    when (this) {
        is JSONArray -> {
            val gson = Gson()
            for (i in 0 until length()) {
                list.add(gson.fromJson(get(i).toString(), T::class.java))
            }
        }
        is List<*> -> {
            val gson = Gson()
            for (i in indices) {
                list.add(gson.fromJson(gson.toJson(get(i)), T::class.java))
            }
        }
        else -> return null
    }
    return list
}
