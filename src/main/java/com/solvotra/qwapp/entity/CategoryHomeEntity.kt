/*
 * Immutable holders for category home data: nav items plus sections in cat, each grouping ImgItem
 * entries under a title and type.
 */
package com.solvotra.qwapp.entity

data class CategoryHomeEntity(
    val cat: List<Cat>,
    val cat_id: String,
    val nav: List<Item>
) {
    data class Cat(
        val list: List<ImgItem>,
        val title: String,
        val type: String
    )

    data class Item(
        val id: String,
        val name: String
    )

    data class ImgItem(
        val id: String,
        val c1: String,
        val c2: String,
        val img: String,
        val name: String
    )
}
