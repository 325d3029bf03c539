/*
 * Extends ServiceResultNoData with one page of events plus paging counters.
 */
package com.fenrivio.zhefan.api.result

import com.fenrivio.zhefan.api.ServiceResultNoData

class PictureMainResult : ServiceResultNoData() {
    /**
     * Stays null, not an empty list, until assigned.
     */
    var events: List<EventBean>? = null
    /**
     * Starts at 1, while the other counters start at 0.
     */
    var page: Int = 1
    var page_size: Int = 0
    var max_page: Int = 0
    var total: Int = 0
}
