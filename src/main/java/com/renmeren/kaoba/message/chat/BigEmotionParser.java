/*
 * Lists the big emotions from paired string-array resources and loads their images from assets.
 * getItems reads the default package first and then xht, so in the returned list every default
 * emotion comes before the xht ones. The list is rebuilt on every call.
 */
package com.renmeren.kaoba.message.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renmeren.kaoba.R;
import com.dratera.improtocol.utils.FileManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The big emotions shipped in assets: the default package (big_emotion_*, no package name) and
 * the "xht" package (xht_emotion_*); *_img_name are the image names, *_img_emotion their texts. Images are found by FileManager.getEmotionPath.
 */
public class BigEmotionParser {

    public static final String PKG_XHT = "xht";

    public static List<BigEmotionParser$BigEmotionItem> getItems(Context context) {
        List<BigEmotionParser$BigEmotionItem> items = new ArrayList<BigEmotionParser$BigEmotionItem>();
        addItems(context, items, R.array.big_emotion_img_name, R.array.big_emotion_img_emotion, null);
        addItems(context, items, R.array.xht_emotion_img_name, R.array.xht_emotion_img_emotion, PKG_XHT);
        return items;
    }

    private static void addItems(Context context, List<BigEmotionParser$BigEmotionItem> items, int namesId,
            int emotionsId, String pkg) {
        String[] names = context.getResources().getStringArray(namesId);
        String[] emotions = context.getResources().getStringArray(emotionsId);
        // Names and texts are paired by index. When the arrays differ in length, the extra entries
        // of the longer one are skipped. For example, 10 names and 9 texts give 9 items.
        for (int i = 0; i < names.length && i < emotions.length; i++) {
            items.add(new BigEmotionParser$BigEmotionItem(names[i], emotions[i], pkg));
        }
    }

    /**
     * The emotion's image from assets, null when there is none.
     */
    public static Bitmap loadBitmap(Context context, String emotionName, String pkg) {
        String path = FileManager.getEmotionPath(emotionName, pkg);
        if (path == null) {
            return null;
        }
        // Any failure, such as a missing asset, returns null. decodeStream itself also returns
        // null for data it cannot decode.
        try {
            InputStream in = context.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
