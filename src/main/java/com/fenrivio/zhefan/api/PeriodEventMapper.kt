/*
 * Maps a Retrofit response for a period event request to its ServiceResultNoData body, or throws a
 * Throwable with the best message available. Only status 200 or 201 with a non-null body passes
 * through.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * @Description: 周期事件请求结果
 */
object PeriodEventMapper : Function<Response<ServiceResultNoData>, ServiceResultNoData> {
    override fun apply(response: Response<ServiceResultNoData>): ServiceResultNoData {
        // Because && binds tighter than ||, a 201 with a null body also lands here.
        if (response.code() != 200 && response.code() != 201 || response.body() == null) {
            if (response.code() >= 400) {
                try {
                    if (response.errorBody() == null) {
                        throw Throwable(response.message())
                    }
                    val gson = Gson()
                    val errorResult: ErrorResult? = gson.fromJson(response.errorBody()!!.string(), ErrorResult::class.java)
                    if (errorResult != null && !TextUtils.isEmpty(errorResult.message)) {
                        throw Throwable(errorResult.message)
                    }
                    throw Throwable(response.message())
                } catch (e: Exception) {
                    throw Throwable(response.message())
                }
            }
            if (response.body() == null) {
                throw Throwable(response.message())
            }
            val result = response.body()!!
            throw Throwable(result.message)
        } else {
            return response.body()!!
        }
    }
}
