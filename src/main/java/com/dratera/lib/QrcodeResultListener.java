/*
 * Callback for a scanned QR code link, given both the full URL and a path.
 */
package com.dratera.lib;

/**
 * 扫描到二维码链接时回调
 */
public interface QrcodeResultListener {
    void onNewChange(String fullUrl, String path);
}
