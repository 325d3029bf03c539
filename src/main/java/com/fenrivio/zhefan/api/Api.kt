/*
 * Declares the HTTP endpoints the app calls as a Retrofit service. Each abstract method binds one
 * HTTP verb and relative path to a typed RxJava stream, and Retrofit builds the implementation at
 * runtime. Callers pass the token string in the Authorization header on every call except
 * userLogin, so no session state is held here. Every result is wrapped in retrofit2.Response, so
 * HTTP error statuses arrive as ordinary emissions that callers must check with isSuccessful and a
 * possibly null body. Transport failures end the stream with an error instead. Request bodies come
 * in already built, either as a RequestBody or as a multipart part.
 */
package com.fenrivio.zhefan.api

import com.fenrivio.zhefan.api.result.CreateEventResult
import com.fenrivio.zhefan.api.result.DataCreateSubEvent
import com.fenrivio.zhefan.api.result.DataGetMessageList
import com.fenrivio.zhefan.api.result.DataGetSignature
import com.fenrivio.zhefan.api.result.DataGetSubEventList
import com.fenrivio.zhefan.api.result.DataGetWalletInfo
import com.fenrivio.zhefan.api.result.DataGetWalletRunningWater
import com.fenrivio.zhefan.api.result.DeletePhotoResult
import com.fenrivio.zhefan.api.result.DemandTaskList
import com.fenrivio.zhefan.api.result.EventJournalAllResult
import com.fenrivio.zhefan.api.result.EventJournalDayResult
import com.fenrivio.zhefan.api.result.EventJournalImageResult
import com.fenrivio.zhefan.api.result.EventJournalMonthResult
import com.fenrivio.zhefan.api.result.EventPhotographerResult
import com.fenrivio.zhefan.api.result.EventStatisticsResult
import com.fenrivio.zhefan.api.result.FaceBeautyEnableResult
import com.fenrivio.zhefan.api.result.FaceSearchPhotoList
import com.fenrivio.zhefan.api.result.FaceSearchResult
import com.fenrivio.zhefan.api.result.GetEventCoverResult
import com.fenrivio.zhefan.api.result.GetPhotoResult
import com.fenrivio.zhefan.api.result.GoodPhotographerResult
import com.fenrivio.zhefan.api.result.ImageUploadInfo
import com.fenrivio.zhefan.api.result.JwtResult
import com.fenrivio.zhefan.api.result.LastTimeFormMoneyInfo
import com.fenrivio.zhefan.api.result.ManagementUrlResult
import com.fenrivio.zhefan.api.result.NumPhotoBean
import com.fenrivio.zhefan.api.result.NumResult
import com.fenrivio.zhefan.api.result.PartnerUserResult
import com.fenrivio.zhefan.api.result.PhoneLoginResult
import com.fenrivio.zhefan.api.result.PhotoFaceListResult
import com.fenrivio.zhefan.api.result.PhotoTimeResult
import com.fenrivio.zhefan.api.result.PictureMainResult
import com.fenrivio.zhefan.api.result.SearchUserResult
import com.fenrivio.zhefan.api.result.TaskDetailBean
import com.fenrivio.zhefan.api.result.TaskIncomeInfo
import com.fenrivio.zhefan.api.result.TaskPhotoBean
import com.fenrivio.zhefan.api.result.TaskPhotoCountBean
import com.fenrivio.zhefan.api.result.UpDateBean
import com.fenrivio.zhefan.api.result.UserInfoResult
import com.fenrivio.zhefan.live.bean.TaskFeeBean

import io.reactivex.Observable
import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Several paths are shared by different methods and told apart only by verb or query keys. The
 * event path serves list, detail, create, update and delete. The event/photo path serves three
 * readers with different parameter sets. The event/cash/journal path has two overloads of
 * getEventJournal plus getEventJournalAll, whose page_size defaults to 1000 when a Kotlin caller
 * omits it. A request is sent only when the returned Single or Observable is subscribed, and each
 * new subscription sends a fresh request, so resubscribing or retrying repeats the call.
 */
