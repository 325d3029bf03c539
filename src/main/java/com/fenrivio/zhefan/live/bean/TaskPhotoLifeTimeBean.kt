package com.fenrivio.zhefan.live.bean

/**
 * @param days 直播时长
 * @param seconds  直播时间 秒
 * @param fee_percentage 直播费百分比
 */
data class TaskPhotoLifeTimeBean(
    val days: Int,
    val seconds: Int,
    val fee_percentage: Int
)
