/*
 * Turns the arguments of a request into ordered form fields and invokes the ApiService method that
 * has the same name as the Api value. The base class drives the request, and the page number comes
 * from its next-page counter. Field order follows argument order, and a later duplicate key
 * overwrites an earlier one.
 */
package com.solvotra.qwapp.network

import android.app.Activity
import androidx.fragment.app.Fragment
import com.selsaza.core.interfaces.IHttpResult
import rx.Observable

/** 按 Api 请求商城接口："key" to value 为表单字段，其他值按位置记为 arg0、arg1…；分页接口带上 page */
class LoadData<T> : BaseRetrofitLoadData<Api, T> {

    constructor(api: Api, activity: Activity?) : super(api, activity)

    constructor(api: Api, fragment: Fragment) : super(api, fragment)

    @Suppress("UNCHECKED_CAST")
    override fun getHttpParams(api: Api, params: Array<Any?>): Observable<IHttpResult<T>> {
        val fields = LinkedHashMap<String, String>()
        flatten(params, fields)
        // Set after flattening, so it overrides any page the caller passed itself.
        if (api in PAGED) fields["page"] = _getNextPage().toString()
        // getMethod throws NoSuchMethodException unless ApiService declares a method named exactly
        // like the Api constant that takes one Map.
        return ApiService::class.java.getMethod(api.name, Map::class.java).invoke(Retrofits.service, fields) as Observable<IHttpResult<T>>
    }

    private fun flatten(value: Any?, fields: MutableMap<String, String>) {
        when (value) {
            null -> {}
            is Array<*> -> value.forEach { flatten(it, fields) }
            is Map<*, *> -> value.forEach { (k, v) -> if (v != null) fields[k.toString()] = v.toString() }
            is Pair<*, *> -> if (value.second != null) fields[value.first.toString()] = value.second.toString()
            else -> fields["arg${fields.keys.count { it.startsWith("arg") }}"] = value.toString()
        }
    }

    companion object {
        private val PAGED = setOf(Api.CollectList, Api.CommentList, Api.Search, Api.CategoryForGoods, Api.CategoryForFilter, Api.OrderList)
    }
}
