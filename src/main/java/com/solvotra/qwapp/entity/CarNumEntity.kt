/*
 * Wraps one car_num String; as a plain class, instances compare by reference.
 */
package com.solvotra.qwapp.entity

class CarNumEntity(
		val car_num:String
)
