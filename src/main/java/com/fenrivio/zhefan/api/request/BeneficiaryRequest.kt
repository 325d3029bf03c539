/*
 * Describes one beneficiary entry: avatar, user uuid, numeric type and percentage.
 */
package com.fenrivio.zhefan.api.request

data class BeneficiaryRequest(
    var avatar_url: String? = null,
    var user_uuid: String? = null,
    var type: Int = 0,
    var percentage: Int = 0
)
