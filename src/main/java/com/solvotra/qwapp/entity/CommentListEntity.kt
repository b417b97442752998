/*
 * Wraps one page of comments and exposes them through IPageData; whether another page exists
 * depends only on page_total.
 */
package com.solvotra.qwapp.entity

import com.selsaza.core.interfaces.IPageData

data class CommentListEntity(

    val comment_list: MutableList<Comment>,
    val comment_total_count: String,
    val page_total: Int
) : IPageData<CommentListEntity.Comment> {

    override fun getListData(): List<Comment> {
        // Returns the same mutable list object, so edits made by a caller show up in this entity.
        return comment_list
    }

    override fun hasNextPage(page: Int): Boolean {
        return page_total > page
    }

    /**
     * One comment entry, with image lists and video fields.
     */
    data class Comment(
        val avatar: String,
        val comment_img_list: MutableList<String>,
        val comment_original_img: MutableList<String>,
        val content: String,
        val goods_attr: String,
        val id: String,
        val replay: String,
        val user_name: String,
        val video: String,
        val video_msk: String,
        val vip: String
    )
}
