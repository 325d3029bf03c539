/*
 * Checks the result of the readName request. A 200 or 201 with a body is returned as is, and every
 * other response becomes a thrown Throwable, which RxJava's map turns into an error.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import io.reactivex.functions.Function
import retrofit2.Response

/**
 * @Description: readName 请求结果
 */
object ReadNameMapper : Function<Response<ServiceResultNoData>, ServiceResultNoData> {
    override fun apply(response: Response<ServiceResultNoData>): ServiceResultNoData =
       if (response.code() != 200 && response.code() != 201 || response.body() == null){
               if (response.code() >= 400) {
                   try {
                       if (response.errorBody() == null) {
                           throw Throwable(response.message())
                       }
                       val gson = Gson()
                       // string() consumes the error body, so it is read only once here. Gson may
                       // yield null, for example on an empty body, which is why the type is
                       // nullable.
                       val errorResult: ErrorResult? = gson.fromJson(response.errorBody()!!.string(), ErrorResult::class.java)
                       if (errorResult != null && !TextUtils.isEmpty(errorResult.message)){
                           throw Throwable(errorResult.message)
                       }
                       throw Throwable(response.message())
                   } catch (e: Exception){
                       throw Throwable(response.message())
                   }
               }
               // Reached for codes below 400, such as a 204 with no body or a 302. These throw the
               // HTTP message or the body's own message.
               if (response.body() == null){
                   throw Throwable(response.message())
               }
               val result = response.body()!!
               throw Throwable(result.message)
       }else{
           response.body()!!
       }
}
