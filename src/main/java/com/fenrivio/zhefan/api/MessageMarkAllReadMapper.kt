/*
 * Returns the body of a successful mark-all-read reply and turns every other reply into a thrown
 * Throwable. Success needs code 200 or 201 and a non-null body. A 200 with no body falls to the
 * last branch and throws the HTTP reason phrase.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * 一键已读
 */
object MessageMarkAllReadMapper : Function<Response<ServiceResultNoData>,ServiceResultNoData> {
    override fun apply(it: Response<ServiceResultNoData>): ServiceResultNoData {
        if ((it.code()==200 || it.code()==201) && it.body()!=null) {
            return it.body()!!
        }else if(it.code()>=400) {
            try {
                if(it.errorBody()==null) throw Throwable(it.message())
                val gson= Gson()
                val error=gson.fromJson<ErrorResult>(it.errorBody()!!.string(), ErrorResult::class.java)
                if(error!=null && !TextUtils.isEmpty(error.message)) {
                    throw Throwable(error.message)
                }else {
                    throw Throwable(it.message())
                }
            }catch (exception: Exception) {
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
