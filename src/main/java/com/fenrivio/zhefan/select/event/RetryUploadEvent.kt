package com.fenrivio.zhefan.select.event

import com.fenrivio.zhefan.service.FileUUidBean

/**
 * A failed upload should be queued again.
 */
class RetryUploadEvent(val fileUUidBean: FileUUidBean?)
