/*
 * One row of a multi-type list: itemType selects the row kind, and data carries that row's untyped
 * payload.
 */
package com.fenrivio.zhefan.live.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Description: ps: 直播发现
 */
class LiveDetailItemBean(override val itemType: Int) : MultiItemEntity {

    companion object {
        /**
         * 直播
         */
        val LIVE_PHOTO = 0

        /**
         * title
         */
        var LIVE_TITLE = 1
            private set
    }

    /**
     * Typed as Any?, so consumers must cast it to the type their row kind expects.
     */
    var data: Any? = null
    var layoutType = 0
}
