/*
 * Shows category floors built from a single ad request. Once the view exists, initRequest creates
 * a LoadData for Api.AdsWithId with a LoadingHelper tied to scrollView and starts the load. On
 * completion, initData splits the returned Link list into up to three Home0FloorCat floors. Each
 * floor row binds a clickable heading and, when it has goods, a nested adapter of rounded image
 * tiles whose clicks open that Link.
 */
package com.solvotra.qwapp.ui.STemplate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.entity.HomeEntity0.Home0FloorCat
import com.solvotra.qwapp.entity.Link
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.LoadingHelper
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.fragment_s0__category.*
import org.jetbrains.anko.dip

class S0_CategoryFragment: BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_s0__category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The request starts here rather than in onCreateView because the listener needs
        // scrollView, which synthetic access reads from the inflated layout.
        initRequest()
    }

    /**
     * Assigned in initRequest before any use; the loading listener receives this same instance.
     */
    private lateinit var adData: LoadData<List<Link>>
    private fun initRequest(){
        adData = LoadData(Api.AdsWithId, this)
        adData._setOnLoadingListener(object : LoadingHelper<List<Link>>(scrollView, adData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<Link>>) {
                initData(result.data as MutableList<Link>)
            }
        })
        adData._refreshData("SELSAZA" to "1346")
    }

    private fun initData(data: MutableList<Link>){

        // Floors come from fixed slices of the list: items 0–2, 3–6 and 7–11. A floor is added
        // only when the list reaches its last index, so 8 items give two floors and 2 items give
        // none.
        val floorAds = ArrayList<Home0FloorCat>()
        if (data.size >= 3){
            floorAds.add(Home0FloorCat(data[0], data[1], data.subList(1, 3)))
        }
        if (data.size >= 7){
            floorAds.add(Home0FloorCat(data[3], data[4], data.subList(4, 7)))
        }
        if (data.size >= 12){
            floorAds.add(Home0FloorCat(data[7], data[8], data.subList(8, 12)))
        }

        recyclerViewFloor.adapter = object : _BaseRecyclerAdapter<Home0FloorCat>(R.layout.item_list_category0_floor, floorAds) {
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: Home0FloorCat) {
                holder.getView<TextView>(R.id.tv_name).text = s.floor_heading.title
                holder.getView<TextView>(R.id.tv_name).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // The click opens the floor heading's Link, using the clicked view's
                        // context.
                        s.floor_heading.goLink(view!!.context)
                    }
                })

                // Rows without goods return here, so the nested list keeps whatever visibility the
                // layout or an earlier binding left it with.
                if (s.goods_list.isNullOrEmpty()) return

                holder.getView<RecyclerView>(R.id.recyclerView_goods).visibility = View.VISIBLE
                holder.getView<RecyclerView>(R.id.recyclerView_goods).adapter = object : _BaseRecyclerAdapter<Link>(R.layout.item_grid_home_category, s.goods_list) {
                    override fun bindViewHolder(holder: _ViewHolder, p1: Int, t: Link) {
                        holder.getView<ImageView>(R.id.iv_image).apply {
                            // dip(1) converts one density-independent pixel to pixels for the
                            // corner radius.
                            Glide.with(this).load(t.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(dip(1)))).into(this)
                        }
                        holder.getView<TextView>(R.id.tv_name).text = t.title
                        holder.rootView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                t.goLink(view!!.context)
                            }
                        })
                    }
                }
            }
        }
    }
}
