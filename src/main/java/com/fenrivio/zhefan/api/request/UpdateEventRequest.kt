/*
 * Serializable set of event settings sent together, nesting BeneficiaryRequest and PromotionResult
 * lists alongside title, location, photographer ids, photo price, three beauty levels and a
 * watermark setting.
 */
package com.fenrivio.zhefan.api.request

import java.io.Serializable

class UpdateEventRequest: Serializable {
    var title: String? = null
    var uuid: String? = null
    var beneficiaries: List<BeneficiaryRequest>? = null
    var face_beauty = 0
    var face_beauty_smooth = 0
    var face_beauty_white = 0
    var location: String? = null
    var photographers: List<String?>? = null
    var photo_price = 0
    var promotions: ArrayList<PromotionResult>? = null
    var watermark_type_in_customer_side = 0
    /**
     * Nullable but starts at 0.0, so it is null only when set to null.
     */
    var photo_lifetime:Double?=0.0
}
