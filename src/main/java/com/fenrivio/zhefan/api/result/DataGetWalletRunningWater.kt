/*
 * Holds one page of journal entries, with page, page size, max page, total and a message.
 */
package com.fenrivio.zhefan.api.result

data class DataGetWalletRunningWater(
    var journals: List<Journal>,
    var max_page: Int,
    var message: String,
    var page: Int,
    var page_size: Int,
    var total: Int
)
