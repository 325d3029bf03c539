/*
 * Holds a single nullable authorization code, null until assigned.
 */
package com.fenrivio.zhefan.api.request

class UserStop {
    /**
     * 授权码
     */
    var auth_code: String? = null
}
