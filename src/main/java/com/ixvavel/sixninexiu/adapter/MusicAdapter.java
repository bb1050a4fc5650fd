/*
 * Lists library tracks while recording and lets each row download, preview or choose a track. Each
 * time a row is bound, its state is read from shared static data: MusicDownloadState.progressMap
 * gives download progress, MusicDownloadState.pendingIds holds ids treated as having a local file,
 * and MusicLibraryActivity.playMusicurl is the URL of the track being previewed. The status icon's
 * drawable id is stored as its tag, and the click handler switches on that tag to download, pause
 * or play. Actions post a "record_music_download" event to EventBus instead of refreshing the list
 * directly. Choosing a track adds it to the application's recent list and returns its local file
 * path to the activity.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MusicLibraryActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.MusicInfo;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.music.MusicDownloadState;
import com.ixvavel.sixninexiu.music.MusicPlayer;
import com.ixvavel.sixninexiu.service.DownLoadMusicServer;
import com.ixvavel.sixninexiu.view.RoundProgressBar;
import com.ixvavel.sixninexiu.view.txugc.MusicCacheConfig;

import java.io.File;
import java.util.List;

/**
 * @see： 录制时选择音乐的adapter（音乐库）
 */
public class MusicAdapter extends BaseAdapter {

    private Activity activity;
    private List<MusicInfo> musicList;

    /**
     * The raw List is stored as List<MusicInfo>, so it must contain MusicInfo items.
     */
    public MusicAdapter(Activity activity, List musicList) {
        super();
        this.activity = activity;
        this.musicList = musicList;
    }


    @Override
    public int getCount() {
        // A null list shows as empty.
        return musicList != null ? musicList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup viewGroup) {
        View view = null;
        final MusicViewHolder viewHolder;

        // Views are inflated only when there is no recycled view; otherwise the holder comes from
        // the tag.
        if (convertview == null) {
            viewHolder = new MusicViewHolder();
            view = View.inflate(activity, R.layout.record_music_item, null);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_musicName);
            viewHolder.singerText = (TextView) view.findViewById(R.id.tv_musicDes);
            viewHolder.useText = (TextView) view.findViewById(R.id.tv_musicUse);
            viewHolder.progressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
            viewHolder.statusImage = (ImageView) view.findViewById(R.id.iv_musicStatus);
            view.setTag(viewHolder);
        } else {
            view = convertview;
            viewHolder = (MusicViewHolder) view.getTag();
        }
        final MusicInfo music = musicList.get(position);

        viewHolder.nameText.setText(music.getName());
        viewHolder.singerText.setText(music.getSinger());

        final int resId;
        // A track with no entry in the progress map counts as progress 0.
        Integer progress = MusicDownloadState.progressMap.get(music.getId());
        if (progress == null) {
            progress = 0;
        }

        // Positive progress means a download is running, so only the progress bar is shown and the
        // icon tag is left as it is.
        if (progress > 0) {
            viewHolder.useText.setVisibility(View.GONE);
            viewHolder.statusImage.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setProgress(progress);
        } else {
            // The track whose URL matches playMusicurl gets the play icon, so tapping it pauses;
            // tracks in pendingIds get the pause icon, so tapping plays; the rest get the load
            // icon, so tapping downloads.
            if (TextUtils.equals(music.getMusicUrl(), MusicLibraryActivity.playMusicurl)) {
                viewHolder.useText.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.statusImage.setVisibility(View.VISIBLE);
                viewHolder.statusImage.setImageResource(R.drawable.music_play);
                resId = R.drawable.music_play;
            } else if (MusicDownloadState.pendingIds.contains(music.getId()) ) {
                viewHolder.useText.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.statusImage.setVisibility(View.VISIBLE);
                viewHolder.statusImage.setImageResource(R.drawable.music_pause);
                resId = R.drawable.music_pause;
            } else {
                viewHolder.useText.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.statusImage.setVisibility(View.VISIBLE);
                viewHolder.statusImage.setImageResource(R.drawable.music_load);
                resId = R.drawable.music_load;
            }

            // The chosen drawable id becomes the tag that the click handler switches on.
            viewHolder.statusImage.setTag(resId);
        }


        viewHolder.statusImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the drawable id stored on the icon, so the action follows the state set at
                // bind time or by an earlier click.
                int id = (int) viewHolder.statusImage.getTag();

