/*
 * Holds the server endpoints and picks them by the mode stored in StaticWrapper. Most getters
 * switch on that mode: modes 1 and 2 map to a fixed IP-based host, and mode 3 or any unknown value
 * maps to the named host. Whatever mode is set before a getter is called therefore decides the
 * address it returns. A few endpoints ignore the mode entirely.
 */
package com.renmeren.kaoba.app;

import com.dratera.lib.StaticWrapper;

public class Configuration {
    /**
     * The application writes this into StaticWrapper.setMode at startup; 3 selects the named-host
     * branch of every switch below.
     */
    public final static int MODE = 3;

    public static final String baseUrl = "http://www.studyhub.example/"; 
    
    /**
     * Built once from baseUrl when the class loads, so it does not follow the runtime mode.
     */
    public static final String upgradeUrl = baseUrl + "index.php?/m_other/checkupgrade_dianxin";

    /**
     * Returns the same login endpoint in every mode. It is passed to the IM client together with
     * getLoginUrl.
     */
    public static String getFixedLoginUrl() {
        return "https://203.0.113.10/m_user/login.imapi";
    }

    public static String getFixedLoginHost() {
        return "203.0.113.10";
    }

    /**
     * Modes 1 and 2 share the IP-based endpoint; 3 and any other value fall to the default named
     * host.
     */
    public static String getLoginUrl() {
        String loginUrl;
        switch (StaticWrapper.getMode()) {
            case 1:
            case 2:
                loginUrl = "https://203.0.113.20/m_user/login.imapi";
                break;
            case 3:
            default:
                loginUrl = "https://www.studyhub.example/m_user/login.imapi";
                break;
        }
        return loginUrl;
    }

    public static String getProxyServiceUrl() {
        String proxyUrl;
        switch (StaticWrapper.getMode()) {
            case 1:
            case 2:
                proxyUrl = "http://203.0.113.20/proxyservice";
                break;
            case 3:
            default:
                proxyUrl = "http://www.studyhub.example/proxyservice";
                break;
        }
        return proxyUrl;
    }

    /**
     * getHost and getHostName return the same value for every mode, but the IM client receives
     * them as two separate arguments.
     */
    public static String getHost() {
        String host;
        switch (StaticWrapper.getMode()) {
            case 1:
            case 2:
                host = "203.0.113.20";
                break;
            case 3:
            default:
                host = "www.studyhub.example";
                break;
        }
        return host;
    }

    public static String getHostName() {
        String hostName;
        switch (StaticWrapper.getMode()) {
            case 1:
            case 2:
                hostName = "203.0.113.20";
                break;
            case 3:
            default:
                hostName = "www.studyhub.example";
                break;
        }
        return hostName;
    }
    
    /*
     * for web
     */
    public static String getBaseUrl() {
        String url;
        switch (StaticWrapper.getMode()) {
            case 1:
            case 2:
                url = "http://203.0.113.20/";
                break;
            case 3:
            default:
                url = "http://www.studyhub.example/";
                break;
        }
        return url;
    }

    /**
     * All cases fall through to one value, so the mode has no effect here.
     */
    public static String getGroupShareBaseUrl() {
        String url;
        switch (StaticWrapper.getMode()) {
            case 1:
            case 2:
            case 3:
            default:
                url = "http://www.studyhub.example/web/ws_groupshare/";
                break;
        }
        return url;
    }
    
    /*
     * the url for group share
     */
    public static String getGroupShareIndexUrl() {
        String url;
        switch (StaticWrapper.getMode()) {
            case 1:
            case 2:
                url = "http://203.0.113.20/index.php?/group_share/index/";
                break;
            case 3:
            default:
                url = "http://www.studyhub.example/index.php?/group_share/index/";
                break;
        }
        return url;
    }
    
    /*
     * the url for exam relation
     */
    public static String getExamRelationUrl() {
    	return "http://www.studyhub.example/web/ws_examrelation/index/";
    }


    public static boolean debugEnabled = false;
}
