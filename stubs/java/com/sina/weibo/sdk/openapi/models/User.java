/* Stand-in for the Sina Weibo SDK: a user as users/show returns it (d screen name, n gender). */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String a;
    public String d;
    public String n;

    public static User a(String json) {
        try {
            JSONObject o = new JSONObject(json);
            User u = new User();
            u.a = o.optString("id");
            u.d = o.optString("screen_name");
            u.n = o.optString("gender");
            return u;
        } catch (JSONException e) {
            return null;
        }
    }
}
