/*
 * Shows every image the MediaStore lists on external storage in a grid, newest first, and toggles
 * a check on each image when it is tapped. onCreate loads all paths into mPhotos before the
 * adapter is attached, and the adapter and the item click handler both index that same list by
 * grid position. Send returns an ArrayList of the checked PhotoModel objects under the "photos"
 * extra with RESULT_OK, while the back view and the back key return RESULT_CANCELED with no data.
 * Each thumbnail is decoded from its file when its cell is bound, downsampled by a power of two.
 */
package com.norvevik.customer.photoselector.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevik.customer.R;
import com.norvevik.customer.photoselector.model.PhotoModel;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

/**
 * 图片选择器: 列出设备上的图片, 勾选后以 "photos" 返回
 */
public class PhotoSelectorActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final int THUMB_SIZE = 200; // 缩略图的大约边长(px)
    private TextView mBack;
    private TextView mSend;
    private GridView mGridView;
    private PhotoAdapter mAdapter;
    /**
     * Filled once by initPhotos; its index is the grid position used by getView and onItemClick.
     */
    private ArrayList<PhotoModel> mPhotos = new ArrayList<PhotoModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoselector);
        // Makes the status bar translucent and paints a tint view in the app colour behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        int color = Color.parseColor("#227ae5");
        tintManager.setTintColor(color);
        mBack = (TextView) findViewById(R.id.tv_photo_back);
        mSend = (TextView) findViewById(R.id.tv_photo_send);
        mGridView = (GridView) findViewById(R.id.gv_photos);
        mBack.setOnClickListener(this);
        mSend.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
        // Must run before setAdapter, because no notifyDataSetChanged follows the load; the first
        // getCount then already sees the full list.
        initPhotos();
        mAdapter = new PhotoAdapter();
        mGridView.setAdapter(mAdapter);
    }

    /**
     * 查询设备上的图片, 最新的在前
     */
    private void initPhotos() {
        // Only the DATA column (the file path) is requested, so getString(0) below is the path;
        // DATE_ADDED descending puts the newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list and the grid empty.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            mPhotos.add(new PhotoModel(cursor.getString(0)));
        }
        cursor.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_photo_back:
                back();
                break;
            case R.id.tv_photo_send:
                // Collects checked photos in grid order; if none are checked, an empty list is
                // still returned with RESULT_OK.
                ArrayList<PhotoModel> selected = new ArrayList<PhotoModel>();
                for (PhotoModel photo : mPhotos) {
                    if (photo.isChecked()) {
                        selected.add(photo);
                    }
                }
                Intent intent = new Intent();
                // The list goes in as a Serializable extra, which works because PhotoModel
                // implements Serializable.
                intent.putExtra("photos", selected);
                setResult(RESULT_OK, intent);
                finish();
                // Called after finish() to replace the default exit animation.
                overridePendingTransition(R.anim.push_fix_out, R.anim.push_left_out);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * 取消选择
     */
    private void back() {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.push_fix_out, R.anim.push_left_out);
    }

    /**
     * 点击图片切换勾选
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoModel photo = mPhotos.get(position);
        photo.setChecked(!photo.isChecked());
        // Rebinds the visible cells so each CheckBox shows the new flag; their bitmaps are decoded
        // again as part of that.
        mAdapter.notifyDataSetChanged();
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells reuse the ViewHolder stored in their tag instead of looking the views
            // up again.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_photoselector, parent, false);
                holder = new ViewHolder();
                holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
                holder.check = (CheckBox) convertView.findViewById(R.id.cb_photo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PhotoModel model = mPhotos.get(position);
            holder.photo.setImageBitmap(decodeThumb(model.getOriginalPath()));
            holder.check.setChecked(model.isChecked());
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView photo;
        CheckBox check;
    }

    /**
     * 按缩略图大小解码图片
     */
    private static Bitmap decodeThumb(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // First pass fills only outWidth and outHeight without allocating pixels; if the file
        // cannot be decoded they stay -1, the loop is skipped and the second decode returns null.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while both halved sides stay at least THUMB_SIZE; e.g. 4000x3000
        // stops at 8 (500x375), because 16 would make the height 187.
        while (options.outWidth / (sampleSize * 2) >= THUMB_SIZE
                && options.outHeight / (sampleSize * 2) >= THUMB_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
