package com.fenrivio.zhefan.api.result

import java.io.Serializable

/**
 * 扫码获取底片详情Bean
 */
data class NumPhotoBean(
    var message: String,//错误信息
    var photo: Photo?
) : Serializable
