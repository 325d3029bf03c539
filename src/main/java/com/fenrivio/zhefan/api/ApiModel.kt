/*
 * Wraps the app's Retrofit API as RxJava Singles and Observables. Each public call reads the login
 * token from ZheFanApplication and fails at once with a re-login message when the token is empty.
 * It then serialises a request object to JSON with Gson, runs the network call on the io scheduler
 * and delivers the result on the Android main thread, where a paired mapper turns the Retrofit
 * Response into a value or into a Throwable whose message comes from the body, from a parsed
 * ErrorResult error body, or from the HTTP reason phrase. Some calls chain two steps, such as
 * fetching upload credentials and then sending a file through the Qiniu UploadManager, or fetching
 * a signature before a signed withdrawal request. Paged photo loads share the imageList and cursor
 * fields of the one ApiModel instance, and several mappers write results back into
 * ZheFanApplication, so callers depend on both staying in step.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import android.view.Gravity

import com.google.gson.Gson
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.ZheFanConstants
import com.fenrivio.zhefan.api.request.CreateEventRequest
import com.fenrivio.zhefan.api.request.CreateSubEventRequest
import com.fenrivio.zhefan.api.request.EventCoverCertificateRequest
import com.fenrivio.zhefan.api.request.EventUuidRequest
import com.fenrivio.zhefan.api.request.FaceSearchRequest
import com.fenrivio.zhefan.api.request.GetMoneyRequest
import com.fenrivio.zhefan.api.request.ImageFreeRequest
import com.fenrivio.zhefan.api.request.ImageUuidRequest
import com.fenrivio.zhefan.api.request.PageRequest
import com.fenrivio.zhefan.api.request.PhoneLoginRequest
import com.fenrivio.zhefan.api.request.PhotoCertificateRequest
import com.fenrivio.zhefan.api.request.RealNameRequest
import com.fenrivio.zhefan.api.request.SmsRequest
import com.fenrivio.zhefan.api.request.UpdatePhotoRequest
import com.fenrivio.zhefan.api.request.UpdatePhotosRequest
import com.fenrivio.zhefan.api.request.UpdateQrcodeRequest
import com.fenrivio.zhefan.api.request.UpdateSubQrTitleRequest
import com.fenrivio.zhefan.api.request.UpdateUserDeviceTokenRequest
import com.fenrivio.zhefan.api.request.UpdateUserMessageRequest
import com.fenrivio.zhefan.api.request.UserInfoRequest
import com.fenrivio.zhefan.api.result.DataCreateSubEvent
import com.fenrivio.zhefan.api.result.DataGetMessageList
import com.fenrivio.zhefan.api.result.DataGetSignature
import com.fenrivio.zhefan.api.result.DataGetSubEventList
import com.fenrivio.zhefan.api.result.DataGetWalletInfo
import com.fenrivio.zhefan.api.result.DataGetWalletRunningWater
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
import com.fenrivio.zhefan.api.result.LastTimeFormMoneyInfo
import com.fenrivio.zhefan.api.result.ManagementUrlResult
import com.fenrivio.zhefan.api.result.NumPhotoBean
import com.fenrivio.zhefan.api.result.NumResult
import com.fenrivio.zhefan.api.result.PartnerUserResult
import com.fenrivio.zhefan.api.result.PhoneLoginResult
import com.fenrivio.zhefan.api.result.Photo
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
import com.fenrivio.zhefan.utils.SHA1Util
import com.fenrivio.zhefan.utils.StringUtils
import com.fenrivio.zhefan.utils.net.RxNet

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import retrofit2.Response

/**
 * Only one instance exists: the private constructor is reached through the ApiModelInstance holder
 * at the end of the class. Property initializers run from top to bottom before the init block near
 * the bottom, which is what lets that block set uploadManager after its null default.
 */
@Suppress("PrivatePropertyName")
class ApiModel private constructor() {

    /**
     * Sends the stored token to getJwt and maps the reply with RefreshJwtMapper, so both the
     * emitted String and the failure messages come from that mapper. When the token is empty, no
     * request is made at all.
     */
    fun refreshJwt(): Single<String> {
        val token = ZheFanApplication.getInstance().token
        // An empty or null token fails the returned Single lazily, without touching the network.
        // The message asks the user to log in again, and the same guard opens most calls below.
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取数据失败，请重新登录"))
        }
        // subscribeOn moves the call onto the io pool, and observeOn switches back to the main
        // thread before map runs. The mapper, and anything it writes, therefore runs on the UI
        // thread.
        return mApi.getJwt(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(RefreshJwtMapper)
    }

    /**********************************登录相关********************************************/
    //短信接口
    private val userSmsForLoginMapper =
        Function<Response<ServiceResultNoData>, String> {
            // Most mappers below follow this decision tree. A 200 or 201 reply with a parsed body
            // succeeds, and here it yields only the body's message text. A 200 or 201 reply with
            // no body fails with the HTTP reason phrase. Because the Function is used inside map,
            // each throw becomes onError of the returned Single.
            if (it.code() == 200 || it.code() == 201) {
                if (it.body() != null) {
                    it.body()!!.message
                } else {
                    throw Throwable(it.message())
                }
            } else {
                // For codes of 400 and up Retrofit leaves body() null, so the server's explanation
                // has to be read from errorBody. For example, a 422 whose error body parses to an
                // ErrorResult with a non-empty message fails with that message; a parsed result
                // without a message falls back to the reason phrase.
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            // errorBody().string() reads the whole error stream into memory once,
                            // and Gson then maps it onto ErrorResult.
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        // The catch only sees Exceptions, such as a Gson parse failure or an error
                        // while reading the error body. The plain Throwables thrown above are not
                        // Exceptions, so they pass through untouched and keep the server's message
                        // instead of being replaced by the reason phrase.
                        throw Throwable(it.message())
                    }

                } else {
                    // Remaining codes are those that are neither 200/201 nor 400 or above, such as
                    // 202 or a 3xx. They fail with the body's message when a body was parsed, and
                    // with the reason phrase otherwise.
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }

