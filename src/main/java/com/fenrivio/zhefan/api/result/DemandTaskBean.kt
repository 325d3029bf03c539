/*
 * Holds one demand task; as a data class, equality compares all nine fields.
 */
package com.fenrivio.zhefan.api.result

data class DemandTaskBean(
    var id: Long,
    var type: Int,
    var title: String,
    var location: String,
    var customer_count: Int,
    var start_date: String,
    var contact_wechat: String,
    var description: String,
    var status: Int
)
