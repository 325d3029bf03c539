/*
 * Unwraps a successful face search response into its FaceSearchResult, or throws a Throwable
 * carrying the server or HTTP message.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils

import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.FaceSearchResult

import io.reactivex.functions.Function

import retrofit2.Response

internal object FaceSearchResponseMapper : Function<Response<FaceSearchResult>, FaceSearchResult> {
    @Throws(Exception::class)
    override fun apply(rsp: Response<FaceSearchResult>): FaceSearchResult {
        if ((rsp.code() == 200 || rsp.code() == 201) && rsp.body() != null) {
            return rsp.body()!!
        } else {

            if (rsp.code() >= 400) {
                try {
                    // errorBody()!! and string() may throw too; the catch below maps those, and
                    // bad JSON, to the reason phrase.
                    val error = Gson().fromJson<ErrorResult>(rsp.errorBody()!!.string(), ErrorResult::class.java)
                    if (error == null || TextUtils.isEmpty(error.message))
                        throw Throwable(rsp.message())
                    else
                        throw Throwable(error.message)
                } catch (e: Exception) {
                    throw Throwable(rsp.message())
                }

            } else {

                // Example: a 200 with no body lands here and throws the reason phrase, while a 202
                // carrying a body throws its message.
                if (rsp.body() == null) {
                    throw Throwable(rsp.message())
                }

                throw Throwable(rsp.body()!!.message)
            }
        }
    }
}
