/*
 * Lists editable business names, one string per row, and writes each edit back into the adapter's
 * data list at the row's current position. Each EditText keeps its own watcher in its tag, so a
 * rebind can detach the previous watcher before new text is set.
 */
package cn.mimeria.app.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.mimeria.app.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ImportBusinessAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ImportBusinessAdapter(List<String> list) {
        super(R.layout.item_list_import_biz, list);
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, String s) {

        EditText edtView = baseViewHolder.getView(R.id.edt_business_company);
        // If the old watcher stayed attached, setText below would fire it and store this row's
        // text at the position of the row the view was last bound to.
        if (edtView.getTag() != null && edtView.getTag() instanceof TextWatcher) {
            edtView.removeTextChangedListener((TextWatcher) edtView.getTag());
        }

        baseViewHolder.setText(R.id.edt_business_company, s).addOnClickListener(R.id.iv_del);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The position is read when the edit happens, so the text goes to the slot the row
                // holds at that moment.
                getData().set(baseViewHolder.getAdapterPosition(), s.toString());
            }
        };

        edtView.addTextChangedListener(watcher);
        edtView.setTag(watcher);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {

        // A partial update carries the new string as its first payload; that string replaces the
        // data entry and the row is rebound with it. Without payloads the library's full bind
        // runs.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            String s = (String) payloads.get(0);
            mData.set(position, s);
            convert(holder, s);
        }
    }
}
