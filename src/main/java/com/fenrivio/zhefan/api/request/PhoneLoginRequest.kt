package com.fenrivio.zhefan.api.request

/**
 * Phone login body: the mobile number and the code the user entered.
 */
class PhoneLoginRequest {
    var mobile: String = ""
    var auth_code: String = ""
}
