/*
 * Request body pairing a device token with its integer type.
 */
package com.fenrivio.zhefan.api.request

data class UpdateUserDeviceTokenRequest(var token: String, var type: Int)
