/*
 * Immutable event carrying one isOpen flag, with data class equality and copy.
 */
package com.fenrivio.zhefan.live.task.event

data class TaskWeixinEvent(val isOpen:Boolean) {

}
