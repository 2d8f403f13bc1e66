/*
 * Shows teacher rankings grouped by rank type, one fragment page per group, with a TabIndicator
 * above the pager. refreshData fetches the groups on a worker thread and posts them to mHandler,
 * and on a server OK updateView swaps in the new map, builds one tab title per entry and refreshes
 * the pager. The tabs and the pager follow each other through mOnTabClickListener and
 * mOnPageChangeListener. Until the first successful load the adapter reports no pages.
 */
package com.zenbelor.guaiguai.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.RankInfo;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.fragment.TeacherDynamicRankFragment;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.TabIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 教师排行
 */
public class TeacherDynamicRankActivity extends BaseFragmentActivity {
    private static final int MESSAGE_LOAD_INFO = 1;
    private ViewPager mViewPager;
    private TabIndicator mIndicator;
    private RankPageAdapter mAdapter;
    /**
     * Keys keep the server's order, and page i shows the i-th entry's list.
     */
    private LinkedHashMap<Integer, ArrayList<RankInfo>> mData = new LinkedHashMap<>();
    private String[] mTabsTitle;
    /**
     * Tab titles by position, taken from a resource array.
     */
    private String[] RANK_TYPE_TITLES;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_dynamic_rank);
        RANK_TYPE_TITLES = getResources().getStringArray(R.array.rank_list);
        initView();
        getData(Constant.DATA_OP_REFRESH);
    }

    @Override
    public void refreshData() {
        new Thread() {
            public void run() {
                String token = AccountManager.getToken();
                DataResult<LinkedHashMap<Integer, ArrayList<RankInfo>>> result = DataManager.getTeacherRank(token);

                Utils.sendMessage(mHandler, MESSAGE_LOAD_INFO, result);
            }
        }.start();
    }

    private void initView() {
        TitleInitialiser.initCommonTitle(mContext, R.string.teacher_rank);
        mViewPager = (ViewPager) findViewById(R.id.teacher_dynamic_rank_pages);
        mIndicator = (TabIndicator) findViewById(R.id.teacher_dynamic_rank_tabs);
        mAdapter = new RankPageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Keeps up to three pages on each side alive, so switching rank types does not rebuild the
        // fragments.
        mViewPager.setOffscreenPageLimit(3);

        mIndicator.setOnTabClickListener(mOnTabClickListener);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
    }

    TabIndicator.OnTabClickListener mOnTabClickListener = new TabIndicator.OnTabClickListener() {
        @Override
        public void onTabClick(int i) {
            mViewPager.setCurrentItem(i, true);
        }
    };

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // Keeps the tab highlight in step with swipes; taps go the other way through
            // mOnTabClickListener.
            mIndicator.setTabSelect(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };


    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOAD_INFO:
                    // obj is the DataResult posted by refreshData with this message code.
                    DataResult<LinkedHashMap<Integer, ArrayList<RankInfo>>> result = (DataResult) msg.obj;
                    if (result.mStatus == Constant.CODE_SERVER_OK) {
                        LinkedHashMap<Integer, ArrayList<RankInfo>> data = result.mData;
                        //update view
                        updateView(data);
                    }
                    break;
            }
        }
    };


    private void updateView(LinkedHashMap<Integer, ArrayList<RankInfo>> data) {
        if (data != null) {
            // One tab per map entry; for example a map with three entries gives three titles and
            // three pages.
            int count = data.size();
            mTabsTitle = new String[count];
            for (int i = 0; i < count; i++) {
                // Titles are matched by position, not by map key, so the resource array needs at
                // least as many items as the map has entries.
                mTabsTitle[i] = RANK_TYPE_TITLES[i];
            }
            mData = data;
            // getCount reads mTabsTitle, so it is set above before the pager is told to refresh.
            mAdapter.notifyDataSetChanged();
            mIndicator.setTabs(mTabsTitle);
            mIndicator.setTabSelect(0);
        }
    }

    class RankPageAdapter extends FragmentPagerAdapter {
        public RankPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            TeacherDynamicRankFragment f = new TeacherDynamicRankFragment();
            Bundle bundle = new Bundle();
            // Walks the keys to the i-th one; with keys {5, 2, 7} and i = 1 it takes the list for
            // key 2, and past the end the list stays null.
            Iterator it = mData.keySet().iterator();
            int index = 0;
            ArrayList<RankInfo> list = null;
            while (it.hasNext()) {
                Integer key = (Integer) it.next();
                if (index == i) {
                    list = mData.get(key);
                    break;
                }
                index++;
            }
            bundle.putSerializable("list", list);
            f.setArguments(bundle);
            return f;
        }

        @Override
        public int getCount() {
            // The page count follows mTabsTitle, which only updateView sets.
            return mTabsTitle == null ? 0 : mTabsTitle.length;
        }
    }
}
