/*
 * Extends ServiceResultNoData with an expiry that defaults to 0 and a nullable jwt.
 */
package com.fenrivio.zhefan.api.result

import com.fenrivio.zhefan.api.ServiceResultNoData

class JwtResult : ServiceResultNoData(){
    var expired_in :Int = 0
    var jwt:String ? = null
}
