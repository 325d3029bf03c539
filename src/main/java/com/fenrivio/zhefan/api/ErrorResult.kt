/*
 * Holds the message field parsed from an error response's JSON body.
 */
package com.fenrivio.zhefan.api

import java.io.Serializable

class ErrorResult : Serializable{


    var message:String = ""
}
