/*
 * Every field starts null, so a fresh request changes nothing, and gender is nullable so it can be
 * left out too.
 */
package com.fenrivio.zhefan.api.request

/**
 * Only the fields that are set are sent (Gson leaves nulls out).
 */
class UserInfoRequest {
    var nickname: String? = null
    var gender: Int? = null
    var location: String? = null
    var contact_information: String? = null
    var after_sales_service_mobile: String? = null
    var after_sales_service_wechat: String? = null
}
