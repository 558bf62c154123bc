/*
 * Replaces each Chinese character of a string with the first letter of its toneless lowercase
 * pinyin, using pinyin4j, and keeps other characters as they are.
 */
package com.quaralia.androidmobile.core.string;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音
 */
public class HanzhisToPinYin {

	/**
	 * 获取汉字串拼音首字母（小写），非汉字原样保留，如"张三" -> "zs"
	 * 
	 * @param chinese 汉字串
	 * @return 拼音首字母串
	 */
	public static String cn2FirstSpell(String chinese) throws Exception {
		StringBuffer pybf = new StringBuffer();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (char c : chinese.toCharArray()) {
			String[] py = null;
			// Characters up to 128 are copied without a lookup. Other characters for which
			// pinyin4j returns null or an empty array are also copied unchanged.
			if (c > 128) {
				py = PinyinHelper.toHanyuPinyinStringArray(c, defaultFormat);
			}
			if (py != null && py.length > 0) {
				// A character with several readings uses the first one that pinyin4j lists.
				pybf.append(py[0].charAt(0));
			} else {
				pybf.append(c);
			}
		}
		return pybf.toString();
	}
}
