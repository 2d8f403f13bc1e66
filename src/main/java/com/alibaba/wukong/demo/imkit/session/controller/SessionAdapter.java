/*
 * Session-list adapter in the "session_list" route category, kept newest first by each session's
 * latest time. setList sorts a copy. addSession inserts without duplicates and sort re-sorts in
 * place, but neither refreshes the view, so a notifyDataSetChanged must follow them. A tap opens
 * the tapped session's conversation.
 */
package com.alibaba.wukong.demo.imkit.session.controller;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.wukong.demo.imkit.base.ListAdapter;
import com.alibaba.wukong.demo.imkit.session.model.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The session list, newest first. A tap opens the session's conversation.
 */
public class SessionAdapter extends ListAdapter<Session> implements AdapterView.OnItemClickListener {

    /**
     * Compares b with a so larger times come first; e.g. times 200 and 100 sort as 200, 100. Times
     * are read live, so the order can go stale until sort runs again.
     */
    private static final Comparator<Session> NEWEST_FIRST = new Comparator<Session>() {
        @Override
        public int compare(Session a, Session b) {
            return Long.compare(b.getTime(), a.getTime());
        }
    };

    public SessionAdapter(Activity activity) {
        super(activity, "session_list");
    }

    /**
     * Sessions already in the list are left where they are.
     */
    public void addSession(int index, List<Session> sessions) {
        for (Session session : sessions) {
            // Matched by conversation id rather than by object, since each event wraps
            // conversations in new Session objects. index advances only on insertion, so new
            // sessions X and Y at index 0 land at 0 and 1.
            if (indexOf(session.getId()) < 0) {
                mList.add(index++, session);
            }
        }
    }

    public void sort() {
        Collections.sort(mList, NEWEST_FIRST);
    }

    @Override
    public void setList(List<Session> list) {
        // Sorting a copy leaves the caller's list untouched.
        List<Session> sorted = new ArrayList<Session>(list);
        Collections.sort(sorted, NEWEST_FIRST);
        super.setList(sorted);
    }

    /**
     * The rows read their sessions' state when drawn, so the tag (what changed) needs no
     * handling of its own.
     */
    public void notifyDataSetChanged(List<Session> sessions, String tag) {
        notifyDataSetChanged();
    }

    public void removeSession(String id) {
        // An unknown id is ignored and triggers no refresh.
        int index = indexOf(id);
        if (index >= 0) {
            mList.remove(index);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan per lookup, so addSession costs the list size times the number of sessions
     * added.
     */
    private int indexOf(String id) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mList.get(position).open(mActivity);
    }
}
