/*
 * One logistics record: its content text paired with a time string.
 */
package com.solvotra.qwapp.entity

data class LogisticsEntity(
        val content: String,
        val time: String
)
