package com.fenrivio.zhefan.api

/**
 * An error that keeps the HTTP status (207 = some photos failed, 488 = photo limit reached) and,
 * for photo updates, the photos concerned.
 */
class ErrorCodeThrowable(val code: Int, message: String?, val photos: ArrayList<String>? = null) : Throwable(message)
