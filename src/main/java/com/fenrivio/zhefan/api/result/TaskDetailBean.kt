/*
 * Serializable wrapper of an Event and a message; serializing it also needs Event to be
 * serializable.
 */
package com.fenrivio.zhefan.api.result

import java.io.Serializable

data class TaskDetailBean(
    var event: Event,
    var message: String
): Serializable
