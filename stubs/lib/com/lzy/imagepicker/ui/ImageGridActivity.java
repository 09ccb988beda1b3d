// Stand-in for ImagePicker 0.6.x's ImageGridActivity: the device's pictures (MediaStore) in a grid; in multi mode
// a tap toggles a picture and "完成" returns the chosen ones, in single mode a tap returns that picture.
package com.lzy.imagepicker.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImageGridActivity extends AppCompatActivity {
    public static final String EXTRAS_IMAGES = "IMAGES";

    private final ArrayList<ImageItem> images = new ArrayList<>();
    private ArrayList<ImageItem> selected = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImagePicker picker = ImagePicker.getInstance();
        if (getIntent().getSerializableExtra(EXTRAS_IMAGES) != null) {
            selected = (ArrayList<ImageItem>) getIntent().getSerializableExtra(EXTRAS_IMAGES);
        }
        loadImages();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button complete = new Button(this);
        complete.setText(R.string.ip_complete);
        complete.setVisibility(picker.isMultiMode() ? View.VISIBLE : View.GONE);
        complete.setOnClickListener(v -> returnItems(selected));
        layout.addView(complete);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public ImageItem getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView == null ? new ImageView(ImageGridActivity.this) : (ImageView) convertView;
                picker.getImageLoader().displayImage(ImageGridActivity.this, images.get(position).path, view, 200, 200);
                view.setAlpha(selected.contains(images.get(position)) ? 0.5f : 1f);
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            ImageItem item = images.get(position);
            if (!picker.isMultiMode()) {
                ArrayList<ImageItem> one = new ArrayList<>();
                one.add(item);
                returnItems(one);
            } else if (selected.contains(item)) {
                selected.remove(item);
            } else if (selected.size() < picker.getSelectLimit()) {
                selected.add(item);
            }
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        });
        layout.addView(grid);
        setContentView(layout);
    }

    private void loadImages() {
        String[] columns = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.name = cursor.getString(0);
                item.path = cursor.getString(1);
                item.size = cursor.getLong(2);
                item.mimeType = cursor.getString(3);
                item.addTime = cursor.getLong(4);
                images.add(item);
            }
        }
    }

    private void returnItems(ArrayList<ImageItem> items) {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }
}
