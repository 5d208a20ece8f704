/*
 * Stand-in for the Tencent Weibo sign-in page. It grants nothing real: it returns at once with a
 * local identity of this device (made once and kept) as "accesstoken" and "uid".
 */
package com.tecent.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Random;
import java.util.UUID;

public class TCAuthWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("tcweibo_standin", Context.MODE_PRIVATE);
        if (!sp.contains("uid")) {
            sp.edit().putString("uid", String.valueOf(100000 + new Random().nextInt(900000)))
                    .putString("token", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        Intent data = new Intent();
        data.putExtra("accesstoken", sp.getString("token", null));
        data.putExtra("uid", sp.getString("uid", null));
        setResult(RESULT_OK, data);
        finish();
    }

    static boolean isGranted(Context context, String token, String uid) {
        SharedPreferences sp = context.getSharedPreferences("tcweibo_standin", Context.MODE_PRIVATE);
        return token != null && token.equals(sp.getString("token", null)) && uid != null
                && uid.equals(sp.getString("uid", null));
    }
}
