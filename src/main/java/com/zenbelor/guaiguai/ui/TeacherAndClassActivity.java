/*
 * Hosts two child activities in a TabHost: teacher rankings at index 0 and the class list at index
 * 1. Custom views in the layout act as the tab buttons, each tagged with its index. A click marks
 * that view selected, clears the other, and switches the TabHost to the same index. Tab specs are
 * added in index order, so a tab's position and its string tag always match.
 */
package com.zenbelor.guaiguai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.zenbelor.guaiguai.R;

/**
 * 老师和班级
 */
public class TeacherAndClassActivity extends BaseTabActivity implements View.OnClickListener {
    private static final int TAB_COUNT = 2;
    /**
     * mTabs and TAB_CLASS are both TAB_COUNT long and indexed together.
     */
    private View[] mTabs = new View[TAB_COUNT];
    private static final Class[] TAB_CLASS = {TeacherDynamicRankActivity.class, ClassListActivity.class};
    private TabHost mTabHost;
    private TabWidget mTabWidget;
    private int mIndex;
    private String[] mTabsName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_and_class);
        initView();
    }

    private void initView() {
        initTabs();
    }

    private void initTabs() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
        mTabs[0] = findViewById(R.id.teacher_and_class_tab1);
        mTabs[1] = findViewById(R.id.teacher_and_class_tab2);
        for(int i = 0 ; i < TAB_COUNT ; i++){
            View view = mTabs[i];
            view.setOnClickListener(mOnTabClickListener);
            // The Integer tag is read back in mOnTabClickListener to find the tab.
            view.setTag(Integer.valueOf(i));
            String tag = String.valueOf(i);
            Intent intent = new Intent();
            intent.setClass(mContext, TAB_CLASS[i]);
            // The index string is used both as the spec tag and as the indicator text; the
            // layout's custom views are the visible buttons.
            TabHost.TabSpec tab = mTabHost.newTabSpec(tag).setIndicator(tag).setContent(intent);
            mTabHost.addTab(tab);
        }
        // The first tab, the teacher rankings, is shown on start.
        setTabSelect(0);
    }

    View.OnClickListener mOnTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Integer index = (Integer)view.getTag();
            setTabSelect(index);
        }
    };

    /**
     * Keeps the custom buttons and the TabHost on the same index; mIndex records the current tab.
     */
    private void setTabSelect(int index){
        mIndex = index;
        for(int i = 0 ; i < TAB_COUNT ; i ++){
            if (i == index) {
                mTabs[i].setSelected(true);
            }else{
                mTabs[i].setSelected(false);
            }
        }
        mTabHost.setCurrentTab(index);
    }

    @Override
    public void onClick(View view) {

    }
}
