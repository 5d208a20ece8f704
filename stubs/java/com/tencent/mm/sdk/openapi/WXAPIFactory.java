/*
 * Stand-in for the WeChat SDK and the WeChat app (sign-in service). It grants nothing real: a
 * sign-in request is answered at once, as WeChat would, by starting the app's wxapi entry
 * (<...>.wxapi.WXEntryActivity) with a code. The code names a local WeChat identity of this device
 * (made once and kept); the stand-in of WeChat's server (stubs/server, api.weixin.qq.com) trades
 * it for an access token and the user's info.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public final class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendAuth.Req)) {
                    return false;
                }
                SharedPreferences sp = context.getSharedPreferences("wechat_standin", Context.MODE_PRIVATE);
                if (!sp.contains("openid")) {
                    sp.edit().putString("openid", "o" + UUID.randomUUID().toString().replace("-", "")).commit();
                }
                try {
                    for (ActivityInfo a : context.getPackageManager().getPackageInfo(context.getPackageName(),
                            PackageManager.GET_ACTIVITIES).activities) {
                        if (a.name.endsWith(".wxapi.WXEntryActivity")) {
                            context.startActivity(new Intent().setClassName(context, a.name)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra("code", sp.getString("openid", null) + "." + UUID.randomUUID())
                                    .putExtra("state", ((SendAuth.Req) req).state));
                            return true;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // no entry to answer
                }
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("code")) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.code = intent.getStringExtra("code");
                resp.state = intent.getStringExtra("state");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
