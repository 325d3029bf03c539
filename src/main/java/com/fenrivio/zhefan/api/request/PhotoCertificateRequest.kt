/*
 * Describes one photo with its capture time, event uuid, pixel width and height as Long values
 * starting at zero, latitude and longitude as strings, and file suffix.
 */
package com.fenrivio.zhefan.api.request

class PhotoCertificateRequest {
    var captured_at: String? = null
    var event_uuid: String? = null
    var height = 0L
    var latitude: String? = null
    var longitude: String? = null
    var photo_suffix: String? = null
    var width = 0L
}
