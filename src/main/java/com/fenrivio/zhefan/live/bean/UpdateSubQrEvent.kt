package com.fenrivio.zhefan.live.bean

/**
 * The sub QR code with this uuid got a new title.
 */
data class UpdateSubQrEvent(val uuid: String?, val title: String?)