interface Api {


    /**
     * The client version travels in an App-Version header, while other methods spell it
     * app-version. HTTP header names are case-insensitive, so the server receives the same header
     * either way. The type argument is sent as a plain integer query value; for example, type = 1
     * requests version?type=1.
     */
    @GET("version")
    fun version(
        @Header("Authorization") jwt: String,
        @Header("App-Version") version: String,
        @Query("type") type: Int
    ): Single<Response<UpDateBean>>

    /**
     * This is the only endpoint here without an Authorization header, so it can be called before
     * any token is held. The caller supplies the whole JSON body, and nothing is added to it
     * besides the fixed content-type header.
     */
    @POST("user")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun userLogin(@Body body: RequestBody): Single<Response<PhoneLoginResult>>


    /**
     * Unlike userLogin, this call carries an Authorization header alongside its JSON body, so
     * callers must pass a token string even on this SMS request.
     */
    @POST("user/sms")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun userSms(
        @Header("Authorization") jwt: String, @Body body: RequestBody
    ): Single<Response<ServiceResultNoData>>

    /**
     * Exchanges the current token for a JwtResult using only the Authorization header. No body or
     * query is sent, so the header is the only input the server receives.
     */
    @GET("user/jwt")
    fun getJwt(@Header("Authorization") jwt: String): Single<Response<JwtResult>>

    /**
     * This DELETE hits the same user path that userLogin POSTs to and modifyUserInfo PUTs to. The
     * auth_code goes in the query string because the request has no body. Retrofit still adds the
     * declared content-type header, even though there is no body for it to describe.
     */
    @DELETE("user")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun userStop(
        @Header("Authorization") jwt: String,
        @Query("auth_code") auth_code: String
    ): Single<Response<ServiceResultNoData>>

    //获取首页列表
    @GET("event")
    fun getMainEvent(
        @Header("Authorization") jwt: String, @Query("page") page: Int,
        @Query("page_size") page_size: Int
    ): Single<Response<PictureMainResult>>

    //获取首页详情
    @GET("event")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getTaskDetails(
        @Header("Authorization") jwt: String, @Query("uuid") uuid: String,
        @Query("cover_image_crop") cover_image_crop: String
    ): Observable<Response<TaskDetailBean>>


    //获取微信签名
    @GET("signature")
    fun getSignature(
        @Header("Authorization") jwt: String
    ): Observable<Response<DataGetSignature>>

    //绑定微信
    @PUT("user/weixin")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun bindWeixin(
        @Header("Authorization") jwt: String, @Body body: RequestBody
    ): Single<Response<ServiceResultNoData>>

    //解绑微信
    @DELETE("user/weixin")
    fun unBindWeixin(
        @Header("Authorization") jwt: String
    ): Single<Response<ServiceResultNoData>>

    //任务搜索用户
    @GET("user")
    fun searchUser(
        @Header("Authorization") jwt: String, @Query("mobile") mobile: String
    ): Single<Response<SearchUserResult>>


    //设置用户信息
    @PUT("user")
    fun modifyUserInfo(
        @Header("Authorization") jwt: String, @Body body: RequestBody
    ): Single<Response<ServiceResultNoData>>

    //实名认证
    @PUT("user/real_name")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun readName(
        @Header("Authorization") jwt: String,
        @Header("app-version") app: String,
        @Body body: RequestBody
    ): Single<Response<ServiceResultNoData>>

    //提交任务 图片
    @PUT("event/cover")
    @Multipart
    fun updateEventImage(
        @Header("Authorization") jwt: String, @Part("event_uuid") uuid: RequestBody,
        @Part file: MultipartBody.Part
    ): Single<Response<ServiceResultNoData>>

    //提交任务
    @POST("event")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun crateEvent(
        @Header("Authorization") jwt: String, @Body body: RequestBody
    ): Single<Response<CreateEventResult>>

