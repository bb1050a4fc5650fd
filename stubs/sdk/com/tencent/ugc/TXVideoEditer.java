// Stand-in for the Tencent LiteAV UGC SDK (short-video recorder and editor). Camera, encoder and player are
// devices: they report progress and completion through the app's listeners and write no media.
package com.tencent.ugc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor. Preview plays on a clock (progress every 100 ms in microseconds, then finished); generating
 * copies the source file to the output (no re-encoding, no effects) with progress, or fails when the
 * source file is missing; a recording of the recorder stand-in becomes an MP4 of its length with no samples.
 */
public class TXVideoEditer {
	public interface TXVideoPreviewListener {
		void onPreviewProgress(int timeUs);

		void onPreviewFinished();
	}

	public interface TXVideoGenerateListener {
		void onGenerateProgress(float progress);

		void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
	}

	private static final long TICK_MS = 100;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String videoPath;
	private TXVideoEditConstants.TXPreviewParam previewParam;
	private TXVideoPreviewListener previewListener;
	private TXVideoGenerateListener generateListener;
	private boolean mPreProcessStart;
	private String bgmPath;
	private long bgmStartMs;
	private long bgmEndMs;
	private float bgmVolume = 1f;
	private float videoVolume = 1f;
	private long cutStartMs;
	private long cutEndMs;
	private final List<long[]> effects = new ArrayList<long[]>();
	private long effectStartMs = -1;
	private int effectType;

	private long playPosMs;
	private long playEndMs;
	private boolean playing;
	private volatile boolean generating;
	private volatile boolean generateCancelled;

	public TXVideoEditer(Context context) {
	}

	public int setVideoPath(String path) {
		this.videoPath = path;
		TXVideoEditConstants.TXVideoInfo info = getTXVideoInfo();
		cutStartMs = 0;
		cutEndMs = info.duration;
		return path == null ? -1 : 0;
	}

	public TXVideoEditConstants.TXVideoInfo getTXVideoInfo() {
		return VideoStore.info(videoPath);
	}

