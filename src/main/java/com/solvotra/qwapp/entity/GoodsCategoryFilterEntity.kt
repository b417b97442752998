/*
 * Carries one page of a category listing, exposing goods_list and paging through IPageData.
 */
package com.solvotra.qwapp.entity

import com.selsaza.core.interfaces.IPageData

data class GoodsCategoryFilterEntity(
    val cat_list: List<Cat>,
    val filter_body: List<Filter>,
    val filter_sex: List<Filter>,
    val goods_list: List<GoodsEntity>,
    val page_total: Int
) : IPageData<GoodsEntity> {
    override fun getListData(): List<GoodsEntity> = goods_list

    /**
     * With page_total 3, page 2 gives true and page 3 gives false.
     */
    override fun hasNextPage(page: Int): Boolean = page_total > page

    data class Cat(val cat_id: String, val cat_name: String)

    data class Filter(val id: String, val img: String, val name: String)
}
