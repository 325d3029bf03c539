/*
 * Serializable holder of mutable uid, nickname and mobile strings, none nullable.
 */
package com.fenrivio.zhefan.api.result

import java.io.Serializable

data class PhotographerBean(
    var uid: String,
    var nickname: String,
    var mobile: String

)
    : Serializable
