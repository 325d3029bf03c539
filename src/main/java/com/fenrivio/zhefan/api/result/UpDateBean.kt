/*
 * Describes an update check: whether one exists or is forced, review state, version, description,
 * links and message.
 */
package com.fenrivio.zhefan.api.result

import java.io.Serializable

data class UpDateBean(
    var has_update: Boolean,
    var force: Boolean,
    var has_review: Boolean,
    var version: String,
    var description: String,
    var url: String,
    var download_url: String,
    var in_review_version: String,
    var message: String
) : Serializable
