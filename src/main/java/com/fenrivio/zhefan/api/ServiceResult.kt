/*
 * Wraps a status code, message and optional data; success means exactly code 200.
 */
package com.fenrivio.zhefan.api

import java.io.Serializable

class ServiceResult<T> : Serializable {

    var code: Int = 0

    var message: String = ""

    var data: T? = null

    val isSuccess: Boolean
        get() = code == 200

}
