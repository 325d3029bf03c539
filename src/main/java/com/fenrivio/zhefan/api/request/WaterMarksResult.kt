/*
 * Serializable watermark holder with a type code and optional text and image parts, compared by
 * value.
 */
package com.fenrivio.zhefan.api.request

import java.io.Serializable

class WaterMarksResult : Serializable {
    var type = 0
    var text: TextMarksBean? = null
    var image: ImageMarksBean? = null
    /**
     * Equal only for the same runtime class with matching type, text and image; two null parts
     * count as matching.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as WaterMarksResult
        if (type != other.type) return false
        if (text != other.text) return false
        return image == other.image
    }

    /**
     * Null parts hash as 0, staying consistent with equals.
     */
    override fun hashCode(): Int {
        var result = type
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        return result
    }
}
