/*
 * Only the creator's id and nickname are read, and both may be null.
 */
package com.fenrivio.zhefan.api.result

import java.io.Serializable

/**
 * Creator of an event.
 */
class OwnerBean : Serializable {
    var uuid: String? = null
    var nickname: String? = null
}
