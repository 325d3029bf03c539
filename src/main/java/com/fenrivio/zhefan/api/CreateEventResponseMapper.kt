/*
 * Turns the event creation response into the new event's uuid, or throws a Throwable so the RxJava
 * chain ends in an error with a readable message.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils

import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.CreateEventResult

import io.reactivex.functions.Function

import retrofit2.Response

internal object CreateEventResponseMapper : Function<Response<CreateEventResult>, String> {

    @Throws(Exception::class)
    override fun apply(rsp: Response<CreateEventResult>): String {
        if ((rsp.code() == 200 || rsp.code() == 201) && rsp.body() != null) {
            // Both the body and its uuid must be present; a null uuid fails the !! with a
            // NullPointerException.
            return rsp.body()!!.uuid!!
        } else {
            if (rsp.code() >= 400) {
                try {
                    // For status 400 and up, a non-empty message in the error JSON is preferred
                    // over the HTTP reason phrase.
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
