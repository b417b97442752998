package com.solvotra.qwapp.manager

import android.content.Context
import com.solvotra.qwapp.entity.AreaBean
import org.json.JSONArray

/**
 * 地区数据：读取 assets/regions.json（ecs_region 的省/市/区县）
 */
object DiquDao {

    private var regions: List<AreaBean>? = null

    private fun getRegions(context: Context): List<AreaBean> {
        regions?.let { return it }
        val text = context.assets.open("regions.json").bufferedReader(Charsets.UTF_8).use { it.readText() }
        val array = JSONArray(text)
        val list = ArrayList<AreaBean>(array.length())
        for (i in 0 until array.length()) {
            val o = array.getJSONObject(i)
            list.add(AreaBean(o.getInt("region_id"), o.getInt("parent_id"), o.getString("region_name"), o.getInt("region_type")))
        }
        regions = list
        return list
    }

    private fun getChildren(context: Context, parentId: Int, type: Int): List<AreaBean> {
        return getRegions(context).filter { it.parent_id == parentId && it.region_type == type }
    }

    fun getProvince(context: Context): List<AreaBean> = getChildren(context, 1, 1)

    fun getCity(context: Context, provinceId: Int): List<AreaBean> = getChildren(context, provinceId, 2)

    fun getCountry(context: Context, cityId: Int): List<AreaBean> = getChildren(context, cityId, 3)
}
