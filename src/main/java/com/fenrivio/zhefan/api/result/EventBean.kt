/*
 * A mutable event record: its reference fields default to null and its numeric fields to zero, so
 * it can be created empty.
 */
package com.fenrivio.zhefan.api.result

import com.fenrivio.zhefan.api.request.PromotionResult

import java.io.Serializable

/**
 * Because it is Serializable, any non-null PromotionResult, PhotoMainBean or OwnerBean inside it
 * must also be serializable.
 */
class EventBean : Serializable {
    var uuid: String? = null
    var title: String? = null
    var location: String? = null
    var cover_image_url: String? = null
    var photo_count = 0
    var photo_price = 0
    var promotions :  ArrayList<PromotionResult>? = null
    var promotions_description : String? = null
    var percentage : String? = null
    var photos: List<PhotoMainBean>? = null
    var owner: OwnerBean? = null
    var last_modified: String? = null
    var photographer_percentage: String? = null
    var revenue = 0.0
    var order_amount = 0.0

}
