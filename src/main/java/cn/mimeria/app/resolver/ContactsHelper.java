package cn.mimeria.app.resolver;

import android.content.Context;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cn.mimeria.app.models.ContactItem;

import java.util.ArrayList;
import java.util.List;

public final class ContactsHelper extends ResolverHelperImpl<List<ContactItem>> {

    public ContactsHelper(Context context, Handler handler) {
        super(context, handler);
        mData = new ArrayList<>();
    }

    @Override
    protected void initParams() {
        contentUri = ContactsContract.Data.CONTENT_URI;
        mColumns = new String[]{
                ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP
        };
        // Only phone number and structured name rows are selected, sorted by raw contact id. This
        // keeps every row of one contact next to each other.
        mCondition = ContactsContract.Data.MIMETYPE + " in (?,?)";
        mArgs = new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
        mSort = ContactsContract.Data.RAW_CONTACT_ID;
    }

    @Override
    protected void parseData() {
        int last_contact_id = -1;
        ContactItem contactItem = null;
        ArrayList<String> mobileList = null;
        int phoneCount = 0;
        while (mCursor != null && mCursor.moveToNext()) {
            int contact_id = mCursor.getInt(mCursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
            String type = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.MIMETYPE));
            String value = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));

            // A new raw contact id means the previous contact is complete, so it is flushed before
            // a new one starts. Contacts without any number are never added.
            if (contact_id != last_contact_id) {

                //处理前一个
                if (null != contactItem && null != mobileList && mobileList.size() > 0) {
                    int size = mobileList.size();
                    for (int i = 0; i < size; i++) {
                        switch (i) {
                            case 0:
                                contactItem.setMobile(mobileList.get(0));
                                break;
                            case 1:
                                contactItem.setMobile1(mobileList.get(1));
                                break;
                            case 2:
                                contactItem.setMobile2(mobileList.get(2));
                                break;
                        }
                    }
                    mData.add(contactItem);
                }
                //处理当前
                last_contact_id = contact_id;
                contactItem = new ContactItem();
                mobileList = new ArrayList<>();
                contactItem.setContactId(contact_id);
                contactItem.setContactPhones(mobileList);
                contactItem.setHasUpload(0);
                phoneCount = 0;
            }

            switch (type) {
                case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                    contactItem.setContactName(value);
                    break;
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                    // Only a contact's first three phone rows are used, matching mobile, mobile1
                    // and mobile2. Empty values still take up a slot.
                    phoneCount += 1;
                    if (phoneCount > 3) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(value)) {
                        // A leading "+86" and every dash are removed, e.g. "+86123-456" becomes
                        // "123456".
                        String number = value.replaceAll("^(\\+86)", "");
                        number = number.replaceAll("-", "");
                        mobileList.add(number);
                    }
                    break;
            }
        }
        // The last contact has no following id change, so it is flushed here.
        if (null != contactItem && null != mobileList && mobileList.size() > 0) {
            int size = mobileList.size();
            for (int i = 0; i < size; i++) {
                switch (i) {
                    case 0:
                        contactItem.setMobile(mobileList.get(0));
                        break;
                    case 1:
                        contactItem.setMobile1(mobileList.get(1));
                        break;
                    case 2:
                        contactItem.setMobile2(mobileList.get(2));
                        break;
                }
            }
            mData.add(contactItem);
        }
    }

    @Override
    protected int getMsgWhat() {
        return 100000;
    }
}
