/*
 * Pairs a photo uuid with a status string; both start as empty strings rather than null.
 */
package com.fenrivio.zhefan.api.request

class UpdatePhotoRequest {
    var uuid : String = ""
    var status : String = ""
}
