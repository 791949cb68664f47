/*
 * Keeps one question fragment per channel id in a static map. The fragment is created on first
 * request with the channel as its argument. getAllFragments builds the list in the order of
 * QuestionListActivity.mChannelList. Entries stay until clearCache is called.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.ui.activity.QuestionListActivity;

import java.util.ArrayList;
import java.util.List;

public class QuestionFragmentCache {

    private static SparseArray<QuestionBaseFragment> fragments = new SparseArray<>();

    public static Fragment getFragment(ChannelItem channel) {
        // channelId must parse as an int, or this throws NumberFormatException. A later channel
        // with the same id gets the first fragment, still holding its original arguments.
        QuestionBaseFragment fragment = fragments.get(Integer.parseInt(channel.channelId));
        if (fragment != null) {
            return fragment;
        }

        Bundle args = new Bundle();
        args.putSerializable(ChannelItem.class.getSimpleName(), channel);

        fragment = new QuestionBaseFragment();
        fragment.setArguments(args);

        fragments.put(Integer.parseInt(channel.channelId), fragment);

        return fragment;
    }

    public static List<Fragment> getAllFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        for (ChannelItem item : QuestionListActivity.mChannelList) {
            fragmentList.add(getFragment(item));
        }
        return fragmentList;
    }

    public static void clearCache() {
        fragments.clear();
    }
}
