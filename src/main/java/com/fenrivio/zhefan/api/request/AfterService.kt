/*
 * Holds the after-sales contact mobile and wechat attached to an event.
 */
package com.fenrivio.zhefan.api.request

import java.io.Serializable

class AfterService: Serializable {
    var mobile: String? = null
    var wechat: String? = null
}
