/*
 * Paging parameters: an optional cursor and a page size defaulting to 10.
 */
package com.fenrivio.zhefan.api.request

class DemandTaskRequest {
    var cursor: String? = null
    var page_size: Int = 10

}
