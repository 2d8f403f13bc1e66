package com.zhy.imageloader;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zhy.bean.FileItem;
import com.zhy.utils.CommonAdapter;
import com.zhy.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Binds image files into grid cells and keeps a multi-selection of file paths capped at maxCount.
 * mSelectedImage holds selected paths in the order chosen; onChange edits it, recomputes isFull
 * and reports true only when the count crosses the cap, which triggers a full refresh so convert
 * dims and hides the selector on every unselected cell, or restores them. setMaxCount must be
 * called before setSelectedList, since onChange compares against the cap.
 */
public class MyAdapter extends CommonAdapter<FileItem> {

    public List<String> mSelectedImage = new LinkedList<>();

    public HashMap<String, Integer> mSelectedImageMap = new HashMap<>();

    private static final int TYPE_ADD = 1;
    private static final int TYPE_DELETE = 2;

    /**
     * 是否已选定最大数量
     */
    private boolean isFull;

    private int maxCount;

    public MyAdapter(final Context mContext, List<FileItem> mDatas, int itemLayoutId,
                     String dirPath) {
        super(mContext, mDatas, itemLayoutId);
    }

    @Override
    public void convert(final ViewHolder helper, FileItem item) {
        View imageViewTag = helper.getView(R.id.id_item_image);
        // A cell whose tag is missing or names a different path gets the placeholder first, so a
        // recycled cell does not show its previous image while the new one loads.
        if (imageViewTag == null || imageViewTag.getTag() == null)
        {
            helper.setImageResource(R.id.id_item_image, R.mipmap.pictures_no);
        }
        else
        {
            String tag = (String) imageViewTag.getTag();
            if (!item.getFilePath().equals(tag))
            {
                helper.setImageResource(R.id.id_item_image, R.mipmap.pictures_no);
            }
        }
        helper.setImageResource(R.id.id_item_select,
                R.mipmap.photo_select);

        helper.setImageByUrl(R.id.id_item_image, item.getFilePath());

        final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

        // Clears dimming left on a recycled view; it is applied again below when the selection is
        // full.
        mImageView.setColorFilter(null);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needToNotify = false;
                // 已经选择过该图片
                if (mSelectedImage.contains(item.getFilePath())) {
                    needToNotify = onChange(TYPE_DELETE, item.getFilePath());
                    mSelect.setImageResource(R.mipmap.photo_select);
                    mImageView.setColorFilter(null);

                } else {
                    // 未选择该图片
                    if (!isFull) {
                        needToNotify = onChange(TYPE_ADD, item.getFilePath());
                        mSelect.setImageResource(R.mipmap.photo_selected);
                    } else {
                        ToastUtil.show(mContext.getString(R.string.tips_pic_most, maxCount));
                    }
                }
                if (needToNotify) {
                    notifyDataSetChanged();
                }
            }
        });
        View selectImage = helper.getView(R.id.id_item_select);
        // An unselected cell in a full selection is dimmed and its selector hidden, so only
        // deselecting works until the count drops.
        if (mSelectedImage.contains(item.getFilePath())) {
            mSelect.setImageResource(R.mipmap.photo_selected);
            selectImage.setVisibility(View.VISIBLE);
        } else {
            //有足够数量的已经选中，剩余按钮不显示
            if (isFull) {
                mImageView.setColorFilter(Color.parseColor("#77ffffff"));
                selectImage.setVisibility(View.GONE);
            } else
                selectImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 已选中的图片列表
     */
    public ArrayList<String> getSelectedImageList()
    {
        // Returns a fresh copy, so changes by the caller do not touch the selection.
        ArrayList<String> imageList = new ArrayList<>();
        if (mSelectedImage != null && mSelectedImage.size() > 0)
        {
            imageList.addAll(mSelectedImage);
        }
        return imageList;
    }

    /**
     * 更新数据
     */
    public void setData(List<FileItem> imageList)
    {
        if (imageList != null)
        {
            // Copies before clearing, since imageList could be mDatas itself and clearing would
            // empty both.
            List<FileItem> list = new ArrayList<>(imageList);
            mDatas.clear();
            mDatas.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 设置保存了已选中列表
     */
    public void setSelectedList(ArrayList<String> list)
    {
        if (list != null && list.size() > 0)
        {
            // Duplicates are not filtered; the null path makes onChange skip the list edit and
            // only recompute isFull for the restored count.
            mSelectedImage.addAll(list);
            onChange(TYPE_ADD, null);
            notifyDataSetChanged();
        }
    }

    /**
     * 已选中的图片个数是否发生改变
     * @param type 1 为添加， 2为删除
     * @return 是否需要刷新，
     */
    public boolean onChange(int type, String filePath) {
        boolean result = false;
        //之前已选中的数目
        int previousCount = mSelectedImage != null ? mSelectedImage.size() : 0;

        //对已选中的图片列表进行操作
        if (!TextUtils.isEmpty(filePath)) {
            // Removal is by value and drops only the first matching entry.
            if (type == TYPE_ADD)
                mSelectedImage.add(filePath);
            else
                mSelectedImage.remove(filePath);
        }
        //现在已选中的数目
        int newCount = mSelectedImage.size();
        if (newCount >= maxCount)
            isFull = true;
        else
            isFull = false;
        // With maxCount 3: going from 2 to 3 sets isFull and returns true; from 3 to 2 clears it
        // and returns true; from 1 to 2 returns false, so only the clicked cell changes.
        if ((previousCount >= maxCount && newCount < maxCount)
                || (previousCount < maxCount && newCount >= maxCount))
            result = true;
        return result;
    }

    private void onAdd(String filePath) {
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

}
