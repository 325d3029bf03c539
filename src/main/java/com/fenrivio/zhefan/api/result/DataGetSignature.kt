/*
 * Holds a message string paired with a signature string as one result.
 */
package com.fenrivio.zhefan.api.result

data class DataGetSignature(
    var message: String,
    var signature: String
)