    //修改任务
    @PUT("event")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun updateTasdDetail(
        @Header("Authorization") jwt: String, @Body body: RequestBody
    ): Single<Response<CreateEventResult>>

    //用户钱包 提现
    @POST("user/wallet")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getMoney(
        @Header("Authorization") jwt: String, @Body body: RequestBody
    ): Observable<Response<ServiceResultNoData>>

    /**
     * Reads the wallet at user/wallet, the same path that getMoney POSTs a withdrawal to; only the
     * verb separates the two calls. This method returns a Single, whereas getMoney returns an
     * Observable that emits one Response and then completes, so callers combine the two with
     * different operators.
     */
    @GET("user/wallet")
    fun getWalletInfo(
        @Header("Authorization") jwt: String
    ): Single<Response<DataGetWalletInfo>>

    //用户 获取钱包流水记录
    @GET("user/wallet/journal")
    fun getWalletRunningWater(
        @Header("Authorization") jwt: String,
        @Query("page") page: Int,
        @Query("page_size") page_size: Int
    ): Single<Response<DataGetWalletRunningWater>>

    //用户 获取用户设置信息
    @GET("user")
    fun getUserInfo(
        @Header("Authorization") jwt: String
    ): Single<Response<UserInfoResult>>

    //用户 修改设置信息
    @PUT("user/message")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun updateUserMessage(
        @Header("Authorization") jwt: String, @Body body: RequestBody
    ): Single<Response<ServiceResultNoData>>

    //用户 消息列表
    @GET("user/message")
    fun getMessageList(
        @Header("Authorization") jwt: String,
        @Query("page") page: Int,
        @Query("page_size") page_size: Int
    ): Single<Response<DataGetMessageList>>

    //用户 消息列表未读数
    @GET("user/message/count")
    fun getMessageCount(
        @Header("Authorization") jwt: String, @Query("read") read: Int
    ): Single<Response<NumResult>>

    //用户 消息列表全部标记为已读
    @POST("user/message/mark_as_read")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun messageMarkAllRead(
        @Header("Authorization") jwt: String
    ): Single<Response<ServiceResultNoData>>

    //用户 上传头像
    @Multipart
    @PUT("user/avatar")
    fun updateAvatar(
        @Header("Authorization") jwt: String,
        @Part file: MultipartBody.Part
    ): Single<Response<ServiceResultNoData>>

    //任务统计
    @GET("event/statistics")
    fun getEventStatistics(
        @Header("Authorization") jwt: String, @Query("event_uuid") event_uuid: String,
        @Query("year") year: Int?, @Query("month") month: Int?, @Query("day") day: Int?
    ): Single<Response<EventStatisticsResult>>

    //任务 图片
    @GET("event/photo")
    fun getEventJournalImage(
        @Header("Authorization") jwt: String, @Query("event_uuid") event_uuid: String,
        @Query("type") type: Int, @Query("year") year: Int?,
        @Query("month") month: Int?,
        @Query("day") day: Int?,
        @Query("cursor") cursor: String?, @Query("page_size") page_size: Int
    ): Single<Response<EventJournalImageResult>>

    //任务 删除图片
    @PUT("photo")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun updatePhotoState(
        @Header("Authorization") jwt: String, @Body body: RequestBody
    ): Single<Response<DeletePhotoResult>>

    //任务 统计金额  月
    @GET("event/cash/journal")
    fun getEventJournal(
        @Header("Authorization") jwt: String, @Query("event_uuid") event_uuid: String,
        @Query("year") year: Int, @Query("month") month: Int
    ): Single<Response<EventJournalMonthResult>>

    //任务 统计金额  日
    @GET("event/cash/journal")
    fun getEventJournal(
        @Header("Authorization") jwt: String, @Query("event_uuid") event_uuid: String,
        @Query("year") year: Int, @Query("month") month: Int, @Query("day") day: Int,
        @Query("cursor") cursor: String?, @Query("page_size") page_size: Int
    ): Single<Response<EventJournalDayResult>>

