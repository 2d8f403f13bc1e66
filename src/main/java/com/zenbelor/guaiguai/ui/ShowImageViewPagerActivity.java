/*
 * Shows a list of image paths full-screen in a swipeable pager, either as a plain viewer (type
 * other than 1) or as a picker preview before posting (type 1). initBundleData reads the list,
 * start index and type from the launching Intent and sizes the paths cache and the mSelect flags
 * to match, and initView and updateCount rely on those values. Each page is a PhotoView: local
 * paths starting with "/" are turned into a thumbnail file on a background thread and cached in
 * paths, while other paths go straight to the image loader. In picker mode the select button
 * toggles the current page's flag and the title's right button returns the kept paths; in viewer
 * mode a tap closes the screen and a long press offers to save the image.
 */
package com.zenbelor.guaiguai.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.wukong.demo.util.ThumbnailUtil;
import com.zenbelor.guaiguai.MainApplication;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.upload.UploadUtils;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.CommonListDialog;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 照片预览or选择
 */
public class ShowImageViewPagerActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private TextView mCountTv;
    /**
     * Paths from the launching Intent; their order defines the page index shared with paths and
     * mSelect.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    private int mStartIndex = 0;
    private String[] paths;
    /**
     * Number of images; it sizes paths and mSelect and is the total shown in the counter.
     */
    private int mCount = 0;
    private View mMenuView;
    private int type;//type = 0 的时候为好友圈，用于查看大图。 type=1的时候用于发布好友圈时候。选择照片的时候的预览

    private ImageAdapter mAdapter;
    private View mSelectImage;
    /**
     * Per-page keep flag, all true at start; toggled only by the select button and read when
     * confirming.
     */
    private boolean[] mSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image_vp_page);
        initView();
        updateCount(mStartIndex);
    }

    @Override
    protected void initBundleData() {
        // The "imageList" extra is required, since addAll throws on a null list.
        imageList.addAll(getIntent().getStringArrayListExtra("imageList"));
        mStartIndex = getIntent().getIntExtra("startIndex", 0);
        if (imageList != null) {
            mCount = imageList.size();
        }
        // Both arrays are sized to mCount so page i maps to the same slot in imageList, paths and
        // mSelect.
        paths = new String[mCount];
        mSelect = new boolean[mCount];
        for (int i = 0; i < mCount; i++) {
            mSelect[i] = true;
        }
        //获取类型。默认为0.
        type = getIntent().getIntExtra("type", 0);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.show_image_vp);
        mViewPager.setAdapter(new ImageAdapter());
        mViewPager.setCurrentItem(mStartIndex, true);
        //设置图片数量显示
        mCountTv = (TextView) findViewById(R.id.show_image_count_tv);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        // Keeps two pages on each side alive, so nearby pages are not rebuilt and reloaded on
        // every swipe.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnClickListener(mOnClickListener);
        mMenuView = findViewById(R.id.show_image_menu_view);
        mMenuView.findViewById(R.id.common_title_panel).setBackgroundResource(R.color.half_black);
        TitleInitialiser.initCommonTitle(mContext, R.string.preview, R.string.finish, this);

        mSelectImage = findViewById(R.id.show_image_select_image);
        mSelectImage.setOnClickListener(this);
        // Starts selected to match mSelect, which is all true at first.
        mSelectImage.setSelected(true);

        // Only picker mode keeps the title bar with its finish button; viewer mode shows the
        // counter and hides the menu.
        if (type != 1) {
            mCountTv.setVisibility(View.VISIBLE);
            mMenuView.setVisibility(View.GONE);
        }

        mViewPager.setOnLongClickListener(mOnLongClickListener);
    }

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            updateCount(i);
            //更新选择按钮的状态
            mSelectImage.setSelected(mSelect[i]);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.show_image_select_image) {
            //选中添加逻辑
            int index = mViewPager.getCurrentItem();
            // Toggles only the flag of the page now shown.
            mSelect[index] = !mSelect[index];
            mSelectImage.setSelected(mSelect[index]);
        } else if (view.getId() == R.id.common_title_right_btn && type == 1 ) {
            //发布确定逻辑
            int result = 1;
            for (boolean b : mSelect) {
                if (!b) {
                    result = 2;
                    if (!mSelect[mCount-1]) {
                        result = 3;
                    }
                    break;
                }
            }

            // When every image is kept no result is set, so the caller gets the default cancelled
            // result.
            if (result != 1) {
                ArrayList<String> pics = new ArrayList<>();
                for (int i = 0; i < mCount; i++) {
                    if (mSelect[i]) {
                        pics.add(imageList.get(i));
                    }
                }
                // The launching Intent is reused, so its original extras return alongside "list"
                // and "result".
                Intent intent = getIntent();
                if (intent == null) {
                    intent = new Intent();
                }
                intent.putExtra("list", pics);
                intent.putExtra("result", result);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // In picker mode a tap toggles the menu and counter together; in viewer mode it leaves
            // the screen unless it is already finishing.
            if (type == 1) {
                if (mMenuView.getVisibility() == View.VISIBLE) {
                    mMenuView.setVisibility(View.GONE);
                    mCountTv.setVisibility(View.GONE);
                } else {
                    mMenuView.setVisibility(View.VISIBLE);
                    mCountTv.setVisibility(View.VISIBLE);
                }
            } else {
                if (!mContext.isFinishing()) {
                    onBackPressed();
                }
            }

        }
    };


    View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean consumed = false;
            // Long press is only handled in viewer mode; returning false in picker mode leaves the
            // event unconsumed.
            if (type != 1) {
                showSaveDialog();
                consumed = true;
            }
            return consumed;
        }
    };

    private void updateCount(int i) {
        // Page indexes are zero-based, so page 0 of 5 shows "1/5".
        mCountTv.setText((i+1) + "/" + mCount);
    }


    /**
     * Uses the cached URI when present; otherwise a worker thread builds the thumbnail, caches it
     * and posts the display back through imageView.post, since views may only be touched on the
     * main thread.
     */
    private void loadImage(final ImageView imageView, final String path, final int index) {
        String tempPath = paths[index];
        if (!TextUtils.isEmpty(tempPath)) {
            Utils.displayImage(tempPath, imageView);
        } else {
            new Thread() {
                public void run() {
                    // The cache is read again because another page load may have filled the slot
                    // since the first check.
                    String tempPath = paths[index];
                    if (TextUtils.isEmpty(tempPath)) {
                        tempPath = ThumbnailUtil.compressAndRotateToThumbFile(MainApplication.getInstance(), path);
                        if (tempPath != null) {
                            // The prefix turns the plain file path into a file URI before it is
                            // cached and displayed.
                            tempPath = "file://" + tempPath;
                            paths[index] = tempPath;
                        }
                    }
                    // When the thumbnail cannot be built nothing is shown and the slot stays
                    // empty, so the next load of this page tries again.
                    if (!TextUtils.isEmpty(tempPath)) {
                        final String finalTempPath = tempPath;
                        paths[index] = finalTempPath;
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                Utils.displayImage(finalTempPath, imageView);
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Builds one PhotoView per page, wiring the same tap and long-press handlers used by the pager
     * itself.
     */
    class ImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnClickListener(mOnClickListener);
            photoView.setLongClickable(true);
            photoView.setOnLongClickListener(mOnLongClickListener);
            // The view-tap listener forwards to mOnClickListener so that a tap on the image acts
            // like a tap on the pager.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v2) {
                    mOnClickListener.onClick(view);
                }
            });
            String path = imageList.get(position);
            // Only absolute local paths go through the thumbnail step; any other value, null
            // included, goes to displayImageDefault.
            if (path != null && path.startsWith("/") ) {
                loadImage(photoView, path, position);
            }else {
                Utils.displayImageDefault(path, photoView);
            }
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The bitmap is cleared before the view is removed, so the released page no longer
            // holds its image.
            if (object instanceof PhotoView) {
              ((PhotoView) object).setImageBitmap(null);
              container.removeView((View) object);
            }

        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == o;
        }
    }

    /**
     * Offers save or cancel; saving runs on a worker thread and the toast is posted back to the
     * main thread through the pager.
     */
    private void showSaveDialog() {
        final CommonListDialog dialog = new CommonListDialog(mContext);
        ArrayList<String> list = new ArrayList<String>();
        list.add(getString(R.string.save_pic));
        list.add(getString(R.string.cancel));
        dialog.setData(list);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // The path is taken on the main thread before the thread starts, so
                        // swiping during the save does not change which image is saved.
                        final String path = imageList.get(mViewPager.getCurrentItem());
                        new Thread() {
                            @Override
                            public void run() {
                                UploadUtils.savePic(path, Constant.APP_PHOTO_DIR);
                                mViewPager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(getString(R.string.tips_pic_save, Constant.APP_PHOTO_DIR));
                                    }
                                });
                            }
                        }.start();
                        break;
                    case 1:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.setParams(mContext, 1);
        dialog.show();
    }
}
