/*
 * Immutable event carrying a nullable image string and its nullable identifier.
 */
package com.fenrivio.zhefan.live.task.event

data class TaskImageEvent(val imageStr:String?,val imageUUid:String?) {

}
