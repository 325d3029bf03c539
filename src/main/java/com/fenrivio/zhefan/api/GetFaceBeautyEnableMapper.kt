/*
 * Checks a Retrofit response for the face beauty setting and passes the whole Response on rather
 * than its body, throwing a Throwable on any status other than 200 or 201 or on a missing body. On
 * success it first copies face_beauty_enable onto the ZheFanApplication instance, so that value is
 * already set before any downstream step sees the response.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils

import com.google.gson.Gson
import com.fenrivio.zhefan.ZheFanApplication
import com.fenrivio.zhefan.api.result.FaceBeautyEnableResult

import io.reactivex.functions.Function

import retrofit2.Response

import java.net.HttpURLConnection

internal object GetFaceBeautyEnableMapper : Function<Response<FaceBeautyEnableResult>, Response<FaceBeautyEnableResult>> {
    override fun apply(it: Response<FaceBeautyEnableResult>): Response<FaceBeautyEnableResult> {
        if ((it.code() != HttpURLConnection.HTTP_OK && it.code() != HttpURLConnection.HTTP_CREATED) || it.body() == null) {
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

        } else {
            // Cache the server's setting on the application before passing the response on
            ZheFanApplication.getInstance().faceBeautyEnable = it.body()!!.face_beauty_enable
        }
        // Only the success path gets here, since every failure branch above throws; returning the
        // Response keeps the status code and headers available downstream.
        return it
    }
}
