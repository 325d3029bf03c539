/*
 * Extracts the DemandTaskList body from a successful response, or throws a Throwable so
 * subscribers receive the failure message instead.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils

import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.DemandTaskList

import io.reactivex.functions.Function

import retrofit2.Response

internal object DemandTaskListResponseMapper : Function<Response<DemandTaskList>, DemandTaskList> {
    @Throws(Exception::class)
    override fun apply(rsp: Response<DemandTaskList>): DemandTaskList {
        if ((rsp.code() == 200 || rsp.code() == 201) && rsp.body() != null) {
            return rsp.body()!!
        } else {

            if (rsp.code() >= 400) {
                try {

                    // Any Gson or stream failure here drops to the catch below, which reports only
                    // the HTTP reason phrase.
                    val error = Gson().fromJson<ErrorResult>(rsp.errorBody()!!.string(), ErrorResult::class.java)

                    if (error == null || TextUtils.isEmpty(error.message))
                        throw Throwable(rsp.message())
                    else
                        throw Throwable(error.message)
                } catch (e: Exception) {
                    throw Throwable(rsp.message())
                }

            } else {

                // A status under 400 without a usable success result: the body's own message is
                // thrown when a body exists, otherwise the reason phrase.
                if (rsp.body() == null) {
                    throw Throwable(rsp.message())
                }

                throw Throwable(rsp.body()!!.message)
            }
        }
    }
}
