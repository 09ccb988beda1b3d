/*
 * Shows ContactItem rows with a rotating avatar, a name and the first available phone number. It
 * also maps between list positions and first-letter sections, for use in an index lookup.
 * getSectionForPosition and getPositionForSection both read the first character of each item's
 * letters, so every item's letters must be non-empty.
 */
package cn.mimeria.app.adapter;

import android.net.Uri;
import android.text.TextUtils;

import cn.mimeria.app.R;
import cn.mimeria.app.models.ContactItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ContactAdapter extends BaseQuickAdapter<ContactItem, BaseViewHolder> {

    private final String TAG = "ContactAdapter";

    public ContactAdapter(List<ContactItem> data) {
        super(R.layout.item_list_contact, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactItem item) {
        // 标记头像
        int photoRes;
        // Avatars cycle every four rows by layout position: remainder 0 picks avatar 1, 1 picks 2,
        // 2 picks 3 and 3 picks 4, so position 6 gives 6 % 4 = 2 and avatar 3.
        switch (helper.getLayoutPosition() % 4) {
            case 1:
                photoRes = R.mipmap.ico_avatar_2;
                break;
            case 2:
                photoRes = R.mipmap.ico_avatar_3;
                break;
            case 3:
                photoRes = R.mipmap.ico_avatar_4;
                break;
            case 0:
            default:
                photoRes = R.mipmap.ico_avatar_1;
        }

        // 标记联系人名称和电话
        String name = !TextUtils.isEmpty(item.getContactName()) ? item.getContactName() : "未知";
        // The number falls back from mobile to mobile1 to mobile2, and is an empty string when all
        // three are empty.
        String mobile = !TextUtils.isEmpty(item.getMobile()) ? item.getMobile() :
                (!TextUtils.isEmpty(item.getMobile1()) ? item.getMobile1() : (!TextUtils.isEmpty(item.getMobile2()) ? item.getMobile2() : ""));
        // The name goes into tv_number and the chosen number into tv_location.
        helper.setImageResource(R.id.iv_photo, photoRes)
                .setText(R.id.tv_number, name)
                .setText(R.id.tv_location, mobile);
    }

    public int getSectionForPosition(int position) {
        // Returns the character code of the first letter as stored, without upper-casing, so it
        // lines up with getPositionForSection only for letters already in upper case.
        return mData.get(position).getLetters().charAt(0);
    }

    public int getPositionForSection(int section) {
        if (mData != null && mData.size() > 0) {
            // A linear scan returns the first index whose upper-cased first letter equals the
            // section code, so section 'B' (66) matches an item with letters "bob"; -1 means no
            // match or empty data.
            for (int i = 0; i < getItemCount(); i++) {
                String sortKey = mData.get(i).getLetters().toUpperCase();
                char firstChar = sortKey.charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    protected Uri getUri(int drawableId) {
        // The drawable id becomes the path of a Uri with the res scheme.
        return new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(drawableId))
                .build();
    }
}
