package com.fenrivio.zhefan.api.result

import java.io.Serializable

/**
 * Common base of the journal rows (all, month, day).
 */
open class JournalBean : Serializable
