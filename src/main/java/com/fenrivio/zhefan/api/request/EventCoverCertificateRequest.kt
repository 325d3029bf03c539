/*
 * Carries an event uuid and photo suffix, both nullable and unset by default.
 */
package com.fenrivio.zhefan.api.request

class EventCoverCertificateRequest {
    var event_uuid: String? = null
    var photo_suffix: String? = null

}
