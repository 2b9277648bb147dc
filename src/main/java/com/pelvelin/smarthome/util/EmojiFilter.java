/*
 * Scans a string for characters in code-point ranges treated as emoji and returns on the first
 * hit. It covers supplementary characters rebuilt from surrogate pairs, several BMP symbol ranges
 * and single symbols, and any character followed by the keycap combining mark. The private
 * isEmojiCharacter is a separate range test on one char.
 */
package com.pelvelin.smarthome.util;

/**
*查找字符串中的emoji表情工具类
 */
public class EmojiFilter
{

     //是否含有表情符号
     public static boolean containsEmoji(String source)
     {
         // A null source throws NullPointerException here.
         int len = source.length();
         for (int i = 0; i < len; i++)
         {
             char codePoint = source.charAt(i);
             if (0xD800 <= codePoint && codePoint <= 0xDBFF) {
                 // 高位代理项，与下一个字符组合成完整码点
                 if (i < len - 1) {
                     // Rebuilds the code point from the pair; for example, 0xD83D followed by
                     // 0xDE00 gives 0x3D × 0x400 + 0x200 + 0x10000 = 0x1F600, which is in range.
                     int fullCodePoint = (codePoint - 0xD800) * 0x400 + (source.charAt(i + 1) - 0xDC00) + 0x10000;
                     // A high surrogate that ends the string is skipped; the low surrogate after a
                     // pair is then checked on the next pass as a BMP char.
                     if (0x1D000 <= fullCodePoint && fullCodePoint <= 0x1F77F) {
                         return true;
                     }
                 }
             } else {
                 // The whole 0x2100 to 0x27FF block counts, except 0x263B.
                 if (0x2100 <= codePoint && codePoint <= 0x27FF && codePoint != 0x263B) {
                     return true;
                 }
                 if (0x2B05 <= codePoint && codePoint <= 0x2B07) {
                     return true;
                 }
                 if (0x2934 <= codePoint && codePoint <= 0x2935) {
                     return true;
                 }
                 if (0x3297 <= codePoint && codePoint <= 0x3299) {
                     return true;
                 }
                 if (codePoint == 0xA9 || codePoint == 0xAE || codePoint == 0x303D || codePoint == 0x3030
                         || codePoint == 0x2B55 || codePoint == 0x2B1C || codePoint == 0x2B1B || codePoint == 0x2B50
                         || codePoint == 0x231A) {
                     return true;
                 }
                 // 键帽组合符
                 if (source.length() > 1 && i < source.length() - 1 && source.charAt(i + 1) == 0x20E3) {
                     return true;
                 }
             }
         }
            //如果都OK 是不包含表情的
            return false;
         }
   
     //判断是否是普通（非Emoji）字符
     private static boolean isEmojiCharacter(char codePoint) {
		// Returns true for NUL, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. Other control
		// characters, surrogates, 0xFFFE and 0xFFFF give false.
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
