/*
 * Holds a message type plus three lists (images, comments and indices), with the constructor's
 * lists assigned to reassignable properties in init.
 */
package com.solvotra.qwapp.entity

/**
 * 消息实体类
 */
public class EVMessage(type :String, imgs :List<String>, comments :List<CommentListEntity.Comment>, indexArray :List<Int>) {
    public val msgType = type
    var imgs :List<String> = emptyList()
    var comments :List<CommentListEntity.Comment> = emptyList()
    var indexArray :List<Int> = emptyList()
    init {
        this.imgs = imgs
        this.comments = comments
        this.indexArray = indexArray
    }
}
