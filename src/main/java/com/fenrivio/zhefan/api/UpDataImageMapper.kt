/*
 * Turns an image upload response into its ImageUploadInfo. Otherwise it throws a Throwable whose
 * text comes from the parsed error body, the response body's message or the HTTP reason phrase,
 * depending on the status.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.ImageUploadInfo
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * @Description: 上传图片
 */
object UpDataImageMapper : Function<Response<ImageUploadInfo>, ImageUploadInfo> {
    override fun apply(response: Response<ImageUploadInfo>): ImageUploadInfo =
        if (response.code() != 201 && response.code() != 200){
            if (response.code() >= 400) {
                try {
                    if (response.errorBody() == null) {
                        throw Throwable(response.message())
                    }
                    val gson = Gson()
                    val errorResult: ErrorResult? = gson.fromJson(response.errorBody()!!.string(), ErrorResult::class.java)
                    if (errorResult != null && !TextUtils.isEmpty(errorResult.message)){
                        throw Throwable(errorResult.message)
                    }
                    throw Throwable(response.message())
                } catch (e: Exception){
                    throw Throwable(response.message())
                }
            }
            // For a status under 400 such as 304, the message of a present body becomes the error
            // text.
            if (response.body() == null){
                throw Throwable(response.message())
            }
            val result = response.body()!!
            throw Throwable(result.message)
        }else{
            if (response.body() == null){
                throw Throwable(response.message())
            }
            response.body()!!
        }
}
