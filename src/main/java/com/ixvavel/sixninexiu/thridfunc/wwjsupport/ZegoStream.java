/*
 * Tracks one stream's play state and plays or stops it through the room held by the
 * ZegoLiveManager singleton, so the manager's initialize must run before startPlay. startPlay sets
 * Playing or PlayFail from the SDK's answer, stopPlay always ends in Stopped, and setState lets
 * outside code record later states while logging each change.
 */
package com.ixvavel.sixninexiu.thridfunc.wwjsupport;

import android.view.TextureView;
import android.view.View;

import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.zego.zegoliveroom.ZegoLiveRoom;

/**
 * One camera stream of a claw machine, played into its TextureView through the ZEGO room. The state texts
 * (R.array.video1_state / video2_state) name the machine's states for this camera.
 */
public class ZegoStream {

	public enum StreamState {
		WaitPlay,
		Playing,
		PlaySuccess,
		PlayFail,
		Stopped
	}

	private final String streamId;
	private final TextureView view;
	private final String[] stateTexts;
	private StreamState state = StreamState.WaitPlay;

	public ZegoStream(String streamId, TextureView view, String[] stateTexts) {
		this.streamId = streamId;
		this.view = view;
		this.stateTexts = stateTexts;
	}

	public String getStreamId() {
		return streamId;
	}

	public StreamState getState() {
		return state;
	}

	public void setState(StreamState state) {
		LogUtil2.d("stream " + streamId + " state " + this.state + " -> " + state);
		this.state = state;
	}

	/** Text for a machine state index (0 idle, 1 in game, 2 maintenance). */
	public String getStateText(int index) {
		// A null array or an index outside it yields an empty string rather than an exception,
		// e.g. index 3 with three texts.
		if (stateTexts == null || index < 0 || index >= stateTexts.length) {
			return "";
		}
		return stateTexts[index];
	}

	public boolean isPlaying() {
		// Playing counts from the moment the SDK accepts the request, before any PlaySuccess is
		// set.
		return state == StreamState.Playing || state == StreamState.PlaySuccess;
	}

	public boolean startPlay() {
		ZegoLiveRoom room = ZegoLiveManager.getInstance().getLiveRoom();
		// The room is null until initialize has run and again after release; then no SDK call is
		// made.
		if (room == null || streamId == null) {
			state = StreamState.PlayFail;
			return false;
		}
		boolean started = room.startPlayingStream(streamId, view);
		if (started) {
			room.setViewMode(1, streamId);
			state = StreamState.Playing;
		} else {
			state = StreamState.PlayFail;
		}
		return started;
	}

	public void stopPlay() {
		ZegoLiveRoom room = ZegoLiveManager.getInstance().getLiveRoom();
		if (room != null && streamId != null) {
			room.stopPlayingStream(streamId);
		}
		// Stopped is set even when no room existed to stop the stream.
		state = StreamState.Stopped;
	}

	public void show() {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}
	}
}
