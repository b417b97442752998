/*
 * Holds one page of a goods category response (name, filters, parent and sub categories, goods,
 * similar goods) and exposes its goods and paging through IPageData.
 */
package com.solvotra.qwapp.entity

import com.selsaza.core.interfaces.IPageData

data class GoodsCategoryEntity(val brand_list: Int
                               , val cat_ad: List<Any>
                               , val cat_name: String
                               , val filter_list: List<Filter>
                               , val goods_list: List<GoodsEntity>
                               , val is_bigshow: Int, val page_total: Int
                               , val parent: List<Parent>, val sub_cat: List<Parent>
                               , val label: Int
                               , val similar_goods: List<GoodsEntity>
) : IPageData<GoodsEntity> {
    override fun getListData(): List<GoodsEntity>? = goods_list

    /**
     * True only while page is below page_total; with page_total 3, page 2 gives true and page 3
     * false.
     */
    override fun hasNextPage(page: Int): Boolean = page_total > page

    /**
     * Each filter lists its selectable options as Child entries.
     */
    data class Filter(val child: List<Child>, val id: String, val name: String, val type: String)
    data class Child(val id: String, val name: String)
    data class Parent(val cat_id: String,  val cat_name: String)
}
