/*
 * Holds a count, a user number and a message; serializable.
 */
package com.fenrivio.zhefan.api.result

import java.io.Serializable

data class TaskPhotoCountBean(
    var count: Long,
    var user: Long,
    var message: String
) : Serializable
