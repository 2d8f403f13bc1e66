/*
 * Builds the "mine" page: a row of the user's children and a row of family members linked to the
 * first child. loadInfo fetches the children and then that child's relations on a worker thread,
 * and posts both results in one map to mHandler. loadChildInfo, run from onResume, fetches only
 * the children. The handler fills the panels on the main thread and moves mDataView from loading
 * to success or failure. A BROADCAST_CHANGE_INFO broadcast starts a full reload; the receiver is
 * registered in onCreateView and removed in onDestroy.
 */
package com.zenbelor.guaiguai.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.LoginConfirmInfo;
import com.zenbelor.guaiguai.business.model.Parent;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.ui.BabyInfoActivity;
import com.zenbelor.guaiguai.ui.SettingActivity;
import com.zenbelor.guaiguai.ui.UserInfoActivity;
import com.zenbelor.guaiguai.utils.DateUtils;
import com.zenbelor.guaiguai.utils.ToastUtil;
import com.zenbelor.guaiguai.utils.Utils;
import com.zenbelor.guaiguai.view.DataView;
import com.zenbelor.guaiguai.view.UserInfoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout mChildListPanel;
    private LinearLayout mParentListPanel;

    KidAdapter mKidAdapter;
    RelationAdapter mRelationAdapter;
    ViewPager mRelationPager;
    private DataView mDataView;

    private List<LoginConfirmInfo> mKidInfos = new ArrayList<>();
    private List<Parent> mRelatioinInfos = new ArrayList<>();

    /**
     * Maps a relation type to its button drawable. Types 3 and 5 share one drawable, 4 and 6 share
     * another, and 100 is the invite entry.
     */
    private SparseArray<Integer> mParentPic = new SparseArray<>();
    /**
     * Maps a relation type to its label. Array index i becomes type i+1, and type 100 gets the
     * invite label.
     */
    private SparseArray<String> mParentRelation = new SparseArray<>();

    private static final int MESSAGE_LOAD_INFO = 1;
    private static final int MESSAGE_RELOAD_CHILDINFO = 2;

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A load that ends after the fragment has left its activity has no views to fill.
            if (getContext() == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_LOAD_INFO:
                    // The map holds "childList" and "parentList". parentList is null when no child
                    // was found, so a user with no children lands in the failure branch and sees
                    // the load-failure state and toast.
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    DataResult<List<LoginConfirmInfo>> childResult = (DataResult<List<LoginConfirmInfo>>) result.get("childList");
                    DataResult<List<Parent>> parentResult = (DataResult<List<Parent>>) result.get("parentList");
                    if (childResult != null && childResult.mStatus == Constant.CODE_SERVER_OK
                            && parentResult != null && parentResult.mStatus == Constant.CODE_SERVER_OK) {
                        List<LoginConfirmInfo> childList = childResult.mData;
                        List<Parent> parentList = parentResult.mData;
                        updateView(childList, parentList);
                        // The first argument tells the DataView whether the load worked; its
                        // reload click, set in initView, calls loadInfo again.
                        Utils.updateDataView(true, mDataView, null, null);
                    } else {
                        Utils.updateDataView(false, mDataView, null, null);
                        ToastUtil.show(R.string.tips_load_fail);
                    }
                    break;

                case MESSAGE_RELOAD_CHILDINFO:
                    // This path refreshes only the children. Passing null keeps the relation panel
                    // as it is, because updateRelationshipList ignores null. A failure here is
                    // silent.
                    result = (HashMap<String, Object>) msg.obj;
                    childResult = (DataResult<List<LoginConfirmInfo>>) result.get("childList");
                    if (childResult != null && childResult.mStatus == Constant.CODE_SERVER_OK) {
                        List<LoginConfirmInfo> childList = childResult.mData;
                        updateView(childList, null);
                    }
                    break;

            }
        }
    };
    View.OnClickListener mOnChildClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the LoginConfirmInfo set in updateChildList, including any default birth
            // date written there.
            LoginConfirmInfo info = (LoginConfirmInfo) view.getTag();
            if (info != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("babyInfo", info);
                Utils.gotoActivity(getContext(), BabyInfoActivity.class, bundle, false);
            }
        }
    };
    View.OnClickListener mOnParentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Parent info = (Parent) view.getTag();
            if (info != null) {
                // An id of zero or less shows the "not open" toast. The user's own entry opens
                // UserInfoActivity with the Parent. Anyone else gets the dialog.
                if (info.id > 0) {
                    if (info.id == AccountManager.getUserId()) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("parentInfo", info);
                        Utils.gotoActivity(getContext(), UserInfoActivity.class, bundle, false);
                    } else {
                        showUserInfoDialog(info.id);
                    }
                } else {
                    ToastUtil.show(R.string.tips_function_not_open);
                }
            }
        }
    };
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.BROADCAST_CHANGE_INFO.equals(intent.getAction())) {
                loadInfo();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_me, container, false);
        // initData fills the lookup tables used when rows are built. The load only posts its
        // result later, so the views from initView exist before the handler touches them.
        initData();
        initView(root);
        loadInfo();
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver();
        return root;
    }

    private void registerReceiver() {
        Utils.registerReceiver(getContext(), Constant.BROADCAST_CHANGE_INFO, mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display onResume follows onCreateView, so the children are requested twice:
        // once here and once inside loadInfo.
        loadChildInfo();
    }

    private void loadChildInfo() {
        new Thread() {
            @Override
            public void run() {
                String token = AccountManager.getToken();
                long userId = AccountManager.getUserId();
                DataResult<List<LoginConfirmInfo>> childResult = DataManager.getParentInfo(userId, token);
                HashMap<String, Object> result = new HashMap<>();
                result.put("childList", childResult);
                Utils.sendMessage(mHandler, MESSAGE_RELOAD_CHILDINFO, result);
            }
        }.start();
    }

    private void initData() {
        mParentPic.put(1, R.drawable.bg_mam_btn);
        mParentPic.put(2, R.drawable.bg_dady_btn);
        mParentPic.put(3, R.drawable.bg_grandpa_btn);
        mParentPic.put(4, R.drawable.bg_grandma_btn);
        mParentPic.put(5, R.drawable.bg_grandpa_btn);
        mParentPic.put(6, R.drawable.bg_grandma_btn);
        mParentPic.put(7, R.drawable.bg_family_btn);
        mParentPic.put(100, R.drawable.bg_invite_btn);

        // The order of relationship_list sets the type numbers: entry 0 is type 1, entry 1 is type
        // 2, and so on.
        String[] relationList = getResources().getStringArray(R.array.relationship_list);
        for (int i = 0; i < relationList.length; i++) {
            mParentRelation.put(i + 1, relationList[i]);
        }
        mParentRelation.put(100, getString(R.string.invite_friend));
    }

    private void loadInfo() {
        new Thread() {
            @Override
            public void run() {
                String token = AccountManager.getToken();
                long userId = AccountManager.getUserId();
                DataResult<List<LoginConfirmInfo>> childResult = DataManager.getParentInfo(userId, token);
                // childId stays 0 if the call fails or returns no children. That skips the
                // relation request and leaves parentResult null.
                long childId = 0;
                if (childResult != null && childResult.mStatus == Constant.CODE_SERVER_OK) {
                    List<LoginConfirmInfo> childList = childResult.mData;
                    if (childList.size() > 0) {
                        // Only the first child's relations are fetched, whatever the number of
                        // children.
                        childId = childList.get(0).id;
                    }
                }
                DataResult<List<Parent>> parentResult = null;
                if (childId > 0) {
                    parentResult = DataManager.getRelationList(token, childId);
                }
                // HashMap accepts null values, so a skipped relation request is stored as null
                // under "parentList".
                HashMap<String, Object> result = new HashMap<>();
                result.put("childList", childResult);
                result.put("parentList", parentResult);
                Utils.sendMessage(mHandler, MESSAGE_LOAD_INFO, result);
            }
        }.start();
    }

    private void initView(View root) {
        mRelationPager = (ViewPager) root.findViewById(R.id.me_parents_vp);
        mKidAdapter = new KidAdapter(getFragmentManager());
        mRelationAdapter = new RelationAdapter(getFragmentManager());
        mRelationPager.setAdapter(mRelationAdapter);
        mChildListPanel = (LinearLayout) root.findViewById(R.id.me_child_list_panel);
        mParentListPanel = (LinearLayout) root.findViewById(R.id.me_parent_list_panel);
        ((ImageView) root.findViewById(R.id.common_title_right_img)).setImageResource(R.drawable.bg_setting);
        root.findViewById(R.id.common_title_right_view).setOnClickListener(this);
        root.findViewById(R.id.common_title_left_view).setVisibility(View.GONE);
        mDataView = (DataView) root.findViewById(R.id.common_data_view);
        // Shows the loading state until the first MESSAGE_LOAD_INFO arrives.
        mDataView.showType(DataView.STATUS_LOADING);
        mDataView.setOnClickReloadView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDataView.showType(DataView.STATUS_LOADING);
                loadInfo();
            }
        });
        ((TextView) root.findViewById(R.id.common_title_middle_tv)).setText(R.string.mine);
    }

    @Override
    public void onClick(View view) {
        // Only the title's right view has this fragment as its listener, so this check guards
        // against other ids.
        if (view.getId() == R.id.common_title_right_view) {
            Bundle bundle = new Bundle();
            Utils.gotoActivity(getContext(), SettingActivity.class, bundle, false);
        }
    }

    private void updateView(List<LoginConfirmInfo> childList, List<Parent> parentList) {
        updateChildList(childList);
        updateRelationshipList(parentList);
    }

    private void updateRelationshipList(List<Parent> data) {
        if (data != null) {
            // Null data keeps the current rows; otherwise every row is rebuilt from scratch.
            mParentListPanel.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            int screenWidth = Utils.getScreenWidth(getContext());
            // Each entry is a third of the screen wide. For example, on a 1080 px screen each one
            // is 360 px, so three fit side by side.
            int width = screenWidth / 3;
            long userId = AccountManager.getUserId();
            // One entry is left out of the count. A list of 4 shows "3/6", and an empty list is
            // clamped to 0 instead of -1.
            int nowCount = data.size() - 1;
            final int totalCount = 6;
            if (nowCount < 0) {
                nowCount = 0;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (Parent item : data) {
                // mChildListPanel serves only as the parent for resolving layout params
                // (attachToRoot is false); the view is added to mParentListPanel below.
                View view = inflater.inflate(R.layout.parent_item, mChildListPanel, false);
                view.setOnClickListener(mOnParentClickListener);
                view.setTag(item);
                int imageRes = 0;
                // For a type with no entry, get returns a null Integer. Unboxing it throws, the
                // catch leaves imageRes at 0, and the check below falls back to head_family.
                try {
                    imageRes = mParentPic.get(item.type);
                } catch (Exception ex) {
                }

                if (imageRes == 0) {
                    imageRes = R.mipmap.head_family;
                }
                ImageView image = (ImageView) view.findViewById(R.id.parent_item_userpic);
                image.setImageResource(imageRes);
                TextView textview = (TextView) view.findViewById(R.id.parent_item_relationship);
                // A type with no label shows empty text.
                textview.setText(mParentRelation.get(item.type, ""));
                TextView labelTv = (TextView) view.findViewById(R.id.parent_item_label);
                // The invite entry shows the count, the user's own entry shows "me", and every
                // other entry hides its label.
                if (item.type == 100) {
                    labelTv.setText(nowCount + "/" + totalCount);
                } else if (item.id == userId) {
                    labelTv.setText(getString(R.string.me));
                } else {
                    labelTv.setVisibility(View.GONE);
                }
                mParentListPanel.addView(view, params);
            }
        }
    }

    private void updateChildList(List<LoginConfirmInfo> data) {
        if (data != null) {
            mChildListPanel.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = getResources().getDimensionPixelSize(R.dimen.dimen_20);
            params.setMargins(margin, margin, margin, margin);
            for (LoginConfirmInfo info : data) {
                View view = inflater.inflate(R.layout.child_item, mChildListPanel, false);
                TextView nameTv = (TextView) view.findViewById(R.id.child_name);
                nameTv.setText(info.name);
                TextView birthday = (TextView) view.findViewById(R.id.child_birthday);
                // A missing birth date is replaced by the default and written back into the info
                // object, which is also the view's tag.
                if (info.birth <= 0) {
                    info.birth = Utils.getDefaultBirth();
                }
                // Formats the millisecond-style birth value with a Chinese year-month-day pattern.
                birthday.setText(DateUtils.getDateFormat(info.birth, "yyyy年MM月dd日"));
                ImageView sexImage = (ImageView) view.findViewById(R.id.child_sex);
                // Sex 0 shows the girl icon; any other value shows the boy icon.
                if(info.sex == 0) {
                	sexImage.setImageResource(R.mipmap.girl);
                } else {
                	sexImage.setImageResource(R.mipmap.boy);
                }
                ImageView userPic = (ImageView) view.findViewById(R.id.child_pic);
                Utils.displayImage(info.logoUrl, userPic);
                view.setOnClickListener(mOnChildClickListener);
                view.setTag(info);
                mChildListPanel.addView(view, params);
            }
        }
    }

    private void showUserInfoDialog(long userId) {
        UserInfoDialog dialog = new UserInfoDialog(getContext());
        dialog.setInfo(userId);
        dialog.setParams(getContext());
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreateView through the same activity context.
        getContext().unregisterReceiver(mReceiver);
    }

    class KidAdapter extends FragmentPagerAdapter {

        private List<LoginConfirmInfo> mList;

        /**
         * Only a non-empty list replaces mList, so null or empty input keeps the previous list and
         * count.
         */
        public void setData(List<LoginConfirmInfo> list) {
            // getCount is the size of the last non-empty list passed in, and 0 before any such
            // call.
            if (list != null && list.size() > 0) {
                mList = list;
                notifyDataSetChanged();
            }
        }

        public KidAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (mList != null) {
                count = mList.size();
            }
            return count;
        }
    }

    class RelationAdapter extends FragmentPagerAdapter {

        private List<Parent> mList;

        /**
         * Same rule as KidAdapter: only a non-empty list replaces mList and triggers a refresh.
         */
        public void setData(List<Parent> list) {
            if (list != null && list.size() > 0) {
                mList = list;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            int count = 0;
            if (mList != null) {
                count = mList.size();
            }
            return count;
        }

        public RelationAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return null;
        }
    }
}
