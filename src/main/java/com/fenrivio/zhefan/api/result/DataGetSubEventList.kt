/*
 * Holds one page of sub events, with page, page size, max page, total and a message.
 */
package com.fenrivio.zhefan.api.result

data class DataGetSubEventList(
    var max_page: Int,
    var message: String,
    var page: Int,
    var page_size: Int,
    var sub_events: List<SubEvent>,
    var total: Int
)
