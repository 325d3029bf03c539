/*
 * Returns the task income body from a 200 or 201 reply that has one. Every other reply becomes a
 * thrown Throwable: the JSON error message for codes of 400 and above, otherwise the body's
 * message or the HTTP reason phrase.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.api.result.TaskIncomeInfo
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * 获取任务收入信息
 */
object TaskIncomeMapper : Function<Response<TaskIncomeInfo>, TaskIncomeInfo> {
    override fun apply(it: Response<TaskIncomeInfo>): TaskIncomeInfo {
        if ((it.code()==200 || it.code()==201) && it.body()!=null) {
            return it.body()!!
        }else if(it.code()>=400) {
            // If the error body is missing, can't be read or isn't valid JSON, the reason phrase
            // is thrown instead.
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
            // Codes below 400 other than 200 and 201, such as 204 or 302, and a 200 with no body
            // all end up in this branch.
            if(it.body()!=null) {
                throw Throwable(it.body()!!.message)
            }else {
                throw Throwable(it.message())
            }
        }
    }

}
