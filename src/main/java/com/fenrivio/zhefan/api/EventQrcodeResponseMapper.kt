/*
 * Returns the message field of a 200 or 201 response body as a string, turning every other
 * response into a thrown Throwable.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils

import com.google.gson.Gson

import io.reactivex.functions.Function

import retrofit2.Response

internal object EventQrcodeResponseMapper : Function<Response<ServiceResultNoData>, String> {
    @Throws(Exception::class)
    override fun apply(rsp: Response<ServiceResultNoData>): String {
        if ((rsp.code() == 200 || rsp.code() == 201)) {
            return rsp.body()!!.message
        } else {
            if (rsp.code() >= 400) {
                try {
                    // For 400 and up, a non-empty message from the parsed error JSON is thrown; a
                    // null result or blank message yields the reason phrase.
                    val error = Gson().fromJson<ErrorResult>(rsp.errorBody()!!.string(), ErrorResult::class.java)
                    if (error == null || TextUtils.isEmpty(error.message))
                        throw Throwable(rsp.message())
                    else
                        throw Throwable(error.message)
                } catch (e: Exception) {
                    throw Throwable(rsp.message())
                }

            } else {
                // Other non-success codes throw the body's message if a body was parsed, else the
                // reason phrase.
                if (rsp.body() == null) {
                    throw Throwable(rsp.message())
                }

                throw Throwable(rsp.body()!!.message)
            }
        }
    }
}
