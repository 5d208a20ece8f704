/*
 * Decodes an image file scaled down by a power of two so that its larger side fits within maxSize.
 */
package com.dratera.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按尺寸缩小解码图片
 */
public class ImageResizer {

    /**
     * 解码图片，宽和高都不超过maxSize(按2的幂缩小)，解码失败时返回null
     */
    public static Bitmap decodeBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size and allocates no pixels; a file that cannot be decoded leaves the
        // size at 0 or less.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        int sample = 1;
        // Doubles until the larger side divided by sample is at most maxSize. For 3000x2000 with
        // maxSize 800 it tries 3000, then 1500, then 750, giving sample 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSize)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
