/*
 * Pairs a mutable message string with a URL string as one result value.
 */
package com.fenrivio.zhefan.api.result

data class ManagementUrlResult(
    var message: String,
    var url: String
)
