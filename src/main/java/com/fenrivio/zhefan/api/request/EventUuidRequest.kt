/*
 * Serializable holder for a single nullable event uuid, unset by default.
 */
package com.fenrivio.zhefan.api.request

import java.io.Serializable

class EventUuidRequest:Serializable {
    var event_uuid:String? = null

}
