package com.fenrivio.zhefan.api.request

/**
 * Paging body that asks for page 1 with 10 items per page by default.
 */
class PageRequest {
    var page: Int = 1
    var page_size: Int = 10
}
