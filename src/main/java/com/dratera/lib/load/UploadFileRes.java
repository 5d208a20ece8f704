/*
 * Holds the data the server sends back for one uploaded block: only its url.
 */
package com.dratera.lib.load;

/**
 * 上传一块后服务器返回的data
 */
public class UploadFileRes {
    public String url;
}
