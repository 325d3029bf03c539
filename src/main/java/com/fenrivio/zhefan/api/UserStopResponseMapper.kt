/*
 * Maps a Retrofit response to a message string and turns failures into thrown Throwables. Their
 * text comes from the error body's message, or else from the HTTP reason phrase.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils

import com.google.gson.Gson

import io.reactivex.functions.Function

import retrofit2.Response

internal object UserStopResponseMapper : Function<Response<ServiceResultNoData>, String> {
    override fun apply(it: Response<ServiceResultNoData>): String {
        when {
            // A 200 or 201 with no body still counts as success and returns the fixed fallback
            // text.
            it.code() == 200 || it.code() == 201 -> return if (it.body() != null){
                it.body()!!.message
            }else{
                "账号注销成功"
            }
            it.code() >= 400 -> try {
                if (it.errorBody() == null) {
                    throw Throwable(it.message())
                }
                val gson = Gson()

                val errorResult: ErrorResult? =
                    gson.fromJson(it.errorBody()!!.string(), ErrorResult::class.java)

                if (errorResult == null || TextUtils.isEmpty(errorResult.message))
                    throw Throwable(it.message())
                else
                    throw Throwable(errorResult.message)
            } catch (ex: Exception) {
                // Reached only when reading or parsing the error body throws an Exception. The
                // Throwables raised above are not Exceptions, so they pass through unchanged.
                throw  Throwable(it.message())
            }
            else -> throw  Throwable(it.message())
        }
    }
}
