/*
 * One user message with read and type codes plus an isExpand flag.
 */
package com.fenrivio.zhefan.api.result

data class UserMessage(
    var created_at: String,
    var message: String,
    var read: Int,
    var type: Int,
    var title: String,
    var uuid: String,
    var isExpand: Boolean
)
