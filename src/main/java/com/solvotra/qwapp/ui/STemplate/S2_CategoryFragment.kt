/*
 * Shows a two-column grid of link tiles loaded from Api.AdsWithId. Once the view exists,
 * initRequest builds a LoadData request and refreshes it. Its LoadingHelper, tied to
 * recyclerViewFloor, passes the result list to initData when the request completes. initData shows
 * a toast instead of binding when fewer than six items arrive. Otherwise it installs a
 * GridLayoutManager and an adapter whose cells open the tapped link and show its image as a
 * rounded square.
 */
package com.solvotra.qwapp.ui.STemplate

import android.content.Context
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
import kotlinx.android.synthetic.main.fragment_s2__category.*
import org.jetbrains.anko.dip

class S2_CategoryFragment : BaseFragment() {
    private lateinit var adData: LoadData<List<Link>>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_s2__category, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request is started here rather than in onCreateView because the listener uses
        // recyclerViewFloor, which the synthetic lookup resolves from the already created view.
        initRequest()
    }

    private fun initRequest() {
        // adData is lateinit, so it is assigned here before the listener that captures it is
        // attached.
        adData = LoadData(Api.AdsWithId, this)
        adData._setOnLoadingListener(object : LoadingHelper<List<Link>>(recyclerViewFloor, adData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>>) {
                initData(result.data)
            }
        })
        adData._refreshData("SELSAZA" to "1391")
    }
    private fun initData(data: List<Link>) {
        // With fewer than six items nothing is bound, so the grid keeps whatever adapter it
        // already had.
        if (data.size < 6) {
            showToast("广告位数据不能少于6")
        } else {
            recyclerViewFloor.layoutManager = GridLayoutManager(context, 2)
            recyclerViewFloor.isNestedScrollingEnabled = true
            recyclerViewFloor.setHasFixedSize(false)
            // subList(0, data.size) covers the whole list, so every item gets a cell.
            recyclerViewFloor.adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_home_category, data.subList(0, data.size)) {
                override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: Link) {

                    holder.rootView.setOnClickListener {
                        s.goLink(it.context)
                    }


                    //配置图片宽高
                    var tv_nameParams = LinearLayout.LayoutParams(0, 0)
                    // Zero-by-zero params collapse the name label, so only the image shows in each
                    // cell.
                    var tv_name=holder.getView<TextView>(R.id.tv_name)
                    tv_name.layoutParams = tv_nameParams

                    // The square side is half of the width from _Views.getWidth minus 70 px; for
                    // example, a width of 1080 gives 540 - 70 = 470 px.
                    val heightWidth =
                        (((_Views.getWidth(activity as Context?)).times(0.5))
                            .toInt()).minus(70)

                    var ivParams = LinearLayout.LayoutParams(heightWidth, heightWidth)
                    ivParams.rightMargin = 10
                    ivParams.leftMargin = 10
                    ivParams.topMargin = 10
                    ivParams.bottomMargin = 10
                    var iv_image=holder.getView<ImageView>(R.id.iv_image)
                    iv_image.layoutParams = ivParams

                    // The corner radius is 1 dp, converted to pixels with Anko's dip.
                    Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(s.img_url).apply(RequestOptions.bitmapTransform(
                        RoundedCorners(holder.getView<ImageView>(R.id.iv_image).context.dip(1))
                    )).into(holder.getView<ImageView>(R.id.iv_image))
                }
            }
        }

    }
}
