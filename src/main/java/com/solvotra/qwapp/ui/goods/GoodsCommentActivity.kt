/*
 * Shows a product's comments in a list, with a row of filter tabs above it. onCreate reads the
 * product id from the intent and calls initView, which builds both adapters, before initRequest.
 * initRequest creates the loader and starts the first load. Tapping a tab reloads with that tab's
 * c_type and, in the block passed to refreshDataForExtra, moves the highlight and stores the new
 * type. Each comment row holds its own image grid, and tapping an image opens PhotoViewActivity.
 */
package com.solvotra.qwapp.ui.goods

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.CommentListEntity
import com.solvotra.qwapp.network.Api
import com.solvotra.qwapp.network.LoadData
import com.solvotra.qwapp.network.SimpleListRequestListener
import com.solvotra.qwapp.tools.refreshDataForExtra
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class GoodsCommentActivity : BaseActivity() {
    private lateinit var id: String
    /**
     * Starts as "1", the type mapped to tab 0, so the first load agrees with the initial
     * selectIndex of 0.
     */
    private var c_type = "1"
    private lateinit var adapter: _BaseRecyclerAdapter<CommentListEntity.Comment>
    private lateinit var loadData: LoadData<CommentListEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_comment)
        // getStringExtra can return null, and calling toString on null gives the text "null", so a
        // missing extra still yields a non-null id.
        id=intent.getStringExtra("EXTRA-ID").toString()
        // initView must run first: initRequest passes the lateinit adapter to the listener, and
        // reading it unassigned would throw.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData=LoadData<CommentListEntity>(Api.CommentList, this)
        loadData._setOnLoadingListener(object :SimpleListRequestListener<CommentListEntity>(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),loadData,adapter){
            override fun onLoadComplete(api: Api?, request: HttpRequest, result: IHttpResult<CommentListEntity>) {
                super.onLoadComplete(api, request, result)
                // The total comes from the response's comment_total_count, not from the number of
                // rows loaded.
                findViewById<TextView>(R.id.tv_count).text="共"+result.data.comment_total_count+"条记录"
            }
        })
        // Sends the stored c_type, which is "1" on first load.
        loadData._refreshData("goods_id" to id,"c_type" to c_type)
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.recyclerViewCategory).adapter=
            object:_BaseRecyclerAdapter<String>(R.layout.item_grid_comment_tag, arrayListOf("好评","中评","差评","晒图","最新")){
                // Index of the highlighted tab; each bind compares it with its position to set
                // isSelected.
                var selectIndex=0
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                    holder.getView<TextView>(R.id.tv_name).apply {
                        text=s
                        isSelected=selectIndex==position
                    }
                    holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                        // Maps tab position to a request type; for example, the third tab
                        // (position 2) sends "3", and the fifth sends "10".
                        val _type=when(position){
                            0->"1"
                            1->"2"
                            2->"3"
                            3->"4"
                            4->"10"
                            else->""
                        }
                        loadData.refreshDataForExtra("goods_id" to id,"c_type" to _type){
                            selectIndex=position
                            c_type=_type
                            // Rebinds every tab so that the old tab's isSelected is cleared and
                            // the new one is set.
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        adapter=object :_BaseRecyclerAdapter<CommentListEntity.Comment>(R.layout.item_list_comment) {
            // This layout is shown in place of rows when the loaded list is empty.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: CommentListEntity.Comment) {
                holder.getView<ImageView>(R.id.iv_commentHeader).apply {
                    val avatar=s.avatar
                    Glide.with(this)
                        .load(avatar)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(this)
                }
                holder.getView<TextView>(R.id.tv_commentName).text=s.user_name
                holder.getView<TextView>(R.id.iv_commentLevel).text=s.vip
                holder.getView<TextView>(R.id.tv_commentMessage).text=s.content
                // A new image adapter is built on every bind, so a recycled row never keeps images
                // from the comment it showed before.
                holder.getView<RecyclerView>(R.id.recyclerViewImg).adapter=
                    object:_BaseRecyclerAdapter<String>(R.layout.item_grid_image,s.comment_img_list){
                        override fun bindViewHolder(holder2: _ViewHolder, imageIndex: Int, s2: String) {
                            holder2.getView<ImageView>(R.id.iv_image).apply {
                                Glide.with(this)
                                    .load(s2)
                                    .apply(RequestOptions.bitmapTransform(RoundedCorners(context.dip(5))))
                                    .into(this)
                            }
                            holder2.rootView.setOnClickListener {
                                // Thumbnails come from comment_img_list, but the viewer gets
                                // comment_original_img and the tapped index under "FDSAF".
                                startActivity<PhotoViewActivity>("data" to s.comment_original_img,"FDSAF" to imageIndex)
                            }
                        }
                    }
            }
        }
        // Attached only after both adapters exist; the same instance is given to the loader's
        // listener.
        findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
    }
}