    //任务获取金额统计 全部
    @GET("event/cash/journal")
    fun getEventJournalAll(
        @Header("Authorization") jwt: String, @Query("event_uuid") event_uuid: String,
        @Query("cursor") cursor: String?, @Query("page_size") page_size: Int = 1000
    ): Single<Response<EventJournalAllResult>>

    @GET("photo/face")
    //人脸搜索 获取详情
    fun getPhotoFace(
        @Header("Authorization") jwt: String, @Query("photo_uuid") photo_uuid: String,
        @Query("cursor") cursor: String?, @Query("page_size") page_size: Int
    ): Single<Response<PhotoFaceListResult>>

    /**
     * Takes only the token and returns the same NumResult type as getMessageCount, so both counts
     * are read from one response shape. It is the only count endpoint under the business path;
     * getGoodPhotographers reads the list under business/photographer/highlight.
     */
    @GET("business/user/photographer/highlight/count")
    fun getHighLightCount(
        @Header("Authorization") jwt: String
    ): Single<Response<NumResult>>

    //任务 获取摄影师
    @GET("event/photographer")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getTaskPhotographer(
        @Header("Authorization") jwt: String, @Query("event_uid") uuid: String
    ): Observable<Response<EventPhotographerResult>>

    //获取任务图片
    @GET("event/photo")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getTaskPhoto(
        @Header("Authorization") jwt: String, @Query("event_uuid") uuid: String,
        @Query("cursor") cursor: String?, @Query("page_size") pageSize: Int,
        @Query("ignore_sub_event_photo") ignore_sub_event_photo: Int, @Query("user_uid") user_uid: String?,
        @Query("order_by") orderBy: Int, @Query("start_time") startTime: String?,
        @Query("end_time") endTime: String?, @Query("type") type: Int, @Query("free") free: Int
    ): Observable<Response<TaskPhotoBean>>


    //获取任务图片 by code
    @GET("event/photo")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getTaskPhotoForId(
        @Header("Authorization") jwt: String, @Query("event_uuid") uuid: String,
        @Query("code") endTime: String?
    ): Observable<Response<NumPhotoBean>>

    //上传图片 获取uuid
    @POST("image")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getImageUUid(
        @Header("Authorization") jwt: String, @Header("app-version") app: String,
        @Body body: RequestBody
    ): Single<Response<ImageUploadInfo>>

    //人脸搜索 获取图片
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("photo")
    fun getPhoto(
        @Header("Authorization") jwt: String, @Header("app-version") appVersion: String,
        @Body body: RequestBody
    ): Single<Response<GetPhotoResult>>

    //第三方 分享图片
    @GET("event/photo/management/url")
    fun getManagementUrl(
        @Header("Authorization") jwt: String, @Query("event_uuid") cursor: String
    ): Single<Response<ManagementUrlResult>>

    //时间范围
    @GET("event/photo/period")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getPhotoPeriod(
        @Header("Authorization") jwt: String, @Query("event_uid") uuid: String
    ): Single<Response<PhotoTimeResult>>

    //设置时间范围
    @POST("event/photo/period")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun periodEvent(
        @Header("Authorization") jwt: String, @Body body: RequestBody
    ): Single<Response<ServiceResultNoData>>

    //分享二维码
    @PUT("event/qrcode")
    fun eventQrcode(
        @Header("Authorization") jwt: String, @Body body: RequestBody
    ): Single<Response<ServiceResultNoData>>

    //任务 获取图片数量
    @GET("event/photo/count")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getPhotoCount(
        @Header("Authorization") jwt: String,
        @Header("app-version") app: String,
        @Query("event_uid") uid: String?
    ): Single<Response<TaskPhotoCountBean>>

    //任务 获取收入统计
    @GET("event/revenue")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getTaskIncome(
        @Header("Authorization") jwt: String, @Header("app-version") app: String,
        @Query("event_uid") uid: String?
    ): Single<Response<TaskIncomeInfo>>

