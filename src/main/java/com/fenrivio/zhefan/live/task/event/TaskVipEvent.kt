/*
 * Immutable event wrapping a nullable AfterService object from the request package.
 */
package com.fenrivio.zhefan.live.task.event

import com.fenrivio.zhefan.api.request.AfterService

data class TaskVipEvent(val afterService: AfterService?) {

}
