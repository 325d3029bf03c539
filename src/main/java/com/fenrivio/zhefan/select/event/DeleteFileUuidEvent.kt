package com.fenrivio.zhefan.select.event

import com.fenrivio.zhefan.service.FileUUidBean

/**
 * A queued file was dropped before it was uploaded.
 */
class DeleteFileUuidEvent(val fileUUidBean: FileUUidBean?)
