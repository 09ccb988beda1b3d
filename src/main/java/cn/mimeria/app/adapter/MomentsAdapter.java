/*
 * Renders a moments feed row: the text content, which also takes long clicks, and a grid of that
 * moment's images that is rebuilt on every bind. The column count and tile size depend on how many
 * images there are. Each image gets its own grid cell and is loaded through GlideUtils. A tap
 * reports the image view, its index and the image list to the callback set with
 * setOnItemPicClickCallback.
 */
package cn.mimeria.app.adapter;

import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.mimeria.app.R;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.models.MomentsModel;
import cn.mimeria.app.utils.GlideUtils;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MomentsAdapter extends BaseQuickAdapter<MomentsModel, BaseViewHolder> {

    private final String TAG = getClass().getSimpleName();

    private OnItemPicClickCallback mCallback;

    public MomentsAdapter(List<MomentsModel> list) {
        super(R.layout.item_list_moments, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentsModel item) {

        final GridLayout gridLayout = helper.getView(R.id.grid_layout);
        // The grid is cleared first because recycled rows keep the image views of the moment they
        // showed before; a null image list leaves the grid empty.
        gridLayout.removeAllViews();

        final List<String> images = item.getImgs();
        if (images != null) {

            int margin = SizeUtils.dp2px(4);
            int colCount = 3;
            int size = SizeUtils.dp2px(77);

            // One image gets a single 160dp column, two or four images get two columns, and any
            // other count gets three; all multi-image tiles are 77dp.
            if (images.size() == 1) {
                colCount = 1;
                size = SizeUtils.dp2px(160);
            } else if (images.size() == 2 || images.size() == 4) {
                colCount = 2;
            }

            gridLayout.setColumnCount(colCount);

            for (int i = 0; i < images.size(); i++) {

                // Copied into a final local so each listener reports its own index.
                final int index = i;
                // Cells fill row by row. With three columns, image 4 lands in row 1, column 1;
                // with four images in two columns, image 3 also lands in row 1, column 1.
                GridLayout.Spec rowSpec = GridLayout.spec(i / colCount);
                GridLayout.Spec colSpec = GridLayout.spec(i % colCount, 1f);

                ImageView imageView = new ImageView(mContext);

                GlideUtils.load(images.get(i), imageView);

                GridLayout.LayoutParams params = new GridLayout.LayoutParams(new ViewGroup.LayoutParams(size, size));
                params.rowSpec = rowSpec;
                params.columnSpec = colSpec;
                params.setMargins(margin, margin, margin, margin);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(mCallback != null){
                            // A tap does nothing until a callback is set; the list passed along is
                            // this moment's images run through FuncHelper.convert.
                            mCallback.onItemPicClick((ImageView)v, index, FuncHelper.convert(images));
                        }
                    }
                });
                gridLayout.addView(imageView, params);
            }
        }

        helper.setText(R.id.tv_moments_content, item.getContent())
                .addOnLongClickListener(R.id.tv_moments_content);
    }

    public void setOnItemPicClickCallback(OnItemPicClickCallback callback){
        this.mCallback = callback;
    }

    public interface OnItemPicClickCallback {
        void onItemPicClick(ImageView view, int position, List<Object> images);
    }
}