                switch (id) {
                    // Load: the icon is swapped for a progress bar at 0 and the download service
                    // is started.
                    case R.drawable.music_load:

                        viewHolder.statusImage.setVisibility(View.GONE);
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setProgress(0);
                        //加载音乐
                        downloadMusic(music);

                        break;
                    // Play: the icon flips to pause, playMusicurl is cleared so that no row binds
                    // as playing, and the player pauses.
                    case R.drawable.music_play:

                        viewHolder.statusImage.setImageResource(R.drawable.music_pause);
                        viewHolder.statusImage.setTag(R.drawable.music_pause);
                        //当前播放的地址。如果多张音乐
                        MusicLibraryActivity.playMusicurl = "";
                        //暂停本地音乐
                        MusicPlayer.getInstance().pause();

                        // The event asks the screen to refresh rows from the shared state.
                        EventBus.getInstance().post("record_music_download", EventBus.DEFAULT_CODE, new Bundle());

                        break;
                    // Pause: the icon flips to play, and the track plays from its cached file if
                    // that file exists.
                    case R.drawable.music_pause:

                        viewHolder.statusImage.setImageResource(R.drawable.music_play);
                        viewHolder.statusImage.setTag(R.drawable.music_play);

                        // The local name is the id, an underscore and the last URL segment: id 12
                        // with URL .../a/song.mp3 gives 12_song.mp3 under
                        // MusicCacheConfig.savePath.
                        String fileName = music.getId() + "_" + music.getMusicUrl().substring(music.getMusicUrl().lastIndexOf("/") + 1);
                        String musicFilePath = MusicCacheConfig.savePath + "/" + fileName;
                        File musicFile = new File(musicFilePath);
                        // When the file is missing, the id is dropped from pendingIds, so the row
                        // binds with the load icon again after the refresh.
                        if (musicFile != null && musicFile.exists()) {
                            //播放本地音乐
                            MusicLibraryActivity.playMusicurl = music.getMusicUrl();
                            MusicPlayer.getInstance().play(musicFilePath, 0, true);
                        }else {
                            ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "本地音乐文件丢失，请重新下载");

                            //本地文件丢失了。
                            if (MusicDownloadState.pendingIds.contains(music.getId())) {
                                MusicDownloadState.pendingIds.remove(music.getId());
                            }
                        }

                        //通知界面刷新状态
                        EventBus.getInstance().post("record_music_download", EventBus.DEFAULT_CODE, new Bundle());
                        break;
                }

            }

        });

        // Use: stops any preview, records the track as recently used, and returns its local path
        // when the file exists.
        viewHolder.useText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //这个点击停止音乐 并 使用
                MusicPlayer.getInstance().stop();

                List<MusicInfo> recordUseMusicList = ZalvoTiaApplication.getRecordUseMusicList();
                List<String> recordUseMusicIDs = ZalvoTiaApplication.getRecordUseMusicIDs();
                // Tracks are matched by id, so a track already in the recent list is not added
                // twice.
                if (!recordUseMusicIDs.contains(music.getId())) {
                    //如果使用音乐的列表>100，则移除第一首(老的音乐)
                    if (recordUseMusicIDs.size() > 100) {
                        // The oldest entry is dropped only when the size is above 100 before the
                        // add. A list of 100 therefore grows to 101, and each later new track
                        // removes one and adds one, so the list stays at 101.
                        recordUseMusicList.remove(0);
                        recordUseMusicIDs.remove(0);
                    }

                    recordUseMusicList.add(music);
                    recordUseMusicIDs.add(music.getId());

                    // Both the track list and the id list are saved as JSON strings through the
                    // application.
                    ZalvoTiaApplication.setRecordUseMusic(new Gson().toJson(recordUseMusicList), new Gson().toJson(recordUseMusicIDs));
                }

                Intent intent = new Intent();

                // Uses the same id_lastSegment path rule as the preview branch.
                String fileName = music.getId() + "_" + music.getMusicUrl().substring(music.getMusicUrl().lastIndexOf("/") + 1);
                String musicFilePath = MusicCacheConfig.savePath + "/" + fileName;
                File musicFile = new File(musicFilePath);
                if (musicFile != null && musicFile.exists()) {

                    intent.putExtra("locationMusicPath", musicFilePath);
                    // Result code 100 with the locationMusicPath extra hands the file to the
                    // calling activity before this screen closes.
                    activity.setResult(100, intent);
                    activity.finish();
                }else {
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "本地音乐文件丢失，请重新下载");

                    //本地文件丢失了。
                    if (MusicDownloadState.pendingIds.contains(music.getId())) {
                        // A missing file clears the id from pendingIds and triggers a refresh, so
                        // the user can download the track again.
                        MusicDownloadState.pendingIds.remove(music.getId());
                    }
                    //通知界面刷新状态
                    EventBus.getInstance().post("record_music_download", EventBus.DEFAULT_CODE, new Bundle());
                }
            }
        });


        return view;
    }

    /**
     * Starts DownLoadMusicServer with the track's id and URL; progress is read back later from
     * MusicDownloadState.progressMap.
     */
    private void downloadMusic(MusicInfo music) {
        Intent intent = new Intent(activity, DownLoadMusicServer.class);
        intent.putExtra("musicId", music.getId());
        intent.putExtra("musicUrl", music.getMusicUrl());

        activity.startService(intent);
    }

    /**
     * Caches row subviews in the row's tag.
     */
    private final class MusicViewHolder {
        public TextView nameText, singerText, useText;
        public RoundProgressBar progressBar;
        public ImageView statusImage;
    }
}
