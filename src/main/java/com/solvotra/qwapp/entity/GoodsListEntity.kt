/*
 * Wraps one page of goods for IPageData; more pages exist while page_total exceeds page.
 */
package com.solvotra.qwapp.entity

import com.selsaza.core.interfaces.IPageData

data class GoodsListEntity(
    val goods: List<GoodsEntity>,
    val page_total: Int
)  : IPageData<GoodsEntity>{
    override fun getListData(): List<GoodsEntity> = goods

    override fun hasNextPage(page: Int): Boolean = page_total > page

}
