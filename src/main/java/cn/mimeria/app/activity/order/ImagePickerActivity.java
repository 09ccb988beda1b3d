/*
 * Base screen that manages a grid of picked images and uploads them for a saved record. initView
 * configures the picker singleton and the grid; clicks open the library's preview and selection
 * screens, and their results replace the images list. A subclass sets mapState with the record id
 * under "form" and then calls uploadFile. Each upload key is recorded as pending (0) for the
 * subclass to track. After upload, addPic links a key to the record.
 */
package cn.mimeria.app.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.ImagePickerAdapter;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.FileUtils;
import cn.mimeria.app.utils.ImgUtils;
import cn.mimeria.app.utils.PickerImageLoader;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ImagePickerActivity extends BaseActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    private final String TAG = ImagePickerActivity.class.getSimpleName();
    /**
     * Holds "form" mapped to the record id, plus one entry per upload key whose value is 0 while
     * pending; the subclass updates these from upload events.
     */
    protected Map<String, Integer> mapState;
    /**
     * Used both as the picker selection limit and as the adapter's maximum, so the two stay in
     * step.
     */
    protected int maxImgCount = 10;            //允许选择图片最大数
    protected ImagePickerAdapter mImagePickerAdapter;
    /**
     * The list the adapter displays; updateSelImageList refills it from images in place rather
     * than replacing it.
     */
    protected ArrayList<ImageItem> selImageList; //当前选择的所有图片
    /**
     * Position the adapter reports for the add tile, as distinct from a real image index.
     */
    protected final int IMAGE_ITEM_ADD = -1;
    protected ImagePicker mImagePicker;
    protected final int REQUEST_CODE_SELECT = 100;
    protected final int REQUEST_CODE_PREVIEW = 101;
    /**
     * The current selection, replaced wholesale by the picker or preview result and passed back to
     * the picker so earlier choices stay selected.
     */
    protected ArrayList<ImageItem> images = null;    //当前已选中的图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Subclasses call this after setContentView, since initWidget looks up the recyclerView in the
     * current layout.
     */
    @Override
    protected void initView() {
        super.initView();
        initImagePicker();
        initWidget();
    }

    /**
     * ImagePicker is a shared instance, so these settings apply to every use of the picker;
     * multi-select is on and capped at maxImgCount.
     */
    protected void initImagePicker() {
        mImagePicker = ImagePicker.getInstance();
        mImagePicker.setImageLoader(new PickerImageLoader());   //设置图片加载器
        mImagePicker.setShowCamera(true);                      //显示拍照按钮
        mImagePicker.setCrop(false);                           //允许裁剪（单选才有效）
        mImagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        mImagePicker.setMultiMode(true);
        mImagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        mImagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        mImagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        mImagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        mImagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        mImagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
    }

    /**
     * Creates both lists empty and binds the adapter to selImageList, so items appear only after
     * updateSelImageList copies images in.
     */
    protected void initWidget() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        selImageList = new ArrayList<>();
        images = new ArrayList<>();
        mImagePickerAdapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        mImagePickerAdapter.setOnItemClickListener(this);
        // Images are laid out five per row.
        GridLayoutManager manager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mImagePickerAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.iv_pic) {
            // A real image opens the preview-with-delete screen on the full list at that position;
            // the add tile opens the selection grid instead.
            if (position != IMAGE_ITEM_ADD) {
                Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) mImagePickerAdapter.getImages());
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
            } else {
                Intent intent = new Intent(this, ImageGridActivity.class);
                intent.putExtra(ImageGridActivity.EXTRAS_IMAGES, images);
                startActivityForResult(intent, REQUEST_CODE_SELECT);
            }
        } else if (view.getId() == R.id.iv_del) {
            // The delete icon removes the image at that position from images, then rebuilds the
            // displayed list.
            images.remove(position);
            updateSelImageList();
        }
    }

    /**
     * Requires mapState to already hold "form". Every key is registered as 0 before its upload
     * starts, so the completion check cannot finish early.
     */
    protected void uploadFile() {
        // Each key starts with the record id. Example: form 42 gives "42_" followed by the
        // timestamp and file extension.
        String prefix = String.valueOf(mapState.get("form")) + "_";
        for (int i = 0; i < images.size(); i++) {
            ImageItem item = images.get(i);
            File file = new File(item.path);
            long currentTimeMillis = DateUtils.currentTimeMillis();
            double fileOrFilesSize = FileUtils.getFileOrFilesSize(file.getPath(), 2);
            String fileExtName = FileUtils.getFileExtName(file, true);
            // Both keys are derived, but only one is used per image, chosen by size below.
            String key = FuncHelper.getQiNiuFileKey(this, prefix + currentTimeMillis + fileExtName, true);
            String thumbKey = FuncHelper.getQiNiuFileKey(this, prefix + currentTimeMillis + "_thumb" + fileExtName, true);
            // Files whose size (from getFileOrFilesSize with type 2) exceeds 100 go through
            // compression under the thumb key; others are uploaded as-is under the plain key.
            if (fileOrFilesSize > 100) {
                mapState.put(thumbKey, 0);
                ImgUtils.compressAndUploadImage(ImagePickerActivity.this, file, thumbKey);
            } else {
                mapState.put(key, 0);
                FuncHelper.uploadFileToQiNiu(ImagePickerActivity.this, file, key);
            }
        }
    }

    /**
     * Links an uploaded key to the record whose id is stored under "form"; the response is left to
     * the base callback.
     */
    protected void addPic(String url, String key) {
        OkGo.<CommonResponse<Void>>post(url)
                .params("id", mapState.get("form").intValue())
                .params("key", key)
                .execute(new JsonCallback<CommonResponse<Void>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<Void>> response) {
                        super.onSuccess(response);
                    }
                });
    }

    /**
     * Copies images into the displayed list; a null images list leaves the display unchanged.
     */
    protected void updateSelImageList() {
        if (images != null) {
            selImageList.clear();
            selImageList.addAll(images);
            mImagePickerAdapter.setImages(selImageList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selection grid returns the full new selection, which replaces images.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                updateSelImageList();
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                updateSelImageList();
            }
        }
    }
}
