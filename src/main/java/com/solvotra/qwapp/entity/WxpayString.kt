/*
 * Payment request fields; Gson maps JSON key package to wxpackage, since package is a Kotlin
 * keyword.
 */
package com.solvotra.qwapp.entity

class WxpayString(val appid:String,val noncestr:String,val partnerid:String,
    val prepayid:String,val sign:String,
                  val timestamp:Int,@com.google.gson.annotations.SerializedName("package") val wxpackage:String)
