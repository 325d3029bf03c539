/*
 * Unwraps a Retrofit Response of NumResult: a 200 or 201 with a body returns that body, and any
 * other outcome throws a Throwable carrying a message. From 400 upward the message comes from the
 * JSON error body when it parses to an ErrorResult with non-empty text, with the HTTP status
 * message as the fallback.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.NumResult
import retrofit2.Response

internal object MessageCountMapper : io.reactivex.functions.Function<Response<NumResult>, NumResult?> {
    override fun apply(it: Response<NumResult>): NumResult? {
        if (it.code() == 200 || it.code() == 201) {
            return if (it.body() == null) {
                throw Throwable(it.message())
            } else {
                it.body()
            }
        } else {

            if (it.code() >= 400) {
                try {

                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    }

                    val gson = Gson()
                    val errorResult = gson.fromJson(it.errorBody()!!.string(), ErrorResult::class.java)
                    // Gson returns null for an empty error body, and TextUtils.isEmpty covers both
                    // a null and an empty message, so either case falls back to the status text.
                    if (null == errorResult || TextUtils.isEmpty(errorResult.message)) {
                        throw Throwable(it.message())
                    }
                    throw Throwable(errorResult.message)
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }

            } else {
                if (it.body() == null) {
                    throw Throwable(it.message())
                } else {
                    throw Throwable(it.body()!!.message)
                }
            }


        }
    }
}
