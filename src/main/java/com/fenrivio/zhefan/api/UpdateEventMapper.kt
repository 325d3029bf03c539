/*
 * Maps the response of an event update, typed as CreateEventResult, to the message string of its
 * body. A status other than 200 or 201, or a missing body, throws a Throwable instead.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.CreateEventResult
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * @Description: 更新活动请求结果
 */
object UpdateEventMapper : Function<Response<CreateEventResult>, String> {
    override fun apply(response: Response<CreateEventResult>): String =
            if (response.code() != 200 && response.code() != 201 || response.body() == null){
                if (response.code() >= 400) {
                    try {
                        if (response.errorBody() == null) {
                            throw Throwable(response.message())
                        }
                        val gson = Gson()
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
            }else{
                // Only the message field of CreateEventResult is used; the rest of the body is
                // dropped.
                response.body()!!.message
            }
}
