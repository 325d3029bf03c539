/*
 * Extends the no-data service result with a nullable event UUID.
 */
package com.fenrivio.zhefan.api.result

import com.fenrivio.zhefan.api.ServiceResultNoData

class CreateEventResult : ServiceResultNoData() {
    /** 返回事件UUID */
    var uuid: String? = null
}
