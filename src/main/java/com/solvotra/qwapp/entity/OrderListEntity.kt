/*
 * Holds one page of orders and exposes it through IPageData, so paging code reads items from
 * getListData and checks hasNextPage before asking for more.
 */
package com.solvotra.qwapp.entity

import com.selsaza.core.interfaces.IPageData

import java.util.ArrayList

class OrderListEntity(
        val order_count : String,
        val page_total : Int,
        val order_list : List<OrderItem>) : IPageData<OrderListEntity.OrderItem> {

    /**
     * Returns an empty list if order_list is null at runtime despite its type.
     */
    override fun getListData(): List<OrderItem> = order_list ?: ArrayList()

    /**
     * With page_total 3 this gives true for page 2 and false for page 3.
     */
    override fun hasNextPage(page: Int): Boolean = page_total > page

    data class OrderItem(
            val order_sn : String,
            val status_text : String,
            val is_comment : String,
            val need_pay : String,
            val need_shou : String,
            val order_amount : String,
            val total : String,
            val goods_list : List<OrderGoodsEntity>,
            val order_id : String)

    data class OrderGoodsEntity(
            val goods_id : String,
            val goods_name : String,
            val goods_number : String,
            val goods_price : String,
            val goods_attr : String,
            val goods_thumb : String
    )
}
