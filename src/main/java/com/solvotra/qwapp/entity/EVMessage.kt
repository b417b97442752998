package com.solvotra.qwapp.entity

/**
 * 消息实体类
 */
public class EVMessage(type1 :String, imgs1 :List<String>, comments1 :List<CommentListEntity.Comment>, indexArray1 :List<Int>) {
    public val msgType = type1
    var imgs :List<String> = emptyList()
    var comments :List<CommentListEntity.Comment> = emptyList()
    var indexArray :List<Int> = emptyList()
    init {
        imgs = imgs1
        comments = comments1
        indexArray = indexArray1
    }
}
