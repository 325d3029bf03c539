/*
 * Returns the body's message after an event avatar update succeeds with 200 or 201 and a body.
 * Every other response becomes a thrown Throwable, so an RxJava chain that uses this as its map
 * emits an error instead.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * @Description: 更新活动头像请求结果
 */
object UpDateEventAvatarMapper  : Function<Response<ServiceResultNoData>, String> {
    override fun apply(response: Response<ServiceResultNoData>): String =
        if (response.code() != 200 && response.code() != 201 || response.body() == null){
                // Any code from 400 up leaves this block through a throw and never reaches the
                // checks below.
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
                // For example, a 302 whose body holds a message throws with that message.
                throw Throwable(result.message)
        }else{
                val result = response.body()!!
                result.message
        }
}
