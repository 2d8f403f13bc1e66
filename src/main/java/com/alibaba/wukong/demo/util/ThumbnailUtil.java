/*
 * Makes a cached JPEG thumbnail of a local image: a bounds-only decode gives the size, a
 * power-of-two sample size shrinks the real decode, readDegree's EXIF angle turns it upright, and
 * the result is written at quality 85 under cacheDir/thumb. The name joins the path's hex hash and
 * the source's lastModified, so an unchanged source returns the earlier file without decoding.
 */
package com.alibaba.wukong.demo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 生成本地图片的缩略图：缩小、按拍摄方向摆正后存为jpg
 */
public class ThumbnailUtil {
    /** 缩略图的最长边 */
    private static final int MAX_SIZE = 1080;

    /**
     * @return 缩略图文件路径（不带scheme），失败返回null
     */
    public static String compressAndRotateToThumbFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File src = new File(path);
        if (!src.isFile()) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "thumb");
        dir.mkdirs();
        File thumb = new File(dir, Integer.toHexString(path.hashCode()) + "_" + src.lastModified() + ".jpg");
        if (thumb.isFile()) {
            return thumb.getAbsolutePath();
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // A bounds-only decode fills outWidth and outHeight; an undecodable file leaves them
        // non-positive, so null is returned.
        int size = Math.max(opts.outWidth, opts.outHeight);
        if (size <= 0) {
            return null;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // Doubles the sample size while the next step still keeps the long side at or above 1080:
        // a 4000 px side gives 2, since 4000/4 = 1000 stops it, so the decoded side is 2000.
        while (size / (opts.inSampleSize * 2) >= MAX_SIZE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        int degree = readDegree(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        try {
            FileOutputStream out = new FileOutputStream(thumb);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Deleting the partial file keeps a later call from returning it as a finished
            // thumbnail.
            thumb.delete();
            return null;
        }
        return thumb.getAbsolutePath();
    }

    /**
     * Maps the EXIF orientation tag to degrees for the three pure rotations; mirrored values, a
     * missing tag or a read error give 0.
     */
    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
