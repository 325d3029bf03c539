package com.fenrivio.zhefan.select.event

/**
 * A photo with this uuid was deleted.
 */
class DeletePhoto(val uuid: String?)
