/*
 * Singleton loader for local image files as thumbnails. loadImage checks an LruCache, and on a
 * miss decodes on a two-thread pool, caches the result and posts it to the main thread. The
 * ImageView's tag holds the last path requested for it, so a late result for a recycled view is
 * dropped.
 */
package com.zhy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：按缩略尺寸解码，内存缓存，后台线程加载
 */
public class ImageLoader {
    /** 解码后的最长边 */
    private static final int MAX_SIZE = 256;

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> mCache;
    private final ExecutorService mPool = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
        // The cache limit is one eighth of the maximum heap in bytes; sizeOf also reports bytes,
        // so the units match.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** 把path的图片显示到imageView，列表复用时以tag判断是否仍是同一张 */
    public void loadImage(final String path, final ImageView imageView) {
        // The tag is set even for a null path, so a pending load for this view's earlier path will
        // not be applied.
        imageView.setTag(path);
        if (path == null) {
            return;
        }
        Bitmap bitmap = mCache.get(path);
        if (bitmap != null) {
            // A cache hit is shown at once; on a miss the view keeps its current image until
            // decoding finishes.
            imageView.setImageBitmap(bitmap);
            return;
        }
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bm = decode(path);
                if (bm == null) {
                    // Files that cannot be decoded are not cached, and the view is left unchanged.
                    return;
                }
                mCache.put(path, bm);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Applied only if the view still wants this path; otherwise it was reused
                        // for another image in the meantime.
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bm);
                        }
                    }
                });
            }
        });
    }

    public void clearCache() {
        mCache.evictAll();
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The bounds-only pass reads the dimensions without allocating pixels.
        BitmapFactory.decodeFile(path, opts);
        int size = Math.max(opts.outWidth, opts.outHeight);
        // A file that cannot be read leaves no positive dimension and yields null.
        if (size <= 0) {
            return null;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // Example: a 4000x3000 image. 4000/2, /4 and /8 are all at least 256, but 4000/16 = 250 is
        // not, so inSampleSize is 8 and the result is about 500x375. The long side ends between
        // 256 and 511.
        while (size / (opts.inSampleSize * 2) >= MAX_SIZE) {
            opts.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, opts);
    }
}
