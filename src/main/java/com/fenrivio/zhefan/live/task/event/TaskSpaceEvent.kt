/*
 * Immutable event holding one Boolean isOpen flag; equality compares only that flag.
 */
package com.fenrivio.zhefan.live.task.event

data class TaskSpaceEvent(val isOpen:Boolean) {

}
