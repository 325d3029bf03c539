/*
 * Immutable event carrying an optional tip string, which may be null.
 */
package com.fenrivio.zhefan.live.task.event

data class TaskTipEvent(val tip:String?) {

}
