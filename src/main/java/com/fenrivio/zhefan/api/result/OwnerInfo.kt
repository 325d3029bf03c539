package com.fenrivio.zhefan.api.result

import java.io.Serializable

/**
 * 扫码获取底片详情OwnerBean
 */
data class OwnerInfo(
    var uid: String? = null,//水印归属者用户UID
    var uuid: String? = null,//水印归属者uuid
    var nickname: String? = null//水印归属者账户昵称
) : Serializable
