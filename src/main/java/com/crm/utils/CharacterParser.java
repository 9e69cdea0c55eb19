/*
 * A single shared instance holds one pinyin4j output format, built in the constructor. getSelling
 * walks the input one char at a time, asks pinyin4j for each char's readings, and appends either
 * the first reading or the char itself.
 */
package com.crm.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 * getSelling("张三") gives "zhangsan": each Chinese character becomes its (first) pinyin in lower
 * case without tone, ü written as v; every other character is kept as it is. The sort list
 * (com.crm.custom.sortlist) uses this class too.
 */
public class CharacterParser {

	/**
	 * Created eagerly when the class loads; the constructor is still public, so further instances
	 * with their own format objects can exist.
	 */
	private static CharacterParser characterParser = new CharacterParser();

	private final HanyuPinyinOutputFormat format;

	public CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 汉字转拼音，非汉字原样保留；null为""
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String pinyin = null;
			try {
				// pinyin4j returns null for characters that are not Chinese, which falls through
				// to the branch that copies the char.
				String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (pinyins != null && pinyins.length > 0) {
					pinyin = pinyins[0];
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// If this fixed format combination were rejected, the char is copied unchanged
				// rather than failing the whole string.
				pinyin = null;
			}
			// Example: getSelling("A张") gives "Azhang"; A has no reading and is copied, while 张
			// becomes zhang.
			if (pinyin != null && pinyin.length() > 0) {
				buffer.append(pinyin);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
