/*
 * Data class pairing a title with a uuid; both are required, with no defaults.
 */
package com.fenrivio.zhefan.api.request

data class UpdateSubQrTitleRequest(
    var title: String,
    var uuid: String
)
