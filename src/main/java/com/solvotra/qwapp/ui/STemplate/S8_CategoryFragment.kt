/*
 * Shows a single-column list of rounded images loaded from Api.AdsWithId. onViewCreated calls
 * initView and then initRequest. initRequest builds a LoadData bound to this fragment, attaches a
 * LoadingHelper over scrollView and starts the fetch. When the fetch completes, the listener
 * passes the result list to initData, which configures rv_f1 and binds each Link's image and click
 * action.
 */
package com.solvotra.qwapp.ui.STemplate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.entity.Link
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Views

import kotlinx.android.synthetic.main.fragment_s8__category.*

import org.jetbrains.anko.dip

/**
 * Description：分类
 */
class S8_CategoryFragment : BaseFragment() {
    /**
     * Assigned only in initRequest, so any read before onViewCreated runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adData: LoadData<List<Link>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_s8__category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        adData = LoadData(Api.AdsWithId, this)
        adData!!._setOnLoadingListener(object : LoadingHelper<List<Link>>(scrollView, adData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>>) {
                initData(result.data as List<Link>)
            }
        })
        // The key/value pair is sent with the request. S8_HomeFragment uses the same key with a
        // different value against the same Api.AdsWithId, so the two screens get different lists
        // from one endpoint.
        adData!!._refreshData("SELSAZA" to "1522")
    }

    internal fun initData(data: List<Link>?) {
        // A span count of 1 makes the grid behave as a vertical single-column list.
        rv_f1.layoutManager = GridLayoutManager(context, 1)
        // Nested scrolling is turned off so the outer scrollView does the scrolling instead of the
        // list.
        rv_f1.isNestedScrollingEnabled = false
        rv_f1.setHasFixedSize(false)
        rv_f1.adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_home_category, data) {
            protected override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Link) {
                val sw = (_Views.getWidth(activity) - 80) / 1
                val parm1 = LinearLayout.LayoutParams(sw, (sw.toDouble() * .3333333333333333).toInt())
                parm1.rightMargin = 0
                parm1.leftMargin = 0
                val img1 = holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image)
                img1.layoutParams = parm1
                // Rounded-corner radius is 5 dp, converted to pixels with Anko's dip for the image
                // view's context.
                Glide.with(img1).load(s.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(img1.context.dip(5)))).into(img1)
                val title = holder.getView<TextView>(com.hongshou.xqt.R.id.tv_name)
                // The title view from the shared item layout is hidden, so each row shows only the
                // image.
                title.visibility = View.GONE
                // A tap on the whole row hands navigation to Link.goLink with the clicked view's
                // context.
                holder.rootView.setOnClickListener { s.goLink(it.context) }
            }
        }
    }

    override fun onClick(v: View) {
    }

    private fun initView() {

    }
}
