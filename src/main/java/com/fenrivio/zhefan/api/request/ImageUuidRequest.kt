/*
 * Mutable holder for a suffix, an event uid and an integer type that defaults to zero.
 */
package com.fenrivio.zhefan.api.request

class ImageUuidRequest {
    var suffix:String?=null
    var event_uid:String?=null
    var type: Int = 0
}
