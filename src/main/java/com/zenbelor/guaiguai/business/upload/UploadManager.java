/*
 * Runs publish jobs one at a time on a single background thread. Each job uploads the images that
 * have no object key yet, records each new key in the database, then publishes a post or a notice
 * with all the keys in list order. addTask sets state 0 and queues upload. Upload sets 1 at the
 * start and again after each image, and ends at 2 on any failure or 3 when the server answers OK.
 * Every state change goes through setState, which refuses changes once a task is 4 and then calls
 * every registered callback on the calling thread. resend requeues only failed tasks, and images
 * already holding a key are skipped, so a retry resumes where it stopped.
 */
package com.zenbelor.guaiguai.business.upload;

import android.text.TextUtils;

import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.db.DBHelper;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.config.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台上传图片，全部上传后发布新鲜事或通知。
 * 状态：0、1 上传中，2 失败，3 已发布，4 已取消
 */
public class UploadManager {

    /**
     * Created on first use inside the synchronized getInstance, so only one instance is ever
     * built.
     */
    private static UploadManager instance;

    /**
     * A copy-on-write list lets the worker thread iterate the callbacks while other threads add or
     * remove them, without a ConcurrentModificationException.
     */
    private final List<UploadCallback> mCallbacks = new CopyOnWriteArrayList<UploadCallback>();

    /**
     * A single worker runs queued tasks strictly one after another in submission order, so a
     * resent task runs after anything queued before it.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public interface UploadCallback {
        /** 可能在任意线程中回调 */
        void onStatusChange(UploadTask task);
    }

    public static class UploadTask {
        public UploadRecordItem uploadInfo;
        /** 1 新鲜事，2 通知 */
        public int type;
        /** 任务标识，创建时记录 */
        public long time;
        /** 数据库中的任务id */
        public long id;
        /**
         * Holds the status codes listed on the class; it is only written inside setState, under
         * the task's monitor.
         */
        public int state;

        public UploadTask(UploadRecordItem uploadInfo) {
            this.uploadInfo = uploadInfo;
            this.time = System.currentTimeMillis();
        }
    }

    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    public void addCallback(UploadCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(UploadCallback callback) {
        mCallbacks.remove(callback);
    }

    public void addTask(final UploadTask task) {
        if (task == null) {
            return;
        }
        // If the task is already cancelled this leaves it at 4, but it is still queued; upload
        // then stops at its first setState.
        setState(task, 0);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                upload(task);
            }
        });
    }

    public void cancel(UploadTask task) {
        // A published task cannot be cancelled. Any other state becomes 4, and the worker stops at
        // its next setState call, which comes between images rather than mid-upload.
        if (task == null || task.state == 3) {
            return;
        }
        setState(task, 4);
    }

    /** 失败的任务重新上传，已上传的图片不再上传 */
    public void resend(UploadTask task) {
        // Only failed tasks (state 2) are requeued; a running, published or cancelled task is
        // ignored.
        if (task == null || task.state != 2) {
            return;
        }
        addTask(task);
    }

    public void onUploadStatusChange(UploadTask task) {
        for (UploadCallback callback : mCallbacks) {
            callback.onStatusChange(task);
        }
    }

    /** 取消后的任务不再改变状态 */
    private boolean setState(UploadTask task, int state) {
        // The check and the write happen under the task's lock, so a cancel from another thread
        // cannot be overwritten. Callbacks are called after the lock is released, so no callback
        // runs while the lock is held.
        synchronized (task) {
            if (task.state == 4) {
                return false;
            }
            task.state = state;
        }
        onUploadStatusChange(task);
        return true;
    }

    private void upload(UploadTask task) {
        // A task cancelled before the worker reached it ends here without uploading anything.
        if (!setState(task, 1)) {
            return;
        }
        final UploadRecordItem info = task.uploadInfo;
        List<String> imgList = new ArrayList<String>();
        for (final UploadRecordItem.UploadFileItem item : info.uploadFileList) {
            if (TextUtils.isEmpty(item.objectKey)) {
                // The array lets the anonymous callback hand back its result. uploadFileByData
                // calls the callback before it returns, so ok[0] is already set when it is read
                // below.
                final boolean[] ok = new boolean[1];
                new UploadUtils().uploadFileByData(item.filePath, new UploadUtils.UploadFileCallback() {
                    @Override
                    public void callback(String objectKey, boolean isSuccess) {
                        ok[0] = isSuccess;
                        if (isSuccess) {
                            item.objectKey = objectKey;
                        }
                    }
                });
                // The first failed image ends the task at state 2. Keys already stored on earlier
                // items stay in place, so resend skips those items.
                if (!ok[0]) {
                    setState(task, 2);
                    return;
                }
                // Only newly uploaded images are counted, and each new key is saved under task.id
                // so the database keeps the progress.
                info.uploadedFileCount++;
                DBHelper.getInstance().updateUploadFileInfo(task.id, item.filePath, item.objectKey);
                // Setting state 1 again reports progress to the callbacks and detects a cancel
                // that arrived during the upload.
                if (!setState(task, 1)) {
                    return;
                }
            }
            // Keys are collected in uploadFileList order, whether they were uploaded now or on an
            // earlier attempt.
            imgList.add(item.objectKey);
        }
        String token = AccountManager.getToken();
        DataResult result;
        // Only PUBLISH_TYP_NOTICE publishes a notice; any other type value publishes a post.
        if (task.type == Constant.PUBLISH_TYP_NOTICE) {
            result = DataManager.publishNotice(token, info.content, imgList, info.classIdList, info.classType);
        } else {
            result = DataManager.publishDynamic(token, info.content, imgList, info.classIdList, info.classType);
        }
        // Any status other than CODE_SERVER_OK gives state 2. A resend then publishes again
        // without re-uploading, because every image now has a key.
        setState(task, result.mStatus == Constant.CODE_SERVER_OK ? 3 : 2);
    }
}
