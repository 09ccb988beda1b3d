package cn.mimeria.app.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，其它字符不变
 */
public class PinyinUtils {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * 全拼
     */
    public static String getPingYin(String text) {
        StringBuilder pinyin = new StringBuilder();
        for (char c : text.toCharArray()) {
            String spell = spell(c);
            pinyin.append(spell == null ? String.valueOf(c) : spell);
        }
        return pinyin.toString();
    }

    /**
     * 每个汉字的拼音首字母
     */
    public static String getFirstSpell(String text) {
        StringBuilder initials = new StringBuilder();
        for (char c : text.toCharArray()) {
            String spell = spell(c);
            initials.append(spell == null ? c : spell.charAt(0));
        }
        return initials.toString();
    }

    // 汉字的第一个读音，其它字符为 null
    private static String spell(char c) {
        try {
            String[] spells = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return spells == null || spells.length == 0 ? null : spells[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
