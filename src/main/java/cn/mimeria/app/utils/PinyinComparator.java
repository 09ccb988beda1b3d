package cn.mimeria.app.utils;

import cn.mimeria.app.models.ContactItem;

import java.util.Comparator;

/**
 * 联系人按拼音首字母排序，# 排在最后
 */
public class PinyinComparator implements Comparator<ContactItem> {

    @Override
    public int compare(ContactItem o1, ContactItem o2) {
        if ("#".equals(o1.getLetters()) || "#".equals(o2.getLetters())) {
            return Boolean.compare("#".equals(o1.getLetters()), "#".equals(o2.getLetters()));
        }
        return o1.getLetters().compareTo(o2.getLetters());
    }
}
