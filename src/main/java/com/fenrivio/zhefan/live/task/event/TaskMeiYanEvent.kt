/*
 * Immutable event carrying a single on/off flag named isOpen.
 */
package com.fenrivio.zhefan.live.task.event

data class TaskMeiYanEvent(val isOpen:Boolean) {

}
