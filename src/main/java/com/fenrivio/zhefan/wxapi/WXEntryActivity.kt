/*
 * Receives the result of a WeChat login and passes it to bindWeixin. onCreate builds the SDK API
 * with the configured app id and hands the launching intent to handleIntent, which calls back
 * onReq or onResp here. A successful SendAuth response sends its code to bindWeixin behind a
 * loading dialog, then shows a toast for success or failure and closes. Other successful responses
 * just close, and requests are ignored.
 */
package com.fenrivio.zhefan.wxapi

import android.os.Bundle

import com.luck.picture.lib.tools.ToastUtils
import com.fenrivio.zhefan.api.ApiModel
import com.fenrivio.zhefan.api.config.Configuration
import com.fenrivio.zhefan.base.BaseActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信登录
 */
class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {
    private val TAG = "WXEntryActivity"
    private val RETURN_MSG_TYPE_LOGIN = 1 //登录
    private val RETURN_MSG_TYPE_SHARE = 2 //分享
    private lateinit var createWXAPI: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createWXAPI = WXAPIFactory.createWXAPI(
            this,
            Configuration.wx_appid,
            false
        )
        // Must follow the assignment above; this activity is the handler the SDK calls back.
        createWXAPI.handleIntent(intent, this)
    }

    override fun onResp(baseResp: BaseResp?) {
        // A null response compares as null here and is skipped, like any non-OK code.
        if (baseResp?.errCode == BaseResp.ErrCode.ERR_OK) {
            //登录回调
            if (baseResp is SendAuth.Resp) {
                val resp = baseResp as SendAuth.Resp
                var code = resp.code
                showLoadingDialog()
                ApiModel
                    .getInstance()
                    .bindWeixin(code)
                    .compose(bindToLifecycle())
                    .subscribe({
                        dismissLoadingDialog()
                        ToastUtils.s(this,"绑定成功")
                        // Both outcomes hide the dialog and close the activity.
                        finish()
                    },{
                        dismissLoadingDialog()
                        ToastUtils.s(this,"绑定失败")
                        finish()
                    })
            }else{
                finish()
            }
        }
    }

    override fun onReq(baseReq: BaseReq?) {
        when (baseReq?.getType()) {
            ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX -> {
            }
            else -> {
            }
        }
    }

}
