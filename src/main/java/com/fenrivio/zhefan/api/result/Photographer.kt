/*
 * Holds mutable profile and contact strings, a gender stored as an Int, and a uuid, and implements
 * Serializable so instances can go through Java serialization.
 */
package com.fenrivio.zhefan.api.result

import java.io.Serializable

data class Photographer (
    var avatar_url: String,
    var contact_information: String,
    var gender: Int,
    var location: String,
    var mobile: String,
    var nickname: String,
    var uuid: String
    ) : Serializable
