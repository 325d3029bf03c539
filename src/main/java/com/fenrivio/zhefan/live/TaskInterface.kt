/*
 * Contract of five methods through which an implementer receives a prize Int, a name, a
 * description, an optional promotion list and an optional user to delete.
 */
package com.fenrivio.zhefan.live

import com.fenrivio.zhefan.api.request.PromotionResult
import com.fenrivio.zhefan.api.result.BaseUserResult

interface TaskInterface {
    fun setPrize(prizeInt: Int)
    fun setName(string: String)
    fun setDiscount(promotion: List<PromotionResult>?)
    fun deleteUser(baseUserResult: BaseUserResult?)
    fun setDesc(string: String)
}
