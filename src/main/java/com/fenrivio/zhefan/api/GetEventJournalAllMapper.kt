/*
 * Maps a Retrofit response for the full event journal to its body for an RxJava chain, throwing a
 * Throwable whenever the status is not 200 or 201 or the body is missing.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils

import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.EventJournalAllResult

import io.reactivex.functions.Function

import retrofit2.Response

import java.net.HttpURLConnection

internal object GetEventJournalAllMapper : Function<Response<EventJournalAllResult>, EventJournalAllResult> {
    override fun apply(it: Response<EventJournalAllResult>): EventJournalAllResult {
        // A 200 with a null body also enters this branch; since 200 is under 400 it reaches the
        // null check in the else part and is thrown with the reason phrase.
        if ((it.code() != HttpURLConnection.HTTP_OK && it.code() != HttpURLConnection.HTTP_CREATED) || it.body() == null) {
            if (it.code() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                try {
                    if (it.errorBody() == null) {
                        throw Throwable(it.message())
                    }
                    val gson = Gson()
                    val errorResult = gson.fromJson(it.errorBody()?.string(), ErrorResult::class.java)
                    // For example, a 404 whose error body is JSON with a non-empty message field
                    // is thrown with that message.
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
        return it.body()!!
    }
}
