package com.fenrivio.zhefan.api.request

import java.io.Serializable

/**
 * Text watermark.
 */
data class TextMarksBean(var type: Int = 0) : Serializable
