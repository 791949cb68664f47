/*
 * Keeps one voice fragment per channel id in a static map and builds the tab list from
 * VoiceListActivity.mChannelList in order. Each missing fragment is created with its channel
 * stored under the ChannelItem class's simple name.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.ui.activity.VoiceListActivity;

import java.util.ArrayList;
import java.util.List;

public class VoiceFragmentCache {

    private static SparseArray<VoiceBaseFragment> fragments = new SparseArray<>();

    public static Fragment getFragment(ChannelItem channel) {
        VoiceBaseFragment fragment = fragments.get(Integer.parseInt(channel.channelId));
        if (fragment != null) {
            return fragment;
        }

        Bundle args = new Bundle();
        args.putSerializable(ChannelItem.class.getSimpleName(), channel);

        fragment = new VoiceBaseFragment();
        fragment.setArguments(args);

        fragments.put(Integer.parseInt(channel.channelId), fragment);

        return fragment;
    }

    public static List<Fragment> getAllFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        // Each item goes through getFragment, so two channels sharing an id put the same fragment
        // instance in the list twice.
        for (ChannelItem item : VoiceListActivity.mChannelList) {
            fragmentList.add(getFragment(item));
        }
        return fragmentList;
    }

    public static void clearCache() {
        fragments.clear();
    }
}
