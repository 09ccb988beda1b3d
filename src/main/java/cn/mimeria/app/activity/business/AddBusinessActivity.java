/*
 * Screen for entering one or more company names as new business leads. The user appends input rows
 * to the mLlBusiness container, and saving gathers every non-empty row into a list that is posted
 * as a JSON array. On success it shows the server message and posts a RefreshListEvent tagged
 * "business" so a listening list screen reloads, then closes after a delay. mLlBusiness is filled
 * in by AddBusinessActivity_ViewBinding, which is why it is package-visible.
 */
package cn.mimeria.app.activity.business;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.mimeria.app.R;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.EventBusHelper;
import cn.mimeria.app.event.RefreshListEvent;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.ToastUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 新增商机
 *
 */
public class AddBusinessActivity extends BaseActivity {

	private final String TAG = this.getClass().getSimpleName();
	LinearLayout mLlBusiness;
	private List<String> mListCompany;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_business);

		initView();
	}

	@Override
	public void initView() {
		super.initView();
		setTitle(getString(R.string.title_add_business));
		applyDebouncingClickListener(
				findViewById(R.id.ll_cancel),
				findViewById(R.id.ll_save),
				findViewById(R.id.tv_add_more)
		);
	}

	/**
	 * 保存
	 */
	private void save() {
		// checkFields rebuilds mListCompany, so it has to run before the request reads the list.
		// With no filled row nothing is sent and a hint is shown instead.
		if(checkFields()){
			OkGo.<CommonResponse<Void>>post(Constants.BUSINESS_IMPORT)
					.params("comlist", GsonUtils.toJson(mListCompany))
					.execute(new JsonCallback<CommonResponse<Void>>(this) {
						@Override
						public void onSuccess(Response<CommonResponse<Void>> response) {
							super.onSuccess(response);
							ToastUtils.showShort(AddBusinessActivity.this, response.body().msg);
							EventBusHelper.getInstance().postMsg(new RefreshListEvent("business"));
							delayFinish();
						}
					});
		}else{
			ToastUtils.showShort(this, getString(R.string.hint_client_company));
		}
	}

	/**
	 * 检查输入数据
	 */
	private boolean checkFields(){
		// A fresh list on every call, so rows cleared since the last attempt do not linger. Each
		// child of the container is expected to hold an edt_business_company field, because the
		// lookup result is used directly.
		mListCompany = new ArrayList<>();

		boolean check = false;

		for (int i = 0; i < mLlBusiness.getChildCount(); i++) {
			View view = mLlBusiness.getChildAt(i);
			EditText editText = view.findViewById(R.id.edt_business_company);
			// Only zero-length text is skipped, so a row of spaces is kept. Duplicates are kept
			// too: rows "A", "", "A" give [A, A].
			if(!TextUtils.isEmpty(editText.getText().toString())){
				mListCompany.add(editText.getText().toString());
			}
		}

		if(mListCompany.size() > 0){
			check = true;
		}

		return check;
	}

	/**
	 * 再增加
	 */
	private void addMore(){
		// Inflates one more input row with no parent and appends it at the end of the container,
		// where checkFields will pick it up.
		View viewAdd = View.inflate(this, R.layout.include_add_business, null);
		mLlBusiness.addView(viewAdd);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()){
			case R.id.ll_cancel:
				finish();
				break;
			case R.id.ll_save:
				save();
				break;
			case R.id.tv_add_more:
				addMore();
				break;

			default:
				break;
		}
	}
}
