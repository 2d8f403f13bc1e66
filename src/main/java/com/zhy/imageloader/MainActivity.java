/*
 * Lets the user pick images from device storage and returns the chosen paths to the caller.
 * onCreate reads the cap and the earlier selection, builds the grid adapter, then starts a
 * background scan of the media store that groups jpeg and png files by parent directory into
 * mImageFloders and sums totalCount. The scan posts 272 to mHandler, which on the main thread
 * prepends an all-images folder, selects it and builds the folder popup. Each selection lists and
 * sorts a folder's files on another worker thread and posts MESSAGE_GET_IMAGE_FINISH, whose
 * handling fills the adapter. mImageFloders and totalCount are written by the scan thread and read
 * only after its message arrives.
 */
package com.zhy.imageloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.Utils;
import com.zhy.bean.FileItem;
import com.zhy.bean.ImageFolder;
import com.zhy.utils.ImageLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends Activity implements
        ListImageDirPopupWindow.OnImageDirSelected{
    // 布局View
    private GridView mGirdView;
    private TextView mChooseDir;
    private TextView mImageCount;
    private RelativeLayout mBottomLy;

    /**
     * 最多选择的图片数
     */
    private int maxCount;

    /**
     * 传过来的图片列表
     */
    private ArrayList<String> lastChoose;

    /**
     * 更新View
     */
    private ProgressDialog mProgressDialog;

    /**
     * 主线程中跟新UI
     */
    private static final int MESSAGE_GET_IMAGE_FINISH = 1;
    private static final int MESSAGE_INIT_DATA = 2;

    /**
     * Runs on the main thread, where worker threads hand back results through Utils.sendMessage;
     * msg.obj carries a map with the keys folder and list.
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 272 is posted once the scan ends. data2View runs before the popup exists, but
                // the selection it starts can only answer with a later message, handled after this
                // case returns, so the dismiss call in that case finds the popup built.
                case 272:
                    mProgressDialog.dismiss();
                    // 为View绑定数据
                    data2View();
                    initListDirPopupWindw();

                    break;
                case MESSAGE_GET_IMAGE_FINISH:
                    HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
                    ImageFolder folder = (ImageFolder)map.get("folder");
                    List<FileItem> list = (List<FileItem>) map.get("list");
                    // Uses the count set by selected, which for the all-images folder is the
                    // number of files merged from every folder.
                    mImageCount.setText(folder.getCount() + "张");
                    mChooseDir.setText(folder.getName());
                    mAdapter.setData(list);
                    mListImageDirPopupWindow.dismiss();
                    break;
                case MESSAGE_INIT_DATA:
                    HashMap<String, Object> map2 = (HashMap<String, Object>)msg.obj;
                    ImageFolder folder2 = (ImageFolder)map2.get("folder");
                    List<FileItem> list2 = (List<FileItem>) map2.get("list");
                    // Unlike the case above, shows the scan total rather than the folder's own
                    // count and leaves the folder label unchanged.
                    mImageCount.setText(totalCount + "张");
                    mAdapter.setData(list2);
                    mListImageDirPopupWindow.dismiss();
                    break;
            }
        }

        ;
    };

    /**
     * 存储文件夹中的图片数量
     */
    private int mPicsSize;
    private ImageFolder mCurrentFolder;
    /**
     * 图片数量最多的文件夹
     */
    private File mImgDir;
    /**
     * 所有的图片
     */
    private List<String> mImgs;

    private MyAdapter mAdapter;
    /**
     * 临时的辅助类，用于防止同一个文件夹的多次扫描
     */
    private HashSet<String> mDirPaths = new HashSet<String>();
    /**
     * 扫描拿到所有的图片文件夹
     */
    private List<ImageFolder> mImageFloders = new ArrayList<ImageFolder>();

    private ListImageDirPopupWindow mListImageDirPopupWindow;

    private int mScreenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_activity_main);
        // Defaults to 40 when the caller sends no cap; lastChoose stays null when no list extra is
        // present, which setSelectedList ignores.
        maxCount = getIntent().getIntExtra("maxCount", 40);
        lastChoose = getIntent().getStringArrayListExtra("list");
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Kept for the folder popup, which takes 60% of this height.
        mScreenHeight = outMetrics.heightPixels;

        TitleInitialiser.initCommonTitle(this, R.string.select_pic, R.string.finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands back the selected paths in the order they were chosen; imgList stays null
                // only if the adapter was never built.
                ArrayList<String> imgList = null;
                if(mAdapter != null)
                    imgList = mAdapter.getSelectedImageList();
                Intent intent = new Intent();
                intent.putStringArrayListExtra("selectedImageList", imgList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // initView must run first: it creates mAdapter, which every later folder selection writes
        // into and the finish button reads.
        initView();
        getImages();
        initEvent();
    }

    /**
     * 为View绑定数据
     */
    private void data2View() {
        // Empty when the scan found no folder; the toast is all the user sees, though the caller
        // still builds the popup with no entries.
        if (mImageFloders == null || mImageFloders.size() == 0)
        {
            Toast.makeText(getApplicationContext(), "一张图片都没扫描到",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // type 1 marks the all-images folder; it has no directory, and getFileList merges every
        // real folder's files for it.
        ImageFolder imageFolder = new ImageFolder();
        imageFolder.type = 1;
        imageFolder.setName(getString(R.string.all_pic));
        mImageFloders.add(0, imageFolder);
        int size = mImageFloders.size();
        // Renumbers after the insert at position 0, so the all-images folder gets 0 and each
        // scanned folder shifts up by one, closing any gaps left by skipped directories.
        for (int i = 0; i < size; i++) {
            mImageFloders.get(i).index = i;
        }
        // Shows the all-images folder first; the load runs on a worker thread and returns through
        // the handler.
        selected(imageFolder);
    }

    /**
     * 初始化展示文件夹的popupWindw
     */
    private void initListDirPopupWindw() {
        // Height is 60% of the screen, e.g. a 1920 pixel screen gives 1152.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(
                WindowManager.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.6),
                mImageFloders,
                LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null));

        mListImageDirPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // 恢复背景颜色
                        WindowManager.LayoutParams lp = getWindow()
                                .getAttributes();
                        // Undoes the dimming to 0.3 applied when the popup opens, however the
                        // popup gets closed.
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                    }
                });
        // 设置选择文件夹的回调
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    /**
     * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中 完成图片的扫描，最终获得jpg最多的那个文件夹
     */
    int totalCount = 0;
    private void getImages() {
        // Without mounted storage no scan runs, no 272 message is sent and the folder popup is
        // never created.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        // 显示进度条
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

        // Scans off the main thread; results reach the views only through the 272 message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String firstImage = null;

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = MainActivity.this
                        .getContentResolver();

                // 只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);

                int index = 0;

                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));

                    // 用于第一次启动显示全部图片
                    if (firstImage == null)
                        firstImage = path;

                    // 获取该图片的父路径名
                    File parentFile = new File(path).getParentFile();
                    // A path with no parent directory cannot be grouped into a folder, so it is
                    // skipped.
                    if (parentFile == null)
                        continue;
                    String dirPath = parentFile.getAbsolutePath();
                    ImageFolder imageFloder = null;
                    // 利用一个HashSet防止多次扫描同一个文件夹（不加这个判断，图片多起来还是相当恐怖的~~）
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        // First row from this directory: the folder is created once, taking this
                        // row's path as its cover image, and every later row from the same
                        // directory is skipped above.
                        mDirPaths.add(dirPath);
                        // 初始化imageFloder
                        imageFloder = new ImageFolder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);
                        // index counts every new directory, including ones dropped below because
                        // they no longer exist; data2View renumbers the list anyway.
                        imageFloder.index = index;
                        index++;
                    }

                    int picSize = 0;

                    // Counts from a listing of the directory rather than from media-store rows,
                    // matching the lowercase extension, e.g. a.JPG and b.png count but c.gif does
                    // not.
                    if (parentFile.exists()) {
                        String[] list = parentFile.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                String lowerCase = filename.toLowerCase();
                                return lowerCase.endsWith(".jpg") || lowerCase.endsWith(".png") || lowerCase.endsWith(".jpeg");
                            }
                        });
                        if (list != null) {
                            picSize = list.length;
                        }
                    } else {
                        // A directory that no longer exists is dropped but stays in mDirPaths, so
                        // later rows from it are skipped as well.
                        continue;
                    }
                    // Each directory adds to totalCount once, since repeats are filtered above;
                    // the total is shown when MESSAGE_INIT_DATA is handled.
                    totalCount += picSize;
                    imageFloder.setCount(picSize);
                    mImageFloders.add(imageFloder);

                    // Tracks the directory with the most images; on equal counts the first one
                    // seen is kept because the comparison is strict.
                    if (picSize > mPicsSize) {
                        mPicsSize = picSize;
                        mImgDir = parentFile;
                    }
                }

                mCursor.close();

                // 扫描完成，辅助的HashSet也就可以释放内存了
                mDirPaths = null;
                // 通知Handler扫描图片完成
                Utils.sendMessage(mHandler, 272, null);
            }
        }).start();
    }

    /**
     * 初始化View
     */
    private void initView() {
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        mImageCount = (TextView) findViewById(R.id.id_total_count);

        mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);

        // Starts with an empty list that setData fills later. The cap is set before the earlier
        // selection so that onChange, run inside setSelectedList, compares against the real cap
        // rather than 0.
        mAdapter = new MyAdapter(MainActivity.this, new ArrayList<FileItem>(), R.layout.grid_item, "");
        mAdapter.setMaxCount(maxCount);
        mAdapter.setSelectedList(lastChoose);
        mGirdView.setAdapter(mAdapter);

    }

    private void initEvent() {
        mBottomLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup exists only after the scan's 272 message has been handled; without
                // external storage no scan runs and the tap does nothing.
                if (mListImageDirPopupWindow == null)
                    return;
                mListImageDirPopupWindow
                        .setAnimationStyle(R.style.anim_popup_dir);
                // Anchored to the bottom bar; the dismiss listener set in initListDirPopupWindw
                // restores the alpha lowered below.
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);

                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void selected(final ImageFolder folder) {
        // Also reached from the popup's own item callback, so the popup is closed before loading;
        // on the first call from data2View the popup does not exist yet.
        if (mListImageDirPopupWindow != null && mListImageDirPopupWindow.isShowing())
        {
            mListImageDirPopupWindow.dismiss();
        }
        if (folder != null) {
            new Thread() {
                public void run() {
                    // Sorted newest first, so element 0 becomes the cover; the count is reset to
                    // what is on disk now, which for the all-images folder is the sum over all
                    // folders.
                    List<FileItem> list = getFileList(folder, true);
                    if (list != null)
                    {
                        folder.setCount(list.size());
                        if (list.size() > 0)
                        {
                            folder.setFirstImagePath(list.get(0).getFilePath());
                        }
                    }
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("folder", folder);
                    map.put("list", list);
                    Utils.sendMessage(mHandler, MESSAGE_GET_IMAGE_FINISH, map);
                }
            }.start();
        }
    }

    /**
     * 排序（按照文件修改时间的最新最旧）
     */
    private void sort(final String dir, List<String> data) {
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // Same newest-first order as the FileItem version, but for bare names resolved as dir
        // concatenated with each name.
        Collections.sort(data, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                File file1 = new File(dir+lhs);
                File file2 = new File(dir+rhs);
                //从大到小排序
                return Long.compare(file2.lastModified(), file1.lastModified());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().clearCache();
        System.gc();
    }

    private ArrayList<FileItem> mAllFileItem;
    /**
     * Returns an empty list when the folder is null or its directory cannot be listed. For the
     * all-images folder it merges every real folder's files, asking each for an unsorted list so
     * that only the merged list is sorted once; mAllFileItem, when set, is returned instead of
     * rebuilding.
     */
    private List<FileItem> getFileList(ImageFolder folder, boolean needToSort)
    {
        List<FileItem> result = new ArrayList<FileItem>();
        if (folder != null)
        {
            if (folder.type == 1)
            {
                if (mAllFileItem != null)
                {
                    result = mAllFileItem;
                }
                else
                {
                    if (mImageFloders != null && mImageFloders.size() > 0)
                    {
                        for (ImageFolder imageFolder : mImageFloders)
                        {
                            // Skips the all-images entry itself, which would otherwise recurse
                            // into this same branch without end.
                            if (imageFolder.type != 1)
                            {
                                List<FileItem> list = getFileList(imageFolder, false);
                                if (list != null && list.size() > 0)
                                {
                                    result.addAll(list);
                                }
                            }
                        }
                        if (needToSort)
                        {
                            sort(result);
                        }
                    }
                }
            }
            else
            {
                // Lists the directory again at selection time, so files added or removed since the
                // scan are reflected.
                File fileImages = new File(folder.getDir());
                String[] filesNames = fileImages.list(mFileNameFilter);
                // null when the directory is gone or unreadable; the empty list is returned then.
                if (filesNames == null)
                {
                    return result;
                }
                //添加文件
                for (String fileName : filesNames)
                {
                    // Each item keeps the folder reference so getFilePath can rebuild the full
                    // path.
                    result.add(new FileItem(folder, fileName));
                }
                if (needToSort)
                {
                    sort(result);
                }
            }
        }
        return result;
    }

    /**
     * Same case-insensitive .jpg, .png and .jpeg test as the scan uses, so listing an unchanged
     * directory counts the same files the scan did.
     */
    FilenameFilter mFileNameFilter = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String filename) {
            String lowerCase = filename.toLowerCase();
            return lowerCase.endsWith(".jpg") || lowerCase.endsWith(".png") || lowerCase.endsWith(".jpeg");
        }
    };

    /**
     * 排序（按照文件修改时间的最新最旧）
     */
    private void sort(List<FileItem> files) {
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // lastModified is read on every comparison rather than cached, so the order depends on the
        // disk at that moment; a missing file reads as 0 and sorts last.
        Collections.sort(files, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem lhs, FileItem rhs) {
                // Descending by time: with lhs at 100 and rhs at 200, Long.compare(200, 100) is
                // positive, so lhs sorts after rhs and the newest file comes first.
                File file1 = new File(lhs.getFilePath());
                File file2 = new File(rhs.getFilePath());
                //从大到小排序
                return Long.compare(file2.lastModified(), file1.lastModified());
            }
        });
    }
}
