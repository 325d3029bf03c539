/*
 * Request body pairing a message uuid with an integer read value.
 */
package com.fenrivio.zhefan.api.request

data class UpdateUserMessageRequest(var read: Int, var uuid: String)
