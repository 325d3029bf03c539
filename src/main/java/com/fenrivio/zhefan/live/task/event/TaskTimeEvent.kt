/*
 * Immutable event carrying one integer photo_lifetime value, with no range checks.
 */
package com.fenrivio.zhefan.live.task.event

data class TaskTimeEvent(val photo_lifetime:Int) {

}
