/*
 * Shows one payback record. The model passed through the intent under PAYBACK is drawn at once,
 * then fetched again from the server by its id and drawn a second time with the fresh data.
 * initView must run before initData, because it reads the model from the intent and loads the
 * payment-way labels that initData indexes into. The action button opens a menu whose edit and
 * delete entries are gated by the payback flags in actionCodeModel. Edit opens EditPaybackActivity
 * for a result, and a returning result code of 100 triggers another fetch. Delete calls the server
 * and then closes the screen through delayFinish.
 */
package cn.mimeria.app.activity.payback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.OrderModel;
import cn.mimeria.app.models.PaybackModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.GlideUtils;
import cn.mimeria.app.utils.PopupImageLoader;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.CustomAttachPopup;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.util.XPopupUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.nex3z.flowlayout.FlowLayout;

import java.util.List;

/**
 * 回款记录
 */
public class ShowPaybackActivity extends BaseActivity implements View.OnClickListener
{

    private final String TAG = ShowPaybackActivity.class.getSimpleName();

    /**
     * Intent extra key for the serialized PaybackModel; the same key is used when handing the
     * record on to EditPaybackActivity.
     */
    public static final String PAYBACK = "payback";
    /**
     * Current record; it starts as the intent copy and is replaced by each server response before
     * initData redraws from it.
     */
    private PaybackModel mPayback;

    private TextView mTvPaybackAmount;
    private TextView mTvPaybackDate;
    private TextView mTvPaybackWay;
    private TextView mTvPaybackRemark;

    private TextView mTvCustomName;
    private TextView mTvOrderNum;

    private ImageView mIvRefund;

    private LinearLayout mLlPics;
    private FlowLayout mFlPics;
    private LinearLayout mLlOrder;


    /**
     * Payment-way labels; initData treats the record's way as 1-based, so way 1 shows the first
     * entry.
     */
    private String[] mArrayWay;

    public static void runActivity(Context context, PaybackModel payback)
    {
        Intent intent = new Intent(context, ShowPaybackActivity.class);
        intent.putExtra(PAYBACK, payback);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_payback);

        // Order matters: views and the intent model must exist before initData fills them, and
        // getPayback needs mPayback's id.
        initView();

        initData();

        getPayback();

