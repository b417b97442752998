/*
 * Holds a user's profile in nested UserData alongside four string lists: ganqing_list, job_list,
 * quxiang_list and sex_list.
 */
package com.solvotra.qwapp.entity

/**
 * Every property is declared non-null, so each list and the user_data object are expected in the
 * payload.
 */
data class UserInfoEntity(val ganqing_list:List<String>,
                          val job_list:List<String>,
                          val quxiang_list:List<String>,
                          val sex_list:List<String>,
                          val user_data:UserData)
{
    /**
     * Every profile value, birthday included, is held as a String.
     */
    data class UserData(val address:String, val avatar:String,
                        val birthday:String,
                        val marriage_status:String,
                        val mobile_phone:String,
                        val other_name:String,
                        val sex:String,
                        val sexual_orientation:String,
                        val user_fav:String,
                        val user_job:String,
                        val user_name:String
    )
}
