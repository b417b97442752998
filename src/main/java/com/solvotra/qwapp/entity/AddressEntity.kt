/*
 * Holds one address record; every field, including is_default, is a non-null String, and
 * Serializable permits Java object serialization.
 */
package com.solvotra.qwapp.entity

import java.io.Serializable

data class AddressEntity(
		val address:String,
		val address_id:String,
		val city:String,
		val city_name:String,
		val consignee:String,
		val district:String,
		val district_name:String,
		val mobile:String,
		val province:String,
		val province_name:String,
		val is_default:String,
		val region:String
) : Serializable
