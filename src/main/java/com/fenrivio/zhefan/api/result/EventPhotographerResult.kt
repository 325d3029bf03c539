/*
 * Serializable reply pairing an event uid with its photographers and a message.
 */
package com.fenrivio.zhefan.api.result

import java.io.Serializable

data class EventPhotographerResult(val event_uid: String, val photographers: List<EventPhotographer>, val message: String) : Serializable
