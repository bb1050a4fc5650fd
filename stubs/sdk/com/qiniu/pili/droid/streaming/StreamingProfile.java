// Stand-in for the Qiniu PLDroidMediaStreaming SDK (camera push streaming; a device here: no camera, no encoder, no network).
package com.qiniu.pili.droid.streaming;

import com.qiniu.android.dns.DnsManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * A chained builder whose setters only store their values and return the profile; apart from the
 * publish URL, which setPublishUrl parses into a URI and getPublishUrl hands back, nothing in this
 * stub reads any stored setting, unlike the SDK, where the profile configures the encoders and the
 * stream.
 */
public class StreamingProfile {
	public enum EncoderRCModes {
		QUALITY_PRIORITY, BITRATE_PRIORITY
	}

	public static class AudioProfile {
		public final int sampleRate;
		public final int bitrate;

		public AudioProfile(int sampleRate, int bitrate) {
			this.sampleRate = sampleRate;
			this.bitrate = bitrate;
		}
	}

	public static class VideoProfile {
		public final int fps;
		public final int bitrate;
		public final int maxKeyFrameInterval;

		public VideoProfile(int fps, int bitrate, int maxKeyFrameInterval) {
			this.fps = fps;
			this.bitrate = bitrate;
			this.maxKeyFrameInterval = maxKeyFrameInterval;
		}
	}

	public static class AVProfile {
		public final VideoProfile video;
		public final AudioProfile audio;

		public AVProfile(VideoProfile video, AudioProfile audio) {
			this.video = video;
			this.audio = audio;
		}
	}

	public static class StreamStatusConfig {
		public final int intervalSeconds;

		public StreamStatusConfig(int intervalSeconds) {
			this.intervalSeconds = intervalSeconds;
		}
	}

	public static class SendingBufferProfile {
		public final float lowThreshold;
		public final float highThreshold;
		public final float durationLimit;
		public final long lowThresholdTimeout;

		public SendingBufferProfile(float lowThreshold, float highThreshold, float durationLimit, long lowThresholdTimeout) {
			this.lowThreshold = lowThreshold;
			this.highThreshold = highThreshold;
			this.durationLimit = durationLimit;
			this.lowThresholdTimeout = lowThresholdTimeout;
		}
	}

	public static class StreamStatus {
		public long totalAVBitrate;
		public long audioBitrate;
		public long videoBitrate;
		public int audioFps;
		public int videoFps;

		@Override
		public String toString() {
			return "StreamStatus{totalAVBitrate=" + totalAVBitrate + ", audioBitrate=" + audioBitrate + ", videoBitrate="
					+ videoBitrate + ", audioFps=" + audioFps + ", videoFps=" + videoFps + "}";
		}
	}

	private URI publishUrl;
	private int videoQuality;
	private int audioQuality;
	private int encodingSizeLevel;
	private EncoderRCModes encoderRCMode = EncoderRCModes.QUALITY_PRIORITY;
	private DnsManager dnsManager;
	private boolean adaptiveBitrate;
	private boolean fpsController;
	private final Map<String, String> rtmpOptions = new HashMap<String, String>();
	private StreamStatusConfig streamStatusConfig;
	private SendingBufferProfile sendingBufferProfile;

	public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
		this.publishUrl = new URI(url);
		return this;
	}

	public URI getPublishUrl() {
		return publishUrl;
	}

	public StreamingProfile setVideoQuality(int quality) {
		this.videoQuality = quality;
		return this;
	}

	public StreamingProfile setAudioQuality(int quality) {
		this.audioQuality = quality;
		return this;
	}

	public StreamingProfile setEncodingSizeLevel(int level) {
		this.encodingSizeLevel = level;
		return this;
	}

	public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
		this.encoderRCMode = mode;
		return this;
	}

	public StreamingProfile setDnsManager(DnsManager dnsManager) {
		this.dnsManager = dnsManager;
		return this;
	}

	public StreamingProfile setAdaptiveBitrateEnable(boolean enable) {
		this.adaptiveBitrate = enable;
		return this;
	}

	public StreamingProfile setFpsControllerEnable(boolean enable) {
		this.fpsController = enable;
		return this;
	}

	public StreamingProfile setRtmpOptions(String key, String value) {
		rtmpOptions.put(key, value);
		return this;
	}

	public StreamingProfile setStreamStatusConfig(StreamStatusConfig config) {
		this.streamStatusConfig = config;
		return this;
	}

	public StreamingProfile setSendingBufferProfile(SendingBufferProfile profile) {
		this.sendingBufferProfile = profile;
		return this;
	}
}
