/*
 * Lists locally stored videos whose encoded file still exists in a two-column staggered grid, with
 * an edit mode for selecting and deleting them. refreshVideoList filters the application's shared
 * video data into videoList and feeds the adapter; the edit button toggles the adapter's edit mode
 * together with the bottom delete and select-all bar. Deleting removes checked files from disk and
 * their entries from the shared store, then rebuilds the list from the store. Tapping a video
 * outside edit mode opens the editor with that video's index and closes the current activity.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.TXUGCVideoEditActivity;
import com.ixvavel.sixninexiu.adapter.NativeVideoAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.NativeVideo;
import com.ixvavel.sixninexiu.common.util.FileUtils;
import com.ixvavel.sixninexiu.lib.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
import com.ixvavel.sixninexiu.lib.view.widget.RippleImageButton;
import com.ixvavel.sixninexiu.view.ItemSpacingDecoration;

import java.util.ArrayList;
import java.util.Map;

public class PendingVideoFragment extends BaseLazyFragment implements View.OnClickListener, NativeVideoAdapter.OnVideoClickListener {

    private View rootView;
    /**
     * Counter raised by onLoadMore and reset by clearVideoList.
     */
    private int pageIndex = 0;


    private RippleImageButton backButton;
    private PullLoadMoreRecyclerView recyclerView;
    private TextView titleView, editView, deleteView, selectAllView;
    private LinearLayout bottomTab;
    private LinearLayout emptyView;
    private ArrayList<NativeVideo> videoList = new ArrayList<NativeVideo>();
    private NativeVideoAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once; views are bound and the first list load happen only
        // then.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_microvideo_pending_video,null);
            initViews();
            refreshVideoList(false);
        }
        return rootView;
    }

    /**
     * Walks the shared video data, keeping only entries with a non-empty encoded path whose file
     * exists. isReload clears videoList first; without it the filtered entries are added after the
     * existing ones. The first call builds the adapter, later calls pass videoList to
     * appendVideos.
     */
    private void refreshVideoList(boolean isReload){
        if(ZalvoTiaApplication.getVideoDataInfo() != null){
            if(isReload){
                videoList.clear();
            }
            for(int i = 0;i < ZalvoTiaApplication.getVideoDataInfo().size();i++){
                NativeVideo videoInfo = ZalvoTiaApplication.getVideoDataInfo().get(i);
                if(!TextUtils.isEmpty(videoInfo.getNativeEncordPath())
                        && FileUtils.isFileExists(videoInfo.getNativeEncordPath())){
                    videoList.add(videoInfo);
                }
            }
            if(adapter == null){
                adapter = new NativeVideoAdapter(videoList,this,getActivity());
                recyclerView.setAdapter(adapter);
            }else{
                adapter.appendVideos(videoList);
            }
        }
        // The empty view follows videoList: shown when no file-backed video is left, including
        // when the shared data is null.
        if(videoList != null && videoList.size() > 0){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    private void initViews(){
        recyclerView = (PullLoadMoreRecyclerView) rootView.findViewById(R.id.pullLoadMoreRecyclerView);
        recyclerView.setStaggeredGridLayout(2);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(5));
        // Push refresh and load-more are turned off, so the grid only shows what refreshVideoList
        // put in it.
        recyclerView.setPushRefreshEnable(false);
        recyclerView.setIsLoadMore(false);
        recyclerView.setOnPullLoadMoreListener(new LoadMoreListener());

        backButton = (RippleImageButton)rootView.findViewById(R.id.left_btn);
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText("待处理的视频");
        editView = (TextView) rootView.findViewById(R.id.right_tv);
        editView.setVisibility(View.VISIBLE);
        editView.setText("编辑");
        bottomTab = (LinearLayout)rootView.findViewById(R.id.ll_bottom_tab);
        bottomTab.setVisibility(View.GONE);

        deleteView = (TextView) rootView.findViewById(R.id.tv_delete);
        selectAllView = (TextView) rootView.findViewById(R.id.tv_select_all);
        emptyView = (LinearLayout) rootView.findViewById(R.id.no_data);
        deleteView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        editView.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                if(getActivity() != null){
                    getActivity().finish();
                }
                break;
            case R.id.right_tv:
                if(adapter != null){
                    // The bottom bar with delete and select-all is shown only while the adapter is
                    // in edit mode, and the right button reads 完成 or 编辑 to match.
                    adapter.toggleEditMode();
                    if(adapter.isEditMode()){
                        bottomTab.setVisibility(View.VISIBLE);
                        if(getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                editView.setText("完成");
                            }
                        });
                    }else{
                        bottomTab.setVisibility(View.GONE);
                        if(getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                editView.setText("编辑");
                            }
                        });
                    }
                }
                break;
            case R.id.tv_delete:
                // Checked states are keyed by position in videoList, so they are read before the
                // rebuild below clears videoList.
                final Map<Integer, Boolean> states = adapter.getCheckedStates();
                if(videoList.size() <= 0){
                    return;
                }
                if(states.size() <= 0){
                    return;
                }
                // Delete each checked file and drop its entry from the stored video list
                for(Map.Entry<Integer,Boolean> state : states.entrySet()){
                    // An entry leaves the shared store only when its file was deleted; if deletion
                    // fails the entry stays and, since its file still exists, reappears after the
                    // rebuild.
                    if(state.getValue()){
                        String encordPath = videoList.get(state.getKey()).getNativeEncordPath();
                        if(!TextUtils.isEmpty(encordPath) && FileUtils.deleteFile(encordPath)){
                            ZalvoTiaApplication.removeVideoDataInfo(videoList.get(state.getKey()));
                        }
                    }

                }
                // Empty the adapter, then rebuild videoList from the updated store with isReload
                // true.
                adapter.clearVideos();
                refreshVideoList(true);
                break;
            case R.id.tv_select_all:
                adapter.selectAll();
                break;
        }
    }

    @Override
    public void onVideoClick(NativeVideo video, boolean isEditMode) {
        String nativeEncordPath = video.getNativeEncordPath();
        // Taps on videos whose file is gone, and any tap in edit mode, do nothing.
        if(!TextUtils.isEmpty(nativeEncordPath) && FileUtils.isFileExists(nativeEncordPath)){
            if (isEditMode){
                return;
            }
            Intent intent = new Intent(getActivity(), TXUGCVideoEditActivity.class);
            // The editor receives the video's index, then the host activity finishes, so back does
            // not return here.
            intent.putExtra("videoIndex",video.getVideoIndex());
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    class LoadMoreListener implements PullLoadMoreRecyclerView.PullLoadMoreListener{

        @Override
        public void onRefresh() {
            // Ends the pull indicator at once without reloading anything.
            recyclerView.setPullLoadMoreCompleted();
        }

        @Override
        public void onLoadMore() {
            pageIndex++;
        }
    }

    private void clearVideoList(){
        adapter.clearVideos();
        videoList.clear();
        pageIndex = 0;
    }

}
