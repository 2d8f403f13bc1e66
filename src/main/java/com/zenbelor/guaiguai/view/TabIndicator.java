/*
 * Builds a horizontal row of equal-width tabs from an array of labels, each tab with its own
 * underline view, and keeps only the chosen tab and its line selected. setTabs must run before
 * setTabSelect, since it creates the arrays that setTabSelect walks. A shared click listener reads
 * the index stored as each tab's tag and calls setTabSelect, which also notifies the registered
 * OnTabClickListener, so programmatic and tapped selections both fire the callback.
 */
package com.zenbelor.guaiguai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;

/**
 * 列表tab
 */
public class TabIndicator extends LinearLayout {

    /**
     * Parallel arrays indexed by tab position; mLines[i] is the line view found inside mTabs[i].
     */
    private View[] mTabs;
    private View[] mLines;
    /**
     * Tab count set by setTabs; bounds the selection loop.
     */
    private int mCount;

    public interface OnTabClickListener {
        public void onTabClick(int position);
    }

    private OnTabClickListener mOnTabClick;

    public TabIndicator(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * 添加tab
     * 
     * @param tabs 用于每个tab的名称数组
     */
    public void setTabs(String[] tabs) {
        int size = tabs.length;
        mCount = size;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mTabs = new View[size];
        mLines = new View[size];
        for (int i = 0; i < size; i++) {
            mTabs[i] = inflater.inflate(R.layout.indicator_item, this, false);
            mLines[i] = mTabs[i].findViewById(R.id.indicator_item_line);
            TextView nameTv = (TextView) mTabs[i].findViewById(R.id.indicator_item_tv);
            nameTv.setText(tabs[i]);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Equal weights split the row evenly, e.g. three labels give each tab a third of the
            // width.
            params.weight = 1.0f;
            addView(mTabs[i], params);
            // The stored index is how the shared click listener knows which tab was tapped.
            mTabs[i].setTag(i);
            mTabs[i].setOnClickListener(mOnClickListener);
        }
        invalidate();
    }

    OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            setTabSelect(position);
        }
    };

    /**
     * 设置点击tab时动作监听
     */
    public void setOnTabClickListener(OnTabClickListener onTabClick) {
        mOnTabClick = onTabClick;
    }

    /**
     * 设置选中的tab
     */
    public void setTabSelect(int position) {
        // A position outside 0..mCount-1 leaves every tab unselected, yet the listener below is
        // still called with that position.
        for (int i = 0; i < mCount; i++) {
            if (i == position) {
                mTabs[i].setSelected(true);
                mLines[i].setSelected(true);
            } else {
                mTabs[i].setSelected(false);
                mLines[i].setSelected(false);
            }
        }
        invalidate();
        if (mOnTabClick != null) {
            mOnTabClick.onTabClick(position);
        }
    }
}
