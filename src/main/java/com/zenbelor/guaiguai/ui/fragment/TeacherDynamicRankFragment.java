/*
 * Shows a list of teachers ranked by their dynamics, using data passed in the fragment's
 * arguments. onCreateView reads the serialized RankInfo list and a type from the arguments, sets
 * up the list view with a TeacherAdapter and hands the list to the adapter. For each row, the
 * adapter shows the teacher's avatar, their name with a teacher suffix, and a text made from their
 * dynamic and image counts.
 */
package com.zenbelor.guaiguai.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.model.RankInfo;
import com.zenbelor.guaiguai.utils.AbstractBaseAdapter;
import com.zenbelor.guaiguai.utils.Utils;

import java.util.ArrayList;

/**
 * 老师动态排名
 *
 */
public class TeacherDynamicRankFragment extends BaseFragment {

    private static final int MESSAGE_LOAD_DATA = 1;

    private int mType;
    private ArrayList<RankInfo> mInfos = null;
    private ListView mListView;
    private TeacherAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must return a bundle; the list is read from its "list" key.
        Bundle bundle = getArguments();
        int type = bundle.getInt("type", 0);

        View view = inflater.inflate(R.layout.teacher_dynamic_rank_fragment, container, false);

        // The list may be null when the key is absent; updateView then leaves the adapter without
        // data.
        mInfos = (ArrayList<RankInfo>) bundle.getSerializable("list");
        mListView = (ListView) view.findViewById(R.id.teacher_dynamic_rank_listview);
        mAdapter = new TeacherAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mType = type;

        updateView();

        return view;
    }

    /**
     * 更新界面
     */
    private void updateView() {

        // A null or empty list is never handed to the adapter, so the list view shows no rows.
        if (mInfos != null && mInfos.size() > 0) {
            mAdapter.setData(mInfos);
        }
    }

    /**
     * Inherits the inflater field, setData and getByPosition from AbstractBaseAdapter.
     */
    class TeacherAdapter extends AbstractBaseAdapter<RankInfo> {

        public TeacherAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;

            // A recycled row is reused only if it carries a ViewHolder tag; otherwise a new row is
            // inflated and its child views are looked up once and stored in the tag.
            if (view == null || view.getTag() == null) {
                view = inflater.inflate(R.layout.teacher_dynamic_rank_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.headPic = (ImageView) view.findViewById(R.id.teacher_dynamic_rank_item_headpic);
                viewHolder.dynamicCountTv = (TextView) view.findViewById(R.id.teacher_dynamic_rank_item_count);
                viewHolder.nameTv = (TextView) view.findViewById(R.id.teacher_dynamic_rank_item_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            RankInfo rankInfo = getByPosition(i);
            if (rankInfo != null) {
                // The default teacher head image is shown when the logo URL gives no image.
                Utils.displayImage(rankInfo.logoUrl, viewHolder.headPic,
                        R.mipmap.head_default_teacher_middle);
                viewHolder.nameTv.setText(rankInfo.username + getString(R.string.teacher));
                // The format string takes the dynamic count first and the image count second.
                viewHolder.dynamicCountTv.setText(getString(R.string.teacher_rank_text, rankInfo.dynamicNum, rankInfo.imageNum));
            }
            return view;
        }

        /**
         * Caches the row's three child views so rebinding a recycled row skips findViewById.
         */
        class ViewHolder {
            ImageView headPic;
            TextView nameTv;
            TextView dynamicCountTv;
        }
    }
}
