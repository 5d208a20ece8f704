/*
 * Collects text and file-block parameters in insertion order. encode turns only the text ones into
 * a form-encoded string, while toString also adds the file blocks as FILE(name,offset,length).
 * Null keys or values are ignored. Putting a key again replaces its value but keeps its first
 * position.
 */
package com.dratera.lib.async.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数: 文本参数和文件块参数(文件中从offset开始的length个字节)
 */
public class RequestParams {

    public static class FileBlock {
        public final File file;
        public final long offset;
        public final int length;

        public FileBlock(File file, long offset, int length) {
            this.file = file;
            this.offset = offset;
            this.length = length;
        }
    }

    /**
     * Package-private, so classes in this package can read them directly.
     */
    final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
    final LinkedHashMap<String, FileBlock> fileParams = new LinkedHashMap<String, FileBlock>();

    public void put(String key, String value) {
        if (key != null && value != null)
            urlParams.put(key, value);
    }

    public void put(String key, File file, long offset, int length) {
        if (key != null && file != null)
            fileParams.put(key, new FileBlock(file, offset, length));
    }

    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    public Map<String, FileBlock> getFileParams() {
        return fileParams;
    }

    /**
     * 文本参数的application/x-www-form-urlencoded形式
     */
    public String encode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : urlParams.entrySet()) {
                if (sb.length() > 0)
                    sb.append('&');
                // Both key and value are percent-encoded, and a space becomes '+'. For example,
                // put("q","a b") then put("n","1") gives q=a+b&n=1.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(encode());
        for (Map.Entry<String, FileBlock> e : fileParams.entrySet()) {
            // Keys and file names here are not encoded; key f with file a.jpg, offset 0 and length
            // 1024 adds f=FILE(a.jpg,0,1024).
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append("=FILE(")
                    .append(e.getValue().file.getName()).append(',').append(e.getValue().offset)
                    .append(',').append(e.getValue().length).append(')');
        }
        return sb.toString();
    }
}
