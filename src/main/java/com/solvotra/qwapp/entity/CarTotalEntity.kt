/*
 * Holds String totals, an Int num and a nullable list of Active entries.
 */
package com.solvotra.qwapp.entity

data class CarTotalEntity(
		val active:List<Active>?,
		val goods_price:String,
		val jian:String,
		val num:Int,
		val total:String
){
	/**
	 * Each Active's gift list of GoodsEntity may be null.
	 */
	data class Active(
			val act_id:String,
			val gift:List<GoodsEntity>?,
			val is_on:Boolean,
			val jian:String,
			val name:String,
			val tag:String
	)
}
