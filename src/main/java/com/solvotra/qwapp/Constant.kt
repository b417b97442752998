package com.solvotra.qwapp

import com.solvotra.qwapp.entity.CategoryHomeEntity
import com.solvotra.qwapp.tools.BooleanAttr

object Constant {

    /** 接口和网页的根地址，以 / 结尾；Token 返回的 url 会替换它 */
    var BASE_HOST: String? = BuildConfig.BASE_HOST

    /** 是否同意了用户协议 */
    var isAgree: Boolean by BooleanAttr(false)

    /** 购物车数量 */
    var carNum: String = "0"

    /** 分类页顶级分类缓存 */
    var tabCache: CategoryHomeEntity? = null
}
