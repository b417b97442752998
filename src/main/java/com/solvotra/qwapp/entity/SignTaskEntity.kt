/*
 * Holds sign-in task data: the novice task list nests two Bind entries of one shape, while
 * today_task_list stays untyped as Any.
 */
package com.solvotra.qwapp.entity

data class SignTaskEntity(
    val channel_show: Int,
    val novice_task_list: NoviceTaskList,
    val today_task_list: Any
) {
    data class NoviceTaskList(
        val bind_mobile: Bind,
        val user_base_info: Bind
    )
    data class Bind(
        val add_points: String,
        val finish_percentage: Int,
        val task_name: String
    )
}
