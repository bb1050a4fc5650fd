// Stand-in for ijkplayer's player interface (tv.danmaku.ijk.media.player.IMediaPlayer): the listener types and
// info/error codes the app uses, and the few player calls of the stand-in video views.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
	int MEDIA_INFO_UNKNOWN = 1;
	int MEDIA_INFO_STARTED_AS_NEXT = 2;
	int MEDIA_INFO_VIDEO_RENDERING_START = 3;
	int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
	int MEDIA_INFO_BUFFERING_START = 701;
	int MEDIA_INFO_BUFFERING_END = 702;
	int MEDIA_INFO_NETWORK_BANDWIDTH = 703;
	int MEDIA_INFO_BAD_INTERLEAVING = 800;
	int MEDIA_INFO_NOT_SEEKABLE = 801;
	int MEDIA_INFO_METADATA_UPDATE = 802;
	int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
	int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
	int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;
	int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;
	int MEDIA_INFO_AUDIO_RENDERING_START = 10002;

	int MEDIA_ERROR_UNKNOWN = 1;
	int MEDIA_ERROR_SERVER_DIED = 100;
	int MEDIA_ERROR_IO = -1004;

	/**
	 * ijkplayer's interface also declares setDataSource, prepareAsync, stop, release, seekTo and
	 * the listener setters; code typed to this one reaches only these six calls.
	 */
	void start();

	void pause();

	boolean isPlaying();

	long getDuration();

	long getCurrentPosition();

	String getDataSource();

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}
}
