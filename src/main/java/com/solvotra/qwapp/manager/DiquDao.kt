/*
 * Lazily loads regions.json from assets once, keeps the parsed object in memory, and lists the
 * children of a parent code as AreaBean values at a given level: 1 for provinces, 2 for cities and
 * 3 for the level below.
 */
package com.solvotra.qwapp.manager

import android.content.Context
import com.solvotra.qwapp.entity.AreaBean
import org.json.JSONObject

/**
 * 地区数据：读取 assets/regions.json（npm china-area-data 5.0.1 的 data.json：上级代码 → {代码: 名称}，全国 = 86）
 */
object DiquDao {

    private var regions: JSONObject? = null

    private fun getRegions(context: Context): JSONObject {
        regions?.let { return it }
        val text = context.assets.open("regions.json").bufferedReader(Charsets.UTF_8).use { it.readText() }
        return JSONObject(text).also { regions = it }
    }

    private fun getChildren(context: Context, parentId: Int, type: Int): List<AreaBean> {
        // A parent code absent from the file gives an empty list instead of an error. Child keys
        // must parse as Int, or toInt throws.
        val children = getRegions(context).optJSONObject(parentId.toString()) ?: return emptyList()
        return children.keys().asSequence().map { AreaBean(it.toInt(), parentId, children.getString(it), type) }.toList()
    }

    fun getProvince(context: Context): List<AreaBean> = getChildren(context, 86, 1)

    fun getCity(context: Context, provinceId: Int): List<AreaBean> = getChildren(context, provinceId, 2)

    fun getCountry(context: Context, cityId: Int): List<AreaBean> = getChildren(context, cityId, 3)
}
