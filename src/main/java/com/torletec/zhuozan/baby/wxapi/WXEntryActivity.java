/*
 * Receives WeChat SDK responses and always closes itself afterwards. Login results go to the rest
 * of the app as a package-scoped broadcast with action com.torletec.zhuozan.baby.WECHAT_AUTH and a
 * code extra. Share results are handed to BaseWXEntryActivity.
 */
package com.torletec.zhuozan.baby.wxapi;

import android.content.Intent;
import android.util.Log;

import com.bilibili.socialize.share.core.ui.BaseWXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXEntryActivity extends BaseWXEntryActivity {

    private static final String TAG = "WXEntryActivity";

    @Override
    protected String d() {
        return "YOUR_WECHAT_APP_ID";
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "resp.errCode=" + resp.errCode + "，" + resp.errStr);
        // 类型 1 为登录授权，2 为分享
        switch (resp.errCode) {
            // The response type decides whether a result is broadcast here or passed to the base
            // class; a type 1 response with -2 matches no inner branch, so nothing is sent.
            case 0:
                if (resp.getType() == 1) {
                    sendAuthCode(resp);
                } else if (resp.getType() == 2) {
                    super.onResp(resp);
                }
                break;
            case -2:
                if (resp.getType() == 2) {
                    super.onResp(resp);
                }
                break;
            // Unlike 0 and -2, this code goes to the base class whatever the response type.
            case -3:
                super.onResp(resp);
                break;
            case -4:
                Log.e(TAG, "用户拒绝");
                break;
            // Any other code reaches login receivers as the literal "error" in the code extra, so
            // receivers must tell it apart from a real code.
            default:
                Intent intent = new Intent();
                intent.setAction("com.torletec.zhuozan.baby.WECHAT_AUTH");
                intent.setPackage(getPackageName());
                intent.putExtra("code", "error");
                sendBroadcast(intent);
                break;
        }
        // Runs after every branch, so the activity never stays open after a response.
        finish();
    }

    private void sendAuthCode(BaseResp resp) {
        // The cast holds because onResp calls this only for type 1 responses.
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        String code = authResp.code;
        Intent intent = new Intent();
        intent.setAction("com.torletec.zhuozan.baby.WECHAT_AUTH");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra("code", code);
        sendBroadcast(intent);
        Log.e(TAG, "用户同意");
    }
}
