/*
 * Serializable set of identity fields: name, id card number, bank card, mobile, and the uids of
 * the front and back id card images.
 */
package com.fenrivio.zhefan.api.request

import java.io.Serializable

class RealNameRequest: Serializable {
    var bank_card:String?=null
    var front_idcard_image_uid:String?=null
    var back_idcard_image_uid:String?=null
    var idcard:String?=null
    var mobile:String?=null
    var name:String?=null
}
