/*
 * Shows a two-column grid of links fetched over the network. onViewCreated starts the request.
 * When the loading helper reports completion, the result list goes to initData. initData sets up
 * the grid and an adapter that sizes each image, loads it with rounded corners, shows the title
 * and opens the link on tap. Both steps reach recyclerViewFloor through view!!, so they only work
 * while the fragment's view exists.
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
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.utils._Views

import kotlinx.android.synthetic.main.fragment_s5__category.view.*
import org.jetbrains.anko.dip

class S5_CategoryFragment : BaseFragment() {

    /**
     * Created in initRequest; lateinit, so reading it before onViewCreated throws.
     */
    private lateinit var adData: LoadData<List<Link>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_s5__category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs here rather than in onCreateView because initRequest needs the inflated view
        // through view!!.
        initRequest()
    }

    private fun initRequest() {
        adData = LoadData(Api.AdsWithId, this)
        // The helper is bound to the same grid that initData later fills, and its completion
        // callback is the only path to initData.
        adData._setOnLoadingListener (object : LoadingHelper<List<Link>>(view!!.recyclerViewFloor, adData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>>) {
                this@S5_CategoryFragment.initData(result.data)
            }
        })

        // The request parameter is passed as a single key-value pair.
        adData._refreshData("SELSAZA" to "1421")
    }

    private fun initData(data: List<Link>) {
        view!!.recyclerViewFloor.layoutManager = GridLayoutManager(context, 2)
        view!!.recyclerViewFloor.isNestedScrollingEnabled = true
        view!!.recyclerViewFloor.setHasFixedSize(false);
        // subList(0, data.size) views the whole list, so an empty result yields an empty grid.
        view!!.recyclerViewFloor.adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_home_category, data.subList(0, data.size)) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Link) {
                // two columns: half the screen width minus spacing, 3:2 aspect ratio
                val size = (_Views.getWidth(activity) * 0.5).toInt() - 70

                // For example, on a 1080-pixel-wide screen size is 540 - 70 = 470, so the height
                // is 313.
                val layoutParameters = LinearLayout.LayoutParams(size, (size * 2.0 / 3.0).toInt())
                layoutParameters.rightMargin = 5
                layoutParameters.leftMargin = 5
                holder.getView<ImageView>(R.id.iv_image).layoutParams = layoutParameters
                holder.getView<ImageView>(R.id.iv_image).apply {
                    // The corner radius is 5 dp converted to pixels for the current display.
                    Glide.with(this).load(s.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(context.dip(5)))).into(this)
                }
                holder.getView<TextView>(R.id.tv_name).text = s.title
                holder.rootView.setOnClickListener {
                    s.goLink(it.context)
                }

            }
        }

    }
}
