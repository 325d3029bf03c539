/*
 * Serializable record of one photographer: uid, mobile and nickname, each nullable.
 */
package com.fenrivio.zhefan.api.result

import java.io.Serializable

data class EventPhotographer(val uid: String?, val mobile: String?, val nickname: String?) : Serializable
