/*
 * Immutable data holder that bundles a token, several URLs, three template ids, an optional User
 * and an optional Link with a nested Version record.
 */
package com.solvotra.qwapp.entity

data class TokenEntity(
        val kefu_url: String,
        val plan_url: String,
        val sites_template_id: Int,
        val category_template_id: Int,
        val users_template_id: Int,
        val token: String,
        val url: String,
        val user_data: User?,
        val vip_url: String,
        val update: Version, //app版本更新
        val start_ad: Link? //启动页广告
) {
    /**
     * Every Version field is a String, including the is_update flag.
     */
    data class Version(
            val version: String,
            val update_desc: String,
            val is_update: String,
            val apk_url: String
    )
}