    /**
     * Asks the server to send an SMS code to mobile. type defaults to 0, while
     * userSmsForModifyUser sends the same request to the same endpoint with type 1. This call has
     * no empty-token guard, so it proceeds even with no stored token, and whatever token is stored
     * is passed along as it is.
     */
    fun userSmsForLogin(mobile: String, type: Int = 0): Single<String> {
        val request = SmsRequest()
        request.mobile = mobile
        request.type = type
        val token = ZheFanApplication.getInstance().token
        // Gson turns the request into JSON, and RequestBody.create wraps it with a UTF-8 JSON
        // content type. Each JSON call below builds its body with these same two steps.
        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        return mApi.userSms(token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(userSmsForLoginMapper)
    }

    //停止服务接口
    private val userStopMapper = Function<Response<ServiceResultNoData>, String> {
        // Same shape as the SMS mapper: success yields only the message string of the body, and
        // nothing is written to ZheFanApplication.
        if (it.code() == 200 || it.code() == 201) {
            if (it.body() != null) {
                it.body()!!.message
            } else {
                throw Throwable(it.message())
            }
        } else {
            if (it.code() >= 400) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    } else {
                        val result =
                            Gson().fromJson<ErrorResult>(
                                it.errorBody()!!.string(),
                                ErrorResult::class.java
                            )
                        if (result != null && !TextUtils.isEmpty(result.message)) {
                            throw Throwable(result.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }

            } else {
                if (it.body() != null) {
                    throw Throwable(it.body()!!.message)
                } else {
                    throw Throwable(it.message())
                }
            }
        }
    }

    /**
     * Sends auth_code together with the token to userStop. The code travels as a plain String
     * argument and is not wrapped in a JSON body here.
     */
    fun userStop(auth_code: String): Single<String> {
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.userStop(token, auth_code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(userStopMapper)
    }

    //修改手机的时候短信接口
    private val userSmsForModifyUserMapper =
        Function<Response<ServiceResultNoData>, String> {
            // Yields the body's message on 200/201 and stores nothing locally. Failures follow the
            // shared rules: server message first, reason phrase as the fallback.
            if (it.code() == 200 || it.code() == 201) {
                if (it.body() != null) {
                    it.body()!!.message
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }

    /**
     * Requests an SMS for mobile with type fixed at 1, through the same userSms endpoint as the
     * login SMS. Like that call, it has no token guard.
     */
    fun userSmsForModifyUser(mobile: String): Single<String> {
        val request = SmsRequest()
        request.mobile = mobile
        request.type = 1
        val token = ZheFanApplication.getInstance().token
        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        return mApi.userSms(token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(userSmsForModifyUserMapper)
    }


    //登录
    fun phoneLogin(mobile: String, sms: String): Single<String> {
        // Logs in with a mobile number and SMS code, then chains into a user-info fetch. The
        // emitted String is whatever LoginUserInfoMapper produces from that second call, so a
        // successful login with a failed profile fetch still ends in onError.
        val request = PhoneLoginRequest()
        request.mobile = mobile
        request.auth_code = sms
        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        return mApi.userLogin(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // flatMap is used instead of map because the success path must hand back another
                // Single. The non-throwing failure branches therefore return Single.error values
                // rather than throwing.
                if (it.code() == 200 || it.code() == 201) {
                    if (it.body() != null) {
                        //设置JWT
                        ZheFanApplication.getInstance().token = it.body()!!.jwt
                        // The jwt is stored before getUserInfoForLogin runs, because that method
                        // reads the token back from ZheFanApplication. Swapping the two lines
                        // would send the old or an empty token.
                        getUserInfoForLogin()
                    } else {
                        Single.error(Throwable(it.message()))
                    }
                } else {
                    // RxJava turns a throw inside flatMap into onError. That lets the 400-and-up
                    // branch throw while the other branches return Single.error, and both reach
                    // the subscriber the same way.
                    if (it.code() >= 400) {
                        try {
                            if (it.errorBody() == null) {
                                throw Throwable(it.message())
                            } else {
                                val result = Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                                if (result != null && !TextUtils.isEmpty(result.message)) {
                                    throw Throwable(result.message)
                                } else {
                                    throw Throwable(it.message())
                                }
                            }
                        } catch (e: Exception) {
                            throw Throwable(it.message())
                        }
                    } else {
                        if (it.body() != null) {
                            Single.error(Throwable(it.body()!!.message))
                        } else {
                            Single.error(Throwable(it.message()))
                        }
                    }
                }
            }
    }

    /**
     * 获取个人信息
     * **/
    fun getUserInfo(): Single<UserInfoResult> {
        // Fetches the current user's profile and maps the reply with UserInfoMapper. What that
        // mapper returns or stores is decided there, not in this class.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getUserInfo(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(UserInfoMapper)
    }

    private val getUserInfoMapper =
        Function<Response<UserInfoResult>, UserInfoResult> {
            // Returns the UserInfoResult body unchanged on 200/201. It does not copy any of its
            // fields into ZheFanApplication.
            if (it.code() == 200 || it.code() == 201) {
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }


    /**
     * Private second step of phoneLogin. It re-checks the token even though phoneLogin has just
     * stored one, so a login reply carrying an empty jwt ends in the re-login error instead of a
     * profile request.
     */
    private fun getUserInfoForLogin(): Single<String> {
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getUserInfo(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(LoginUserInfoMapper)
    }


    /**设置用户基本信息***/
    private val modifyUserInfoMapper =
        { contactInfo: String?, nickname: String?, location: String?, gender: Int ->
            Function<Response<ServiceResultNoData>, String> {
                // The outer lambda captures the values that were sent and returns a new Function
                // for each call. Only a 200/201 reply with a body copies contactInfo, location and
                // nickname into ZheFanApplication, so a failed save leaves the local copies as
                // they were.
                if (it.code() == 200 || it.code() == 201) {
                    if (it.body() != null) {
                        // The values stored are the arguments as given to modifyUserInfo, null
                        // included, not the filtered fields of the request.
                        ZheFanApplication.getInstance().contactInformation = contactInfo
                        ZheFanApplication.getInstance().location = location
                        ZheFanApplication.getInstance().nickname = nickname

                        it.body()!!.message
                    } else {
                        throw Throwable(it.message())
                    }
                } else {
                    // Error replies here follow the shared rules and leave ZheFanApplication
                    // untouched.
                    if (it.code() >= 400) {
                        try {
                            if (it.errorBody() == null) {
                                throw Throwable(it.message())
                            } else {
                                val result =
                                    Gson().fromJson<ErrorResult>(
                                        it.errorBody()!!.string(),
                                        ErrorResult::class.java
                                    )
                                if (result != null && !TextUtils.isEmpty(result.message)) {
                                    throw Throwable(result.message)
                                } else {
                                    throw Throwable(it.message())
                                }
                            }
                        } catch (e: Exception) {
                            throw Throwable(it.message())
                        }

                    } else {
                        if (it.body() != null) {
                            throw Throwable(it.body()!!.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                }
            }
        }

    private val saveAfterSalesMapper =
        { after_sales_service_wechat: String?, after_sales_service_mobile: String? ->
            Function<Response<ServiceResultNoData>, String> {
                // Writes the two after-sales contact values into ZheFanApplication only after a
                // 200/201 reply with a body, then yields the server's message.
                if (it.code() == 200 || it.code() == 201) {
                    if (it.body() != null) {
                        ZheFanApplication.getInstance().after_sales_service_wechat =
                                after_sales_service_wechat
                        ZheFanApplication.getInstance().after_sales_service_mobile =
                                after_sales_service_mobile
                        it.body()!!.message
                    } else {
                        throw Throwable(it.message())
                    }
                } else {
                    if (it.code() >= 400) {
                        try {
                            if (it.errorBody() == null) {
                                throw Throwable(it.message())
                            } else {
                                val result =
                                    Gson().fromJson<ErrorResult>(
                                        it.errorBody()!!.string(),
                                        ErrorResult::class.java
                                    )
                                if (result != null && !TextUtils.isEmpty(result.message)) {
                                    throw Throwable(result.message)
                                } else {
                                    throw Throwable(it.message())
                                }
                            }
                        } catch (e: Exception) {
                            throw Throwable(it.message())
                        }

                    } else {
                        if (it.body() != null) {
                            throw Throwable(it.body()!!.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                }
            }
        }


    /***
     * 设置 昵称 地区 性别 联系方式
     * **/
    fun modifyUserInfo(
        nickName: String?,
        gender: Int,
        location: String?,
        contactInfo: String?
    ): Single<String> {
        // Builds a partial update. Each text field is set only when it is non-empty, and gender
        // only when it is 0 or more; unset fields keep the defaults of UserInfoRequest. For
        // example, passing nickname "nick", gender -1 and empty location and contact sets only
        // nickname.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        val request = UserInfoRequest()
        if (!TextUtils.isEmpty(contactInfo)) {
            request.contact_information = contactInfo
        }
        if (!TextUtils.isEmpty(nickName)) {
            request.nickname = nickName
        }
        if (!TextUtils.isEmpty(location)) {
            request.location = location
        }
        // The gender gate means a negative value, such as -1, is how a caller leaves gender out of
        // the request.
        if (gender >= 0) {
            request.gender = gender
        }
        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        // modifyUserInfoMapper is invoked with the original arguments to build the Function that
        // stores them once the server accepts the change.
        return mApi.modifyUserInfo(token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(modifyUserInfoMapper(contactInfo, nickName, location, gender))
    }

    //修改售后信息
    fun saveAfterSales(
        after_sales_service_mobile: String?,
        after_sales_service_wechat: String?
    ): Single<String> {
        // Reuses the modifyUserInfo endpoint with only the after-sales fields set. An empty or
        // null mobile or WeChat value is not placed in the request.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        val request = UserInfoRequest()
        if (!TextUtils.isEmpty(after_sales_service_mobile)) {
            request.after_sales_service_mobile = after_sales_service_mobile
        }
        if (!TextUtils.isEmpty(after_sales_service_wechat)) {
            request.after_sales_service_wechat = after_sales_service_wechat
        }
        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        // orEmpty replaces a null argument with an empty string before it reaches
        // SaveAfterSalesMapper, so that mapper never receives null for either value.
        return mApi.modifyUserInfo(token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(SaveAfterSalesMapper(after_sales_service_wechat.orEmpty(), after_sales_service_mobile.orEmpty()))
    }

    /**获取资源上传凭证***/
    fun getEventCoverCertificate(
        event_uuid: String?,
        photo_suffix: String?,
        file: File
    ): Single<String> {
        // Two steps. First it asks getEventCover for upload credentials for an event cover with
        // the given suffix. Then it uploads file through uploadCover using the returned key and
        // upload token. The Single emits the uuid from the first reply, and only after the upload
        // itself succeeds.
        val token = ZheFanApplication.getInstance().token
        val request = EventCoverCertificateRequest()
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        if (!TextUtils.isEmpty(event_uuid)) {
            request.event_uuid = event_uuid
        }
        if (!TextUtils.isEmpty(photo_suffix)) {
            request.photo_suffix = photo_suffix
        }
        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        // A failure in the credential step skips the upload entirely, because flatMap runs only on
        // success.
        return mApi.getEventCover(token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getEventCoverCertificateMapper)
            .flatMap {
                // it.token here is the upload credential carried in GetEventCoverResult, separate
                // from the login token read at the top of the method.
                uploadCover(file, it.key, it.token, it.uuid)
            }
    }

    /****图片上传信息****/
    private val getEventCoverCertificateMapper =
        Function<Response<GetEventCoverResult>, GetEventCoverResult> {
            // Passes the whole GetEventCoverResult on, so the next step can read key, token and
            // uuid from it.
            if (it.code() == 200 || it.code() == 201) {
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }

    /**
     * 上传用的方法 七牛上传
     * */
    fun uploadCover(file: File, key: String, token: String, uuid: String): Single<String> {
        // Wraps the callback-based UploadManager.put in a Single: the upload starts when the
        // Single is subscribed, and the completion handler settles it. The uuid is not sent
        // anywhere and is only echoed back on success. uploadManager is assigned during
        // construction by initSevenCattle, and the !! relies on that.
        return Single.create<String> { emitter ->
            uploadManager!!.put(
                file, key, token,
                { _, info, _ ->
                    if (info.isOK) {
                        // On success it emits the caller's uuid, so getEventCoverCertificate and
                        // upDataImage both get back the id issued before the upload.
                        emitter.onSuccess(uuid)
                    } else {
                        // On failure it emits a Throwable built from the library's error text on
                        // the response info.
                        emitter.onError(Throwable(info.error))
                    }
                },
                null
            )
        }
    }

    /**
     * 获取照片凭证信息
     * */
    fun getPhotoCertificate(
        event_uuid: String?,
        captured_at: String?,
        longitude: String?,
        latitude: String?,
        width: Long,
        height: Long,
        photo_suffix: String?
    ): Single<GetPhotoResult> {
        // Requests upload credentials for a photo. The string fields are set only when non-empty,
        // while width and height are always sent, even when they are 0.
        val token = ZheFanApplication.getInstance().token
        val request = PhotoCertificateRequest()
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        if (!TextUtils.isEmpty(event_uuid)) {
            request.event_uuid = event_uuid
        }
        if (!TextUtils.isEmpty(captured_at)) {
            request.captured_at = captured_at
        }
        if (!TextUtils.isEmpty(longitude)) {
            request.longitude = longitude
        }
        if (!TextUtils.isEmpty(latitude)) {
            request.latitude = latitude
        }
        if (!TextUtils.isEmpty(photo_suffix)) {
            request.photo_suffix = photo_suffix
        }
        request.width = width
        request.height = height
        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        // The second argument is the fixed string "1.2.4", which several other calls below also
        // pass. The reply is mapped by PhotoCertificateMapper.
        return mApi.getPhoto(token, "1.2.4", body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(PhotoCertificateMapper)
    }

    /****图片上传信息****/
    private val getPhotoCertificateMapper =
        Function<Response<GetPhotoResult>, GetPhotoResult> {
            // Yields the full GetPhotoResult body on 200/201, with failures handled by the shared
            // rules.
            if (it.code() == 200 || it.code() == 201) {
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }


    /**
     * 修改图片状态
     * */
    fun updatePhotoState(
        uuid: String,
        status: String
    ): Single<List<String>> {
        // Changes one photo's status. uuid and status are set only when non-empty, and the reply
        // goes through UpdatePhotoStateMapper1, which decides the emitted list of strings.
        val token = ZheFanApplication.getInstance().token
        val request = UpdatePhotoRequest()
        if (!TextUtils.isEmpty(uuid)) {
            request.uuid = uuid
        }
        if (!TextUtils.isEmpty(status)) {
            request.status = status
        }
        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        return mApi.updatePhotoState(token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(UpdatePhotoStateMapper1)
    }



    /**批量指定图片状态***/
    fun updatePhotoState(
        updatePhotosRequest: UpdatePhotosRequest
    ): Single<List<String>> {
        // Batch form: serialises a caller-built UpdatePhotosRequest as it is. It goes to the same
        // updatePhotoState endpoint as the single-photo overload, but its reply is mapped by
        // UpdatePhotoStateMapper2.
        val token = ZheFanApplication.getInstance().token
        val json = Gson().toJson(updatePhotosRequest)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        return mApi.updatePhotoState(token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(UpdatePhotoStateMapper2)
    }


    /***
     * 查找用户
     */
    fun searchUser(phone: String): Single<SearchUserResult> {
        // Looks up a user by phone number. The number is passed as an argument, not as a JSON
        // body.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.searchUser(token, phone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(searchUserMapper)
    }

    /****查找用户***/
    private val searchUserMapper =
        Function<Response<SearchUserResult>, SearchUserResult> {
            // Returns the SearchUserResult body on 200/201; a 400-or-above reply surfaces the
            // server's ErrorResult message when one can be parsed.
            if (it.code() == 200 || it.code() == 201) {
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }


    /***
     * 获取潜在用户
     */
    fun partnerUser(): Single<PartnerUserResult> {
        // Fetches the partner user list, passing the fixed value 200 as the second argument.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.userPartner(token, 200)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(partnerUserMapper)
    }

    /****获取潜在用户***/
    private val partnerUserMapper =
        Function<Response<PartnerUserResult>, PartnerUserResult> {
            // Yields the PartnerUserResult body unchanged, or throws with the best message
            // available from the reply.
            if (it.code() == 200 || it.code() == 201) {
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }


    /*******
     * 获取主页数据
     */
    fun getMainEvent(page: Int): Single<PictureMainResult> {
        // Loads one page of the main event list, with the page size fixed at 20.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        val request = PageRequest()
        request.page = page
        request.page_size = 20
        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        // page and 20 go to getMainEvent as separate arguments. The JSON body built just above is
        // not part of this call.
        return mApi.getMainEvent(token, page, 20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getMainEventMapper)
    }

    /****获取活动信息***/
    private val getMainEventMapper =
        Function<Response<PictureMainResult>, PictureMainResult> {
            // Returns the PictureMainResult body on 200/201. Unlike the task-photo loaders, it
            // does not touch imageList or cursor.
            if (it.code() == 200 || it.code() == 201) {
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }

    /***
     * 获取赛事详情信息
     */
    fun getTaskDetail(uuid: String): Observable<TaskDetailBean> {
        // Returns an Observable rather than a Single, matching the type that getTaskDetails gives
        // back. The third argument is the fixed string "0".
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Observable.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getTaskDetails(token, uuid, "0")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getTaskDetailMapper)
    }

    /****获取活动信息***/
    private val getTaskDetailMapper =
        Function<Response<TaskDetailBean>, TaskDetailBean> {
            // Yields the TaskDetailBean body. An error reply with a parseable ErrorResult surfaces
            // that result's message.
            if (it.code() == 200 || it.code() == 201) {
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }

    /***
     * 获取摄影师信息
     */
    fun getTaskPhotographer(uuid: String): Observable<EventPhotographerResult> {
        // Fetches the photographers of task uuid as an Observable, guarded by the usual token
        // check.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Observable.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getTaskPhotographer(token, uuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getTaskPhotographerMapper)
    }

    /****获取摄影师信息***/
    private val getTaskPhotographerMapper =
        Function<Response<EventPhotographerResult>, EventPhotographerResult> {
            // Returns the EventPhotographerResult body unchanged on 200/201.
            if (it.code() == 200 || it.code() == 201) {
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }


    /***
     * 获取任务照片
     */
    fun getTaskPhoto(uuid: String, cursor: String, pageSize: Int): Observable<TaskPhotoBean> {
        // Shortest overload: no user filter, no time range and free 0. It forwards to the
        // seven-argument version, which then supplies orderBy 1 and type 0.
        return getTaskPhoto(uuid, cursor, pageSize, null, null, null, 0)
    }

    /***
     * 获取任务照片 时间
     */
    fun getTaskPhoto(
        uuid: String,
        cursor: String,
        pageSize: Int,
        startTime: String?,
        endTime: String?
    ): Observable<TaskPhotoBean> {
        // Adds a time range. Trace: getTaskPhoto(u, c, 20, s, e) goes to the seven-argument form
        // as (u, c, 20, null, s, e, 0), which calls the nine-argument form with userUid null,
        // orderBy 1, type 0 and free 0.
        return getTaskPhoto(uuid, cursor, pageSize, null, startTime, endTime, 0)
    }

    /**
     * Filters by userUid and goes straight to the nine-argument version with orderBy 1, no time
     * range, type 0 and free 0.
     */
    fun getTaskPhoto(
        uuid: String,
        cursor: String,
        pageSize: Int,
        userUid: String?
    ): Observable<TaskPhotoBean> {
        return getTaskPhoto(uuid, cursor, pageSize, userUid, 1, null, null,0,0)
    }

    /***
     * 获取任务照片 过滤时间
     */
    fun getTaskPhoto(
        uuid: String,
        cursor: String,
        pageSize: Int,
        userUid: String?,
        startTime: String?,
        endTime: String?,
        free:Int
    ): Observable<TaskPhotoBean> {
        // Adds userUid, a time range and free. It passes type 0 and orderBy 1 to the nine-argument
        // version.
        return getTaskPhoto(uuid, cursor, pageSize, userUid, 1, startTime, endTime,0,free)
    }

    /***
     * 获取任务照片 过滤type
     */
    fun getTaskPhoto(
        uuid: String,
        cursor: String,
        pageSize: Int,
        userUid: String?,
        startTime: String?,
        endTime: String?,
        type:Int,
        free:Int
    ): Observable<TaskPhotoBean> {
        // Passes every filter through, fixing only orderBy at 1.
        return getTaskPhoto(uuid, cursor, pageSize, userUid, 1, startTime, endTime,type,free)
    }


    /**
     * Every overload ends here. orderBy has a default but sits before required parameters, so a
     * positional call must still pass it, and only named arguments can skip it. A successful reply
     * also updates the shared imageList and cursor fields.
     */
    fun getTaskPhoto(
        uuid: String,
        cursor: String,
        pageSize: Int,
        userUid: String?,
        orderBy: Int = 1,
        startTime: String?,
        endTime: String?,
        type:Int,
        free:Int
    ): Observable<TaskPhotoBean> {
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Observable.error(Throwable("获取失败，请重新登录"))
        }
        // The fifth argument, 0, is what separates this listing from getTaskPhotoForIgnore, which
        // passes 1 there and also fixes userUid at null and orderBy at 1.
        return mApi.getTaskPhoto(token, uuid, cursor, pageSize, 0,userUid, orderBy, startTime, endTime,type,free)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                if (it.code() == 200 || it.code() == 201) {
                    if (it.body() != null) {
                        // Stores the next-page cursor from the reply in the field, turning a null
                        // cursor into an empty string so later code can test it with isEmpty.
                        this@ApiModel.cursor = it.body()!!.cursor ?: ""
                        // Here cursor is the parameter, which shadows the field. An empty request
                        // cursor marks a first page, so the shared list is cleared before adding.
                        // Example: a call with cursor "" that returns 20 photos leaves imageList
                        // at 20; a follow-up call with the returned cursor appends the next page,
                        // giving 40.
                        if (TextUtils.isEmpty(cursor)) {
                            imageList.clear()
                        }
                        if (it.body() != null) {
                                imageList.addAll(it.body()!!.photos)
                        }
                        it.body()!!
                    } else {
                        throw Throwable(it.message())
                    }
                } else {
                    // Error codes of 400 and up follow the shared ErrorResult parsing, but this
                    // listing leaves imageList and cursor as they were.
                    if (it.code() >= 400) {
                        try {
                            if (it.errorBody() == null) {
                                throw Throwable(it.message())
                            } else {
                                val result =
                                    Gson().fromJson<ErrorResult>(
                                        it.errorBody()!!.string(),
                                        ErrorResult::class.java
                                    )
                                if (result != null && !TextUtils.isEmpty(result.message)) {
                                    throw Throwable(result.message)
                                } else {
                                    throw Throwable(it.message())
                                }
                            }
                        } catch (e: Exception) {
                            throw Throwable(it.message())
                        }

                    } else {
                        // Codes other than 200/201 below 400 fail with an IllegalStateException
                        // built from the body's message, instead of the plain Throwable used by
                        // most mappers.
                        if (it.body() != null) {
                            throw IllegalStateException(it.body()!!.message.toString())
                        } else {
                            throw IllegalStateException(it.body()!!.message.toString())
                        }
                    }
                }
            }
    }

    /**
     * Photos accumulated across paged loads by getTaskPhoto, getTaskPhotoForIgnore,
     * getTaskPhotoForId, and getFaceSearchResult when isFormSelect is true. A new first page
     * clears it, so whichever of these ran last decides its content. All updates happen in map
     * after observeOn, so on the main thread.
     */
    var imageList = arrayListOf<Photo>()

    /**
     * Cursor from the last paged load that stored one; empty means none was given.
     * getTaskPhotoForId reads this field to decide whether to clear imageList.
     */
    var cursor = ""

    /**
     * 获取赛事照片单张
     */
    fun getTaskPhotoForId(
        uuid: String,
        id: String?
    ): Observable<NumPhotoBean> {
        // Fetches one photo by id within event uuid and adds it to imageList, without changing the
        // cursor field.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Observable.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getTaskPhotoForId(token, uuid, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                if (it.code() == 200 || it.code() == 201) {
                    if (it.body() != null) {
                        // There is no cursor parameter here, so this reads the field. When the
                        // field is empty, the list is cleared first and ends up holding just this
                        // photo; otherwise the photo is appended after the pages already loaded.
                        // Example: an empty cursor field and a returned photo give an imageList of
                        // size 1.
                        if (TextUtils.isEmpty(cursor)) {
                            imageList.clear()
                        }
                        if (it.body() != null) {
                            // A reply whose photo is null still succeeds and is emitted, but adds
                            // nothing to the list.
                            if (it.body()!!.photo != null) {
                                imageList.add(it.body()!!.photo!!)
                            }
                        }
                        it.body()!!
                    } else {
                        throw Throwable(it.message())
                    }
                } else {
                    // Error codes go through the shared ErrorResult handling, and the list is left
                    // as it was.
                    if (it.code() >= 400) {
                        try {
                            if (it.errorBody() == null) {
                                throw Throwable(it.message())
                            } else {
                                val result =
                                    Gson().fromJson<ErrorResult>(
                                        it.errorBody()!!.string(),
                                        ErrorResult::class.java
                                    )
                                if (result != null && !TextUtils.isEmpty(result.message)) {
                                    throw Throwable(result.message)
                                } else {
                                    throw Throwable(it.message())
                                }
                            }
                        } catch (e: Exception) {
                            throw Throwable(it.message())
                        }

                    } else {
                        if (it.body() != null) {
                            throw IllegalStateException(it.body()!!.message.toString())
                        } else {
                            throw IllegalStateException(it.body()!!.message.toString())
                        }
                    }
                }
            }
    }


    /**
     * 获取已忽略的赛事照片
     */
    fun getTaskPhotoForIgnore(
        uuid: String,
        cursor: String,
        pageSize: Int,
        startTime: String?,
        endTime: String?,
        type:Int,
        free:Int
    ): Observable<TaskPhotoBean> {
        // Same paging and imageList handling as the nine-argument getTaskPhoto. The request
        // differs in three ways: 1 instead of 0 as the fifth argument, a null userUid, and orderBy
        // fixed at 1.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Observable.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getTaskPhoto(token, uuid, cursor, pageSize, 1, null, 1,
            startTime,endTime,type,free)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                if (it.code() == 200 || it.code() == 201) {
                    if (it.body() != null) {
                        // This writes the same cursor field and list as getTaskPhoto, so switching
                        // between the two listings needs a fresh first page (empty cursor) to
                        // avoid appending one listing's photos to the other's.
                        this@ApiModel.cursor = it.body()!!.cursor ?: ""
                        if (TextUtils.isEmpty(cursor)) {
                            imageList.clear()
                        }
                        if (it.body() != null) {
                            imageList.addAll(it.body()!!.photos)
                        }
                        it.body()!!
                    } else {
                        throw Throwable(it.message())
                    }
                } else {
                    if (it.code() >= 400) {
                        try {
                            if (it.errorBody() == null) {
                                throw Throwable(it.message())
                            } else {
                                val result =
                                    Gson().fromJson<ErrorResult>(
                                        it.errorBody()!!.string(),
                                        ErrorResult::class.java
                                    )
                                if (result != null && !TextUtils.isEmpty(result.message)) {
                                    throw Throwable(result.message)
                                } else {
                                    throw Throwable(it.message())
                                }
                            }
                        } catch (e: Exception) {
                            throw Throwable(it.message())
                        }

                    } else {
                        if (it.body() != null) {
                            throw IllegalStateException(it.body()!!.message.toString())
                        } else {
                            throw IllegalStateException(it.body()!!.message.toString())
                        }
                    }
                }
            }
    }

    /*****************************************************赛事********************************************************************/

    /**创建任务方法**/
    fun createEvent(createEventRequest: CreateEventRequest, fileName:String?): Single<String> {
        // Posts the event as JSON through crateEvent and maps the reply with
        // CreateEventResponseMapper. Only after that succeeds does doOnSuccess hand the original
        // request to PrizeHistoryConsumer.
        val token = ZheFanApplication.getInstance().token

        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        val json = Gson().toJson(createEventRequest)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        return mApi.crateEvent(token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(CreateEventResponseMapper)
            .doOnSuccess(PrizeHistoryConsumer(createEventRequest))
    }

    /**后期修改任务方法***/
    fun updateEvent(createEventRequest: CreateEventRequest): Single<String> {
        // Sends the edited event to updateTasdDetail and maps the reply with UpdateEventMapper.
        // The request object reaches UpdateEventConsumer only when mapping succeeds.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        val json = Gson().toJson(createEventRequest)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        return mApi.updateTasdDetail(token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(UpdateEventMapper)
            .doOnSuccess(UpdateEventConsumer(createEventRequest))
    }

    /**删除赛事**/
    fun deleteEvent(event_uuid: String?): Single<String> {
        // Checks the event id before the token, so a missing id reports its own message even when
        // no one is logged in. That check is also what keeps the !! below from throwing.
        if (TextUtils.isEmpty(event_uuid)) {
            return Single.error(Throwable("数据异常，请重新删除"))
        }
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.deleteTask(token, event_uuid!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(DeleteEventResponseMapper)
    }

    /***修改摄影师头像的方法*****/
    fun upDateAvatar(
        filePath: String
    ): Single<String> {
        // Uploads a local image as the multipart form field "image". It fails early, with no
        // request, when the token is empty, the path is empty, or nothing exists at that path.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        if (TextUtils.isEmpty(filePath)) {
            return Single.error(Throwable("文件不存在，请重新选择"))
        }
        val file = File(filePath)
        if (!file.exists()) {
            return Single.error(Throwable("文件不存在，请重新选择"))
        }
        val body = RequestBody
            .create(MediaType.parse("image/*"), file)
        val part = MultipartBody.Part.createFormData(
            "image",
            file.name, body
        )


        return mApi.updateAvatar(token, part)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(UpDateAvatarMapper)
    }

    /**修改任务封面**/
    fun upDateEventAvatar(filePath: String?, eventUuid: String?): Single<String> {
        // Guards run in this order: token, event id, path, then file existence; the first one that
        // fails decides the error message.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        if (eventUuid.isNullOrEmpty()) {
            return Single.error(Throwable("任务不存在"))
        }
        if (filePath.isNullOrEmpty()) {
            return Single.error(Throwable("文件不存在，请重新选择"))
        }
        // The contract of isNullOrEmpty lets the compiler treat filePath and eventUuid as non-null
        // from here on.
        val file = File(filePath)
        if (!file.exists()) {
            return Single.error(Throwable("文件不存在，请重新选择"))
        }
        val body = RequestBody
            .create(MediaType.parse("image/*"), file)
        val part = MultipartBody.Part.createFormData(
            "cover_image",
            file.name, body
        )
        // The event id goes as a separate multipart text part beside the cover_image file part.
        val eventUuidPart = RequestBody
            .create(MediaType.parse("multipart/form-data"), eventUuid)
        return mApi.updateEventImage(token, eventUuidPart, part)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(UpDateEventAvatarMapper)
    }









    /*******绑定微信方法*******/
    fun bindWeixin(code: String): Single<Response<ServiceResultNoData>> {
        // Binds a WeChat account using an authorization code. Gson turns the one-entry map into a
        // JSON object with a single code field.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        val requestBody = HashMap<String, String>()
        requestBody["code"] = code
        val json = Gson().toJson(requestBody)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        // After a successful bind, doOnSuccess starts a separate getUserInfo request whose result
        // and error both go to empty consumers. The bind Single does not wait for that request,
        // and the returned Disposable is not kept.
        return mApi.bindWeixin(token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(bindWeixinMapper)
            .doOnSuccess {
                //获取用户信息
                getUserInfo().subscribe(bindWeixinSuccessConsumer, bindWeixinErrorConsumer)
            }
    }

    /**
     * 获取用户信息
     * */
    private val bindWeixinSuccessConsumer = Consumer<UserInfoResult> {

    }

    /**
     * Supplying an error consumer, even an empty one, keeps a failure of that follow-up fetch from
     * becoming an unhandled error reported to RxJavaPlugins.
     */
    private val bindWeixinErrorConsumer = Consumer<Throwable> {

    }

    /**
     * 绑定微信结果
     * */
    private val bindWeixinMapper = Function<Response<ServiceResultNoData>, Response<ServiceResultNoData>> {
        // On success it stores the server's message in ZheFanApplication.registerMessage and
        // passes the whole Response on, rather than unwrapping the body.
        if (it.code() == 200 || it.code() == 201) {
            if (it.body() != null) {
                ZheFanApplication.getInstance().registerMessage = it.body()!!.message
                it
            } else {
                throw Throwable(it.message())
            }
        } else {
            if (it.code() >= 400) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    } else {
                        val result =
                            Gson().fromJson<ErrorResult>(
                                it.errorBody()!!.string(),
                                ErrorResult::class.java
                            )
                        if (result != null && !TextUtils.isEmpty(result.message)) {
                            throw Throwable(result.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }

            } else {
                if (it.body() != null) {
                    throw Throwable(it.body()!!.message)
                } else {
                    throw Throwable(it.message())
                }
            }
        }
    }

    /*********************************获取我的钱包信息************************************/
    private val getWalletInfoMapper =
        { it: Response<DataGetWalletInfo> ->
            if (it.code() == 200 || it.code() == 201) {
                // Written as a Kotlin lambda rather than an RxJava Function, which map accepts
                // through SAM conversion. It returns the DataGetWalletInfo body.
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }

    /**
     * Fetches the wallet summary, with no parameters beyond the stored token.
     */
    fun getWalletInfo(): Single<DataGetWalletInfo> {
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getWalletInfo(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getWalletInfoMapper)
    }

    /**********************************我的钱包流水*******************************************/
    private val getWalletRunningWaterMapper =
        { it: Response<DataGetWalletRunningWater> ->
            if (it.code() == 200 || it.code() == 201) {
                // Returns the DataGetWalletRunningWater body, or throws with the server's message,
                // the parsed error message, or the reason phrase.
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }

    /**
     * page and page_size are passed through unchanged; this method checks no bounds.
     */
    fun getWalletRunningWater(page: Int, page_size: Int): Single<DataGetWalletRunningWater> {
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getWalletRunningWater(token, page, page_size)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getWalletRunningWaterMapper)
    }

    /**********************************我的消息列表*******************************************/
    private val getMessageListMapper =
        { it: Response<DataGetMessageList> ->
            if (it.code() == 200 || it.code() == 201) {
                // Yields the DataGetMessageList body on 200/201.
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }

    /**
     * Loads one page of messages, with the caller choosing both the page and its size.
     */
    fun getMessageList(page: Int, page_size: Int): Single<DataGetMessageList> {
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getMessageList(token, page, page_size)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getMessageListMapper)
    }


    /************消息是否全员可见*************/
    private val updateUserMessageMapper =
        { it: Response<ServiceResultNoData> ->
            if (it.code() == 200 || it.code() == 201) {
                // Returns the whole Response once a body is present, so callers can inspect status
                // and headers as well as the message.
                if (it.body() != null) {
                    it
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }

    /**
     * Serialises the caller's UpdateUserMessageRequest as it is and emits the checked Response.
     */
    fun updateUserMessage(
        request: UpdateUserMessageRequest
    ): Single<Response<ServiceResultNoData>> {

        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)

        return mApi.updateUserMessage(token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(updateUserMessageMapper)
    }


    /*********************************创建子赛事********************************************/
    private val createSubEventMapper =
        { it: Response<DataCreateSubEvent> ->
            if (it.code() == 200 || it.code() == 201) {
                // Returns the DataCreateSubEvent body so the caller gets the created sub-event's
                // data.
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }

    /**
     * Creates a sub-event from a caller-built request; apart from the token check, the request
     * goes to the server unchecked.
     */
    fun createSubEvent(
        createSubEventRequest: CreateSubEventRequest
    ): Single<DataCreateSubEvent> {

        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        val json = Gson().toJson(createSubEventRequest)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)

        return mApi.createSubEvent(token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(createSubEventMapper)
    }

    /*******************************获取子赛事****************************************/
    private val getSubEventListMapper =
        { it: Response<DataGetSubEventList> ->
            if (it.code() == 200 || it.code() == 201) {
                // Yields the DataGetSubEventList body on 200/201.
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }


    /**
     * Lists the sub-events of event_uuid one page at a time, passing page and page_size through
     * unchanged.
     */
    fun getSubEventList(
        event_uuid: String, page: Int, page_size: Int
    ): Single<DataGetSubEventList> {

        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }

        return mApi.getSubEventList(token, event_uuid, page, page_size)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getSubEventListMapper)
    }


    /*****************************************微信解除绑定***********************************************/
    private val unBindWeixinMapper = { it: Response<ServiceResultNoData> ->
        if (it.code() == 200 || it.code() == 201) {
            // Hands back the full Response on a 200/201 with a body, mirroring bindWeixinMapper
            // but without storing the message anywhere.
            if (it.body() != null) {
                it
            } else {
                throw Throwable(it.message())
            }
        } else {
            if (it.code() >= 400) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    } else {
                        val result =
                                Gson().fromJson<ErrorResult>(
                                        it.errorBody()!!.string(),
                                        ErrorResult::class.java
                                )
                        if (result != null && !TextUtils.isEmpty(result.message)) {
                            throw Throwable(result.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }
            } else {
                if (it.body() != null) {
                    throw Throwable(it.body()!!.message)
                } else {
                    throw Throwable(it.message())
                }
            }
        }
    }

    /**
     * Unbinds WeChat using only the token; nothing local is cleared by this method.
     */
    fun unBindWeixin(): Single<Response<ServiceResultNoData>> {
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.unBindWeixin(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(unBindWeixinMapper)
    }


    /*************************************获取签名****************************************/
    private val getSignatureMapper = { it: Response<DataGetSignature> ->
        if (it.code() == 200 || it.code() == 201) {
            // Yields the DataGetSignature body for callers of getSignature. requestGetMoney calls
            // the same endpoint but checks the raw response itself instead of using this mapper.
            if (it.body() != null) {
                it.body()!!
            } else {
                throw Throwable(it.body()!!.message)
            }
        } else {
            if (it.code() >= 400) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    } else {
                        val result =
                                Gson().fromJson<ErrorResult>(
                                        it.errorBody()!!.string(),
                                        ErrorResult::class.java
                                )
                        if (result != null && !TextUtils.isEmpty(result.message)) {
                            throw Throwable(result.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }
            } else {
                if (it.body() != null) {
                    throw Throwable(it.body()!!.message)
                } else {
                    throw Throwable(it.message())
                }
            }
        }
    }

    /**
     * Returns an Observable, like the other signature-related calls here, to match what
     * mApi.getSignature gives back.
     */
    fun getSignature(): Observable<DataGetSignature> {
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Observable.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getSignature(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getSignatureMapper)
    }


    /**************************************提现*******************************************/

    /*****申请提现*******/
    fun requestGetMoney(amount: Long): Observable<ServiceResultNoData> {
        // Two-step withdrawal: fetch a signature value, then sign the amount with it and submit
        // the signed request through getMoney. Everything after the fetch runs inside flatMap on
        // the main thread.
        val jwt = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(jwt)) {
            return Observable.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getSignature(jwt)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                if (it.code() == 200 || it.code() == 201) {
                    if (it.body() != null) {
                        // session comes from StringUtils.getUUID(32) and is created for each
                        // request.
                        val session = StringUtils.getUUID(32)
                        val data = it.body()!!.signature
                        // Seconds since the epoch, from milliseconds using integer division; for
                        // example, 1,500,999 ms gives 1500.
                        val timestamp = System.currentTimeMillis() / 1000
                        // The string to sign joins amount, session and timestamp as a query
                        // string, then appends a colon and the server's signature. Example: amount
                        // 100, session s, timestamp 1500 and signature k give
                        // "amount=100&session=s&timestamp=1500:k". The same three values are sent
                        // in the request alongside the hash.
                        val temp = "amount=" + amount +
                                "&session=" + session +
                                "&timestamp=" + timestamp +
                                ":" + data
                        // Hashed by SHA1Util.getSHA. If it or getUUID returns null, the !! on the
                        // next line throws, and flatMap turns that into onError.
                        val signature = SHA1Util.getSHA(temp)
                        val request = GetMoneyRequest(amount, session!!, signature!!, timestamp)
                        val json = Gson().toJson(request)
                        val requestBody = RequestBody.create(
                                MediaType.parse("application/json;charset=UTF-8"), json
                        )
                        // getMoney receives the jwt read at the start, so both steps use the same
                        // token even if the stored one changes in between.
                        getMoney(jwt, requestBody)
                    } else {
                        Observable.error(Throwable(it.message()))
                    }
                } else {
                    // A 400-or-above reply to the signature fetch ends the withdrawal before any
                    // money request is sent.
                    if (it.code() >= 400) {
                        try {
                            if (it.errorBody() == null) {
                                throw Throwable(it.message())
                            } else {
                                val result =
                                        Gson().fromJson<ErrorResult>(
                                                it.errorBody()!!.string(),
                                                ErrorResult::class.java
                                        )
                                if (result != null && !TextUtils.isEmpty(result.message)) {
                                    throw Throwable(result.message)
                                } else {
                                    throw Throwable(it.message())
                                }
                            }
                        } catch (e: Exception) {
                            throw Throwable(it.message())
                        }

                    } else {
                        if (it.body() != null) {
                            Observable.error(Throwable(it.body()!!.message))
                        } else {
                            Observable.error(Throwable(it.message()))
                        }
                    }
                }
            }
    }


    /*****申请提现*******/
    private val getMoneyMapper = { it: Response<ServiceResultNoData> ->
        if (it.code() == 200 || it.code() == 201) {
            // Returns the ServiceResultNoData body on 200/201.
            if (it.body() != null) {
                it.body()!!
            } else {
                throw Throwable(it.body()!!.message)
            }
        } else {
            if (it.code() >= 400) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    } else {
                        val result =
                                Gson().fromJson<ErrorResult>(
                                        it.errorBody()!!.string(),
                                        ErrorResult::class.java
                                )
                        if (result != null && !TextUtils.isEmpty(result.message)) {
                            throw Throwable(result.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }
            } else {
                if (it.body() != null) {
                    throw Throwable(it.body()!!.message)
                } else {
                    throw Throwable(it.message())
                }
            }
        }
    }

    /**
     * Public, so a pre-built signed body can be sent directly. It has no token guard of its own
     * and uses the jwt the caller supplies.
     */
    fun getMoney(jwt: String, body: RequestBody): Observable<ServiceResultNoData> {
        return mApi.getMoney(jwt, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getMoneyMapper)
    }


    /***************************************赛事相关*****************************************/
    fun periodEvent(eventUuid: String): Single<ServiceResultNoData> {
        // Sends the event id wrapped in an EventUuidRequest JSON body and emits the server's
        // ServiceResultNoData.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        val request = EventUuidRequest()
        request.event_uuid = eventUuid
        val json = Gson().toJson(request)
        val requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)

        return mApi.periodEvent(token, requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(periodEventMapper)
    }

    /**
     * 赛事统计
     */
    private val getEventStatisticsMapper =
        { it: Response<EventStatisticsResult> ->
            if (it.code() == 200 || it.code() == 201) {
                // Returns the EventStatisticsResult body on 200/201.
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                    Gson().fromJson<ErrorResult>(
                                            it.errorBody()!!.string(),
                                            ErrorResult::class.java
                                    )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }

    /**
     * Any of year, month and day may be null; each is passed on unchanged to getEventStatistics.
     */
    fun getEventStatistics(event_uuid: String, year: Int?, month: Int?, day: Int?): Single<EventStatisticsResult> {
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getEventStatistics(token, event_uuid, year, month, day)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getEventStatisticsMapper)
    }

    /**
     * Declared after periodEvent, but as a property it is initialised during construction, so it
     * is set before any call can use it.
     */
    private val periodEventMapper = { it: Response<ServiceResultNoData> ->
        if (it.code() == 200 || it.code() == 201) {
            if (it.body() != null) {
                it.body()!!
            } else {
                throw Throwable(it.message())
            }
        } else {
            if (it.code() >= 400) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    } else {
                        val result =
                                Gson().fromJson<ErrorResult>(
                                        it.errorBody()!!.string(),
                                        ErrorResult::class.java
                                )
                        if (result != null && !TextUtils.isEmpty(result.message)) {
                            throw Throwable(result.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }
            } else {
                if (it.body() != null) {
                    throw Throwable(it.body()!!.message)
                } else {
                    throw Throwable(it.message())
                }
            }
        }
    }

    /******************************日志功能*******************************/

    /*****影集*******/
    private val getEventJournalAllMapper = Function<Response<EventJournalAllResult>, EventJournalAllResult> {
        // On 200/201, a null journals list is replaced with an empty one, so callers can iterate
        // without null checks. The body is changed in place and then returned.
        if (it.code() == 201 || it.code() == 200) {
            if (it.body() == null) {
                throw Throwable(it.message())
            } else {
                val returnBody: EventJournalAllResult = it.body()!!
                if (returnBody.journals == null) {
                    returnBody.journals = arrayListOf()
                }
                it.body()!!
            }
        } else if (it.code() >= 400) {
            try {
                if (it.errorBody() == null) {
                    throw Throwable(it.message())
                } else {
                    val result =
                        Gson().fromJson<ErrorResult>(
                            it.errorBody()!!.string(),
                            ErrorResult::class.java
                        )
                    if (result != null && !TextUtils.isEmpty(result.message)) {
                        throw Throwable(result.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            } catch (e: Exception) {
                throw Throwable(it.message())
            }
        } else {
            // Unlike most mappers here, codes other than 200/201 below 400 fail with the reason
            // phrase without reading any body.
            throw Throwable(it.message())
        }
    }

    /**
     * Requires a non-empty event id, checked after the token; num is passed through even when
     * null.
     */
    fun getEventJournalAll(event_uuid: String?, num: String?): Single<EventJournalAllResult> {
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        if (TextUtils.isEmpty(event_uuid)) {
            return Single.error(Throwable("任务为空"))
        }
        return mApi.getEventJournalAll(token, event_uuid!!, num)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getEventJournalAllMapper)
    }

    /*****月日志*******/
    private val getEventJournalMonthMapper = Function<Response<EventJournalMonthResult>, EventJournalMonthResult> {
        // Same null-to-empty rule for journals as the album mapper, applied to
        // EventJournalMonthResult.
        if (it.code() == 201 || it.code() == 200) {
            if (it.body() == null) {
                throw Throwable(it.message())
            } else {
                val returnBody: EventJournalMonthResult = it.body()!!
                if (returnBody.journals == null) {
                    returnBody.journals = arrayListOf()
                }
                it.body()!!
            }
        } else if (it.code() >= 400) {
            try {
                if (it.errorBody() == null) {
                    throw Throwable(it.message())
                } else {
                    val result =
                        Gson().fromJson<ErrorResult>(
                            it.errorBody()!!.string(),
                            ErrorResult::class.java
                        )
                    if (result != null && !TextUtils.isEmpty(result.message)) {
                        throw Throwable(result.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            } catch (e: Exception) {
                throw Throwable(it.message())
            }
        } else {
            throw Throwable(it.message())
        }
    }

    /**
     * Loads the journal for one month of an event. year and month are plain Ints, so the caller
     * must always supply both.
     */
    fun getEventJournalMonth(event_uuid: String?, year: Int, month: Int): Single<EventJournalMonthResult> {
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        if (TextUtils.isEmpty(event_uuid)) {
            return Single.error(Throwable("任务为空"))
        }
        return mApi.getEventJournal(token, event_uuid!!, year, month)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getEventJournalMonthMapper)
    }


    /*****日日志*******/
    private val getEventJournalDayMapper = Function<Response<EventJournalDayResult>, EventJournalDayResult> {
        // Replaces a null journals list in EventJournalDayResult with an empty one before
        // returning the same body.
        if (it.code() == 201 || it.code() == 200) {
            if (it.body() == null) {
                throw Throwable(it.message())
            } else {
                val returnBody: EventJournalDayResult = it.body()!!
                if (returnBody.journals == null) {
                    returnBody.journals = arrayListOf()
                }

                it.body()!!
            }
        } else if (it.code() >= 400) {
            try {
                if (it.errorBody() == null) {
                    throw Throwable(it.message())
                } else {
                    val result =
                        Gson().fromJson<ErrorResult>(
                            it.errorBody()!!.string(),
                            ErrorResult::class.java
                        )
                    if (result != null && !TextUtils.isEmpty(result.message)) {
                        throw Throwable(result.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            } catch (e: Exception) {
                throw Throwable(it.message())
            }
        } else {
            throw Throwable(it.message())
        }
    }

    /**
     * Loads one day's journal, paged by cursor with the page size fixed at 50.
     */
    fun getEventJournalDay(event_uuid: String?, year: Int, month: Int, day: Int,
        cursor: String?): Single<EventJournalDayResult> {
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        if (TextUtils.isEmpty(event_uuid)) {
            return Single.error(Throwable("任务为空"))
        }
        return mApi.getEventJournal(token, event_uuid!!, year, month, day, cursor, 50)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getEventJournalDayMapper)
    }

    /*****图片日志*******/
    private val getEventJournalImageMapper = Function<Response<EventJournalImageResult>, EventJournalImageResult> {
        // Here the list normalised from null to empty is photos rather than journals.
        if (it.code() == 201 || it.code() == 200) {
            if (it.body() == null) {
                throw Throwable(it.message())
            } else {
                val returnBody: EventJournalImageResult = it.body()!!
                if (returnBody.photos == null) {
                    returnBody.photos = arrayListOf()
                }
                it.body()!!
            }
        } else if (it.code() >= 400) {
            try {
                if (it.errorBody() == null) {
                    throw Throwable(it.message())
                } else {
                    val result =
                        Gson().fromJson<ErrorResult>(
                            it.errorBody()!!.string(),
                            ErrorResult::class.java
                        )
                    if (result != null && !TextUtils.isEmpty(result.message)) {
                        throw Throwable(result.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            } catch (e: Exception) {
                throw Throwable(it.message())
            }
        } else {
            throw Throwable(it.message())
        }
    }

    /**
     * Passes the fixed value 1 ahead of the date parts and a page size of 30. year, month and day
     * may each be null.
     */
    fun getEventJournalImage(event_uuid: String?, year: Int?, month: Int?,
        day: Int?, cursor: String?): Single<EventJournalImageResult> {
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        if (TextUtils.isEmpty(event_uuid)) {
            return Single.error(Throwable("任务为空"))
        }
        return mApi.getEventJournalImage(token, event_uuid!!, 1, year, month, day, cursor, 30)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getEventJournalImageMapper)
    }

    /****更新二维码****/
    fun eventQrcode(
        event_uuid: String,
        qr_code_description: String
    ): Single<String> {
        // Updates an event's QR code description. Empty values are left out of the request, and
        // the server's message is emitted.
        val token = ZheFanApplication.getInstance().token
        val request = UpdateQrcodeRequest()
        if (!TextUtils.isEmpty(event_uuid)) {
            request.event_uuid = event_uuid
        }
        if (!TextUtils.isEmpty(qr_code_description)) {
            request.qr_code_description = qr_code_description
        }
        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        return mApi.eventQrcode(token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(eventQrcodeMapper)
    }

    /****更新二维码****/
    private val eventQrcodeMapper =
        Function<Response<ServiceResultNoData>, String> {
            // Yields only the body's message on 200/201.
            if (it.code() == 200 || it.code() == 201) {
                if (it.body() != null) {
                    it.body()!!.message
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }


    /*****版本更新****/
    fun version(version: String): Single<UpDateBean> {
        // Checks the token first, then that a version string was supplied. The last argument to
        // mApi.version is the fixed value 1.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        if (TextUtils.isEmpty(version)) {
            return Single.error(Throwable("版本号获取失败"))
        }
        return mApi.version(token, version, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(versionMapper)
    }

    private val versionMapper =
        Function<Response<UpDateBean>, UpDateBean> {
            // Returns the UpDateBean body unchanged on 200/201.
            if (it.code() == 200 || it.code() == 201) {
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }

    /****优秀摄影师****/
    fun getGoodPhotographers(cursor: String?): Single<GoodPhotographerResult> {
        // Loads good photographers a page at a time, with a nullable cursor and the page size
        // fixed at 20.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getGoodPhotographers(token, cursor, 20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getGoodPhotographersMapper)
    }

    /****优秀摄影师****/
    private val getGoodPhotographersMapper =
        Function<Response<GoodPhotographerResult>, GoodPhotographerResult> {
            // Yields the GoodPhotographerResult body on 200/201.
            if (it.code() == 200 || it.code() == 201) {
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }


    /*****获取好片数量****/
    fun getHighLightCount(): Single<NumResult> {
        // Reads a count using only the token; the result arrives as a NumResult.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getHighLightCount(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getHighLightCountMapper)
    }

    /****好片****/
    private val getHighLightCountMapper =
        Function<Response<NumResult>, NumResult> {
            // Returns the NumResult body on 200/201.
            if (it.code() == 200 || it.code() == 201) {
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }

    /*****获取是否有消息****/
    fun getMessageCount(): Single<NumResult> {
        // Same NumResult shape as getHighLightCount, from getMessageCount with the fixed argument
        // 0.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getMessageCount(token, 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(getMessageCountMapper)
    }

    /****消息数量****/
    private val getMessageCountMapper =
        Function<Response<NumResult>, NumResult> {
            // Yields the NumResult body; failures use the shared message rules.
            if (it.code() == 200 || it.code() == 201) {
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }

    /****更新设备的token****/
    fun updateUserDeviceToken(
            token: String
    ): Single<Response<ServiceResultNoData>> {
        // The parameter token is the device token argument, so the login token is read into jwt to
        // keep the two apart. The request fixes type at 1.
        val jwt = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(jwt)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        val request = UpdateUserDeviceTokenRequest(
                token = token,
                type = 1
        )

        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        return mApi.modifyUserDeviceToken(jwt, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(updateUserDeviceTokenMapper)
    }

    /**
     * Hands back the full Response when a body is present.
     */
    private val updateUserDeviceTokenMapper = {it: Response<ServiceResultNoData> ->
        if (it.code() == 200 || it.code() == 201) {
            if (it.body() != null) {
                it
            } else {
                throw Throwable(it.message())
            }
        } else {
            if (it.code() >= 400) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    } else {
                        val result =
                                Gson().fromJson<ErrorResult>(
                                        it.errorBody()!!.string(),
                                        ErrorResult::class.java
                                )
                        if (result != null && !TextUtils.isEmpty(result.message)) {
                            throw Throwable(result.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }

            } else {
                if (it.body() != null) {
                    throw Throwable(it.body()!!.message)
                } else {
                    throw Throwable(it.message())
                }
            }
        }
    }

    /*****修改项目二维码****/
    fun updateSubQrTitle(
            uuid: String,
            title: String
    ): Single<Response<ServiceResultNoData>> {
        // Builds UpdateSubQrTitleRequest with named arguments, then emits the checked Response.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        val request = UpdateSubQrTitleRequest(title = title, uuid = uuid)
        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        return mApi.modifySubQrTitle(token, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(updateSubQrTitleMapper)
    }

    /**
     * Same whole-Response pass-through as updateUserDeviceTokenMapper.
     */
    private val updateSubQrTitleMapper = { it: Response<ServiceResultNoData> ->
        if (it.code() == 200 || it.code() == 201) {
            if (it.body() != null) {
                it
            } else {
                throw Throwable(it.message())
            }
        } else {
            if (it.code() >= 400) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    } else {
                        val result =
                                Gson().fromJson<ErrorResult>(
                                        it.errorBody()!!.string(),
                                        ErrorResult::class.java
                                )
                        if (result != null && !TextUtils.isEmpty(result.message)) {
                            throw Throwable(result.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }

            } else {
                if (it.body() != null) {
                    throw Throwable(it.body()!!.message)
                } else {
                    throw Throwable(it.message())
                }
            }
        }
    }

    /****获取是否开启美颜****/
    fun getFaceBeautyEnable(): Single<Response<FaceBeautyEnableResult>> {
        // Returns the raw Response rather than the body, so callers read FaceBeautyEnableResult
        // from it themselves.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getFaceBeautyEnable(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(getFaceBeautyEnableMapper)
    }

    /****美颜****/
    private val getFaceBeautyEnableMapper =
            Function<Response<FaceBeautyEnableResult>, Response<FaceBeautyEnableResult>> {
                // Passes the Response through on 200/201 without checking the body, so subscribers
                // must handle body() being null themselves.
                if (it.code() == 200 || it.code() == 201) {
                    it
                } else {
                    if (it.code() >= 400) {
                        try {
                            if (it.errorBody() == null) {
                                throw Throwable(it.message())
                            } else {
                                val result =
                                        Gson().fromJson<ErrorResult>(
                                                it.errorBody()!!.string(),
                                                ErrorResult::class.java
                                        )
                                if (result != null && !TextUtils.isEmpty(result.message)) {
                                    throw Throwable(result.message)
                                } else {
                                    throw Throwable(it.message())
                                }
                            }
                        } catch (e: Exception) {
                            throw Throwable(it.message())
                        }

                    } else {
                        if (it.body() != null) {
                            throw Throwable(it.body()!!.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                }
            }

    /*****获取需求任务****/
    fun getDemandTaskList(cursor: String?): Single<DemandTaskList> {
        // Loads demand tasks a page at a time, with a nullable cursor and the page size fixed at
        // 20.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getDemandTaskList(token, cursor, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(getDemandTaskListMapper)
    }

    /****需求任务****/
    private val getDemandTaskListMapper =
            Function<Response<DemandTaskList>, DemandTaskList> {
                // Returns the DemandTaskList body on 200/201.
                if (it.code() == 200 || it.code() == 201) {
                    if (it.body() != null) {
                        it.body()!!
                    } else {
                        throw Throwable(it.message())
                    }
                } else {
                    if (it.code() >= 400) {
                        try {
                            if (it.errorBody() == null) {
                                throw Throwable(it.message())
                            } else {
                                val result =
                                        Gson().fromJson<ErrorResult>(
                                                it.errorBody()!!.string(),
                                                ErrorResult::class.java
                                        )
                                if (result != null && !TextUtils.isEmpty(result.message)) {
                                    throw Throwable(result.message)
                                } else {
                                    throw Throwable(it.message())
                                }
                            }
                        } catch (e: Exception) {
                            throw Throwable(it.message())
                        }

                    } else {
                        if (it.body() != null) {
                            throw Throwable(it.body()!!.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                }
            }


    /*****获取管理链接****/
    fun getManagementUrl(event_uuid: String): Single<ManagementUrlResult> {
        // Fetches the management link data for one event.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getManagementUrl(token, event_uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(getManagementUrlMapper)
    }

    /****管理链接****/
    private val getManagementUrlMapper =
            Function<Response<ManagementUrlResult>, ManagementUrlResult> {
                // Yields the ManagementUrlResult body unchanged.
                if (it.code() == 200 || it.code() == 201) {
                    if (it.body() != null) {
                        it.body()!!
                    } else {
                        throw Throwable(it.message())
                    }
                } else {
                    if (it.code() >= 400) {
                        try {
                            if (it.errorBody() == null) {
                                throw Throwable(it.message())
                            } else {
                                val result =
                                        Gson().fromJson<ErrorResult>(
                                                it.errorBody()!!.string(),
                                                ErrorResult::class.java
                                        )
                                if (result != null && !TextUtils.isEmpty(result.message)) {
                                    throw Throwable(result.message)
                                } else {
                                    throw Throwable(it.message())
                                }
                            }
                        } catch (e: Exception) {
                            throw Throwable(it.message())
                        }

                    } else {
                        if (it.body() != null) {
                            throw Throwable(it.body()!!.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                }
            }


    /*****获取图片人脸信息****/
    fun getPhotoFace(photo_uuid: String, cursor: String?): Single<PhotoFaceListResult> {
        // Lists the faces found in one photo, with a nullable cursor and the page size fixed at
        // 100.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getPhotoFace(token, photo_uuid, cursor, 100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(getPhotoFaceMapper)
    }

    /*****获取图片人脸信息****/
    private val getPhotoFaceMapper =
            Function<Response<PhotoFaceListResult>, PhotoFaceListResult> {
                // Returns the PhotoFaceListResult body on 200/201.
                if (it.code() == 200 || it.code() == 201) {
                    if (it.body() != null) {
                        it.body()!!
                    } else {
                        throw Throwable(it.message())
                    }
                } else {
                    if (it.code() >= 400) {
                        try {
                            if (it.errorBody() == null) {
                                throw Throwable(it.message())
                            } else {
                                val result =
                                        Gson().fromJson<ErrorResult>(
                                                it.errorBody()!!.string(),
                                                ErrorResult::class.java
                                        )
                                if (result != null && !TextUtils.isEmpty(result.message)) {
                                    throw Throwable(result.message)
                                } else {
                                    throw Throwable(it.message())
                                }
                            }
                        } catch (e: Exception) {
                            throw Throwable(it.message())
                        }

                    } else {
                        if (it.body() != null) {
                            throw Throwable(it.body()!!.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                }
            }

    /*****人脸搜索****/
    fun faceSearch(event_uid: String, image_id: String): Single<FaceSearchResult> {
        // Starts a face search from an event id and an image id. The image_id argument goes into
        // the request field image_uid.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        val request = FaceSearchRequest()
        request.event_uid = event_uid
        request.image_uid = image_id

        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        return mApi.faceSearch(token, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(faceSearchMapper)
    }

    /*****人脸搜索****/
    fun faceSearch(face_uuid: String): Single<FaceSearchResult> {
        // Starts a face search from a face uuid alone, through the same faceSearch endpoint, and
        // maps the reply with faceSearchByUuidMapper.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        val request = FaceSearchRequest()
        request.face_uuid = face_uuid
        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        return mApi.faceSearch(token, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(faceSearchByUuidMapper)
    }

    /*****人脸搜索****/
    private val faceSearchMapper =
            Function<Response<FaceSearchResult>, FaceSearchResult> {
                // Returns the FaceSearchResult body for the search by event and image.
                if (it.code() == 200 || it.code() == 201) {
                    if (it.body() != null) {
                        it.body()!!
                    } else {
                        throw Throwable(it.message())
                    }
                } else {
                    if (it.code() >= 400) {
                        try {
                            if (it.errorBody() == null) {
                                throw Throwable(it.message())
                            } else {
                                val result =
                                        Gson().fromJson<ErrorResult>(
                                                it.errorBody()!!.string(),
                                                ErrorResult::class.java
                                        )
                                if (result != null && !TextUtils.isEmpty(result.message)) {
                                    throw Throwable(result.message)
                                } else {
                                    throw Throwable(it.message())
                                }
                            }
                        } catch (e: Exception) {
                            throw Throwable(it.message())
                        }

                    } else {
                        if (it.body() != null) {
                            throw Throwable(it.body()!!.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                }
            }

    /*****通过人脸搜索****/
    private val faceSearchByUuidMapper =
        Function<Response<FaceSearchResult>, FaceSearchResult> {
            // Behaves the same as faceSearchMapper; kept as a separate property for the face-uuid
            // overload.
            if (it.code() == 200 || it.code() == 201) {
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }

    /*****通过uuid搜索的结果****/
    fun getFaceSearchPhoto(face_uuid: String): Single<FaceSearchPhotoList> {
        // Chains a search by face uuid into the first page of its results. Passing isFormSelect
        // false leaves imageList and cursor untouched, and a failed search ends the chain before
        // any result fetch.
        return faceSearch(face_uuid).flatMap {
            getFaceSearchResult(it.result_id,null,false)
        }
    }

    /*****人脸搜索结果****/
    fun getFaceSearchResult(result_id: String,cursor:String?,isFormSelect:Boolean): Single<FaceSearchPhotoList> {
        // Fetches one page of results for result_id, with the page size fixed at 500.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getFaceSearchResult(token, result_id, cursor, 500)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (it.code() == 200 || it.code() == 201) {
                        if (it.body() != null) {
                            // Only when isFormSelect is true does this join the shared paging: the
                            // cursor field is overwritten, and an empty request cursor clears
                            // imageList before the photos are added, as in getTaskPhoto.
                            if(isFormSelect) {
                                this@ApiModel.cursor = it.body()!!.cursor ?: ""
                                if (TextUtils.isEmpty(cursor)) {
                                    imageList.clear()
                                }
                                imageList.addAll(it.body()!!.photos)
                            }
                            it.body()!!
                        } else {
                            throw Throwable(it.message())
                        }
                    } else {
                        if (it.code() >= 400) {
                            try {
                                if (it.errorBody() == null) {
                                    throw Throwable(it.message())
                                } else {
                                    val result =
                                            Gson().fromJson<ErrorResult>(
                                                    it.errorBody()!!.string(),
                                                    ErrorResult::class.java
                                            )
                                    if (result != null && !TextUtils.isEmpty(result.message)) {
                                        throw Throwable(result.message)
                                    } else {
                                        throw Throwable(it.message())
                                    }
                                }
                            } catch (e: Exception) {
                                throw Throwable(it.message())
                            }

                        } else {
                            if (it.body() != null) {
                                throw Throwable(it.body()!!.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    }
                }
    }

    /****将消息全部设为已读****/
    fun messageMarkAllRead(): Single<ServiceResultNoData> {
        // Marks all messages as read using only the token, and emits the server's
        // ServiceResultNoData.
        val jwt = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(jwt)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.messageMarkAllRead(jwt)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(messageMarkAllReadMapper)
    }

    /****将消息全部设为已读****/
    private val messageMarkAllReadMapper = Function<Response<ServiceResultNoData>, ServiceResultNoData> {
        // Returns the ServiceResultNoData body on 200/201.
        if (it.code() == 200 || it.code() == 201) {
            if (it.body() != null) {
                it.body()!!
            } else {
                throw Throwable(it.message())
            }
        } else {
            if (it.code() >= 400) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    } else {
                        val result =
                            Gson().fromJson<ErrorResult>(
                                it.errorBody()!!.string(),
                                ErrorResult::class.java
                            )
                        if (result != null && !TextUtils.isEmpty(result.message)) {
                            throw Throwable(result.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }

            } else {
                if (it.body() != null) {
                    throw Throwable(it.body()!!.message)
                } else {
                    throw Throwable(it.message())
                }
            }
        }
    }

    /****获取任务费用*****/
    fun getTaskFree(): Single<TaskFeeBean> {
        // Fetches the task fee with the fixed "1.2.4" argument and maps the reply to TaskFeeBean.
        val jwt = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(jwt)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getTaskFee(jwt, "1.2.4")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(getTaskFreeMapper)
    }

    /****获取任务费用*****/
    private val getTaskFreeMapper = Function<Response<TaskFeeBean>, TaskFeeBean> {
        // Yields the TaskFeeBean body on 200/201.
        if (it.code() == 200 || it.code() == 201) {
            if (it.body() != null) {
                it.body()!!
            } else {
                throw Throwable(it.message())
            }
        } else {
            if (it.code() >= 400) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    } else {
                        val result = Gson().fromJson<ErrorResult>(
                            it.errorBody()!!.string(),
                            ErrorResult::class.java
                        )
                        if (result != null && !TextUtils.isEmpty(result.message)) {
                            throw Throwable(result.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }

            } else {
                if (it.body() != null) {
                    throw Throwable(it.body()!!.message)
                } else {
                    throw Throwable(it.message())
                }
            }
        }
    }


    /****上传图片****/
    fun upDataImage(type:Int,photo_suffix:String?,event_uid:String?,file: File): Single<String> {
        // First gets an image id and upload credentials from getImageUUid, then uploads file with
        // uploadCover. The Single emits image.uid from the first reply once the upload succeeds.
        // type is always set; event_uid and suffix are set only when non-empty.
        val jwt = ZheFanApplication.getInstance().token
        val request = ImageUuidRequest()

        if (TextUtils.isEmpty(jwt)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        request.type = type
        if (!TextUtils.isEmpty(event_uid)) {
            request.event_uid = event_uid
        }
        if (!TextUtils.isEmpty(photo_suffix)) {
            request.suffix = photo_suffix
        }
        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        return mApi.getImageUUid(jwt, "1.2.4", body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(upDataImageMapper)
                .flatMap {
                    // key and token are the upload credentials from ImageUploadInfo, and the image
                    // uid becomes the value echoed back by uploadCover.
                    uploadCover(file, it.key, it.token, it.image.uid)
                }
    }

    /****上传图片****/
    private val upDataImageMapper = Function<Response<ImageUploadInfo>,ImageUploadInfo> {
        // Returns the whole ImageUploadInfo, so the next step can read key, token and image from
        // it.
        if (it.code() == 200 || it.code() == 201) {
            if (it.body() != null) {
                it.body()!!
            } else {
                throw Throwable(it.message())
            }
        } else {
            if (it.code() >= 400) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    } else {
                        val result = Gson().fromJson<ErrorResult>(
                            it.errorBody()!!.string(),
                            ErrorResult::class.java
                        )
                        if (result != null && !TextUtils.isEmpty(result.message)) {
                            throw Throwable(result.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }

            } else {
                if (it.body() != null) {
                    throw Throwable(it.body()!!.message)
                } else {
                    throw Throwable(it.message())
                }
            }
        }
    }

    /****获取上一次提现时间*****/
    fun getLastTimeForMoney(event_uid:String?): Single<LastTimeFormMoneyInfo> {
        // Fetches the last withdrawal time, passing event_uid through even when null.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getLastTimeFormMoney(token, "1.2.4", event_uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(getLastTimeForMoneyMapper)
    }

    /****获取上一次提现时间*****/
    private val getLastTimeForMoneyMapper = Function<Response<LastTimeFormMoneyInfo>, LastTimeFormMoneyInfo> {
        // Yields the LastTimeFormMoneyInfo body on 200/201.
        if (it.code() == 200 || it.code() == 201) {
            if (it.body() != null) {
                it.body()!!
            } else {
                throw Throwable(it.message())
            }
        } else {
            if (it.code() >= 400) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    } else {
                        val result = Gson().fromJson<ErrorResult>(
                            it.errorBody()!!.string(),
                            ErrorResult::class.java
                        )
                        if (result != null && !TextUtils.isEmpty(result.message)) {
                            throw Throwable(result.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }

            } else {
                if (it.body() != null) {
                    throw Throwable(it.body()!!.message)
                } else {
                    throw Throwable(it.message())
                }
            }
        }
    }


    /****获取任务收益*****/
    fun getTaskIncome(event_uid:String?): Single<TaskIncomeInfo> {
        // Fetches the income of one task, passing event_uid through even when null.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getTaskIncome(token, "1.2.4", event_uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(getTaskIncomeMapper)
    }

    /****获取任务收益*****/
    private val getTaskIncomeMapper = Function<Response<TaskIncomeInfo>, TaskIncomeInfo> {
        // Returns the TaskIncomeInfo body unchanged.
        if (it.code() == 200 || it.code() == 201) {
            if (it.body() != null) {
                it.body()!!
            } else {
                throw Throwable(it.message())
            }
        } else {
            if (it.code() >= 400) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    } else {
                        val result = Gson().fromJson<ErrorResult>(
                            it.errorBody()!!.string(),
                            ErrorResult::class.java
                        )
                        if (result != null && !TextUtils.isEmpty(result.message)) {
                            throw Throwable(result.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }

            } else {
                if (it.body() != null) {
                    throw Throwable(it.body()!!.message)
                } else {
                    throw Throwable(it.message())
                }
            }
        }
    }

    /****获取任务照片数*****/
    fun getTaskPhotoCount(event_uid:String?): Single<TaskPhotoCountBean> {
        // Fetches the photo count of one task, passing event_uid through even when null.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getPhotoCount(token, "1.2.4", event_uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(getTaskPhotoCountMapper)
    }

    /****获取任务照片数量*****/
    private val getTaskPhotoCountMapper = Function<Response<TaskPhotoCountBean>, TaskPhotoCountBean> {
        // Yields the TaskPhotoCountBean body on 200/201.
        if (it.code() == 200 || it.code() == 201) {
            if (it.body() != null) {
                it.body()!!
            } else {
                throw Throwable(it.message())
            }
        } else {
            if (it.code() >= 400) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    } else {
                        val result = Gson().fromJson<ErrorResult>(
                            it.errorBody()!!.string(),
                            ErrorResult::class.java
                        )
                        if (result != null && !TextUtils.isEmpty(result.message)) {
                            throw Throwable(result.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }

            } else {
                if (it.body() != null) {
                    throw Throwable(it.body()!!.message)
                } else {
                    throw Throwable(it.message())
                }
            }
        }
    }


    /***提交实名认证*****/
    fun readName(name:String?,idcard:String?,bank_card:String?,mobile:String?,front_idcard_image_uid:String?,back_idcard_image_uid:String?): Single<ServiceResultNoData> {
        // Submits identity details. Every field is assigned as given, null included, unlike the
        // calls above that skip empty values.
        val token = ZheFanApplication.getInstance().token
        val request = RealNameRequest()
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        request.name = name
        request.idcard = idcard
        request.mobile = mobile
        request.bank_card = bank_card
        request.back_idcard_image_uid = back_idcard_image_uid
        request.front_idcard_image_uid = front_idcard_image_uid
        val json = Gson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        return mApi.readName(token, "1.2.4", body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(readNameMapper)
    }

    /**
     * Returns the ServiceResultNoData body of the identity submission.
     */
    private val readNameMapper = Function<Response<ServiceResultNoData>, ServiceResultNoData> {
        if (it.code() == 200 || it.code() == 201) {
            if (it.body() != null) {
                it.body()!!
            } else {
                throw Throwable(it.message())
            }
        } else {
            if (it.code() >= 400) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    } else {
                        val result = Gson().fromJson<ErrorResult>(
                            it.errorBody()!!.string(),
                            ErrorResult::class.java
                        )
                        if (result != null && !TextUtils.isEmpty(result.message)) {
                            throw Throwable(result.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }

            } else {
                if (it.body() != null) {
                    throw Throwable(it.body()!!.message)
                } else {
                    throw Throwable(it.message())
                }
            }
        }
    }

    /***设置照片是否免费*****/
    fun eventPhotoFree(free: Int, event_photo_uids: List<String>?, event_uid: String?): Single<ServiceResultNoData> {
        // Refuses before any request when the photo id list is null or empty, or when event_uid is
        // null or blank, where a whitespace-only id counts as blank.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        if (event_photo_uids.isNullOrEmpty() || event_uid.isNullOrBlank()) {
            return Single.error(Throwable("操作失败，请重新尝试"))
        }
        // After that early return, the compiler treats both values as non-null, so
        // ImageFreeRequest receives non-null ids.
        val json = Gson().toJson(
            ImageFreeRequest(
                event_uid,
                event_photo_uids,
                free
            )
        )
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        return mApi.eventPhotoFree(token, "1.2.4", body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(eventPhotoFreeMapper)
    }

    /**
     * Returns the ServiceResultNoData body on 200/201.
     */
    private val eventPhotoFreeMapper = Function<Response<ServiceResultNoData>, ServiceResultNoData> {
        if (it.code() == 200 || it.code() == 201) {
            if (it.body() != null) {
                it.body()!!
            } else {
                throw Throwable(it.message())
            }
        } else {
            if (it.code() >= 400) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    } else {
                        val result =
                            Gson().fromJson<ErrorResult>(it.errorBody()!!.string(), ErrorResult::class.java)
                        if (result != null && !TextUtils.isEmpty(result.message)) {
                            throw Throwable(result.message)
                        } else {
                            throw Throwable(it.message())
                        }
                    }
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }
            } else {
                if (it.body() != null) {
                    throw Throwable(it.body()!!.message)
                } else {
                    throw Throwable(it.message())
                }
            }
        }
    }

    /*****获取照片时间段********/
    fun getPhotoPeriod(event_uid:String): Single<PhotoTimeResult> {
        // Fetches the time periods in which an event's photos were taken.
        val token = ZheFanApplication.getInstance().token
        if (TextUtils.isEmpty(token)) {
            return Single.error(Throwable("获取失败，请重新登录"))
        }
        return mApi.getPhotoPeriod(token, event_uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(getPhotoPeriodMapper)
    }

    private val getPhotoPeriodMapper =
        Function<Response<PhotoTimeResult>, PhotoTimeResult> {
            // Yields the PhotoTimeResult body on 200/201.
            if (it.code() == 200 || it.code() == 201) {
                if (it.body() != null) {
                    it.body()!!
                } else {
                    throw Throwable(it.message())
                }
            } else {
                if (it.code() >= 400) {
                    try {
                        if (it.errorBody() == null) {
                            throw Throwable(it.message())
                        } else {
                            val result =
                                Gson().fromJson<ErrorResult>(
                                    it.errorBody()!!.string(),
                                    ErrorResult::class.java
                                )
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                throw Throwable(result.message)
                            } else {
                                throw Throwable(it.message())
                            }
                        }
                    } catch (e: Exception) {
                        throw Throwable(it.message())
                    }

                } else {
                    if (it.body() != null) {
                        throw Throwable(it.body()!!.message)
                    } else {
                        throw Throwable(it.message())
                    }
                }
            }
        }

    var height = 0L

    /**
     * Set by initSevenCattle from the init block, and dereferenced with !! by uploadCover. It must
     * stay declared above init; otherwise this null initializer would run after init and clear the
     * configured manager.
     */
    var uploadManager: UploadManager? = null

    /**
     * API proxy created by RxNet from the Api interface once per ApiModel. Every server call in
     * this class goes through it, except the Qiniu upload.
     */
    private val mApi = RxNet.Instance().createApi(Api::class.java)

    /**
     * Runs after all property initializers above, so the upload manager is ready before the
     * instance is handed out.
     */
    init {
        initSevenCattle()
    }

    /**
     * A Kotlin object is initialised on first access, which the JVM makes thread-safe, so ApiModel
     * is built once and only when first needed.
     */
    private object ApiModelInstance {
        val holder = ApiModel()
    }

    companion object {
        @get:JvmName("instanceHolder")
        val instance = ApiModelInstance.holder

        @JvmStatic
        fun getInstance() = instance
    }


    /**
     * Configures the upload client with HTTPS, a 10 second connect timeout and a 60 second
     * response timeout; ZheFanConstants.UPLOAD_HOST, when set, is the one upload host, over HTTP.
     */
    private fun initSevenCattle() {
        val builder = Configuration.Builder()
            .connectTimeout(10)
            .useHttps(true)
            .responseTimeout(60)
        // Builder methods apply in call order, so useHttps(false) here replaces the earlier true
        // only when UPLOAD_HOST is non-null.
        ZheFanConstants.UPLOAD_HOST?.let { builder.zone(FixedZone(arrayOf(it))).useHttps(false) }
        val configuration = builder.build()
        uploadManager = UploadManager(configuration)
    }
}
