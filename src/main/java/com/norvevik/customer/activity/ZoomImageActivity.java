/*
 * Shows one image in a ZoomImageView, taking its source from the "zoom" intent extra. Sources
 * starting with "http" go through an in-memory LruCache keyed by URL, and on a miss an AsyncTask
 * downloads the bitmap off the main thread, caches it and then displays it. Any other source is
 * treated as a file path and decoded with a sample size taken from the image's width or height.
 * Tapping the image or the back view closes the activity.
 */
package com.norvevik.customer.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.LruCache;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.norvevik.customer.R;
import com.norvevik.customer.utils.SpTools;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.norvevik.customer.widget.view.ZoomImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class ZoomImageActivity extends AppCompatActivity {

       /**
        * Set only for local files wider or taller than 2000 px; otherwise it stays 0, which
        * BitmapFactory treats like 1, meaning full size.
        */
       private int inSampleSize;
        private String mUrl;
       private Set<NewsAynsTaskImgView> mtask;
        /**
         * Bitmaps keyed by URL, with the size limit counted in bytes.
         */
        private LruCache<String, Bitmap> mCache;
        private ZoomImageView zoomImageView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.zoom_activity);

            // Hides the push and close controls of the shared layout, so only the back control is
            // active.
            findViewById(R.id.img_pl_push).setVisibility(View.GONE);
            findViewById(R.id.img_pl_close).setVisibility(View.GONE);
            findViewById(R.id.img_pl_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });


           //状态栏变色
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                //创建状态栏的管理实例
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                //激活状态栏设置
                tintManager.setStatusBarTintEnabled(true);
                //设置一个颜色给系统栏
                tintManager.setTintColor(Color.parseColor("#227ae5"));


            zoomImageView = (ZoomImageView) findViewById(R.id.zoomImageView_l);
            // A view keeps one click listener, so the listener set at the end of onCreate replaces
            // this one and a tap closes the screen.
            zoomImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(ZoomImageActivity.this, "你好", Toast.LENGTH_SHORT).show();
                }
            });


            // The extra is required, since startsWith is called on it directly.
            String src = getIntent().getStringExtra("zoom");

            // Must run before showImgByAysncTask, which reads mCache.
            initCache();
            if (src.startsWith("http")){
                showImgByAysncTask(zoomImageView, src);
            }else {
                {

                    // A full decode is used here only to read the dimensions. Width is checked
                    // first, and height only when width is at most 2000. Examples: 4500x3000 gives
                    // 4500/2000 = 2, 1500x5000 gives 2, and 1800x1200 leaves the value at 0.
                    final Bitmap bitmap = BitmapFactory.decodeFile(src);
                    if(bitmap != null && bitmap.getWidth() > 2000){
                        inSampleSize = bitmap.getWidth() / 2000;
                    }else if(bitmap != null && bitmap.getHeight() > 2000){
                        inSampleSize = bitmap.getHeight() / 2000;
                    }

                    zoomImageView.setImageBitmap(decodeSampledBitmapFromResource(src));
                }



            }

            zoomImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        /**
         * The first pass reads only the bounds into options; the second decodes pixels with
         * inSampleSize, which BitmapFactory rounds down to a power of two, so 3 behaves like 2.
         */
        private Bitmap decodeSampledBitmapFromResource( String pathName ) {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile( pathName, options );
            options.inSampleSize = inSampleSize;

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile( pathName, options );
        }

        /**
         * Returns the larger of the rounded width and height ratios, but only when both dimensions
         * exceed the request. Example: 4000x3000 against 1000x1000 gives ratios 4 and 3, so 4; if
         * either dimension fits, it returns 1.
         */
        private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            // Raw height and width of image
            final int width = options.outWidth;
            final int height = options.outHeight;
            int inSampleSize = 1;

            if (width > reqWidth && height > reqHeight) {

                // Calculate ratios of height and width to requested height and width
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                final int heightRatio = Math.round((float) height / (float) reqHeight);

                // Choose the larger ratio as inSampleSize value
                inSampleSize = Math.max(widthRatio, heightRatio);
            }
            return inSampleSize;
        }

        private void initCache() {
            // The cache gets one eighth of the maximum heap in bytes, matching sizeOf, which
            // counts bitmap bytes; a 256 MB heap gives a 32 MB cache.
            int maxCacheSize = (int) Runtime.getRuntime().maxMemory();
            int cacheSize = maxCacheSize / 8;
            mtask = new HashSet<NewsAynsTaskImgView>();
            mCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

        }

        /**
         * A cache hit is shown at once on the calling thread; a miss starts a new download task
         * bound to this view.
         */
        public void showImgByAysncTask(ZoomImageView img, String url) {
            Bitmap bit = getBitmapFromCache(url);
            if (bit == null) {
                new NewsAynsTaskImgView(img).execute(url);
            } else {
                // 当缓存中有图片时直接从缓存中取图
                img.setImageBitmap(bit);
            }
        }

        private class NewsAynsTaskImgView extends AsyncTask<String, Void, Bitmap> {
            private ZoomImageView mImageView;

            public NewsAynsTaskImgView(ZoomImageView imageView) {
                mImageView = imageView;
            }

            /**
             * A null result is not cached, so a failed download is tried again on the next request
             * for that URL.
             */
            @Override
            protected Bitmap doInBackground(String... params) {
                // 当缓存中没有图片时联网下载图片，并加入缓存中
                String url = params[0];
                Bitmap bitmap;  // 定义网络下载的Bitmap对象
                bitmap = getBitmapFromURL(url);
                if (bitmap != null) {
                    addBitmapToCache(url, bitmap);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                // Runs on the main thread and sets the bitmap even when it is null, clearing the
                // view before the failure toast.
                mImageView.setImageBitmap(bitmap);
                if (bitmap == null) {
                    Toast.makeText(ZoomImageActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * 添加图片到缓存中
         *
         * @param key
         * @param bitmap
         */
        public void addBitmapToCache(String key, Bitmap bitmap) {
            // Stores the bitmap only when the key is absent, so the first cached bitmap for a URL
            // stays.
            if (getBitmapFromCache(key) == null) {
                mCache.put(key, bitmap);
            }

        }

        /**
         * 从缓存中读取数据
         *
         * @param key
         * @return
         */
        public Bitmap getBitmapFromCache(String key) {
            return mCache.get(key);
        }

        /**
         * Returns null on a malformed URL or an I/O error, and also when decodeStream cannot
         * decode the data; finally closes the stream and disconnects even after a successful
         * return.
         */
        public Bitmap getBitmapFromURL(String urlString) {

            Bitmap bitmap;
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpURLConnection) url
                        .openConnection();
                is = new BufferedInputStream(conn.getInputStream());
                bitmap = BitmapFactory.decodeStream(is);
                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return null;
        }

    @Override
    protected void onResume() {
        // Marks "isHome" false whenever this screen resumes and starts the analytics session,
        // which onPause ends.
        SpTools.putBoolean(ZoomImageActivity.this, "isHome", false);
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
