/*
 * Reports the outcome of an avatar update. On 200 or 201 it returns the message from the response
 * body; otherwise it throws a Throwable carrying the server's or the HTTP message.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * @Description: 更新头像
 */
object UpDateAvatarMapper : Function<Response<ServiceResultNoData>, String> {
    override fun apply(response: Response<ServiceResultNoData>): String =
        if (response.code() != 200 && response.code() != 201 || response.body() == null){
                if (response.code() >= 400) {
                    try {
                        if (response.errorBody() == null) {
                            throw Throwable(response.message())
                        }
                        // A new Gson is built for every failed call, and only the message field of
                        // the parsed ErrorResult is read.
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
                 val result = response.body()!!
                result.message
        }
}
