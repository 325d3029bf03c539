package standin;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * A stand-in for the WeChat app (not installed here), for the tests and the start: it answers an
 * app's SendAuth request the way WeChat does, through the SDK's own channel (MMessageActV2, sent
 * from the "com.tencent.mm" package with the open-API token), so the SDK in the app's
 * wxapi.WXEntryActivity accepts it. The started intent is what the caller then launches.
 */
public final class WeChatStandIn {

    private WeChatStandIn() {
    }

    /** The user agreed in WeChat: an OK SendAuth.Resp carrying the one-time authorisation code. */
    public static void sendAuthResp(Context app, String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
    }
}
