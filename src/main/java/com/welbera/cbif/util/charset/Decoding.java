/*
 * Reverses an escape scheme in which a character is written as "@@" plus four hex digits, copying
 * all other text unchanged; for example "x@@0041y" becomes "xAy".
 */
package com.welbera.cbif.util.charset;

/**解码类
 *
 */
public class Decoding {
    /**解码方法
     * @param source String 要解码的字符串
     * @return String 解码后的字符串
     */
    public static String decode(String source) {
        String des = "";
        int len = source.length();
        int i = 0;
        int k = 0;
        String ts = "";
        char tc;
        // Each pass copies the text up to the next "@@" and then tries to decode the four
        // characters after it.
        while (true) {
            i = source.indexOf("@@", k);
            //如果没有转义字符了，就直接退出
            if (i == -1) {
                if (k < len) {
                    des = des + source.substring(k, len);
                }
                break;
            }
            des = des + source.substring(k, i);
            //不够一个转义字符长度也退出
            if (i + 6 > len) {
                des = des + source.substring(i, len);
                break;
            }
            //把要转义的字符串按十六进制解析为字符
            ts = source.substring((i + 2), (i + 6));
            try {
                tc = (char) Integer.parseInt(ts, 16);
                des += tc;
                k = i + 6;
            } catch (Exception ex) {
                des += "@";
                k = i + 1;
            }
        }
        return des;
    }


}
