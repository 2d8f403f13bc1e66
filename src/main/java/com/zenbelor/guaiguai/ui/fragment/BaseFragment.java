/*
 * Base for the app's fragments: getData sends code 1 to loadMoreData and code 0 to refreshData,
 * while code 2 or any other value does nothing, and both hooks stay empty unless a subclass
 * overrides them.
 */
package com.zenbelor.guaiguai.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.zenbelor.guaiguai.utils.DataInterface;

public class BaseFragment extends Fragment implements DataInterface {

    public Activity getContext() {
        return getActivity();
    }

    @Override
    public void getData(int type) {
        if (type != 2) {
            if (type == 1) {
                loadMoreData();
            } else if (type == 0) {
                refreshData();
            }
        }
    }

    @Override
    public void loadMoreData() {
    }

    @Override
    public void refreshData() {
    }
}
