/*
 * Shows a one-column list of links loaded from the network. Once the view exists, the fragment
 * creates a LoadData for Api.AdsWithId, attaches a LoadingHelper bound to recyclerViewFloor, and
 * starts a refresh with one key-value parameter. When the request completes, the links go to an
 * adapter. Each row shows a rounded image and two text lines, and opens its link when tapped.
 */
package com.solvotra.qwapp.ui.STemplate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import org.jetbrains.anko.dip

class S7_CategoryFragment : BaseFragment() {
    /**
     * Assigned in initRequest before the listener and refresh use it.
     */
    private lateinit var adData: LoadData<List<Link>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_s7__category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request starts here, not earlier, because initRequest and initData call
        // requireView(), which throws before a view has been created.
        initRequest()
    }

    private fun initRequest() {
        adData = LoadData<List<Link>>(Api.AdsWithId, this)
        adData._setOnLoadingListener(object : LoadingHelper<List<Link>>(requireView().findViewById(R.id.recyclerViewFloor), adData) {
                // Builds the rows only from the completed result.
                override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>>) {
                    initData(result.data as List<Link>)
                }
            })
        adData._refreshData("SELSAZA" to "1437")
    }


    private fun initData(data: List<Link>) {
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFloor).apply {
            // A span count of 1 gives a single column.
            layoutManager = GridLayoutManager(this@S7_CategoryFragment.context, 1)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewFloor).isNestedScrollingEnabled = true
            requireView().findViewById<RecyclerView>(R.id.recyclerViewFloor).setHasFixedSize(false)
            adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_category_f8, data.subList(0, data.size)) {
                override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: Link) {
                    holder.getView<ImageView>(R.id.iv_image).apply {
                        Glide.with(this)
                            .load(s.img_url)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(context.dip(5))))
                            .into(this)
                    }
                    holder.getView<TextView>(R.id.tv_title1).text = s.title
                    holder.getView<TextView>(R.id.tv_title2).text = s.arg_str

                    // The tap uses the clicked view's context for the row's own Link.
                    holder.rootView.setOnClickListener { s.goLink(it.context) }

                }
            }

        }
    }

}
