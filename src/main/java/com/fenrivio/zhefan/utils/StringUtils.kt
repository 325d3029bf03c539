package com.fenrivio.zhefan.utils
// TEMP-PLACEHOLDER: replaced by the support branch at merge
object StringUtils {
    fun getUUID(length: Int): String = java.util.UUID.randomUUID().toString().replace("-", "").substring(0, length)
}
