/*
 * Pages through a list of VideoInfo items, creating an MvPlayFragment for each page with the video
 * and a from value of 1 as arguments. getItemPosition always returns POSITION_NONE, so every data
 * change rebuilds the pages.
 */
package com.ixvavel.sixninexiu.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixvavel.sixninexiu.bean.VideoRoomBean.VideoInfo;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.fragment.MvPlayFragment;

import java.util.ArrayList;
import java.util.List;

public class VideoRoomPagerAdapter extends FragmentStatePagerAdapter {

    private List<VideoInfo> videos = new ArrayList<>();

    public VideoRoomPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends to the list and rebuilds the pages.
     */
    public void addVideos(List<VideoInfo> list) {
        this.videos.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns null for a position past the end of the list instead of throwing.
     */
    public VideoInfo getVideo(int pos) {
        return videos.size() > pos ? videos.get(pos) : null;
    }

    public void replaceVideos(List<VideoInfo> list) {
        this.videos.clear();
        this.videos.addAll(list);
        notifyDataSetChanged();
    }

    public void clearVideos() {
        this.videos.clear();
        notifyDataSetChanged();
    }

    /**
     * Updates the stored item only; no rebuild is triggered.
     */
    public void setFollowState(int pos, int state) {
        videos.get(pos).setIsfollow(state);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    /**
     * Each call builds a new fragment whose Bundle carries from=1 and the serialized video under
     * "mv".
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new MvPlayFragment();
        Bundle b = new Bundle();
        b.putInt("from", 1);
        LogUtil2.d("pos = " + position + "id  = " + videos.get(position).getVideoid());
        b.putSerializable("mv", videos.get(position));
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * POSITION_NONE makes the pager discard every cached fragment after notifyDataSetChanged and
     * call getItem again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
