/*
 * Holds the session, start-up ad, search keywords and page-template ids for the whole process.
 * Login state is only whether user is non-null, and exit clears the user, then posts an event on
 * the default EventBus.
 */
package com.solvotra.qwapp.manager

import com.solvotra.qwapp.entity.Link
import com.solvotra.qwapp.entity.TokenEntity
import com.solvotra.qwapp.entity.User
import com.solvotra.qwapp.tools.ObjectAttr
import org.greenrobot.eventbus.EventBus

object UserInfoManager {

    var token: TokenEntity? by ObjectAttr(TokenEntity::class.java)

    var user: User? by ObjectAttr(User::class.java)

    fun isLogin(): Boolean{
        if (user==null)return false
        return true
    }

    var startAd: Link? by ObjectAttr(Link::class.java)

    var keyword: List<String>? = null

    var sites_template_id: Int = 0

    var category_template_id: Int = 0

    var users_template_id: Int = 0

    fun exit(){
        user = null
        EventBus.getDefault().post("FASFSF")
    }
}