        CheckClickPermission();
    }

    @Override
    protected void initView()
    {
        super.initView();
        setTitle(getString(R.string.label_payback_info));
        mLlAction.setVisibility(View.VISIBLE);
        mIvAction.setImageResource(R.mipmap.ico_more);

        mTvPaybackAmount = findViewById(R.id.tv_payback_amount);
        mTvPaybackDate = findViewById(R.id.tv_payback_date);
        mTvPaybackWay = findViewById(R.id.tv_payback_way);
        mTvPaybackRemark = findViewById(R.id.tv_payback_remark);
        mTvCustomName = findViewById(R.id.tv_client_name);
        mTvOrderNum = findViewById(R.id.tv_order_number);

        mIvRefund = findViewById(R.id.iv_refund);

        mLlPics = findViewById(R.id.ll_pics);
        mFlPics = findViewById(R.id.fl_pics);
        mLlOrder = findViewById(R.id.ll_order);

        mLlOrder.setBackgroundColor(getResources().getColor(R.color.colorGrayF5));
        mTvCustomName.setTextColor(getResources().getColor(R.color.colorGray3));
        mTvOrderNum.setTextColor(getResources().getColor(R.color.colorGray3));

        // If the extra is missing, mPayback is null and initData returns without filling any view.
        mPayback = (PaybackModel) getIntent().getSerializableExtra(PAYBACK);

        mArrayWay = getResources().getStringArray(R.array.arr_payback_way);
    }

    private void initData()
    {
        // Returns without touching the views when the model is null or empty, leaving the layout
        // defaults shown.
        if (ObjectUtils.isEmpty(mPayback))
        {
            return;
        }

        // Type 2 shows the refund marker; any other type hides it, which also clears the marker if
        // a refresh changes the type.
        mIvRefund.setVisibility(mPayback.getType() == 2 ? View.VISIBLE : View.GONE);
        mTvPaybackAmount.setText("￥" + mPayback.getAmount() + "元");
        // The stored date is in seconds; multiplying by 1000L in long arithmetic gives
        // milliseconds without int overflow, e.g. 1,500,000,000 becomes 1,500,000,000,000.
        mTvPaybackDate.setText(getString(R.string.label_payback_date) + "：" + DateUtils.timestampToString(mPayback.getDate() * 1000L, DateUtils.YYYY_MM_DD));
        // way is 1-based: way 3 reads index 2 of mArrayWay.
        mTvPaybackWay.setText(getString(R.string.label_payback_way) + "：" + mArrayWay[mPayback.getWay() - 1]);

        if (!TextUtils.isEmpty(mPayback.getRemark()))
        {
            mTvPaybackRemark.setVisibility(View.VISIBLE);
            mTvPaybackRemark.setText(mPayback.getRemark());
        } else
        {
            mTvPaybackRemark.setVisibility(View.GONE);
        }

        // The picture row is hidden for a null or empty list and rebuilt otherwise.
        List<String> pics = mPayback.getPics();
        if (pics == null || pics.size() <= 0)
        {
            mLlPics.setVisibility(View.GONE);
        } else
        {
            mLlPics.setVisibility(View.VISIBLE);
            initPics();
        }


        OrderModel orderModel = mPayback.getOrder();
        // Without an order, the client and order lines keep whatever text they already had.
        if (orderModel != null)
        {
            mTvCustomName.setText(getString(R.string.label_client_name) + orderModel.getCustom());
            mTvOrderNum.setText(getString(R.string.label_order) + orderModel.getNum());
        }
    }

    /**
     * 图片
     */
    private void initPics()
    {
        // Clears earlier thumbnails so a second render after getPayback or an edit does not
        // duplicate them.
        mFlPics.removeAllViews();
        final List<String> pics = mPayback.getPics();
        for (int i = 0; i < pics.size(); i++)
        {
            ImageView ivPic = new ImageView(this);
            // 50 dp converted to pixels, used as both width and height when the thumbnail is
            // added.
            int size = SizeUtils.dp2px(50);
            GlideUtils.load(pics.get(i), ivPic);

            // Copied into a final local so the click listener captures this thumbnail's own
            // position.
            final int index = i;
            ivPic.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    new XPopup.Builder(ShowPaybackActivity.this)
                            .asImageViewer((ImageView) v, index, FuncHelper.convert(pics), new OnSrcViewUpdateListener()
                            {// 切换图片时更新对应的源视图
                                @Override
                                public void onSrcViewUpdate(ImageViewerPopupView popupView, int position)
                                {
                                    // Relies on thumbnails being added to mFlPics in list order,
                                    // so child position matches picture position and the viewer
                                    // returns to the matching thumbnail.
                                    popupView.updateSrcView((ImageView) mFlPics.getChildAt(position));
                                }
                            }, new PopupImageLoader())
                            .show();
                }
            });
            mFlPics.addView(ivPic, size, size);
        }
    }

    /**
     * 获取回款信息
     */
    public void getPayback()
    {
        // Fetches the record by the id of the current mPayback; on success the response data
        // replaces mPayback and the screen is redrawn.
        GetRequest<CommonResponse<PaybackModel>> request = OkGo.<CommonResponse<PaybackModel>>get(Constants.PAYBACK_INFO)
                .params("id", mPayback.getId());

        request.execute(new JsonCallback<CommonResponse<PaybackModel>>(ShowPaybackActivity.this)
        {
            @Override
            public void onSuccess(Response<CommonResponse<PaybackModel>> response)
            {
                super.onSuccess(response);
                mPayback = response.body().data;
                initData();
            }
        });
    }

    @Override
    protected void actionClick()
    {
        // Popup anchored to the action button, shifted 6 dp horizontally, without a dimmed
        // background.
        new XPopup.Builder(this)
                .atView(mLlAction)
                .hasShadowBg(false)
                .offsetX(XPopupUtils.dp2px(this, 6f))
                .asCustom(new CustomAttachPopup(this, new CustomAttachPopup.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        switch (view.getId())
                        {
                            case R.id.tv_edit:
                                // Edit is allowed only when permission data has loaded and the
                                // payback edit flag equals 1; otherwise the no-permission dialog
                                // is shown.
                                if (actionCodeModel != null && actionCodeModel.getPayback().getS_edit() == 1)
                                {
                                    editPayback();
                                } else
                                {
                                    showNoPDialog();
                                }
                                break;
                            case R.id.tv_del:
                                // Same check as for edit, using the delete flag.
                                if (actionCodeModel != null && actionCodeModel.getPayback().getS_delete() == 1)
                                {
                                    delPayback();
                                } else
                                {
                                    showNoPDialog();
                                }
                                break;
                        }
                    }
                }))
                .show();
    }

    /**
     * 删除回款记录
     */
    private void delPayback()
    {
        GetRequest<CommonResponse<String>> request = OkGo.<CommonResponse<String>>get(Constants.PAYBACK_DEL)
                .params("id", mPayback.getId());

        request.execute(new JsonCallback<CommonResponse<String>>(ShowPaybackActivity.this)
        {
            @Override
            public void onSuccess(Response<CommonResponse<String>> response)
            {
                super.onSuccess(response);
                ToastUtils.showShort(ShowPaybackActivity.this, response.body().msg);
                // The toast shows the server's message; the screen then closes through
                // delayFinish.
                delayFinish();
            }
        });
    }

    /**
     * 编辑回款记录
     */
    private void editPayback()
    {
        Intent intent = new Intent(ShowPaybackActivity.this, EditPaybackActivity.class);
        intent.putExtra(PAYBACK, mPayback);
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 100 from the edit screen reloads the record; other results leave
        // the screen as it is.
        if (requestCode == 1 && resultCode == 100)
        {
            getPayback();
        }
    }
}
