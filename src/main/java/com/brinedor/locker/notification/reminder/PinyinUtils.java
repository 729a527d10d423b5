/*
 * getFirstLetter maps Latin letters directly and sends other characters through their GB2312
 * encoding. Because its level-1 Chinese block is ordered by pinyin, a range search over
 * area/position codes yields the initial. getCharType is a separate classifier by Unicode range.
 */
package com.brinedor.locker.notification.reminder;

import java.io.UnsupportedEncodingException;

/**
 * Index letters for app names, including the pinyin initial of a Chinese character.
 */
public class PinyinUtils {

    public enum CharType {
        NUM, CHINESE, ALPHABET, ELSE
    }

    /**
     * GB2312 area/position codes ((hi - 160) * 100 + (lo - 160)) where each initial starts; the
     * level-1 characters (1601..5589) are ordered by pinyin. The last entry closes the range.
     */
    private static final int[] BOUNDARIES = {
            1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590
    };
    /**
     * LETTERS[i] covers codes from BOUNDARIES[i] up to but not including BOUNDARIES[i + 1]. Pinyin
     * syllables do not start with I, U or V, so those letters are absent.
     */
    private static final char[] LETTERS = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'
    };

    public static CharType getCharType(char c) {
        if (c >= '0' && c <= '9') {
            return CharType.NUM;
        }
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return CharType.ALPHABET;
        }
        if (c >= '\u4e00' && c <= '\u9fa5') {
            return CharType.CHINESE;
        }
        return CharType.ELSE;
    }

    /**
     * Upper-case initial: the letter itself, or for a Chinese character its pinyin initial. '#'
     * when unknown (digits, symbols, characters outside GB2312 level 1).
     */
    public static char getFirstLetter(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return Character.toUpperCase(c);
        }
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return '#';
        }
        // ASCII, and characters GB2312 cannot encode, come out as a single byte, so both return
        // '#'.
        if (bytes.length != 2) {
            return '#';
        }
        // Example: bytes 0xB0 0xA1 give (176 - 160) * 100 + (161 - 160) = 1601, the first
        // boundary, so the loop returns 'A'.
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        // Bounded by LETTERS.length so BOUNDARIES[i + 1] stays in range. Codes below 1601, or 5590
        // and above, match nothing and fall through to '#'.
        for (int i = 0; i < LETTERS.length; i++) {
            if (code >= BOUNDARIES[i] && code < BOUNDARIES[i + 1]) {
                return LETTERS[i];
            }
        }
        return '#';
    }
}
