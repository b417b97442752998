/*
 * Lets the user rate one purchased item of an order, write a comment on it and send the review.
 * onCreate reads the order id, goods id and image URL from the launching intent. It then calls
 * initView to wire up the rating label and the submit click, and initRequest to build the submit
 * loader. onClick uses that loader, so initRequest must finish before any click can be handled.
 * When the request completes, the activity shows the server's message, returns RESULT_OK to its
 * caller and closes.
 */
package com.solvotra.qwapp.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RatingBar
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_order_comment.*
import org.jetbrains.anko.dip

class OrderCommentActivity : BaseActivity() {
    private var goodsImage: String? = null
    private lateinit var orderId: String
    private lateinit var goodsId: String
    private lateinit var submitData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_comment)
        // toString() turns a missing extra into the text "null" instead of throwing, so these
        // lateinit fields are always set after onCreate.
        orderId = intent.getStringExtra("EXTRA-ID").toString()
        goodsId = intent.getStringExtra("data").toString()
        goodsImage = intent.getStringExtra("value")
        initView()
        initRequest()
    }

    private fun initView() {
        // The image is loaded with its corners rounded by 5dp, converted to pixels for the
        // device's screen density.
        Glide.with(iv_image).load(goodsImage).apply(RequestOptions.bitmapTransform(RoundedCorners(iv_image.context.dip(5)))).into(iv_image)
        ratingBar.onRatingBarChangeListener = object : RatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(p0: RatingBar?, rating: Float, p2: Boolean) {
                // The rating is truncated before matching, so 3.5 stars shows the 3-star label,
                // and ratings of 0 and 1 show the same lowest label.
                when (rating.toInt()) {
                    5 -> {
                        tv_message.text = "非常满意"
                    }
                    4 -> {
                        tv_message.text = "满意"
                    }
                    3 -> {
                        tv_message.text = "一般"
                    }
                    2 -> {
                        tv_message.text = "不满意"
                    }
                    1 -> {
                        tv_message.text = "非常不满意"
                    }
                    0 -> {
                        tv_message.text = "非常不满意"
                    }
                }
            }
        }
        // The activity itself is the listener, and onClick picks the action by view id.
        tv_submit.setOnClickListener(this)
    }

    private fun initRequest() {
        // The loader is built once here and reused for every submit, and its completion listener
        // is given this activity.
        submitData = LoadData<Void>(Api.OrderComment, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@OrderCommentActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.hongshou.xqt.R.id.tv_submit -> {
                val message = edit_message.text.toString()
                // A message shorter than 6 characters is rejected with a toast and no request is
                // sent.
                if (message.length < 6) {
                    showToast("评论需要至少输入5个字")
                    return
                }

                // The rating is sent as a whole number of stars, so 4.5 stars is sent as 4, and
                // sd_pic is always sent as null.
                submitData._refreshData(
                        "SELSAZA" to orderId
                        , "goods_id" to goodsId
                        , "content" to message
                        , "sd_pic" to null
                        , "comment_rank" to ratingBar.rating.toInt()
                )
            }
        }
    }
}
