package com.solvotra.qwapp.entity

/**
 * 搜索数据对象
 */

class SearchEntity {
}
