/*
 * Serializable data record for one beneficiary: user identity, avatar, nickname, order, percentage
 * and type.
 */
package com.fenrivio.zhefan.api.result

import java.io.Serializable

data class Beneficiary(
    var avatar_url: String,
    var created_at: Int,
    var nickname: String,
    var order: Int,
    var percentage: Int,
    var type: Int,
    var user_uuid: String,
    var uuid: String
): Serializable
