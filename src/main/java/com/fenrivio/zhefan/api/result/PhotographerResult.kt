/*
 * Adds contact and profile fields to the shared user fields; gender defaults to 0.
 */
package com.fenrivio.zhefan.api.result

/**
 * A photographer of the event's team.
 */
class PhotographerResult : BaseUserResult() {
    var uuid: String? = null
    var mobile: String? = null
    var location: String? = null
    var contact_information: String? = null
    var gender: Int = 0
}
