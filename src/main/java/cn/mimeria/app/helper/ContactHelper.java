package cn.mimeria.app.helper;

import android.content.Context;

import cn.mimeria.app.models.ContactItem;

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
            realm.copyToRealm(item);
        }
        realm.commitTransaction();
        realm.close();
    }
}
