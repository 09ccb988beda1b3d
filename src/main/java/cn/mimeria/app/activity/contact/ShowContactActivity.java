package cn.mimeria.app.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.models.ContactItem;

/**
 * 联系人：名称和电话
 */
public class ShowContactActivity extends BaseActivity {

    public static void runActivity(Context context, ContactItem contact) {
        context.startActivity(new Intent(context, ShowContactActivity.class).putExtra("contact", contact));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_contact);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        ContactItem contact = (ContactItem) getIntent().getSerializableExtra("contact");
        setTitle(TextUtils.isEmpty(contact.getContactName()) ? "未知" : contact.getContactName());
        StringBuilder mobiles = new StringBuilder();
        for (String mobile : new String[]{contact.getMobile(), contact.getMobile1(), contact.getMobile2()}) {
            if (!TextUtils.isEmpty(mobile)) {
                mobiles.append(mobiles.length() > 0 ? "\n" : "").append(mobile);
            }
        }
        ((TextView) findViewById(R.id.tv_contact_mobile)).setText(mobiles);
    }
}
