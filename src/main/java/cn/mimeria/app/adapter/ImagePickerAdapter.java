/*
 * Shows the chosen images as a RecyclerView grid and, while fewer than maxImgCount are chosen,
 * appends an empty ImageItem as an "add" tile at the end. setImages copies the given list, adds
 * that tile when there is room and records in isAdded whether it did. getImages strips the tile
 * off again, and bind uses the same flag to draw it with the camera icon. Clicks on a picture or
 * its delete icon go through the holder to the single registered listener, which gets the clicked
 * view and the item's position, or -1 for the add tile.
 */
package cn.mimeria.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.mimeria.app.R;

import com.blankj.utilcode.util.SizeUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.SelectedPicViewHolder> {

    private int maxImgCount;               //允许选择图片最大数
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ImageItem> mData;         //照片List
    /**
     * Must match whether the last element of mData is the placeholder, because getImages and bind
     * both rely on it.
     */
    private boolean isAdded;               //是否已经添加了"增加"图片
    private OnRecyclerViewItemClickListener listener;

    public ImagePickerAdapter(Context context, List<ImageItem> data, int maxImgCount){
        mContext = context;
        this.maxImgCount = maxImgCount;
        this.mInflater = LayoutInflater.from(context);
        setImages(data);
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.item_list_pics, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * The caller's list is copied, so later changes to it don't reach the adapter. With
     * maxImgCount 9, three images give four items with the placeholder last; nine images give nine
     * items and no placeholder.
     */
    public void setImages(List<ImageItem> data) {
        mData = new ArrayList<>(data);
        //判断是否已经添加了"+"
        if (getItemCount() < maxImgCount) {
            mData.add(new ImageItem()); //增加一个"+"图片的标识
            isAdded = true;
        } else {
            isAdded = false;
        }
        notifyDataSetChanged();
    }

    /**
     * When the placeholder is present, a new list of all items but the last is returned; otherwise
     * the adapter's own list is returned.
     */
    public List<ImageItem> getImages() {
        //由于图片未选满时，最后一张显示添加图片，因此这个方法返回时需要移除最后一个添加的图片
        if (isAdded) {
            return new ArrayList<>(mData.subList(0, mData.size() - 1));
        } else {
            return mData;
        }
    }

    /**
     * RecyclerView的点击监听
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iv_pic;
        private ImageView iv_del;
        private int clickPosition;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            iv_del = itemView.findViewById(R.id.iv_del);
        }

        public void bind(int position) {
            // Both icons share this holder as their handler, so the listener tells them apart by
            // the view it receives.
            iv_pic.setOnClickListener(this);
            iv_del.setOnClickListener(this);

            ImageItem item = mData.get(position);

            //判断是否是最后一个item
            if (isAdded && position == getItemCount() - 1) {
                iv_pic.setImageResource(R.mipmap.ico_camera);   //设置+号的图标
                iv_del.setVisibility(View.GONE);
                clickPosition = -1;                  //防止点+号的时候，进入大图浏览
            } else {
                int w = SizeUtils.dp2px(50);
                int h = SizeUtils.dp2px(50);
                // The cast requires the adapter to be built with an Activity as its context; the
                // image is requested at 50dp square.
                ImagePicker.getInstance().getImageLoader().displayImage((Activity) mContext, item.path, iv_pic, w, h);

                iv_del.setVisibility(View.VISIBLE);
                clickPosition = position;
            }
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, clickPosition);
            }
        }
    }
}
