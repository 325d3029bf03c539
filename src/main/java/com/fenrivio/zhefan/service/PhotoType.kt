/*
 * Tells whether a queued photo came from the phone or a PTP camera.
 */
package com.fenrivio.zhefan.service

/**
 *照片类型
 */
enum class PhotoType{
    Phone,Camera_PTP
}
