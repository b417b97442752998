/*
 * Groups one coupon's goods, categories, bonus terms and page count, without paging methods.
 */
package com.solvotra.qwapp.entity

data class CouponDetailEntity(
        val goods_list:MutableList<GoodsEntity>,
        val cat_list:MutableList<Cat>,
        val bonus:Bonus,
        val page_total:Int
){
    data class Cat(val cat_id:String,val cat_name:String)
    /**
     * Money and min_price are Strings.
     */
    data class Bonus(val des:String,val use_time:String,val money:String,val min_price:String)


}
