/*
 * Extends ServiceResultNoData with nullable partners and cursor, plus has_more, false by default.
 */
package com.fenrivio.zhefan.api.result

import com.fenrivio.zhefan.api.ServiceResultNoData

class PartnerUserResult : ServiceResultNoData() {
    var partners: List<UserInfoResult>? = null
    var cursor: String? = null
    var has_more = false
}
