/*
 * Holds one event's listing details, pricing, people, promotions, watermark and beauty settings,
 * and sales figures in a single mutable record that can be passed around whole through Java
 * serialization.
 */
package com.fenrivio.zhefan.api.result

import com.fenrivio.zhefan.api.request.AfterService
import com.fenrivio.zhefan.api.request.PromotionResult
import com.fenrivio.zhefan.api.request.WaterMarksResult
import java.io.Serializable

/**
 * Every field is a mutable constructor property, so equals and hashCode change after mutation.
 * Defaulted fields sit between required ones, so revenue and order_amount must be passed by name
 * whenever a defaulted field is skipped.
 */
data class Event(
    var beneficiaries: List<Beneficiary>,
    var cover_image_url: String,
    var location: String,
    var owner_nickname: String,
    var photo_lifetime: Int,
    var photo_price: Int,
    var photographers: List<Photographer>,
    var promotions_description: String,
    var photo_limit: Long,
    var promotions: ArrayList<PromotionResult>?,
    var qr_code_image_url: String,
    var qr_code_description: String,
    var qr_code_name: String,
    var title: String,
    var uuid: String,
    var watermark_type_in_customer_side: Int,
    var face_beauty: Int,
    var face_beauty_white: Int,
    var face_beauty_smooth: Int,
    var uid: String? = null,
    var photo_display_mode_in_customer_side: Int = 0,
    var watermark_text_in_customer_side: String? = null,
    var mp_notification: Int = -1,
    var after_sales_service: AfterService? = null,
    var announcement: String? = null,
    var watermarks: ArrayList<WaterMarksResult>? = null,
    var owner: OwnerInfo? = null,
    var sub_event_count: Int = 0,
    var allow_to_update_photo_limit: Int = 1,
    var allow_to_update_face_beauty: Int = 1,
    var allow_to_update_mp_notification: Int = 1,
    var photo_count: Long = 0,
    var revenue: Double,
    var order_amount: Double
) : Serializable
