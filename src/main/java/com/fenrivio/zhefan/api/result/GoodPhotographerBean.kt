/*
 * Immutable record implementing java.io.Serializable, so instances can pass through Java object
 * serialization; sales_volume and price are Long values.
 */
package com.fenrivio.zhefan.api.result

import java.io.Serializable

data class GoodPhotographerBean(val date: String,
                                val photographer_name: String,
                                val cover_image_url: String,
                                val sales_volume: Long,
                                val price: Long) : Serializable {

}
