package com.fenrivio.zhefan.api.result

import java.io.Serializable

//创建子事件 返回数据
data class DataCreateSubEvent(
    var message: String,
    var uuid: String,
    var qr_code_image_url: String,
) : Serializable
