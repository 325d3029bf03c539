/*
 * Data class of photographer profile fields; every parameter has a default, so callers can name
 * only the fields they set.
 */
package com.fenrivio.zhefan.api.request

data class PhotographersRequest(
    var uid: String? = null,
    var uuid: String? = null,
    var type: Int = 0,
    var gender: Int = 0,
    var mobile: Long = 0,
    var nickname: String? = null,
    var location: String? = null,
    var contact_information: String? = null,
    var avatar_url: String? = null
)
