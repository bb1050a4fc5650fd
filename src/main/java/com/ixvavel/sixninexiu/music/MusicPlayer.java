package com.ixvavel.sixninexiu.music;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ixvavel.sixninexiu.common.util.LogUtil2;

import java.io.IOException;

/**
 * Plays one music file at a time through {@link MediaPlayer}: the music library's preview and the
 * background music while a video is recorded.
 */
public class MusicPlayer {

	private static final String TAG = "MusicPlayer";

	private static MusicPlayer instance;

	private MediaPlayer player;
	private String currentPath;

	private MusicPlayer() {
	}

	public static synchronized MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}
		return instance;
	}

	/**
	 * Plays the file from beginMs. Playing the path already loaded and paused resumes it from beginMs.
	 *
	 * @param path    local file path or URL
	 * @param beginMs start position in milliseconds
	 * @param loop    whether to start again at the end
	 */
	public synchronized void play(String path, int beginMs, boolean loop) {
		if (path == null) {
			return;
		}
		try {
			if (player != null && path.equals(currentPath)) {
				player.setLooping(loop);
				player.seekTo(Math.max(0, beginMs));
				player.start();
				return;
			}
			release();
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(path);
			player.setLooping(loop);
			player.prepare();
			if (beginMs > 0) {
				player.seekTo(beginMs);
			}
			player.start();
			currentPath = path;
		} catch (IOException e) {
			LogUtil2.e(TAG, "cannot play " + path + ": " + e);
			release();
		} catch (IllegalStateException e) {
			LogUtil2.e(TAG, "cannot play " + path + ": " + e);
			release();
		} catch (IllegalArgumentException e) {
			LogUtil2.e(TAG, "cannot play " + path + ": " + e);
			release();
		}
	}

	public synchronized void pause() {
		if (player != null) {
			try {
				if (player.isPlaying()) {
					player.pause();
				}
			} catch (IllegalStateException e) {
				release();
			}
		}
	}

	/** Stops and frees the player. */
	public synchronized void stop() {
		if (player != null) {
			try {
				if (player.isPlaying()) {
					player.stop();
				}
			} catch (IllegalStateException e) {
				// released below
			}
		}
		release();
	}

	/** Position of the playing music in milliseconds, 0 when nothing is loaded. */
	public synchronized int getCurrentPosition() {
		if (player == null) {
			return 0;
		}
		try {
			return player.getCurrentPosition();
		} catch (IllegalStateException e) {
			return 0;
		}
	}

	public synchronized boolean isPlaying() {
		try {
			return player != null && player.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		currentPath = null;
	}
}
