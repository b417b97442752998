/*
 * Picks which fragment to show for the home, category and user-center pages from the three
 * template ids held in UserInfoManager. Each getter builds a new fragment on every call, so the
 * ids must be set before the pages are created. With the default id of 0, or any id outside the
 * mapped range, each getter falls back to its first option.
 */
package com.solvotra.qwapp.manager

import com.solvotra.qwapp.base.BaseFragment
import com.solvotra.qwapp.ui.STemplate.S0_CategoryFragment
import com.solvotra.qwapp.ui.STemplate.S0_HomeFragment
import com.solvotra.qwapp.ui.STemplate.S0_UserCenterFragment
import com.solvotra.qwapp.ui.STemplate.S1_CategoryFragment
import com.solvotra.qwapp.ui.STemplate.S1_HomeFragment
import com.solvotra.qwapp.ui.STemplate.S1_UserCenterFragment
import com.solvotra.qwapp.ui.STemplate.S2_CategoryFragment
import com.solvotra.qwapp.ui.STemplate.S2_HomeFragment
import com.solvotra.qwapp.ui.STemplate.S2_UserCenterFragment
import com.solvotra.qwapp.ui.STemplate.S3_CategoryFragment
import com.solvotra.qwapp.ui.STemplate.S3_HomeFragment
import com.solvotra.qwapp.ui.STemplate.S3_UserCenterFragment
import com.solvotra.qwapp.ui.STemplate.S4_CategoryFragment
import com.solvotra.qwapp.ui.STemplate.S4_HomeFragment
import com.solvotra.qwapp.ui.STemplate.S4_UserCenterFragment
import com.solvotra.qwapp.ui.STemplate.S5_CategoryFragment
import com.solvotra.qwapp.ui.STemplate.S5_HomeFragment
import com.solvotra.qwapp.ui.STemplate.S5_UserCenterFragment
import com.solvotra.qwapp.ui.STemplate.S6_CategoryFragment
import com.solvotra.qwapp.ui.STemplate.S6_HomeFragment
import com.solvotra.qwapp.ui.STemplate.S6_UserCenterFragment
import com.solvotra.qwapp.ui.STemplate.S7_CategoryFragment
import com.solvotra.qwapp.ui.STemplate.S7_HomeFragment
import com.solvotra.qwapp.ui.main.CategoryFragment
import com.solvotra.qwapp.ui.main.HomeFragment
import com.solvotra.qwapp.ui.main.HomeFragment0
import com.solvotra.qwapp.ui.main.MineFragment
import com.solvotra.qwapp.ui.main.UserCenterFragment

class TemplateMgr {

    /**
     * Ids 1 and 2 map to HomeFragment and HomeFragment0, and the S-templates start at 3, so id 4
     * gives S1_HomeFragment and id 10 gives S7_HomeFragment.
     */
    fun getHomePage(): BaseFragment{
        return when(UserInfoManager.sites_template_id){
            1 -> HomeFragment()
            2 -> HomeFragment0()
            3 -> S0_HomeFragment()
            4 -> S1_HomeFragment()
            5 -> S2_HomeFragment()
            6 -> S3_HomeFragment()
            7 -> S4_HomeFragment()
            8 -> S5_HomeFragment()
            9 -> S6_HomeFragment()
            10 -> S7_HomeFragment()
            else -> HomeFragment()
        }
    }

    /**
     * Here the S-templates start at 2, one lower than on the home page: id 4 gives
     * S2_CategoryFragment and id 9 gives S7_CategoryFragment.
     */
    fun getCatePage(): BaseFragment{
        return when(UserInfoManager.category_template_id){
            1 -> CategoryFragment()
            2 -> S0_CategoryFragment()
            3 -> S1_CategoryFragment()
            4 -> S2_CategoryFragment()
            5 -> S3_CategoryFragment()
            6 -> S4_CategoryFragment()
            7 -> S5_CategoryFragment()
            8 -> S6_CategoryFragment()
            9 -> S7_CategoryFragment()
            else -> CategoryFragment()
        }
    }

    /**
     * Ids 1 and 2 map to MineFragment and UserCenterFragment, and the S-templates run from 3 to 9,
     * ending at S6; id 10 falls through to the MineFragment default.
     */
    fun getUserPage(): BaseFragment{
        return when(UserInfoManager.users_template_id){
            1 -> MineFragment()
            2 -> UserCenterFragment()
            3 -> S0_UserCenterFragment()
            4 -> S1_UserCenterFragment()
            5 -> S2_UserCenterFragment()
            6 -> S3_UserCenterFragment()
            7 -> S4_UserCenterFragment()
            8 -> S5_UserCenterFragment()
            9 -> S6_UserCenterFragment()
            else -> MineFragment()
        }
    }
}
