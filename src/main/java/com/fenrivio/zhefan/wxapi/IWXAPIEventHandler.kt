/*
 * Declares callbacks for requests and responses delivered from WeChat's open SDK.
 */
package com.fenrivio.zhefan.wxapi

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp

interface IWXAPIEventHandler {
    fun onReq(baseReq: BaseReq?)
    fun onResp(baseResp: BaseResp?)
}
