/*
 * Serializable data holder with four integer fields; benefit_type starts at -1 and the other three
 * start at 0.
 */
package com.fenrivio.zhefan.api.result

import java.io.Serializable

class PromotionResult : Serializable {
    var benefit_type = -1
    var qualification_type = 0
    var benefit = 0
    var qualification = 0
}
