/*
 * Carries a nullable, mutable list of API Photo results for a selection.
 */
package com.fenrivio.zhefan.select.bean

import com.fenrivio.zhefan.api.result.Photo

class SelectTitleBean {
    var selectList: ArrayList<Photo>? = null
}
