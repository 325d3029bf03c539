/*
 * Pairs an event uuid with a list of photo strings; both are required.
 */
package com.fenrivio.zhefan.api.request

data class CreateSubEventRequest(
    var event_uuid: String,
    var photos: List<String>
)
