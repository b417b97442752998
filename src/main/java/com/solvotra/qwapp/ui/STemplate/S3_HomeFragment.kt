/*
 * Shows a single-column list of image-and-title links fetched from Api.AdsWithId. onViewCreated
 * starts the request right away. When the LoadingHelper reports completion, initData installs an
 * adapter on recyclerViewFloor. That adapter sizes each image to nearly the full width, loads it
 * with Glide, sets the title and opens the link on tap.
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

import kotlinx.android.synthetic.main.fragment_s3__home.*

import org.jetbrains.anko.dip

class S3_HomeFragment : BaseFragment() {
    /**
     * Assigned in initRequest before the LoadingHelper that receives it is built, so it must not
     * be read earlier.
     */
    private lateinit var homeData: LoadData<List<Link>>
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_s3__home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initRequest()
    }

    private fun initRequest() {
        homeData = LoadData(Api.AdsWithId, this)
        homeData._setOnLoadingListener(object : LoadingHelper<List<Link>>(recyclerViewFloor, homeData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>>) {
                // Each completed load replaces the layout manager and adapter with new ones built
                // from the returned list.
                initData(result.data as List<Link>)
            }
        })
        homeData.run {
            // Uses the same loader and endpoint as the category screen, but with a different value
            // for its single key-value parameter.
            _refreshData("SELSAZA" to "1396")
        }
    }

    private fun initData(data: List<Link>) {
        // One span per row, so each image can take the whole row.
        recyclerViewFloor.layoutManager = GridLayoutManager(context, 1)
        recyclerViewFloor.isNestedScrollingEnabled = true
        recyclerViewFloor.setHasFixedSize(false)
        recyclerViewFloor.adapter =
            object : _BaseRecyclerAdapter<Link>(R.layout.item_list_img_title, data) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Link) {
                    holder.rootView.setOnClickListener {
                        s.goLink(it.context)
                    }

                    // Subtracting 20 leaves room for the left and right margins of 10 set below;
                    // for a width of 1080 this gives 1060, and the height is half of that, 530.
                    val w = _Views.getWidth(activity) - 20
                    holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image)
                        .layoutParams = LinearLayout.LayoutParams(
                        w , (w * 0.5).toInt()
                    ).apply {
                        rightMargin = 10;leftMargin = 10;topMargin = 10;bottomMargin = 10
                    }
                    // Loads img_url with its corners rounded by 1dp, converted to pixels for this
                    // view.
                    val imageView = holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image)
                    Glide.with(imageView)
                        .load(s.img_url)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(imageView.dip(1))))
                        .into(imageView)
                    // The title is set on every bind because RecyclerView reuses holders across
                    // positions.
                    holder.getView<TextView>(com.hongshou.xqt.R.id.tv_title).text = s.title
                }
            }
    }

}
