/*
 * Keeps the IM server's addresses in one lazily created singleton. Its fields stay null until
 * their setters run. Only host is used to build another value, the group avatar address; the other
 * fields are returned as they were set.
 */
package com.dratera.improtocol;

/**
 * Where the IM server is, as the application gives it at start.
 */
public class IMServerConfig {
    private static IMServerConfig instance = null;

    private String loginUrl;
    private String url;
    private String host;
    private String hostName;
    private String fixedLoginUrl;
    private long serverId;

    public static synchronized IMServerConfig getInstance() {
        if (instance == null) {
            instance = new IMServerConfig();
        }
        return instance;
    }

    /**
     * The picture of a group that has none of its own, drawn by the server from its members.
     */
    public static String getGroupAvatarUrl(long groupId, long userId) {
        return "http://" + getInstance().host + "/m_group/avatar.imapi?gid=" + groupId + "&uid=" + userId;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    /**
     * The proxy service that takes the transactions.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setFixedLoginUrl(String fixedLoginUrl) {
        this.fixedLoginUrl = fixedLoginUrl;
    }

    public long getServerId() {
        return serverId;
    }
}
