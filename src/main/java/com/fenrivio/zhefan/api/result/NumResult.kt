package com.fenrivio.zhefan.api.result

/**
 * 剧组列表底片复用率预览
 */
data class NumResult(
    val message: String,
    val count: Int,
    val total: Int
)
