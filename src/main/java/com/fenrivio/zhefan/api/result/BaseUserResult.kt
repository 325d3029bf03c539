/*
 * Shared user fields, all nullable, so readers must handle a missing id, name or avatar.
 */
package com.fenrivio.zhefan.api.result

import java.io.Serializable

/**
 * Common base of a team photographer and a revenue-split member.
 */
open class BaseUserResult : Serializable {
    var user_uuid: String? = null
    var nickname: String? = null
    var avatar_url: String? = null
}
