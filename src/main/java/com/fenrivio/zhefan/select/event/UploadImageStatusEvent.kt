package com.fenrivio.zhefan.select.event

import com.fenrivio.zhefan.service.FileUUidBean

/**
 * The upload state of this file changed.
 */
class UploadImageStatusEvent(val fileUUidBean: FileUUidBean?)
