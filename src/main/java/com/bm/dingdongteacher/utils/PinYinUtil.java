/*
 * Turns a string into uppercase pinyin without tones, with ü written as v, using one pinyin4j
 * format built once in the static block and shared by all calls. Each char is handled in turn:
 * spaces are dropped, ASCII and full-width parentheses are kept, and any other char becomes its
 * first reading, or stays as it is when none is found. main is a console check.
 */
package com.bm.dingdongteacher.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtil {

	public static void main(String arg[]) {
		String pinyin = covertHanziToPinyin("1你妹");
		System.out.println(pinyin);
	}
	private static HanyuPinyinOutputFormat format = null;
	static {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * 将汉字转换为拼音
	 * 
	 * @param src 源字符串
	 * @return 拼音字符串
	 */
	public static String covertHanziToPinyin(String src) {
		StringBuilder sb = new StringBuilder();
		char[] srcChar = src.toCharArray();
		for (int i = 0; i < srcChar.length; i++) {
			// isSpaceChar matches Unicode space separators such as the full-width space, but not
			// tab or newline; those fall through to the ASCII branch and are kept.
			if (Character.isSpaceChar(srcChar[i])) {
				continue;
			} else {
				if (srcChar[i] >= 0 && srcChar[i] <= 127) {// ASCII 字符直接追加
					sb.append(srcChar[i]);
				} else if (srcChar[i] == 65288) {// （
					sb.append(srcChar[i]);
				} else if (srcChar[i] == 65289) {// ）
					sb.append(srcChar[i]);
				}
				else {
					String[] strArray = null;
					try {
						strArray = PinyinHelper.toHanyuPinyinStringArray(srcChar[i],
								format);
						if (strArray != null && strArray.length > 0) {
							// Only the first reading is used and syllables are joined with no
							// separator, so "1你妹" comes out as "1NIMEI".
							sb.append(strArray[0]);
						} else {
							// 没有拼音的字符原样保留
							sb.append(srcChar[i]);
						}
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						// On this exception the char is neither converted nor appended, so it is
						// missing from the result.
						e.printStackTrace();
					}
				}
			}
		}
		return sb.toString();
	}
}
