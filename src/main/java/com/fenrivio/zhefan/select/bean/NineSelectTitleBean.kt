/*
 * Carries a nullable, mutable list of LocalMedia items for a selection.
 */
package com.fenrivio.zhefan.select.bean

import com.luck.picture.lib.entity.LocalMedia

class NineSelectTitleBean {
    var selectList: ArrayList<LocalMedia>? = null
}
