/*
 * itemType tells a multi-type list adapter which row layout to use, and must be IMAGE_DATA or
 * IMAGE_TITLE.
 */
package com.fenrivio.zhefan.select.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One row of the grouped image grid: a title row (data is a SelectTitleBean or NineSelectTitleBean) or an
 * image (data is a Photo or LocalMedia).
 */
class SelectImageBean(override val itemType: Int, var isShowTitle: Boolean = true) : MultiItemEntity {
    var data: Any? = null

    companion object {
        /**
         * data is untyped, so readers cast it by itemType; a mismatched pair fails only at the
         * cast.
         */
        const val IMAGE_DATA = 0
        const val IMAGE_TITLE = 1
    }
}
