/*
 * Edits clue rows with four text fields (mobile, name, company and remark) plus a priority label,
 * and keeps each ClueModel in step with what is typed. For each field, convert first detaches the
 * watcher stored in the EditText's tag, then sets the text, then attaches and tags a new watcher
 * tied to this row's model. Delete and priority-type taps are registered as child clicks for the
 * library's item-child listener. A payload update swaps in a new ClueModel and rebinds.
 */
package cn.mimeria.app.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.mimeria.app.R;
import cn.mimeria.app.models.ClueModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ImportClueAdapter extends BaseQuickAdapter<ClueModel, BaseViewHolder> {

    private final String TAG = ImportClueAdapter.class.getSimpleName();

    public ImportClueAdapter(List<ClueModel> list) {
        super(R.layout.item_list_import_clue, list);
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final ClueModel clueModel) {
        // All four removals must come before the setText chain; otherwise a recycled view's old
        // watchers would write the new text into the model of the row it showed before.
        EditText mobileView = baseViewHolder.getView(R.id.edt_clue_mobile);
        if (mobileView.getTag() != null && mobileView.getTag() instanceof TextWatcher) {
            mobileView.removeTextChangedListener((TextWatcher) mobileView.getTag());
        }

        EditText nameView = baseViewHolder.getView(R.id.edt_clue_name);
        if (nameView.getTag() != null && nameView.getTag() instanceof TextWatcher) {
            nameView.removeTextChangedListener((TextWatcher) nameView.getTag());
        }

        EditText companyView = baseViewHolder.getView(R.id.edt_clue_company);
        if (companyView.getTag() != null && companyView.getTag() instanceof TextWatcher) {
            companyView.removeTextChangedListener((TextWatcher) companyView.getTag());
        }

        EditText remarkView = baseViewHolder.getView(R.id.edt_clue_remark);
        if (remarkView.getTag() != null && remarkView.getTag() instanceof TextWatcher) {
            remarkView.removeTextChangedListener((TextWatcher) remarkView.getTag());
        }

        // Priority 2 shows the clue_priority2 label; every other value shows clue_priority1.
        int typeResId = clueModel.getPriority() == 2 ? R.string.clue_priority2 : R.string.clue_priority1;

        // Clicks on iv_del and rl_clue_type reach the adapter's item-child click listener, not
        // these watchers.
        baseViewHolder.setText(R.id.edt_clue_mobile, clueModel.getContact_mobile())
                .setText(R.id.edt_clue_name, clueModel.getContact_name())
                .setText(R.id.edt_clue_company, clueModel.getContact_company())
                .setText(R.id.tv_clue_type, mContext.getString(typeResId))
                .setText(R.id.edt_clue_remark, clueModel.getRemark())
                .addOnClickListener(R.id.iv_del).addOnClickListener(R.id.rl_clue_type);

        TextWatcher mobileWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher changes the captured model in place and then stores it again at the
                // position the holder has when the edit happens.
                clueModel.setContact_mobile(s.toString());
                getData().set(baseViewHolder.getAdapterPosition(), clueModel);
            }
        };

        mobileView.addTextChangedListener(mobileWatcher);
        // The tag holds this watcher so the next convert on this view can find and remove it; the
        // three watchers below follow the same pattern.
        mobileView.setTag(mobileWatcher);

        TextWatcher nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clueModel.setContact_name(s.toString());
                getData().set(baseViewHolder.getAdapterPosition(), clueModel);
            }
        };

        nameView.addTextChangedListener(nameWatcher);
        nameView.setTag(nameWatcher);

        TextWatcher companyWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clueModel.setContact_company(s.toString());
                getData().set(baseViewHolder.getAdapterPosition(), clueModel);
            }
        };

        companyView.addTextChangedListener(companyWatcher);
        companyView.setTag(companyWatcher);

        TextWatcher remarkWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clueModel.setRemark(s.toString());
                getData().set(baseViewHolder.getAdapterPosition(), clueModel);
            }
        };
        remarkView.addTextChangedListener(remarkWatcher);
        remarkView.setTag(remarkWatcher);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {

        // Without payloads the library's full bind runs. With payloads, the first one must be a
        // ClueModel; it replaces the data entry before the row is rebound.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            ClueModel clue = (ClueModel) payloads.get(0);
            mData.set(position, clue);
            convert(holder, clue);
        }
    }
}
