/*
 * Tags each row of a picture-set detail list with its kind: header, introduction, or picture.
 */
package com.fenrivio.zhefan.live.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 图集详情
 */
class PictureLiveDetailItemBean(override val itemType: Int) : MultiItemEntity {

    companion object {
        /**
         * 头部
         */
        val PICTURE_DETAIL_HEAD = 0

        /**
         * 介绍
         */
        var PICTURE_DETAIL_INTRODUCE = 1
            /**
             * Can be read anywhere but reassigned only inside this class.
             */
            private set


        /**
         * 图片,有几张就有图片itemType
         */
        var PICTURE_DETAIL_PICTURE = 2
            private set
    }
}
