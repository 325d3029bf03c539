/*
 * Reduces a delete-event response to the message string from its body, throwing a Throwable with
 * the best error text when the call failed.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils

import com.google.gson.Gson

import io.reactivex.functions.Function

import retrofit2.Response

internal object DeleteEventResponseMapper : Function<Response<ServiceResultNoData>, String> {
    @Throws(Exception::class)
    override fun apply(rsp: Response<ServiceResultNoData>): String {
        if ((rsp.code() == 200 || rsp.code() == 201) && rsp.body() != null) {
            // The body's message is the result handed downstream, not a separate payload.
            return rsp.body()!!.message
        } else {
            if (rsp.code() >= 400) {
                try {
                    // Error JSON is read only for 400 and above; a null or empty message falls
                    // back to the HTTP reason phrase.
                    val error = Gson().fromJson<ErrorResult>(rsp.errorBody()!!.string(), ErrorResult::class.java)
                    if (error == null || TextUtils.isEmpty(error.message))
                        throw Throwable(rsp.message())
                    else
                        throw Throwable(error.message)
                } catch (e: Exception) {
                    throw Throwable(rsp.message())
                }

            } else {
                if (rsp.body() == null) {
                    throw Throwable(rsp.message())
                }

                throw Throwable(rsp.body()!!.message)
            }
        }
    }
}
