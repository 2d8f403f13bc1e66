/*
 * Base fragment for one list. onCreate injects its fields. onCreateView then inflates the
 * subclass's layout, finds its list and attaches the adapter the subclass builds. It wires clicks
 * when that adapter also listens for item clicks, and finally hands the view to onInitViews.
 */
package com.alibaba.wukong.demo.imkit.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenbelor.guaiguai.ui.fragment.BaseFragment;

/**
 * A fragment around one list. Its @Inject fields are filled from ImkitModule's graph.
 */
public abstract class ListFragment extends BaseFragment {

    protected ListView mListView;

    public abstract int getLayoutResId();

    public abstract ListView findListView(View fragmentView);

    public abstract ListAdapter buildAdapter(Activity activity);

    protected abstract void onInitViews(View parent);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so @Inject fields are filled when buildAdapter and onInitViews
        // use them; a subclass not listed in ImkitModule's injects cannot be injected through this
        // graph.
        ImkitModule.graph().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        mListView = findListView(view);
        ListAdapter adapter = buildAdapter(getActivity());
        mListView.setAdapter(adapter);
        // Only adapters that implement the click listener, such as SessionAdapter, receive taps.
        if (adapter instanceof AdapterView.OnItemClickListener) {
            mListView.setOnItemClickListener((AdapterView.OnItemClickListener) adapter);
        }
        onInitViews(view);
        return view;
    }
}
