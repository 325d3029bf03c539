/*
 * Event holding a nullable ArrayList of WaterMarksResult; the reference is fixed but the list
 * stays mutable.
 */
package com.fenrivio.zhefan.live.task.event

import com.fenrivio.zhefan.api.request.WaterMarksResult

data class TaskWaterMarkEvent(val waterMarksResults:ArrayList<WaterMarksResult>?) {

}
