/*
 * Extends ServiceResultNoData with a single user field that stays null unless assigned.
 */
package com.fenrivio.zhefan.api.result

import com.fenrivio.zhefan.api.ServiceResultNoData

class SearchUserResult : ServiceResultNoData() {

    var user: UserInfoResult? = null
}
