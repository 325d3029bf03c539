/*
 * Handles the result of saving after-sales contact details. On 200 or 201 it copies the submitted
 * WeChat and mobile values into the cached userInfo and returns a message for display. Otherwise
 * it throws a Throwable with the server's or the HTTP message. Unlike the sibling mappers it is a
 * class, because it carries the submitted values, and a null body does not count as a failure.
 */
package com.fenrivio.zhefan.api

import android.text.TextUtils
import com.google.gson.Gson
import com.fenrivio.zhefan.ZheFanApplication
import io.reactivex.functions.Function
import retrofit2.Response

/**
 *@Description:修改售后请求结果
 */
class SaveAfterSalesMapper(private val afterSalesServiceWechat:String,private val afterSalesServiceMobile:String) : Function<Response<ServiceResultNoData>, String>{
    override fun apply(response: Response<ServiceResultNoData>): String =
        if (response.code() != 200 && response.code() != 201){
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
                if (response.body() == null){
                    throw Throwable(response.message())
                }
                val result = response.body()!!
                throw Throwable(result.message)
        }else{
            val zheFanApplication = ZheFanApplication.getInstance()
            val userInfo = zheFanApplication.userInfo
            if (userInfo != null){
                // Empty values are skipped, so a blank field does not overwrite the cached
                // contact.
                if (!TextUtils.isEmpty(afterSalesServiceWechat)){
                    userInfo.after_sales_service_wechat = afterSalesServiceWechat
                }
                if (!TextUtils.isEmpty(afterSalesServiceMobile)){
                    userInfo.after_sales_service_mobile = afterSalesServiceMobile
                }
                ZheFanApplication.getInstance().userInfo = userInfo
            }
            // Falls back to a fixed success text when the body is null.
            if (response.body() != null){
                response.body()!!.message
            }else{
                "修改成功"
            }
        }
}
