package com.fenrivio.zhefan.live.bean

/**
 * 系统设置 代发图库。视频信息
 *
 * @param announcement 公告内容   可以修改
 * @param after_sales_service 售后服务，默认0 停用   可以修改
 * @param watermarks 水印，默认0 启用   不可修改
 * @param face_beauty 图片美颜  默认500   可以修改
 * @param mp_notification 免带，默认200     修改
 * @param photo_limit 限制图片
 * @param cover_image 封面  0是启用，1是禁用
 */
data class TaskFeeBean(
    val mp_notification: Int,
    val face_beauty: Int, //图片美颜百分比 默认500
    val photo_limit: PhotoLimitBean,
    val watermarks: Int,//水印，默认0启用 1是禁用
    val cover_image: Int,//封面默认0，启用。1禁用
    val announcement: Int,//公告内容 0空内容，禁用，1启用
    val after_sales_service: Int,//售后服务 0停用，1启用

    val message: String,
    val photo_lifetime: ArrayList<TaskPhotoLifeTimeBean>
) {
    companion object {
        fun build(): TaskFeeBean {
            val list = ArrayList<TaskPhotoLifeTimeBean>()
            // 864000 is 10 * 24 * 60 * 60. Every entry's seconds equals days * 86400 and starts
            // with fee_percentage 0. At 120 days this is 10368000, well within Int range.
            list.add(TaskPhotoLifeTimeBean(10,864000,0))
            list.add(TaskPhotoLifeTimeBean(30,30 * 24 * 60 * 60,0))
            list.add(TaskPhotoLifeTimeBean(60,60 * 24 * 60 * 60,0))
            list.add(TaskPhotoLifeTimeBean(120,120 * 24 * 60 * 60,0))
            // Arguments are positional in constructor order: mp_notification 200, face_beauty 500,
            // photo_limit (2500, 400), then watermarks, cover_image, announcement and
            // after_sales_service all 0.
            return TaskFeeBean(
                200, 500, PhotoLimitBean(
                    2500,
                    400
                ), 0, 0, 0, 0, "",list
            )
        }
    }
}
