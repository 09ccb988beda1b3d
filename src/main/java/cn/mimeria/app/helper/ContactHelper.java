package cn.mimeria.app.helper;

import android.content.Context;
import android.text.TextUtils;

import cn.mimeria.app.models.ContactItem;
import cn.mimeria.app.utils.PinyinUtils;

import java.util.List;

import io.realm.Realm;

/**
 * 通讯录：读到的联系人存入 Realm
 */
public class ContactHelper {

    /**
     * @param type 0-全部替换
     */
    public static void createContact(Context context, List<ContactItem> contacts, int type) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        if (type == 0) {
            realm.where(ContactItem.class).findAll().deleteAllFromRealm();
        }
        for (ContactItem item : contacts) {
            item.setLetters(letters(item.getContactName()));
            realm.copyToRealm(item);
        }
        realm.commitTransaction();
        realm.close();
    }

    // 排序用的拼音首字母，非字母为 #
    private static String letters(String name) {
        String letter = TextUtils.isEmpty(name) ? "#" : PinyinUtils.getPingYin(name).substring(0, 1).toUpperCase();
        return letter.matches("[A-Z]") ? letter : "#";
    }
}
