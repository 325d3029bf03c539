/*
 * Pairs an event uuid with a QR code description, both defaulting to empty strings.
 */
package com.fenrivio.zhefan.api.request

class UpdateQrcodeRequest {
    var event_uuid : String = ""
    var qr_code_description : String = ""
}
