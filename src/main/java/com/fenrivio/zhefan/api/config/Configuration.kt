/*
 * Keeps process-wide mutable settings in a single shared object.
 */
package com.fenrivio.zhefan.api.config

object Configuration{
    var taskDetailPictrureSelect = true
    var wx_appid = "YOUR_WX_APP_ID"
    var jwt_token = "YOUR_JWT_TOKEN"
}
