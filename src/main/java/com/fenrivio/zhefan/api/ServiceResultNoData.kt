/*
 * Reply body whose message starts empty rather than null.
 */
package com.fenrivio.zhefan.api

import java.io.Serializable

/**
 * Body of a reply that carries only a message; results with data extend it.
 */
open class ServiceResultNoData : Serializable {
    var message: String = ""
}
