/*
 * Passes a no-data Retrofit response through unchanged when its code is 200 or 201 and it has a
 * body. Every other outcome throws a plain Throwable, so an RxJava map step ends the stream with
 * that error. For codes of 400 or more, the message comes from the JSON error body when it parses
 * and is not empty, and otherwise from the HTTP reason phrase.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import io.reactivex.functions.Function
import retrofit2.Response

private object UpdateUserDeviceTokenMapper : Function<Response<ServiceResultNoData>, Response<ServiceResultNoData>> {
    override fun apply(it: Response<ServiceResultNoData>): Response<ServiceResultNoData> {
        if (it.code() == 200 || it.code() == 201) {
            if (it.body() != null) {
                return it
            } else {
                // Even a 200 or 201 response fails here if it has no body.
                throw Throwable(it.message())
            }
        } else if (it.code() >= 400) {
            try {
                if (it.errorBody() != null) {
                    val gson = Gson()
                    // A read or parse failure of the error body is caught and reported with the
                    // HTTP message.
                    val errorResult = gson.fromJson<ErrorResult>(it.errorBody()!!.string(), ErrorResult::class.java)
                    if (errorResult != null && !TextUtils.isEmpty(errorResult.message)) {
                        throw Throwable(errorResult.message)
                    } else {
                        throw Throwable(it.message())
                    }
                } else {
                    throw Throwable(it.message())
                }
            } catch (e: Exception) {
                throw Throwable(it.message())
            }

        } else if (it.body() != null) {
            // Handles remaining codes below 400, for example 204. The body's message becomes the
            // error text.
            throw Throwable(it.body()?.message)
        } else {
            throw Throwable(it.message())
        }
    }

}
