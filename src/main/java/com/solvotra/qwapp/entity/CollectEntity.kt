/*
 * Holds one integer status value as an immutable data holder.
 */
package com.solvotra.qwapp.entity

data class CollectEntity(
    val status: Int
)