	/**
	 * The param's view is only stored; nothing is drawn into it here, while the SDK renders the
	 * preview frames there.
	 */
	public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) {
		this.previewParam = param;
	}

	public void setTXVideoPreviewListener(TXVideoPreviewListener listener) {
		this.previewListener = listener;
	}

	public void setVideoGenerateListener(TXVideoGenerateListener listener) {
		this.generateListener = listener;
	}

	public void startPlayFromTime(long startMs, long endMs) {
		handler.removeCallbacks(tick);
		playPosMs = Math.max(0, startMs);
		playEndMs = Math.max(playPosMs, endMs);
		playing = true;
		handler.postDelayed(tick, TICK_MS);
	}

	public void pausePlay() {
		playing = false;
		handler.removeCallbacks(tick);
	}

	public void resumePlay() {
		if (!playing && playPosMs < playEndMs) {
			playing = true;
			handler.postDelayed(tick, TICK_MS);
		}
	}

	public void stopPlay() {
		playing = false;
		handler.removeCallbacks(tick);
		playPosMs = 0;
	}

	public void previewAtTime(long timeMs) {
		pausePlay();
		playPosMs = Math.max(0, timeMs);
		if (previewListener != null) {
			previewListener.onPreviewProgress((int) (playPosMs * 1000));
		}
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!playing) {
				return;
			}
			playPosMs = Math.min(playEndMs, playPosMs + TICK_MS);
			if (previewListener != null) {
				previewListener.onPreviewProgress((int) (playPosMs * 1000));
			}
			if (playPosMs >= playEndMs) {
				playing = false;
				if (previewListener != null) {
					previewListener.onPreviewFinished();
				}
			} else {
				handler.postDelayed(this, TICK_MS);
			}
		}
	};

	public int setBGM(String path) {
		this.bgmPath = path;
		return 0;
	}

	public void setBGMStartTime(long startMs, long endMs) {
		this.bgmStartMs = startMs;
		this.bgmEndMs = endMs;
	}

	public void setBGMVolume(float volume) {
		this.bgmVolume = volume;
	}

	public void setVideoVolume(float volume) {
		this.videoVolume = volume;
	}

	public void setCutFromTime(long startMs, long endMs) {
		this.cutStartMs = startMs;
		this.cutEndMs = endMs;
	}

	public void startEffect(int type, long startMs) {
		effectType = type;
		effectStartMs = startMs;
	}

	public void stopEffect(int type, long endMs) {
		if (effectStartMs >= 0 && type == effectType) {
			effects.add(new long[]{type, effectStartMs, endMs});
		}
		effectStartMs = -1;
	}

	public void deleteLastEffect() {
		if (!effects.isEmpty()) {
			effects.remove(effects.size() - 1);
		}
	}

	public void deleteAllEffect() {
		effects.clear();
	}

	/**
	 * The videoCompressed choice is ignored here, and so are the cut range, BGM, volumes and
	 * effect list; the SDK encodes the output at the chosen resolution over the cut range with
	 * those applied.
	 */
	public void generateVideo(int videoCompressed, final String outputPath) {
		if (generating) {
			return;
		}
		generating = true;
		generateCancelled = false;
		final String source = videoPath;
		new Thread(new Runnable() {
			@Override
			public void run() {
				TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
				try {
					File src = source == null ? null : new File(source);
					if (src == null || (!src.isFile() && !VideoStore.isRecorded(source))) {
						result.retCode = TXVideoEditConstants.GENERATE_RESULT_FAILED;
						result.descMsg = "source video not found";
					} else if (outputPath == null) {
						result.retCode = TXVideoEditConstants.GENERATE_RESULT_FAILED;
						result.descMsg = "output path is empty";
					} else {
						if (src.isFile()) {
							copy(src, new File(outputPath));
						} else {
							// a recording the recorder stand-in made (no media): an MP4 of its length with no samples
							new File(outputPath).getAbsoluteFile().getParentFile().mkdirs();
							FileOutputStream out = new FileOutputStream(outputPath);
							out.write(noSampleMp4(VideoStore.info(source).duration));
							out.close();
							VideoStore.putRecorded(outputPath, VideoStore.info(source).duration);
						}
						if (generateCancelled) {
							new File(outputPath).delete();
							result.retCode = TXVideoEditConstants.GENERATE_RESULT_FAILED;
							result.descMsg = "cancelled";
						} else {
							result.retCode = TXVideoEditConstants.GENERATE_RESULT_OK;
							result.descMsg = "ok";
						}
					}
				} catch (IOException e) {
					result.retCode = TXVideoEditConstants.GENERATE_RESULT_FAILED;
					result.descMsg = e.getMessage();
				}
				generating = false;
				if (generateCancelled && result.retCode != TXVideoEditConstants.GENERATE_RESULT_OK) {
					return;
				}
				final TXVideoEditConstants.TXGenerateResult r = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						TXVideoGenerateListener l = generateListener;
						if (l != null) {
							l.onGenerateComplete(r);
						}
					}
				});
			}
		}).start();
	}

	/** ftyp + moov/mvhd (timescale 1000, the duration): a valid MP4 container that holds no track */
	static byte[] noSampleMp4(long durationMs) {
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(24 + 8 + 108);
		b.putInt(24).put("ftypisom".getBytes()).putInt(0x200).put("isommp41".getBytes());
		b.putInt(8 + 108).put("moov".getBytes()).putInt(108).put("mvhd".getBytes());
		b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) durationMs).putInt(0x00010000).putShort((short) 0x0100);
		b.position(b.position() + 10);
		b.putInt(0x00010000).putInt(0).putInt(0).putInt(0).putInt(0x00010000).putInt(0).putInt(0).putInt(0).putInt(0x40000000);
		b.position(b.position() + 24);
		b.putInt(1); // next track id
		return b.array();
	}

	private void copy(File src, File dst) throws IOException {
		File parent = dst.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		long total = Math.max(1, src.length());
		long done = 0;
		float reported = 0f;
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[64 * 1024];
				int n;
				while ((n = in.read(buf)) > 0 && !generateCancelled) {
					out.write(buf, 0, n);
					done += n;
					float p = (float) done / total;
					if (p - reported >= 0.1f || p >= 1f) {
						reported = p;
						progress(p);
					}
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private void progress(final float p) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				TXVideoGenerateListener l = generateListener;
				if (l != null) {
					l.onGenerateProgress(p);
				}
			}
		});
	}

	public void cancel() {
		generateCancelled = true;
	}

	public void release() {
		stopPlay();
		previewListener = null;
		generateListener = null;
	}
}
