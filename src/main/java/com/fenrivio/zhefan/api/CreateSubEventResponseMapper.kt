/*
 * Unwraps the sub-event creation response into its body, or throws a Throwable carrying the
 * failure message.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils

import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.DataCreateSubEvent

import io.reactivex.functions.Function

import retrofit2.Response

internal object CreateSubEventResponseMapper : Function<Response<DataCreateSubEvent>, DataCreateSubEvent> {
    @Throws(Exception::class)
    override fun apply(rsp: Response<DataCreateSubEvent>): DataCreateSubEvent {
        if ((rsp.code() == 200 || rsp.code() == 201) && rsp.body() != null) {
            return rsp.body()!!
        } else {

            if (rsp.code() >= 400) {
                try {

                    val error = Gson().fromJson<ErrorResult>(rsp.errorBody()!!.string(), ErrorResult::class.java)

                    if (error == null || TextUtils.isEmpty(error.message))
                        throw Throwable(rsp.message())
                    else
                        throw Throwable(error.message)
                } catch (e: Exception) {
                    // Reached when the error body is null, unreadable or not valid JSON; the
                    // Throwable thrown above is not an Exception, so it passes this catch.
                    throw Throwable(rsp.message())
                }

            } else {

                // Below 400 but not a 200/201 with a body: a 202 with a body throws the body's
                // message, and a 204 with none throws the reason phrase.
                if (rsp.body() == null) {
                    throw Throwable(rsp.message())
                }

                throw Throwable(rsp.body()!!.message)
            }
        }
    }
}
