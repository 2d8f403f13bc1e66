/*
 * Shows one student's profile and family list. initBundleData takes the Student from the
 * "studentInfo" extra, initView fills the header and seeds the list with the student's own
 * parents, and loadData then asks the server for the relation list on a worker thread. The result
 * comes back through mHandler, which replaces the list only on a server OK with a non-empty list.
 * All view work stays on the main thread; the worker only calls DataManager and posts a message.
 */
package com.zenbelor.guaiguai.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenbelor.guaiguai.R;
import com.zenbelor.guaiguai.business.AccountManager;
import com.zenbelor.guaiguai.business.DataManager;
import com.zenbelor.guaiguai.business.model.DataResult;
import com.zenbelor.guaiguai.business.model.Parent;
import com.zenbelor.guaiguai.business.model.Student;
import com.zenbelor.guaiguai.config.Constant;
import com.zenbelor.guaiguai.utils.AbstractBaseAdapter;
import com.zenbelor.guaiguai.utils.DateUtils;
import com.zenbelor.guaiguai.utils.TitleInitialiser;
import com.zenbelor.guaiguai.utils.Utils;

import java.util.Date;
import java.util.List;

/**
 * 学生详情
 */
public class StudentDetailActivity extends BaseActivity {
    private static final int MESSAGE_LOAD_DATA = 1;
    private Student mStudent;
    private ListView mListView;
    private FamilyAdapter mAdapter;
    private ImageView mHeadPic;
    private TextView mNameTv, mBirthTv;
    private ImageView mSexImage;
    private String[] relationshipArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_student_detail);
        relationshipArray = getResources().getStringArray(R.array.relationship_list);
        initView();
        loadData();
    }

    private void loadData() {
        new Thread() {
            @Override
            public void run() {
                // Without a student or a positive id no request is made and no message is sent, so
                // the list keeps its initial rows.
                if (mStudent != null && mStudent.id > 0) {
                    String token = AccountManager.getToken();
                    DataResult<List<Parent>> result = DataManager.getRelationList(token, mStudent.id);
                    Utils.sendMessage(mHandler, MESSAGE_LOAD_DATA, result);
                }

            }
        }.start();
    }

    private void initView() {
        TitleInitialiser.initCommonTitle(mContext, R.string.student_info);
        mHeadPic = (ImageView) findViewById(R.id.student_detail_image);
        mNameTv = (TextView) findViewById(R.id.student_detail_name);
        mSexImage = (ImageView) findViewById(R.id.student_detail_sex);
        mBirthTv = (TextView) findViewById(R.id.student_detail_birth);
        mListView = (ListView) findViewById(R.id.student_detail_listview);
        mAdapter = new FamilyAdapter(mContext);
        if (mStudent != null) {
            // Shows the parents carried by the student at once, so the list is filled while the
            // request runs.
            mAdapter.setData(mStudent.parents);
        }
        mListView.setAdapter(mAdapter);

        if (mStudent != null) {
            ImageLoader.getInstance().displayImage(mStudent.headPic, mHeadPic);
            mNameTv.setText(mStudent.name);
            if (mStudent.sex == Constant.SEX_MALE) {
                mSexImage.setImageResource(R.mipmap.boy);
            } else {
                mSexImage.setImageResource(R.mipmap.girl);
            }

            long t = mStudent.birthday;
            // A birthday of 0 is treated as unset; the fallback uses the deprecated Date
            // constructor, whose year counts from 1900 and month from 0, and the time fields are
            // zeroed so it is local midnight.
            if (t == 0) {
                Date date = new Date(110, 0, 1);
                date.setSeconds(0);
                date.setHours(0);
                date.setMinutes(0);
                t = date.getTime();
            }
            // The pattern adds the Chinese year, month and day suffixes to the numbers.
            mBirthTv.setText(DateUtils.getDateFormat(t, "yyyy年MM月dd日"));
        }
    }

    @Override
    protected void initBundleData() {
        Intent intent = getIntent();
        mStudent = (Student) intent.getSerializableExtra("studentInfo");
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOAD_DATA:
                    // obj is the DataResult that loadData sent with this message code.
                    DataResult<List<Parent>> result = (DataResult) msg.obj;
                    if (result.mStatus == Constant.CODE_SERVER_OK) {
                        List<Parent> data = result.mData;
                        // A null or empty list leaves the rows already shown.
                        if (data != null && data.size() > 0) {
                            mAdapter.setData(data);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Each row reads "student name + relationship", using the student's name and the parent's
     * type.
     */
    class FamilyAdapter extends AbstractBaseAdapter<Parent> {

        public FamilyAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = inflater.inflate(R.layout.family_group_item, viewGroup, false);
            TextView nameView = (TextView) view.findViewById(R.id.family_group_item_name);
            Parent parent = getByPosition(i);
            // mStudent is non-null here, because rows are only set in initView and by loadData
            // after checking it.
            nameView.setText(getString(R.string.student_and_relationship, mStudent.name, Constant.getRelationshipText(Constant.USERTYPE_PARENT, parent.type)));
            return view;
        }

    }
}
