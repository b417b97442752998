/*
 * Shows a full-screen, swipeable gallery of comment photos, with the author name, attribute text
 * and comment body displayed with it. The first image URLs and one comment's text come from intent
 * extras. Further pages arrive over EventBus: the activity posts string events when the user nears
 * the end or has no comment list yet, and an EVMessage of type EVENT_BUS_SEND_COMMENT_DONE appends
 * images, page indices and comments. The pager adapter, the page listener and loadDone all share
 * the lists imgs, indexArray and comments.
 */
package com.solvotra.qwapp.ui.goods

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import com.solvotra.qwapp.R
import com.solvotra.qwapp.base.BaseActivity
import com.solvotra.qwapp.entity.CommentListEntity
import com.solvotra.qwapp.entity.EVMessage
import com.selsaza.core.adapter._BasePagerAdapter
import kotlinx.android.synthetic.main.activity_photo_comment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.dip

class CommentPhotoViewActivity : BaseActivity() {
    lateinit var imgs:MutableList<String>
    /**
     * Entry i is the position in comments of the comment that owns page i; it is read only when
     * non-empty.
     */
    lateinit var  indexArray:MutableList<Int>
    lateinit var comments:MutableList<CommentListEntity.Comment>
    /**
     * Comment whose text is on screen; it starts as one built from intent extras, and its id may
     * be empty so that the first real comment always replaces it.
     */
    lateinit var currentComment:CommentListEntity.Comment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_comment)
        imgs = ArrayList()
        comments = ArrayList()
        indexArray = ArrayList()
        // When set, images are first loaded as bitmaps, falling back to a rounded load on failure
        val longClick = intent?.getBooleanExtra("123123",false)?:false
        // URLs are copied into imgs, the same list the adapter is built on, so pages added later
        // by loadDone also appear.
        if (getIntent()?.getStringArrayListExtra("data")!=null){
            imgs.addAll(getIntent()?.getStringArrayListExtra("data")!!)
        }

        // Missing or empty extras become empty strings, so the non-null assertions when building
        // currentComment cannot throw.
        var name = getIntent()?.getStringExtra("user_name")
        if (name.isNullOrEmpty()){
            name = ""
        }
        var desc = getIntent()?.getStringExtra("goods_attr")
        if (desc.isNullOrEmpty()){
            desc = ""
        }
        var content = getIntent()?.getStringExtra("content")
        if (content.isNullOrEmpty()){
            content = ""
        }

        var id = getIntent()?.getStringExtra("id")
        if (id.isNullOrEmpty()){
            id = ""
        }
        // Built only to carry the intent text; the other fields get empty or fixed values.
        currentComment = CommentListEntity.Comment(
                "11",
                mutableListOf(),mutableListOf(),content!!,desc!!,id!!,"",name!!,"","",""
        )
        tv_name.text = currentComment.user_name
        tv_attri.text = currentComment.goods_attr
        tv_commentContent.text = currentComment.content
        // Tapping the background container closes the screen, as does a tap on any photo.
        fl_bj_contenner.setOnClickListener {
            finish()
        }
        val pageIndex = getIntent()?.getIntExtra("FDSAF",0)?:0
        // Registers loadDone for EventBus messages; onDestroy undoes this.
        EventBus.getDefault().register(this)
        viewPager.adapter = object : _BasePagerAdapter<String>(R.layout.item_page_zoom_image, imgs) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, s: String) {
                if (longClick) {
                    Glide.with(this@CommentPhotoViewActivity).asBitmap().load(s).into(object : SimpleTarget<Bitmap>() {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            val iv = holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image)
                            Glide.with(iv).load(s).apply(RequestOptions.bitmapTransform(RoundedCorners(iv.context.dip(5)))).into(iv)
                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            holder.getView<PhotoView>(com.hongshou.xqt.R.id.iv_image).setImageBitmap(resource)
                        }
                    })
                } else {
                    val iv = holder.getView<ImageView>(com.hongshou.xqt.R.id.iv_image)
                    Glide.with(iv).load(s).apply(RequestOptions.bitmapTransform(RoundedCorners(iv.context.dip(5)))).into(iv)
                }
                // The tap listener is set on both load paths and treats iv_image as a PhotoView.
                val ph = holder.getView<PhotoView>(com.hongshou.xqt.R.id.iv_image)
                ph.setOnPhotoTapListener { _, _, _ ->
                    this@CommentPhotoViewActivity.finish()
                }
            }
        }
        // This is set before the listener is attached, so the initial jump does not reach
        // onPageSelected; the title is set by hand at the end of onCreate instead.
        viewPager.currentItem = pageIndex
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Shown 1-based, so the 3rd of 10 images reads 3/10.
                tv_pagetitle.text = "${viewPager.currentItem+1}/${imgs.size}"
                // Requests more when within two pages of the end: with 10 images, positions 8 and
                // 9 trigger it.
                if (imgs.size-position<=2){
                    EventBus.getDefault().post("LOAD_MORE_COMMENT")
                }
                // Several pages can share one comment, and the text changes only when the comment
                // id differs. For example, indexArray [0,0,1] keeps comment 0 for pages 0 and 1
                // and switches on page 2.
                if (indexArray.isNotEmpty()) {
                    val comment = comments[indexArray[viewPager.currentItem]]
                    if (currentComment.id.isEmpty() || currentComment.id != comment.id) {
                        currentComment = comment
                        tv_name.text = comment.user_name
                        tv_attri.text = comment.goods_attr
                        tv_commentContent.text = comment.content
                    }
                }
                // While no comment list has arrived, every page change asks again for the comment
                // data.
                if (comments.isEmpty()){
                    EventBus.getDefault().post("EVENT_BUS_SEND_COMMENT_GETINSDATA")
                }
            }
        })
        tv_pagetitle.text = "${viewPager.currentItem+1}/${imgs.size}"
    }
    @Subscribe
    fun loadDone(info:EVMessage){
        if (info.msgType == "EVENT_BUS_SEND_COMMENT_DONE"){
            imgs.addAll(info.imgs)
            viewPager.adapter?.notifyDataSetChanged()
            indexArray.addAll(info.indexArray)
            comments.addAll(info.comments)
            tv_pagetitle.text = "${viewPager.currentItem+1}/${imgs.size}"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so EventBus no longer holds this finished activity.
        EventBus.getDefault().unregister(this)
    }
}
