/*
 * Single entry point that hands out the shared instance of each engine API, so callers depend on
 * the interfaces rather than the implementations.
 */
package com.renmeren.kaoba.engine;

import android.content.Context;

public class KBEngineFactory {

    public static KBEngineAPI getEngineApi() {
        return KBEngineAPIImpl.getInstance();
    }

    public static KBExamApi getExamApi() {
        return KBExamApiImpl.getInstance();
    }

    public static KBLoginApi getLoginApi() {
        return KBLoginApiImpl.getInstance();
    }

    public static KBFindApi getFindApi() {
        return KBFindApiImpl.getInstance();
    }

    /**
     * Only the profile API needs a Context, which is passed on to its getInstance.
     */
    public static ZHProfileApi getProfileApi(Context context) {
        return ZHProfileImpl.getInstance(context);
    }
    
    public static KBPlayApi getPlayApi() {
        return KBPlayApiImpl.getInstance();
    }
}
