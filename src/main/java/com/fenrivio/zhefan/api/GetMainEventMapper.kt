/*
 * Unwraps a Retrofit response for the main picture event data into a PictureMainResult for an
 * RxJava chain, throwing a Throwable for any status other than 200 or 201 and for a success that
 * has no body.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils

import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.PictureMainResult

import io.reactivex.functions.Function

import retrofit2.Response

import java.net.HttpURLConnection

internal object GetMainEventMapper : Function<Response<PictureMainResult>, PictureMainResult> {
    override fun apply(it: Response<PictureMainResult>): PictureMainResult {
        // This condition tests only the status code; a 200 or 201 without a body is handled by the
        // separate check after this block.
        if (it.code() != HttpURLConnection.HTTP_CREATED && it.code() != HttpURLConnection.HTTP_OK) {
            if (it.code() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    }
                    val gson = Gson()
                    val errorResult = gson.fromJson(it.errorBody()?.string(), ErrorResult::class.java)
                    if (errorResult != null && !TextUtils.isEmpty(errorResult.message)) {
                        throw Throwable(errorResult.message)
                    }
                    throw Throwable(it.message())
                } catch (e: Exception) {
                    throw Throwable(it.message())
                }

            } else {
                if (it.body() == null) {
                    throw Throwable(it.message())
                }
                throw Throwable(it.body()?.message)
            }

        }
        // Without this check, a bodiless 200 or 201 would fail at the !! below with a
        // NullPointerException instead of a Throwable carrying the reason phrase.
        if (it.body() == null) {
            throw Throwable(it.message())
        }
        return it.body()!!
    }
}
