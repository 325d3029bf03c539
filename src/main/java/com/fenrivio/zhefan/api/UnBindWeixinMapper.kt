/*
 * Validates the response of the WeChat unbind request. A 200 or 201 with a body passes on as the
 * whole unchanged Response, so later steps still see the headers and status. Any other response
 * throws a Throwable.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * @Description: 解绑微信请求结果
 */
object UnBindWeixinMapper : Function<Response<ServiceResultNoData>, Response<ServiceResultNoData>> {
    override fun apply(response: Response<ServiceResultNoData>): Response<ServiceResultNoData> =
        if ((response.code() == 200 || response.code() == 201) && response.body() != null){
            response
        }else{
            if (response.code() >= 400) {
                try {
                    if (response.errorBody() == null) {
                        throw Throwable(response.message())
                    }
                    val gson = Gson()
                    // On a 403 with the error body {"message":"x"}, the thrown text is x. An empty
                    // message falls through to response.message().
                    val errorResult: ErrorResult? = gson.fromJson(response.errorBody()!!.string(), ErrorResult::class.java)
                    if (errorResult != null && !TextUtils.isEmpty(errorResult.message)){
                        throw Throwable(errorResult.message)
                    }
                    throw Throwable(response.message())
                } catch (e: Exception){
                    throw Throwable(response.message())
                }
            }
            if (response.body() == null){
                throw Throwable(response.message())
            }
            val result = response.body()!!
            throw Throwable(result.message)
        }
}
