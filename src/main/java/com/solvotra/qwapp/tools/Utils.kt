/*
 * Kotlin extension helpers for an Android app: Glide image loading into views with rounded,
 * circular or plain display, a rounded GradientDrawable background for TextViews, reads and writes
 * on the default SharedPreferences, Gson conversion between JSON strings, lists, maps and typed
 * objects, two-decimal number formatting, and wrappers that reduce LoadData refresh callbacks to a
 * plain lambda. The functions share no state, and each Gson-based helper builds a new Gson
 * instance per call.
 */
package com.solvotra.qwapp.tools

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.preference.PreferenceManager
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.solvotra.qwapp.network.LoadData
import com.selsaza.core.interfaces.IExe
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.utils._Doubles

import java.io.File
import java.util.ArrayList

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.json.JSONArray

/**
 * 正方形圆角
 */
fun ImageView.loadRoundImage(url: String?, round: Int = 8) {
    // The radius goes through dip, so the default 8 is 8dp converted to pixels for the screen
    // density, for example 16px at density 2.
    Glide.with(this)
        .load(url)
        .apply(RequestOptions.bitmapTransform(RoundedCorners(dip(round)))).into(this)
}

fun ImageView.loadRoundImage(file: File?, round: Int = 8) {
    // A null or nonexistent file returns before Glide is called, so the view keeps whatever image
    // it already shows.
    file ?: return
    if (!file.exists()) return
    Glide.with(this)
        .load(file)
        .apply(RequestOptions.bitmapTransform(RoundedCorners(dip(round)))).into(this)
}

/**
 * 圆形显示
 */
fun ImageView.loadCircleImage(url: String?) {
    Glide.with(this)
        .load(url)
        .apply(RequestOptions.bitmapTransform(CircleCrop()))
        .into(this)
}


/**
 * 正方形显示，没有圆角
 */
fun ImageView.loadUrlImage(url: String?) {
    Glide.with(this).load(url).into(this)
}

/**
 * 正方形显示，没有圆角
 */
fun ImageView.loadUrlImage(file: File?) {
    file ?: return
    if (!file.exists()) return
    Glide.with(this).load(file).into(this)
}

/**
 * @param url
 * @param result 图片回调
 */
fun Context.loadBitmap(
    url: String,
    result: ((Bitmap) -> Unit)
) {
    Glide.with(this)
        .asBitmap()  // 转换为Bitmap
        .load(url)
        .into(object : SimpleTarget<Bitmap>() {
            // Only a successful load reaches the lambda; if loading fails, result is never
            // invoked.
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                result.invoke(resource)
            }
        })
}

/**
 * 圆角背景，颜色不同时加边框
 */
fun TextView.cornerDrawable(
    backgroundColor: Int,
    radius: Int,
    strokeColor: Int = backgroundColor
) {
    val drawable = GradientDrawable()
    // The radius is given in dp and converted to pixels here.
    drawable.cornerRadius = this.context.dip(radius).toFloat()
    drawable.setColor(backgroundColor)
    // The default strokeColor equals backgroundColor, so a 1dp border is drawn only when a caller
    // passes a different stroke color.
    if (backgroundColor != strokeColor) drawable.setStroke(context.dip(1), strokeColor)
    this.backgroundDrawable = drawable
}

/**
 * 存储到Preference中
 */
fun Context.putPreference(commit: Boolean = false, action: (SharedPreferences.Editor) -> Unit) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(this)
    val editor = prefs.edit()
    action(editor)
    // commit writes synchronously and blocks the caller, while apply queues the write and returns
    // immediately.
    if (commit) editor.commit() else editor.apply()
}

/**
 * 获取String类型的Preference
 */
fun Context.getPreferenceString(key: String, defaultValue: String? = null): String? {
    val pres = PreferenceManager.getDefaultSharedPreferences(this)
    return pres.getString(key, defaultValue)
}

fun Context.getPreferenceBoolean(key: String, defaultValue: Boolean = false): Boolean? {
    val pres = PreferenceManager.getDefaultSharedPreferences(this)
    return pres.getBoolean(key, defaultValue)
}

fun List<Any>.toJson(): String {
    return Gson().toJson(this)
}

fun Any.toJsonString(): String {
    return Gson().toJson(this)
}

fun <T> String.toJsonArray(clazz: Class<T>): List<T> {
    // Building the ArrayList<clazz> type makes Gson create elements of clazz rather than generic
    // maps, which it would produce for an erased List<T>.
    val type =
        `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, clazz)
    return Gson().fromJson<List<T>>(this, type)
}

fun String.formatDecimals(): String {
    return _Doubles.format(this.toDouble(), 2, false)
}

fun Double.formatDecimals() = _Doubles.format(this, 2, false)

fun <T> LoadData<T>.refreshDataForExtra(
    vararg params: Pair<String, Any>, onSuccess: (() -> Unit)
) {
    // Only the success callback is forwarded, and the IHttpResult itself is discarded.
    this._refreshDataWithExtra(object : IExe<T>() {
        override fun success(result: IHttpResult<T?>) {
            onSuccess()
        }
    }, params)

}

fun <T> LoadData<T>.refreshDataForExtra(
    map: Map<String, Any>, vararg params: Pair<String, Any>, onSuccess: (() -> Unit)
) {
    // Unlike the overload above, the extra pairs are spread together with the map.
    this._refreshDataWithExtra(object : IExe<T>() {
        override fun success(result: IHttpResult<T?>) {
            onSuccess()
        }
    }, map, *params)

}


fun <T> List<T>.letItem(index: Int, action: (T) -> Unit) {
    if (this.isEmpty()) return
    // An out-of-range index is ignored rather than thrown: index 3 on a three-item list does
    // nothing.
    if (index > this.size - 1) return
    val item = this[index]
    action.invoke(item)
}

/**
 * 只可以转换Map
 */
fun <T> Any?.fromArrToObject(cls: Class<T>): T? {
    this ?: return null
    if (this is JSONArray) return null
    // A non-empty Map is serialized to JSON and parsed back as cls; an empty map, a JSONArray or
    // any other value yields null.
    return if (this is Map<*, *>) {
        if (this.isEmpty()) return null
        Gson().let {
            it.fromJson(it.toJson(this), cls)
        }
    } else null
}

/**
 * 只可以把JSONArray或List转换成List
 */

fun <T> Any.fromArrToList(cls: Class<T> = String::class.java as Class<T>): List<T>? {
    // With the default cls, the cast to Class<T> is unchecked, so elements are parsed as String.
    val list = arrayListOf<T>()
    return when {
        this is JSONArray -> {
            Gson().let { gson ->
                for (i in 0 until this.length()) {
                    // Each element's toString output is parsed as JSON into cls.
                    list.add(gson.fromJson(this.get(i).toString(), cls))
                }
                list
            }
        }
        this is List<*> -> {
            Gson().let { gson ->
                for (i in 0 until this.size) {
                    // List elements are first serialized with Gson and then parsed into cls, so
                    // maps become typed objects.
                    list.add(gson.fromJson(gson.toJson(this[i]), cls))
                }
                list
            }
        }

        else -> null
    }
}
