/*
 * Holds the event fields sent to the server, filled by one of three companion factories.
 * buildTaskRequest copies settings from an existing task's event and delegates to buildInitEvent
 * when no task is given. buildInitEvent seeds defaults, the signed-in user's after-sales contact
 * and one text watermark. buildCloseEvent sets only lifetime, limit, beauty and notification.
 */
package com.fenrivio.zhefan.api.request

import android.text.TextUtils

import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.result.TaskDetailBean
import com.fenrivio.zhefan.api.result.UserInfoResult

import java.io.Serializable

class CreateEventRequest : Serializable {

    var title: String? =
        null
    var uuid: String? =
        null

    var location: String? =
        null
    /**
     * Both default-setting factories use 2592000; buildTaskRequest copies the task's value
     * instead.
     */
    var photo_lifetime: Int =
        0
    var photo_limit: Long =
        0
    var cover_image_uid: String? =
        null
    var cover_image_file: String? =
        null

    var cover_image_url: String? =
        null

    var photo_price: Int =
        0
    var promotions: ArrayList<PromotionResult>? =
        null
    var photographers: List<String>? =
        null
    var beneficiaries: List<BeneficiaryRequest>? =
        null
    var face_beauty: Int =
        0
    /**
     * Stays 0 unless a factory sets it: buildInitEvent uses 50, and buildTaskRequest copies the
     * task's value.
     */
    var face_beauty_white: Int = 0
    var face_beauty_smooth: Int = 0
    var watermarks: ArrayList<WaterMarksResult>? =
        null
    var mp_notification: Int =
        0
    var announcement: String? =
        null
    var after_sales_service: AfterService? =
        null

    companion object {
        fun buildTaskRequest(taskDetail: TaskDetailBean?): CreateEventRequest {
            // A null task yields the same defaults as a brand-new event.
            if (taskDetail == null) {
                return buildInitEvent()
            }
            val request = CreateEventRequest()
            // Only the fields below are copied; photographers, beneficiaries and the cover image
            // uid and file stay null.
            val taskDetailEvent = taskDetail.event
            request.uuid = taskDetailEvent.uuid
            request.photo_lifetime = taskDetailEvent.photo_lifetime
            request.photo_limit = taskDetailEvent.photo_limit
            request.face_beauty = taskDetailEvent.face_beauty
            request.face_beauty_white = taskDetailEvent.face_beauty_white
            request.face_beauty_smooth = taskDetailEvent.face_beauty_smooth
            request.mp_notification = taskDetailEvent.mp_notification
            request.announcement = taskDetailEvent.announcement
            request.after_sales_service = taskDetailEvent.after_sales_service
            // The watermark and promotion lists are assigned by reference, so edits to them also
            // change the task's event.
            request.watermarks = taskDetailEvent.watermarks
            request.location = taskDetailEvent.location
            request.promotions = taskDetailEvent.promotions
            request.photo_price = taskDetailEvent.photo_price
            request.title = taskDetailEvent.title
            request.cover_image_url = taskDetailEvent.cover_image_url
            return request
        }


        /**
         * 结束任务参数
         */
        fun buildCloseEvent(): CreateEventRequest {
            // Differs from buildInitEvent by a photo_limit of 2500, notification off, and no
            // after-sales contact or watermark.
            val request = CreateEventRequest()
            request.photo_lifetime = 2592000
            request.photo_limit = 2500
            request.face_beauty = 0
            request.mp_notification = 0
            return request
        }
        fun buildInitEvent(): CreateEventRequest {
            val request = CreateEventRequest()
            request.photo_lifetime = 2592000
            request.photo_limit = 0
            request.face_beauty = 0
            request.face_beauty_white = 50
            request.face_beauty_smooth = 50
            request.mp_notification = 1
            val application = ZheFanApplication.getInstance()
            // Without a signed-in user, after_sales_service stays null.
            if (application.userInfo != null) {
                val afterService = AfterService()
                val userInfo = application.userInfo as UserInfoResult
                // Example: if after_sales_service_mobile is empty, the account's own mobile
                // becomes the contact number instead.
                if (TextUtils.isEmpty(userInfo.after_sales_service_mobile)) {
                    afterService.mobile = userInfo.mobile
                } else {
                    afterService.mobile = userInfo.after_sales_service_mobile
                }
                // An empty after-sales wechat leaves the wechat field null rather than empty.
                if (!TextUtils.isEmpty(userInfo.after_sales_service_wechat)) {
                    afterService.wechat = userInfo.after_sales_service_wechat
                }
                request.after_sales_service = afterService
            }
            // The default is a single watermark of type 0 carrying a text mark of type 1.
            val waterMarksResult = WaterMarksResult()
            waterMarksResult.type = 0
            val textMarksBean = TextMarksBean()
            textMarksBean.type = 1
            waterMarksResult.text = textMarksBean
            val watermarks = ArrayList<WaterMarksResult>()
            watermarks.add(waterMarksResult)
            request.watermarks = watermarks
            return request
        }
    }
}
