/*
 * Extends the message-only body, so one reply carries both the message and the user. Status fields
 * default to 0, which reads as not bound for weixin_binding_status and as neither verified nor
 * pending for real_name_status.
 */
package com.fenrivio.zhefan.api.result

import com.fenrivio.zhefan.api.ServiceResultNoData

/**
 * The logged-in user or a user found by phone. real_name_status 1 = verified, 3 = pending;
 * weixin_binding_status 0 = not bound.
 */
class UserInfoResult : ServiceResultNoData() {
    var uuid: String? = null
    var mobile: String? = null
    var nickname: String? = null
    var avatar_url: String? = null
    var gender: Int = 0
    var location: String? = null
    var contact_information: String? = null
    var after_sales_service_mobile: String? = null
    var after_sales_service_wechat: String? = null
    var real_name_status: Int = 0
    var weixin_binding_status: Int = 0
    var min_percentage_for_platform: Int = 0
}
