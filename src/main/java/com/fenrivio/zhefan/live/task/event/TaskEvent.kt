package com.fenrivio.zhefan.live.task.event

/**
 * Carries no data; any use of it can only signal that something happened, not what.
 */
class TaskEvent {

}
