/*
 * Passes on the body of a 200 or 201 face search response, and throws a Throwable with a server or
 * HTTP message for anything else.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils

import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.FaceSearchResult

import io.reactivex.functions.Function

import retrofit2.Response

internal object FaceSearchSecondResponseMapper : Function<Response<FaceSearchResult>, FaceSearchResult> {
    @Throws(Exception::class)
    override fun apply(rsp: Response<FaceSearchResult>): FaceSearchResult {
        // The empty branch falls through to the return at the end; every other path throws before
        // reaching it.
        if ((rsp.code() == 200 || rsp.code() == 201) && rsp.body() != null) {
            //nothing
        } else {
            if (rsp.code() >= 400) {
                try {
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
        // Only reached on success, where the body was already checked non-null, so the !! cannot
        // fail.
        return rsp.body()!!

    }
}
