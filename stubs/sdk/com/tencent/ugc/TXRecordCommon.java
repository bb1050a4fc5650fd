// Stand-in for the Tencent LiteAV UGC SDK (short-video recorder and editor). Camera, encoder and player are
// devices: they report progress and completion through the app's listeners and write no media.
package com.tencent.ugc;

import android.os.Bundle;

public class TXRecordCommon {
	public static final int VIDEO_RESOLUTION_360_640 = 0;
	public static final int VIDEO_RESOLUTION_540_960 = 1;
	public static final int VIDEO_RESOLUTION_720_1280 = 2;

	public static final int RECORD_SPEED_SLOWEST = 0;
	public static final int RECORD_SPEED_SLOW = 1;
	public static final int RECORD_SPEED_NORMAL = 2;
	public static final int RECORD_SPEED_FAST = 3;
	public static final int RECORD_SPEED_FASTEST = 4;

	public static final int RECORD_RESULT_OK = 0;
	public static final int RECORD_RESULT_OK_LESS_THAN_MINDURATION = 1;
	public static final int RECORD_RESULT_OK_REACHED_MAXDURATION = 2;
	public static final int RECORD_RESULT_FAILED = -1;

	/** Events: a part ended, the camera or the microphone could not open. */
	public static final int EVT_ID_PAUSE = 1;
	public static final int EVT_ID_RESUME = 2;
	public static final int EVT_CAMERA_CANNOT_USE = 3;
	public static final int EVT_MIC_CANNOT_USE = 4;

	public static final int START_RECORD_OK = 0;
	public static final int START_RECORD_ERR_IS_IN_RECORDING = -1;
	public static final int START_RECORD_ERR_VIDEO_PATH_IS_EMPTY = -2;
	public static final int START_RECORD_ERR_API_IS_LOWER_THAN_18 = -3;
	public static final int START_RECORD_ERR_NOT_INIT = -4;

	public interface ITXVideoRecordListener {
		void onRecordEvent(int event, Bundle param);

		void onRecordProgress(long milliSecond);

		void onRecordComplete(TXRecordResult result);
	}

	public static final class TXRecordResult {
		public int retCode;
		public String descMsg;
		public String videoPath;
		public String coverPath;
	}

	public static final class TXUGCCustomConfig {
		public int videoResolution = VIDEO_RESOLUTION_540_960;
		public int videoFps = 20;
		public int videoBitrate = 1800;
		public int videoGop = 3;
		public boolean isFront = true;
		public int minDuration = 5 * 1000;
		public int maxDuration = 60 * 1000;
		public boolean needEdit = true;
	}
}
