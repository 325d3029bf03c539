/*
 * Holds a page of demand tasks, with has_more and a nullable cursor.
 */
package com.fenrivio.zhefan.api.result

data class DemandTaskList(
    var message: String,
    var has_more: Boolean,
    var cursor: String?,
    var tasks: List<DemandTaskBean>
)
