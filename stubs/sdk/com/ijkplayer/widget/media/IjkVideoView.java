// Stand-in for the ijkplayer sample video widget (com.ijkplayer.widget.media): a FrameLayout driving the
// stand-in player (tv.danmaku.ijk.media.player.StandInPlayer); nothing is decoded or drawn.
// stopPlayback and release(clearTargetState) are the sample's own names; setVolume, which the sample lacks (the
// app's copy adds it), is named for what it does: it sets the player's volume.
package com.ijkplayer.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.StandInPlayer;

public class IjkVideoView extends FrameLayout {
	private final StandInPlayer player = new StandInPlayer();
	private boolean renderViewVisible = true;

	public IjkVideoView(Context context) {
		super(context);
	}

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setVideoPath(String path) {
		player.setDataSource(path);
	}

	public void start() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public int getDuration() {
		return (int) player.getDuration();
	}

	public int getCurrentPosition() {
		return (int) player.getCurrentPosition();
	}

	public void seekTo(int ms) {
		player.seekTo(ms);
	}

	public void stopPlayback() {
		player.stop();
	}

	public void release(boolean clearTargetState) {
		if (clearTargetState) {
			player.release();
		} else {
			player.stop();
		}
	}

	public void setVolume(float left, float right) {
		player.setVolume(left, right);
	}

	public void setVisibleRenderView(boolean visible) {
		this.renderViewVisible = visible;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		player.setOnPreparedListener(l);
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		player.setOnCompletionListener(l);
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		player.setOnErrorListener(l);
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		player.setOnInfoListener(l);
	}
}
