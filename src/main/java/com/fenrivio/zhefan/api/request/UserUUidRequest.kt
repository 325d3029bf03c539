/*
 * Holds one nullable user UUID, null until a caller sets it.
 */
package com.fenrivio.zhefan.api.request

class UserUUidRequest {
    /** 用户UUID */
    var uuid: String? = null
}
