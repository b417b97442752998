/*
 * Immutable holders for a category page's data, with nested types for the sections in cats, the
 * entries in sub, and each section's cat entries.
 */
package com.solvotra.qwapp.entity

data class CategoryEntity(
    val cats: List<Cat>,
    val focus: List<Link>,
    val hot_goods: List<GoodsEntity>,
    val sub: List<Sub>,
    val title: String,
    val other_goods: List<GoodsEntity>
) {

    /**
     * One section of cats, bundling its own ad link, CatX entries and goods list.
     */
    data class Cat(
        val ad: Link,
        val cat: List<CatX>,
        val gg: String,
        val goods: List<GoodsEntity>,
        val ico: String,
        val more_id: String,
        val show: String,
        val subtitle: String,
        val title: String
    )

    data class Sub(
        val ico: String,
        val id: String,
        val name: String
    )

    data class CatX(
        val des: String,
        val id: String,
        val name: String
    )
}
