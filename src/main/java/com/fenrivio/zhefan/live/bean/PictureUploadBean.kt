package com.fenrivio.zhefan.live.bean

import java.io.File

/**
 * Description: ps: 图片上传
 */
data class PictureUploadBean(

    /**
     * 上传进度
     */
    var uploadProgress: Int,

    /**
     * 默认0，1失败
     */
    val uploadState: Int,

    /**
     * 文件
     */
    var file: File
)
