/*
 * Caches the task fee from ApiModel and forwards after-sales contact details to the API. getFee
 * returns the cached bean, or if none is cached it starts a background fetch and returns
 * TaskFeeBean.build() at once. The fetch stores its result in taskFee on success.
 */
package com.fenrivio.zhefan.live.model

import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.live.bean.TaskFeeBean

import io.reactivex.Single

object TaskModel {
    var taskFee: TaskFeeBean? = null
    @get:JvmName("fee") val fee: TaskFeeBean get() = getFee()
    fun getFee(): TaskFeeBean {
        return taskFee ?: run {
            feeApi().subscribe({}, {})
            return TaskFeeBean.build()
        }
    }

    fun feeApi(): Single<TaskFeeBean> {
        // If the request fails, retry(3) resubscribes up to three more times before the error
        // reaches the empty error handler.
        return ApiModel.instance.getTaskFree().retry(3)
                .doOnSuccess {
                    taskFee = it
                }
    }

    fun saveAfterSales(after_sales_service_mobile: String?,
                       after_sales_service_wechat: String?) {
        ApiModel.instance.saveAfterSales(after_sales_service_mobile, after_sales_service_wechat)
                .subscribe({}, {})
    }

}
