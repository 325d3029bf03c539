/*
 * Extends ServiceResultNoData with a nullable jwt, readable anywhere but assignable only inside
 * the class.
 */
package com.fenrivio.zhefan.api.result

import com.fenrivio.zhefan.api.ServiceResultNoData

class PhoneLoginResult : ServiceResultNoData() {
    var jwt: String? = null
        private set
}
