/*
 * Holds one page of photos with page counters, total, a nullable cursor and a more-results flag.
 */
package com.fenrivio.zhefan.api.result

import java.io.Serializable
import java.util.ArrayList

data class TaskPhotoBean(
    var max_page: Int,
    var message: String,
    var page: Int,
    var page_size: Int,
    var photos: ArrayList<Photo>,
    var total: Int,
    var cursor: String?,
    var has_more: Boolean
): Serializable
