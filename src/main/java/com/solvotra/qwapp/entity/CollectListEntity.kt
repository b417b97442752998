/*
 * Wraps one page of goods for consumers of the IPageData paging interface.
 */
package com.solvotra.qwapp.entity

import com.selsaza.core.interfaces.IPageData

data class CollectListEntity(val goods_list:List<GoodsEntity>,val page:Int,val page_total:Int):IPageData<GoodsEntity> {

    override fun getListData(): List<GoodsEntity> {
       return goods_list
    }

    override fun hasNextPage(page: Int): Boolean {
        // Uses the page argument, not the stored page field: with page_total 3, page 2 gives true
        // and page 3 false.
        return page_total>page
    }
}