    //任务 费用
    @GET("event/fee")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getTaskFee(
        @Header("Authorization") jwt: String, @Header("app-version") app: String
    ): Single<Response<TaskFeeBean>>

    //任务 收款信息
    @GET("event/cash/last_record")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getLastTimeFormMoney(
        @Header("Authorization") jwt: String, @Header("app-version") app: String,
        @Query("event_uid") uid: String?
    ): Single<Response<LastTimeFormMoneyInfo>>

    //人脸搜索 搜索
    @POST("photo/face/search")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun faceSearch(
        @Header("Authorization") jwt: String,
        @Body body: RequestBody
    ): Single<Response<FaceSearchResult>>

    //任务 设置免费图片
    @PUT("event/photo/free")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun eventPhotoFree(
        @Header("Authorization") jwt: String, @Header("app-version") app: String,
        @Body body: RequestBody
    ): Single<Response<ServiceResultNoData>>

    //获取 人脸搜索结果
    @GET("photo/face/search/result")
    fun getFaceSearchResult(
        @Header("Authorization") jwt: String, @Query("result_id") result_id: String,
        @Query("cursor") cursor: String?, @Query("page_size") page_size: Int
    ): Single<Response<FaceSearchPhotoList>>

    //修改子任务二维码标题
    @PUT("event/sub_event")
    fun modifySubQrTitle(
        @Header("Authorization") jwt: String, @Body body: RequestBody
    ): Single<Response<ServiceResultNoData>>

    /**
     * The event/sub_event path is used with three verbs here. This POST creates a sub-event and
     * returns DataCreateSubEvent. modifySubQrTitle PUTs to the same path without the JSON
     * content-type header, so its body keeps whatever media type the caller built into it.
     * getSubEventList GETs the path with page-number paging rather than the cursor paging used by
     * the photo and journal readers.
     */
    @POST("event/sub_event")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun createSubEvent(
        @Header("Authorization") jwt: String, @Body body: RequestBody
    ): Single<Response<DataCreateSubEvent>>

    //子任务列表
    @GET("event/sub_event")
    fun getSubEventList(
        @Header("Authorization") jwt: String, @Query("event_uuid") event_uuid: String,
        @Query("page") page: Int, @Query("page_size") page_size: Int
    ): Single<Response<DataGetSubEventList>>

    //获取美颜状态
    @GET("event/face_beauty")
    fun getFaceBeautyEnable(@Header("Authorization") jwt: String): Single<Response<FaceBeautyEnableResult>>

    //更新设备id
    @PUT("user/device_token")
    fun modifyUserDeviceToken(
        @Header("Authorization") jwt: String, @Body body: RequestBody
    ): Single<Response<ServiceResultNoData>>

    //获取封面图
    @POST("event/cover")
    @Headers("Content-type:application/json;charset=UTF-8")
    fun getEventCover(
        @Header("Authorization") jwt: String, @Body body: RequestBody
    ): Single<Response<GetEventCoverResult>>

    //删除任务
    @DELETE("event")
    fun deleteTask(
        @Header("Authorization") jwt: String, @Query("uuid") event_uuid: String
    ): Single<Response<ServiceResultNoData>>

    //精选摄影汇
    @GET("business/photographer/highlight")
    fun getGoodPhotographers(
        @Header("Authorization") jwt: String, @Query("cursor") cursor: String?,
        @Query("page_size") page_size: Int
    ): Single<Response<GoodPhotographerResult>>

    //计划任务列表
    @GET("task")
    fun getDemandTaskList(
        @Header("Authorization") jwt: String,
        @Query("cursor") cursor: String?,
        @Query("page_size") page_size: Int
    ): Single<Response<DemandTaskList>>

    /**
     * The value passed as page is sent under the page_size query key, and neither a page nor a
     * cursor key is sent. For example, userPartner(jwt, 50) requests user/partner?page_size=50.
     */
    @GET("user/partner")
    fun userPartner(
        @Header("Authorization") jwt: String, @Query("page_size") page: Int
    ): Single<Response<PartnerUserResult>>

}
