/*
 * Corrects a decoded photo's orientation using the EXIF orientation tag in its file.
 */
package com.dratera.lib.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片方向处理
 */
public class ScreenTool {

    /**
     * 按照照片文件的EXIF方向旋转bitmap，不需要旋转或读不到方向时返回null
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        int degrees;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to an angle. A missing, normal, mirrored or
            // transposed orientation gives 0, so nothing is rotated.
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            return null;
        }
        // Callers get null both when no rotation is needed and when the bitmap is null, so null
        // means keep the original bitmap.
        if (degrees == 0 || bitmap == null)
            return null;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // Builds a new filtered bitmap; width and height swap for 90 and 270 degrees, and the
        // source bitmap is left as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
