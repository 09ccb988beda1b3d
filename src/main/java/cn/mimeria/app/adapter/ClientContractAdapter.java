/*
 * Shows each contract's title and its add time. The add time is converted from seconds to
 * milliseconds and formatted with the default pattern of DateUtils.timestampToString.
 */
package cn.mimeria.app.adapter;

import cn.mimeria.app.R;
import cn.mimeria.app.models.ContractModel;
import cn.mimeria.app.utils.DateUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ClientContractAdapter extends BaseQuickAdapter<ContractModel, BaseViewHolder> {
    private final String TAG = ClientContractAdapter.class.getSimpleName();

    public ClientContractAdapter(List<ContractModel> data) {
        super(R.layout.item_list_client_contract, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContractModel item) {
        // An add_time of 0 gets no special case and is formatted like any other timestamp.
        helper.setText(R.id.tv_contract_title, item.getTitle())
                .setText(R.id.tv_contract_date, DateUtils.timestampToString(item.getAdd_time() * 1000L));
    }
}
