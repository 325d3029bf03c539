/*
 * Returns a task's photographer information from a Retrofit response. A 200 or 201 reply must
 * carry a body, or else the HTTP reason phrase is thrown. Codes of 400 and above throw the message
 * read from the JSON error body. Any other code throws the body's message if there is one, or the
 * reason phrase.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.EventPhotographerResult
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * 获取任务的摄影师信息
 */
object TaskPhotographerMapper: Function<Response<EventPhotographerResult>, EventPhotographerResult> {
    override fun apply(it: Response<EventPhotographerResult>): EventPhotographerResult {
        if ((it.code()==201 || it.code()==200)) {
            if(it.body()!=null) {
                return it.body()!!
            }else {
                throw Throwable(it.message())
            }
        }else if(it.code()>=400) {
            try {
                if(it.errorBody()==null) throw Throwable(it.message())
                val gson=Gson()
                val error=gson.fromJson<ErrorResult>(it.errorBody()!!.string(), ErrorResult::class.java!!)
                if(error!=null && !TextUtils.isEmpty(error.message)) {
                    throw Throwable(error.message)
                }else {
                    throw Throwable(it.message())
                }
            }catch (exception : Exception) {
                throw Throwable(it.message())
            }
        }else {
            if(it.body()!=null) {
                throw Throwable(it.body()!!.message)
            }else {
                throw Throwable(it.message())
            }
        }
    }

}
