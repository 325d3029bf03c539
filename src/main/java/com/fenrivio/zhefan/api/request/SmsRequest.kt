/*
 * Asks for a verification SMS to a number, and type defaults to 0, the login case.
 */
package com.fenrivio.zhefan.api.request

/**
 * type 0 = login, 1 = change of phone, 2 = account deactivation.
 */
class SmsRequest {
    var mobile: String = ""
    var type: Int = 0
}
