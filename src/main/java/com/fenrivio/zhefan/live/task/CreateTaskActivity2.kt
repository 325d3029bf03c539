package com.fenrivio.zhefan.live.task

/**
 * 创建任务
 */
class CreateTaskActivity2 {

}
