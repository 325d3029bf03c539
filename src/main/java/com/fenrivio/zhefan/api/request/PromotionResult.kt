/*
 * Serializable promotion entry with a selection flag, a description, qualification and benefit
 * amounts, and their types.
 */
package com.fenrivio.zhefan.api.request

import java.io.Serializable

class PromotionResult : Serializable {
    var isSelect = false
    var promotion_description: String? = null
    var qualification = 0
    var qualification_type = 0
    var benefit = 0
    var uuid: String? = null
    /**
     * Unlike the other numeric fields, which start at 0, benefit_type starts at -1.
     */
    var benefit_type = -1
}
