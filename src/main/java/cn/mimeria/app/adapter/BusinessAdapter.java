/*
 * Binds each new lead to a row with its company, fetch time, source and call status, and controls
 * how its contacts appear. A lead whose contacts were fetched gets a nested list run by
 * BizContactsAdapter. Taps and long presses on that list go to ContactsItemListener along with the
 * lead's row position. Otherwise a fetch button is shown, and its clicks reach the adapter's
 * child-click listener. A payload rebind swaps in a new BusinessModel for that row.
 */
package cn.mimeria.app.adapter;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.mimeria.app.R;
import cn.mimeria.app.models.BusinessModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 新线索列表
 */
public class BusinessAdapter extends BaseQuickAdapter<BusinessModel, BaseViewHolder> {

    /**
     * Both nested listeners call this object. It must be supplied whenever a lead with contacts
     * gets bound.
     */
    private ContactsItemListener contactsItemListener;

    public interface ContactsItemListener {
        void itemClickListener(int position, BusinessModel.BizContact item);

        void itemLongClickListener(int position, View view, BusinessModel.BizContact item);
    }

    public BusinessAdapter(List<BusinessModel> data, ContactsItemListener itemListener) {
        super(R.layout.item_list_business, data);
        this.contactsItemListener = itemListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, BusinessModel item) {
        // Captured when the row is bound and shared by both nested listeners, so each contact
        // event reports its outer row.
        final int position = helper.getAdapterPosition();
        int callStatus = R.string.status_no_call; // 未拨打
        int callStatusColor = R.color.colorRed;

        // Any nonzero call_status counts as called and is shown in gray. Only 0 keeps the red
        // not-called label.
        if (item.getCall_status() != 0) {
            callStatus = R.string.status_called; // 已拨打
            callStatusColor = R.color.colorGray9;
        }

        int from = R.string.clue_from3;
        // Only from == 1 selects clue_from1. Every other value, such as 2, falls back to
        // clue_from3.
        if (item.getFrom() == 1) {
            from = R.string.clue_from1;
        }

        List<BusinessModel.BizContact> contacts = item.getContacts();

        // After this block exactly one of three views is visible. Fetched with contacts shows the
        // nested list, fetched with none shows the no-contact text, and not yet fetched shows the
        // fetch button.
        if (item.getGot_contacts() == 1) {
            if (contacts != null && contacts.size() != 0) {
                RecyclerView recyclerView = helper.getView(R.id.rv_contacts);

                // A new nested adapter is built on every bind, so its listeners hold this row's
                // contacts and position.
                BizContactsAdapter contactsAdapter = new BizContactsAdapter(contacts);
                contactsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int index) {
                        contactsItemListener.itemClickListener(position, (BusinessModel.BizContact) adapter.getData().get(index));
                    }
                });

                contactsAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int index) {
                        contactsItemListener.itemLongClickListener(position, view, (BusinessModel.BizContact) adapter.getData().get(index));
                        // Returning true consumes the long press, so no ordinary tap follows it.
                        return true;
                    }
                });

                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                recyclerView.setAdapter(contactsAdapter);
                recyclerView.setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_no_contact).setVisibility(View.GONE);
                helper.getView(R.id.btn_get_contacts).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.tv_no_contact).setVisibility(View.VISIBLE);
                helper.getView(R.id.btn_get_contacts).setVisibility(View.GONE);
                helper.getView(R.id.rv_contacts).setVisibility(View.GONE);
            }

        } else {
            // 取电话
            helper.getView(R.id.btn_get_contacts).setVisibility(View.VISIBLE);
            helper.getView(R.id.rv_contacts).setVisibility(View.GONE);
            helper.getView(R.id.tv_no_contact).setVisibility(View.GONE);
        }

        // This label depends only on whether the contact list has items, not on got_contacts. A
        // null or empty list hides it with GONE.
        if (contacts != null && contacts.size() != 0) {
            helper.setVisible(R.id.tv_call_status, true);
        } else {
            helper.setGone(R.id.tv_call_status, false);
        }

        // Each label is the title string followed by the value. The fetch button is registered as
        // a child view, so its taps go to the item-child click listener.
        helper.setText(R.id.tv_company, item.getCompany())
                .setText(R.id.tv_get_time, mContext.getString(R.string.title_clue_date) + item.getGet_time())
                .setText(R.id.tv_biz_from, mContext.getString(R.string.title_clue_from) + mContext.getString(from))
                .setText(R.id.tv_call_status, mContext.getString(callStatus))
                .setTextColor(R.id.tv_call_status, mContext.getResources().getColor(callStatusColor))
                .addOnClickListener(R.id.btn_get_contacts);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // Without a payload, the row gets a full bind. With one, only the first payload is used,
        // and it must be a BusinessModel. It replaces the stored item at this position before
        // convert redraws the row.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            BusinessModel item = (BusinessModel) payloads.get(0);
            mData.set(position, item);
            convert(holder, item);
        }
    }
}
