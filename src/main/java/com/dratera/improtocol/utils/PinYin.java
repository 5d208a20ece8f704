/*
 * Converts text to lower-case pinyin without tones, one char at a time, through pinyin4j. It uses
 * one shared output format that is set up once in a static block.
 */
package com.dratera.improtocol.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells a name in pinyin for sorting and letter grouping: "张三a" gives "zhangsana".
 */
public class PinYin {
    /**
     * Shared by every call and configured only in the static initializer below.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // ü is written as the letter v.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Characters without a pinyin reading are kept, letters in lower case.
     */
    public static String getPinYin(String text) {
        StringBuilder sb = new StringBuilder();
        // text must not be null.
        for (char c : text.toCharArray()) {
            // Stays null if the format is rejected, so the char is then copied as it is.
            String[] readings = null;
            try {
                // pinyin4j gives null for chars that are not Chinese characters, which sends them
                // to the else branch.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            }
            if (readings != null && readings.length > 0) {
                // A char with several readings uses only the first, which may not be the reading
                // meant in context.
                sb.append(readings[0]);
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }
}
