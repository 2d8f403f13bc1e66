/*
 * Moves images between local storage and OSS. uploadFileByData reads a file fully and uploads it
 * under a random object key, reporting the result through a callback on the same thread.
 * getDownloadUrl maps a key to a URL on the app's host. savePic copies a local file, a URL or an
 * object key into a directory and registers the copy with the system album. readAll buffers a
 * whole stream in memory for both.
 */
package com.zenbelor.guaiguai.business.upload;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.storage.OSSData;
import com.zenbelor.guaiguai.BaseService;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.LogUtils;
import com.zenbelor.guaiguai.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.UUID;

/**
 * 图片上传到OSS、下载地址与保存图片
 */
public class UploadUtils {

    public interface UploadFileCallback {
        void callback(String objectKey, boolean isSuccess);
    }

    /**
     * 读取本地文件并上传，在调用线程中完成后回调
     */
    public void uploadFileByData(String localPath, UploadFileCallback callback) {
        // A null path only gets a default extension here; the FileInputStream below then throws,
        // and the catch turns that into a failed callback.
        String lower = localPath == null ? "" : localPath.toLowerCase();
        // The extension test ignores case: "a.PNG" uploads as .png with image/png, while "a.gif"
        // or a path with no extension becomes .jpg with image/jpeg.
        boolean png = lower.endsWith(".png");
        // 对象名不含"/"，图片加载时据此识别为OSS对象
        String objectKey = UUID.randomUUID().toString().replace("-", "") + (png ? ".png" : ".jpg");
        // The key is 32 hex characters from a dashless UUID plus the extension.
        boolean isSuccess = false;
        try {
            InputStream in = new FileInputStream(localPath);
            byte[] data;
            try {
                data = readAll(in);
            } finally {
                in.close();
            }
            OSSData ossData = BaseService.ossService.getOssData(
                    BaseService.ossService.getOssBucket(Constant.OSS_BUCKET), objectKey);
            ossData.setData(data, png ? "image/png" : "image/jpeg");
            ossData.upload();
            // Success is set only when reading and upload both return without throwing.
            isSuccess = true;
        } catch (Exception e) {
            LogUtils.log("upload " + localPath + " failed: " + e.getMessage());
            // 令牌可能已失效：下次上传重新获取
            AccountManager.saveOSSTokenTime(0);
        }
        if (callback != null) {
            // The callback is called once, with the generated key even on failure; UploadManager
            // keeps the key only when isSuccess is true.
            callback.callback(objectKey, isSuccess);
        }
    }

    /**
     * OSS对象的下载地址：与Constant.HOST同一主机，路径为 /oss/桶名/对象名
     */
    public static String getDownloadUrl(String objectKey) {
        URI host = URI.create(Constant.HOST);
        // Only the scheme and authority of Constant.HOST are kept (any path or query on it is
        // dropped), and then the bucket and key are appended.
        return host.getScheme() + "://" + host.getRawAuthority() + "/oss/" + Constant.OSS_BUCKET + "/" + objectKey;
    }

    /**
     * 把图片（本地路径、网址或OSS对象名）保存到dir，返回保存后的路径，失败返回null
     */
    public static String savePic(String path, String dir) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Any value without "/" is taken as an object key and turned into a download URL, so it
        // goes through the network branch below.
        if (!path.contains("/")) {
            path = getDownloadUrl(path);
        }
        try {
            InputStream in;
            // The "http" prefix matches https as well.
            if (path.startsWith("http")) {
                in = new URL(path).openStream();
            } else {
                in = new FileInputStream(path.startsWith(Constant.FILE_URI_PREX) ? path.substring(Constant.FILE_URI_PREX.length()) : path);
            }
            // mkdirs returns false if the directory already exists; that is ignored, and a
            // directory that truly could not be made shows up as an IOException when the file is
            // opened.
            File dirFile = new File(dir);
            dirFile.mkdirs();
            // The name comes from the current millisecond and always ends in .jpg, whatever the
            // source format; two saves in the same millisecond to the same directory use the same
            // name.
            File file = new File(dirFile, System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(readAll(in));
            } finally {
                in.close();
                out.close();
            }
            // The album is told only after the bytes are fully written and both streams are
            // closed.
            Utils.updateSystemAlbumn(file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (IOException e) {
            // Only IOException is handled here; the caller gets null.
            LogUtils.log("save " + path + " failed: " + e.getMessage());
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is read in 10 KB chunks until read returns -1, and the whole content is then
        // held in memory as one array.
        byte[] buf = new byte[10 * 1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
