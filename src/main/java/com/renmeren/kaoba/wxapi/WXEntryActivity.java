/*
 * Receives WeChat's callback intent, passes it to the SDK's handleIntent with itself as the event
 * handler, and finishes at once without showing a view of its own. A successful sign-in answer
 * stores its code through PreferenceUtil, where the login screen can pick it up.
 */
package com.renmeren.kaoba.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.utils.WeChatUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Where WeChat hands back its answer to the sign-in request: the code is kept for the login
 * screen, which trades it for the user's info when it comes back to the front.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, WeChatUtil.APP_ID).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Answers that are not sign-in answers, and any non-zero error code, store nothing and
		// leave the earlier code in place.
		if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
			PreferenceUtil.setWechatCode(((SendAuth.Resp) resp).code);
		}
	}
}
