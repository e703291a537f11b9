/*
 * String helpers for display and parsing: lenient number parsing, size and count text with a "万"
 * suffix, colored and Arial-font spans, dates from second or millisecond timestamps, truncation by
 * encoded byte length, hex encoding, and turning the Md5Utils.md5 result into a decimal string.
 * Each method stands alone, and none keeps state between calls.
 */
package com.zaltatro.shortvideo.common.util;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.shortvideo.common.helper.ArialTypefaceSpan;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.DateFormat;
import java.util.Date;

public class StringUtils2 {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static String formatSize(long bytes) {
        if (bytes <= 0) {
            return String.format("0.0M");
        }
        // Any positive size under 100 KiB shows the floor value "0.1M".
        if (bytes > 0 && bytes < 100 * 1024) {
            return "0.1M";  // 最小0.1M
        }
        float size = bytes / 1024f / 1024f;
        // Formats in MiB with one decimal in the default locale: 1,572,864 bytes gives "1.5M",
        // 153,600 bytes gives "0.1M".
        String sizeString = String.format("%.1f", Float.valueOf(size));
        return sizeString + "M";
    }

    /**
     * 先取md5，再将16进制结果转换成10进制
     * 出错时返回已累加的部分结果
     */
    public static String hexToDecimal(String hes) {
        String result = "0";
        BigInteger num = new BigInteger("0");
        try {
            BigInteger length = new BigInteger("16");
            hes = Md5Utils.md5(hes);
            int len = hes.length();
            BigInteger temp = null;
            char c = '0';
            BigInteger base = null;
            for (int i = 0; i < len; i++) {
                c = hes.charAt(i);
                // Each character is read as a base-16 digit and weighted by 16 to the power of its
                // distance from the end, so "1f" gives 1*16 + 15 = 31.
                temp = new BigInteger(c + "", 16);
                base = length.pow(len - 1 - i);
                temp = temp.multiply(base);
                num = num.add(temp);
            }
            result = num.toString();
        } catch (Exception e) {
            result = num.toString();
        }
        return result;
    }

    public static int parseIntOrDefault(String str, int def) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return def;
        }
    }

    public static long parseLongOrDefault(String str, int def) {
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            return def;
        }
    }

    public static float parseFloatOrDefault(String str, float def) {
        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * 超过1万时转成x.x万，数字部分使用Arial字体
     */
    public static SpannableStringBuilder formatCountSpannable(int count) {
        SpannableStringBuilder builder;
        // Only counts above 10000 are scaled, so 10000 itself stays "10000". 12345 gives "1.2万"
        // and 19999 rounds to "2.0万".
        if (count > 10000) {
            double num = (double) count / 10000;
            String tmp = String.format("%.1f", Double.valueOf(num));
            String str = tmp + "万";
            builder = new SpannableStringBuilder(str);
            // The span ends one character early so the trailing "万" keeps the default font.
            builder.setSpan(new ArialTypefaceSpan(), 0, str.length() - 1, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            String tmp = count + "";
            builder = new SpannableStringBuilder(tmp);
            // Here every character is a digit, so the span covers the whole text.
            builder.setSpan(new ArialTypefaceSpan(), 0, tmp.length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * 超过1万时显示x.x万，否则显示原数字
     */
    public static String formatCount(int count) {
        String s = "";
        if (count > 10000) {
            double num = (double) count / 10000;
            String tmp = String.format("%.1f", Double.valueOf(num));
            s = tmp + "万";
        } else {
            s += count;
        }

        return s;

    }

    /**
     * 将str中的第一个匹配的target用color染色
     */
    public static CharSequence highlight(String str, String target, int color) {
        CharSequence spannable = str;
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(target)) {
            // When nothing is colored the input String itself is returned, not a
            // SpannableStringBuilder.
            return spannable;
        }
        int start = str.indexOf(target);
        if (start < 0) {
            return spannable;
        }

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spannable = new SpannableStringBuilder(str);
        ((SpannableStringBuilder) spannable).setSpan(colorSpan, start, start + target.length(), SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    public static String nullToEmpty(String str) {
        return isEmpty(str) ? "" : str;
    }

    public static String formatDate(DateFormat dateFormat, long timestamp) {
        // 如果是秒级别 就转成毫秒
        if (String.valueOf(timestamp).length() < 13) {
            // Any value printed with fewer than 13 characters is taken as seconds, so 1234567890
            // becomes 1234567890000 ms.
            timestamp *= 1000;
        }
        return dateFormat.format(new Date(timestamp));
    }

    public static String substringByByteLength(String src, String charsetName, int byteLen, boolean isHead) throws UnsupportedEncodingException {
        String strRet = "";
        // Null, empty or whitespace-only input returns "".
        if (src == null || "".equals(src.trim())) {
            return "";
        } else {
            if (charsetName != null && !"".equals(charsetName)) {
                byte[] bytes = src.getBytes(charsetName);
                if (byteLen <= 0) {
                    return "";
                } else if (byteLen >= bytes.length) {
                    return src;
                } else {
                    int strLen;
                    if (isHead) {
                        // A multibyte character cut at byteLen decodes to one replacement
                        // character, so the count can include one character too many. UTF-8 "中文"
                        // with byteLen 4 decodes to two characters, the substring "中文" is 6 bytes,
                        // over 4, and the next branch trims it to "中".
                        strLen = (new String(bytes, 0, byteLen, charsetName)).length();
                        strRet = src.substring(0, strLen);
                        if (strRet != null && !"".equals(strRet.trim())) {
                            byte[] bs = strRet.getBytes(charsetName);
                            if (bs.length > byteLen) {
                                strRet = src.substring(0, strLen - 1);
                            }
                        }
                    } else {
                        // Decoding the bytes before the kept tail plus one gives the tail's start
                        // index. "abcdef" with byteLen 2: 5 bytes decode to "abcde", the start
                        // index is 4, and the result is "ef".
                        strLen = bytes.length - byteLen + 1;
                        String str = new String(bytes, 0, strLen, charsetName);
                        strLen = str.length() - 1;
                        strRet = src.substring(strLen);
                        if (strRet != null && !"".equals(strRet.trim())) {
                            byte[] bs = strRet.getBytes(charsetName);
                            if (bs.length > byteLen) {
                                // If a cut character pulled the start one place too far left, the
                                // tail is moved right by one character to fit byteLen.
                                strRet = src.substring(strLen + 1);
                            }
                        }
                    }

                    return strRet;
                }
            } else {
                throw new UnsupportedEncodingException("subStrByByteLen方法，必须指定编码格式");
            }
        }
    }

    public static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, and single digits are
            // zero-padded, so 0x0A gives "0a" and -1 gives "ff".
            String hex = Integer.toHexString(digest[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
