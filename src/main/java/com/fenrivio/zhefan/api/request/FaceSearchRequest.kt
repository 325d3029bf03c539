/*
 * Carries nullable event, image and face identifiers, all unset by default.
 */
package com.fenrivio.zhefan.api.request

class FaceSearchRequest {
    var event_uid: String? = null
    var image_uid: String? = null
    var face_uuid: String? = null

}
