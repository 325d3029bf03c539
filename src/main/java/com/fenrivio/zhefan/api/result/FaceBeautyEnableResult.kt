/*
 * Reply carrying a message and whether face beauty is enabled.
 */
package com.fenrivio.zhefan.api.result

data class FaceBeautyEnableResult(val message: String, val face_beauty_enable: Boolean)
