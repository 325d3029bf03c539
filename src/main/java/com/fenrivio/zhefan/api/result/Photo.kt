/*
 * Holds one photo record with its times, location, face status, URLs and an optional photographer,
 * and can be passed whole through Java serialization. Equality and hashing are overridden to use
 * uuid alone, so two records with the same uuid but different fields count as the same photo in
 * sets and maps.
 */
package com.fenrivio.zhefan.api.result

import java.io.Serializable

data class Photo(
        var id: Long,
        var captured_at: String,
        var created_at: String,
        var event_uuid: String,
        var expired_in: String,
        var face_failed_message: String,
        var face_status: Int,
        var key: String,
        var latitude: String,
        var longitude: String,
        var status: Int,
        var type: Int,
        var updated_at: String,
        var url: String,
        var origin_url: String,
        var user_uuid: String,
        var uuid: String,
        /**
         * 拍摄时间
         */
        var captured_time: Long,
        /**
         * 上传时间
         */
        var created_time: Long,
        /**
         * 原图大小
         */
        var size: Long,
        var free: Int,
        var photographer: PhotographerBean?) : Serializable {

    /**
     * Any other type, including null, is unequal; id, url and every other field are ignored when
     * comparing.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Photo) {
            uuid == other.uuid
        } else false
    }

    /**
     * Must stay in step with equals: both rely on uuid alone, so equal photos land in the same
     * hash bucket.
     */
    override fun hashCode(): Int {
        return uuid.hashCode()
    }

    /**
     * Hand-written; it lists every field in declaration order, with photographer printed through
     * its own toString.
     */
    override fun toString(): String {
        return "Photo(id=$id, captured_at=$captured_at, created_at=$created_at, event_uuid=$event_uuid, expired_in=$expired_in, face_failed_message=$face_failed_message, face_status=$face_status, key=$key, latitude=$latitude, longitude=$longitude, status=$status, type=$type, updated_at=$updated_at, url=$url, origin_url=$origin_url, user_uuid=$user_uuid, uuid=$uuid, captured_time=$captured_time, created_time=$created_time, size=$size, free=$free, photographer=$photographer)"
    }


}
