/*
 * Returns the task photo count body when the reply is 200 or 201 and has a body. Otherwise it
 * throws a Throwable: the error body's message for codes of 400 and above, the body's message for
 * other codes, and the HTTP reason phrase when neither is there.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.TaskPhotoCountBean
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * 获取任务照片数量
 */
object TaskPhotoCountMapper: Function<Response<TaskPhotoCountBean>, TaskPhotoCountBean> {
    override fun apply(it: Response<TaskPhotoCountBean>): TaskPhotoCountBean {
        if ((it.code()==200 || it.code()==201) && it.body()!=null) {
            return it.body()!!
        }else if(it.code()>=400) {
            try {
                if(it.errorBody()==null) throw Throwable(it.message())
                val gson=Gson()
                val error=gson.fromJson<ErrorResult>(it.errorBody()!!.string(), ErrorResult::class.java!!)
                // An error body with an empty or missing message falls back to the reason phrase,
                // so {"message":""} on a 404 throws "Not Found".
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
