/*
 * Cuts a time range out of a source video into an output file, and also counts frames and pulls
 * single frames out as pixel data. The constructor resolves both paths and reads the source
 * duration. trim() checks authorization and the range, then either copies compressed samples
 * between key frames (fast mode) or hands the range to a TrimReencoder. Fast mode picks the tracks
 * on the calling thread, then a TrimWorker thread copies samples into a muxer and checks the
 * volatile canceled flag that cancel() sets. getFrameCount() fills the timestamp lists that
 * getVideoFrameAtIndex() indexes into, so counting has to happen before any lookup by index.
 */
package com.qiniu.pili.droid.shortvideo.recorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;

import com.qiniu.pili.droid.shortvideo.PLShortVideoTrimmer;
import com.qiniu.pili.droid.shortvideo.PLVideoFrame;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qiniu.pili.droid.shortvideo.utils.Logger;
import com.qiniu.pili.droid.shortvideo.utils.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ShortVideoTrimmerCore {
    private static final String TAG = "ShortVideoTrimmerCore";

    private Context context;
    private TrimReencoder reencoder;
    private StatsReporter statistics;

    private PLShortVideoTrimmer.TrimMode mode;
    private PLVideoSaveListener saveListener;
    private String sourcePath;
    private String outputPath;
    /**
     * Written by cancel() on the caller's thread and read by the TrimWorker thread at the top of
     * every loop pass, hence volatile.
     */
    private volatile boolean canceled;
    /**
     * Read once at construction and used only to detect a trim range that covers the whole file.
     */
    private long durationMs;

    /**
     * Sample timestamps in microseconds, filled by the first getFrameCount scan and then reused as
     * a cache; keyFrameTimes holds only the sync samples.
     */
    private List<Long> keyFrameTimes = new ArrayList<>();
    private List<Long> frameTimes = new ArrayList<>();

    public ShortVideoTrimmerCore(Context context, String srcFilePath, String dstFilePath) {
        Logger.TRIMMER.info(TAG, "init +");

        Context appCtx = context.getApplicationContext();
        // init app context
        AppContext.init(appCtx);

        // init statistics
        statistics = StatsReporter.getInstance(appCtx);
        statistics.setType("trim");

        this.context = appCtx;
        this.sourcePath = srcFilePath;
        // The output path goes through AppContext rather than being used as passed in.
        this.outputPath = AppContext.resolveOutputPath(this.context, dstFilePath);
        this.durationMs = MediaUtils.getDurationMs(srcFilePath);

        Logger.VIDEO.info(TAG, "src video duration in Ms: " + durationMs);

        Logger.TRIMMER.info(TAG, "init -");
    }

    /**
     * Synchronized with cancel(); the times arrive in milliseconds and are converted to
     * microseconds before the chosen trim path runs.
     */
    public synchronized void trim(long startTimeMs, long endTimeMs, PLShortVideoTrimmer.TrimMode trimMode, PLVideoSaveListener listener) {

        // start reporting statistics
        statistics.begin();

        if (!AuthChecker.getInstance().isAuthorized()) {
            Logger.AUTH.info("unauthorized !");
            // Code 8 goes both to the statistics report and to the listener.
            statistics.reportError(8);
            if (listener != null) {
                listener.onSaveVideoFailed(8);
            }

            return;
        }

        // This path returns without any listener callback.
        if (sourcePath == null) {
            Logger.TRIMMER.error(TAG, "src file path is null, return now.");
            return;
        }

        saveListener = listener;

        // Example: duration 10000 ms, start 0 and end 12000 means the source path is reported as
        // the result and nothing is written to outputPath.
        if (startTimeMs <= 0 && endTimeMs >= durationMs) {
            Logger.TRIMMER.error(TAG, "trim range is the whole file, return the original file.");
            if (saveListener != null) {
                saveListener.onSaveVideoSuccess(sourcePath);
            }
            return;
        }

        // Example: 1500 ms becomes 1,500,000 us.
        long trimFromTimeUs = startTimeMs * 1000;
        long trimEndTimeUs = endTimeMs * 1000;

        mode = trimMode;
        Logger.TRIMMER.info(TAG, "except trim from time Us: " + trimFromTimeUs + " - " + trimEndTimeUs + " mode: " + trimMode);

        if (mode == PLShortVideoTrimmer.TrimMode.FAST) {
            trimFast(trimFromTimeUs, trimEndTimeUs);
        } else {
            trimReencode(trimFromTimeUs, trimEndTimeUs);
        }
    }

    /**
     * Use MediaExtractor and a muxer to trim the source file into output file.
     * The accuracy is based on the nearest key frame.
     */
    private void trimFast(long trimFromTimeUs, long trimEndTimeUs) {

        // init muxer
        MediaExtractor extractor = new MediaExtractor();
        MediaFormat videoTrackFormat = null;
        MediaFormat audioTrackFormat = null;
        int videoInputTrack = -1;
        int audioInputTrack = -1;

        try {
            extractor.setDataSource(sourcePath);

            // The loop stops once both kinds have been seen; until then a later track of the same
            // kind replaces an earlier one.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video")) {
                    videoInputTrack = i;
                    videoTrackFormat = format;
                    Logger.TRIMMER.info(TAG, "got video format: " + format + " track: " + videoInputTrack);
                } else if (format.getString(MediaFormat.KEY_MIME).startsWith("audio")) {
                    audioInputTrack = i;
                    audioTrackFormat = format;
                    Logger.TRIMMER.info(TAG, "got audio format: " + format + " track: " + audioInputTrack);
                }
                if (videoTrackFormat != null && audioTrackFormat != null) {
                    Logger.TRIMMER.info(TAG, "video and audio format got.");
                    break;
                }
            }
        } catch (IOException e) {
            Logger.TRIMMER.error(TAG, e.getMessage());
            extractor.release();
            if (saveListener != null) {
                saveListener.onSaveVideoFailed(0);
            }
            return;
        }

        // Fast mode needs both tracks, so a video-only or audio-only file fails with code 0.
        if (videoInputTrack == -1 || audioInputTrack == -1) {
            Logger.TRIMMER.error(TAG, "cannot find both video and audio tracks");
            extractor.release();
            if (saveListener != null) {
                saveListener.onSaveVideoFailed(0);
            }
            return;
        }

        // With both tracks selected, readSampleData returns samples of both kinds interleaved in
        // file order, and getSampleTrackIndex tells them apart.
        extractor.selectTrack(videoInputTrack);
        extractor.selectTrack(audioInputTrack);

        // Seeking to the previous sync sample means the output can start before the requested
        // time. Example: key frames at 0 s and 2 s with a start of 1.5 s gives output that begins
        // at 0 s.
        extractor.seekTo(trimFromTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        com.qiniu.pili.droid.shortvideo.muxer.SampleMuxer muxer = new com.qiniu.pili.droid.shortvideo.muxer.SampleMuxer();
        muxer.start(outputPath, videoTrackFormat, audioTrackFormat, MediaUtils.getVideoRotation(sourcePath));

        // start muxer
        canceled = false;
        // From here the worker owns the extractor and the muxer and releases both. trim() returns
        // at once, and every result arrives through the listener on the worker thread.
        new Thread(new TrimWorker(extractor, muxer, trimFromTimeUs, trimEndTimeUs, videoInputTrack, audioInputTrack)).start();
    }

    private void trimReencode(long trimFromTimeUs, long trimEndTimeUs) {

        // A new re-encoder is created for each call and kept in the field so that cancel() can
        // reach it.
        reencoder = new TrimReencoder(context, sourcePath, outputPath);
        reencoder.setTrimRange(trimFromTimeUs, trimEndTimeUs);
        reencoder.save(saveListener);
    }

    /**
     * The mode of the last trim decides what is cancelled; before any trim both mode and reencoder
     * are null, so nothing happens.
     */
    public synchronized void cancel() {
        if (mode == PLShortVideoTrimmer.TrimMode.FAST) {
            canceled = true;
        } else if (reencoder != null) {
            reencoder.cancel();
        }
    }

    /**
     * Returns the cached size when the requested list is non-empty; otherwise it scans the file,
     * which fills both lists at once, and returns -1 if the file cannot be opened or has no video
     * track.
     */
    public int getFrameCount(boolean keyFrame) {
        if (keyFrame && !keyFrameTimes.isEmpty()) {
            Logger.TRIMMER.debug(TAG, "already got key frame count: " + keyFrameTimes.size());
            return keyFrameTimes.size();
        } else if (!keyFrame && !frameTimes.isEmpty()) {
            Logger.TRIMMER.debug(TAG, "already got frame count: " + frameTimes.size());
            return frameTimes.size();
        }

        Logger.TRIMMER.info(TAG, "calculating video frame count, is requiring key frame: " + keyFrame);
        long start = System.currentTimeMillis();

        MediaExtractor extractor = new MediaExtractor();
        int videoTrack = -1;

        try {
            extractor.setDataSource(sourcePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat videoFormat = extractor.getTrackFormat(i);
                if (videoFormat.getString(MediaFormat.KEY_MIME).startsWith("video")) {
                    videoTrack = i;
                    break;
                }
            }
        } catch (IOException e) {
            Logger.TRIMMER.error(TAG, e.getMessage());
            extractor.release();
            return -1;
        }

        if (videoTrack == -1) {
            Logger.TRIMMER.error(TAG, "cannot find video track");
            extractor.release();
            return -1;
        }

        extractor.selectTrack(videoTrack);

        // The do-while records the current sample before advancing, and stops when advance fails
        // or the sample time turns negative.
        do {
            // The SAMPLE_FLAG_SYNC bit marks a key frame, so key frames land in both lists.
            if ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) > 0) {
                keyFrameTimes.add(extractor.getSampleTime());
            }
            frameTimes.add(extractor.getSampleTime());
        } while (extractor.advance() && extractor.getSampleTime() >= 0);
        extractor.release();

        long end = System.currentTimeMillis();
        Logger.TRIMMER.info(TAG, "frame count: " + frameTimes.size() + " key frame count: " + keyFrameTimes.size() + " cost timeMs: " + (end - start));

        return keyFrame ? keyFrameTimes.size() : frameTimes.size();
    }

    public PLVideoFrame getVideoFrameAtTime(long timestampMs, boolean keyFrame, int scaleWidth, int scaleHeight) {
        // Converts milliseconds to microseconds for the retriever.
        return retrieveVideoFrame(timestampMs * 1000, keyFrame, scaleWidth, scaleHeight);
    }

    public PLVideoFrame getVideoFrameAtIndex(int index, boolean keyFrame, int scaleWidth, int scaleHeight) {
        // Indexes the lists filled by getFrameCount; index 0 of the key-frame list is the
        // timestamp of the first key frame.
        long timestampUs = keyFrame ? keyFrameTimes.get(index) : frameTimes.get(index);
        return retrieveVideoFrame(timestampUs, keyFrame, scaleWidth, scaleHeight);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private PLVideoFrame retrieveVideoFrame(long timestampUs, boolean keyFrame, int scaleWidth, int scaleHeight) {
        Logger.TRIMMER.info(TAG, "getVideoFrame at in Us: " + timestampUs + " is key frame: " + keyFrame);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(sourcePath);

        // OPTION_CLOSEST_SYNC returns the nearest key frame, while OPTION_CLOSEST returns the
        // nearest frame of any kind.
        Bitmap bitmap = retriever.getFrameAtTime(timestampUs, keyFrame ? MediaMetadataRetriever.OPTION_CLOSEST_SYNC : MediaMetadataRetriever.OPTION_CLOSEST);
        try {
            // The retriever is released before the bitmap is checked, so it is freed whether or
            // not a frame came back.
            retriever.release();
        } catch (IOException e) {
            Logger.TRIMMER.error(TAG, e.getMessage());
        }
        if (bitmap == null) {
            return null;
        }

        // Only RGB_565 and ARGB_8888 map to a frame format; any other bitmap config returns null.
        PLVideoFrame.DataFormat frameFormat;
        Bitmap.Config config = bitmap.getConfig();
        if (config == Bitmap.Config.RGB_565) {
            frameFormat = PLVideoFrame.DataFormat.RGB_565;
        } else if (config == Bitmap.Config.ARGB_8888) {
            frameFormat = PLVideoFrame.DataFormat.ARGB_8888;
        } else {
            Logger.TRIMMER.warn(TAG, config + " config not supported");
            return null;
        }

        // Scaling happens only when both sizes are non-zero; extractThumbnail scales and
        // center-crops to exactly that size.
        if (scaleWidth != 0 && scaleHeight != 0) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, scaleWidth, scaleHeight);
        }

        // The buffer is sized to the bitmap's byte count. Example: 320x240 ARGB_8888 gives 307,200
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);

        PLVideoFrame frame = new PLVideoFrame();
        // Stores the requested time converted back to milliseconds, not the time of the frame
        // actually decoded.
        frame.setTimestampMs(timestampUs / 1000);
        frame.setData(buffer.array());
        frame.setDataFormat(frameFormat);
        frame.setIsKeyFrame(keyFrame);
        frame.setWidth(bitmap.getWidth());
        frame.setHeight(bitmap.getHeight());
        frame.setRotation(0);

        return frame;
    }

    public void release() {
    }

    /**
     * Runs on its own thread, copying compressed samples from the extractor into the muxer until
     * the end condition is met or a cancel is seen.
     */
    private class TrimWorker implements Runnable {
        private MediaExtractor extractor = null;
        private com.qiniu.pili.droid.shortvideo.muxer.SampleMuxer muxer = null;
        /**
         * Copied when the worker is constructed, so a later trim() that replaces the outer field
         * does not redirect this run's callbacks.
         */
        private final PLVideoSaveListener saveListener = ShortVideoTrimmerCore.this.saveListener;
        private long startUs;
        private long endUs;
        private int videoTrack;
        private int audioTrack;

        public TrimWorker(MediaExtractor extractor, com.qiniu.pili.droid.shortvideo.muxer.SampleMuxer muxer,
                          long trimFromTimeUs, long trimEndTimeUs, int videoInputTrack, int audioInputTrack) {
            this.extractor = extractor;
            this.muxer = muxer;
            startUs = trimFromTimeUs;
            endUs = trimEndTimeUs;
            videoTrack = videoInputTrack;
            audioTrack = audioInputTrack;
        }

        public void run() {

            // A single 2 MiB direct buffer is reused for every sample read.
            ByteBuffer inputBuf = ByteBuffer.allocateDirect(2 * 1024 * 1024);
            // -1 marks that no sample has been read yet; the first sample's time becomes the zero
            // point of the output.
            long fileStartTimeUs = -1L;
            while (true) {
                // On cancel the partial output file is deleted and only onSaveVideoCanceled is
                // sent, with no final progress update.
                if (canceled) {
                    Logger.VIDEO.info(TAG, "trim video canceled");
                    extractor.release();
                    muxer.stop();

                    File outputFile = new File(outputPath);
                    outputFile.delete();
                    if (saveListener != null) {
                        saveListener.onSaveVideoCanceled();
                    }
                    return;
                }

                int inputBufSize = extractor.readSampleData(inputBuf, 0);
                if (inputBufSize < 0) {
                    Logger.TRIMMER.info(TAG, "file eof.");
                    break;
                }
                long sampleTimeUs = extractor.getSampleTime();
                if (fileStartTimeUs == -1L) {
                    fileStartTimeUs = sampleTimeUs;
                }

                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                // Shifts timestamps so the output starts at zero. Example: a first sample at
                // 1,000,000 us gives 0, and a later one at 1,500,000 us gives 500,000.
                bufferInfo.presentationTimeUs = sampleTimeUs - fileStartTimeUs;
                bufferInfo.flags = extractor.getSampleFlags();
                bufferInfo.offset = 0;
                bufferInfo.size = inputBufSize;

                // reset position
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    ((Buffer) inputBuf).position(0);

                // The muxer's track indices are separate from the extractor's, so the extractor
                // index only decides which muxer track is used.
                boolean isVideo = extractor.getSampleTrackIndex() == videoTrack;
                muxer.writeSampleData(isVideo ? muxer.getVideoTrackIndex() : muxer.getAudioTrackIndex(), inputBuf, bufferInfo);
                if (isVideo && saveListener != null) {
                    // Progress is elapsed output time over the span from the first sample to the
                    // end. Example: first sample at 1 s, end at 5 s and a sample at 3 s gives 2/4
                    // = 0.5.
                    saveListener.onProgressUpdate(bufferInfo.presentationTimeUs * 1.0f / (endUs - fileStartTimeUs));
                }
                // read the next frame
                extractor.advance();
                // After advance() the flags belong to the next sample, which may be from either
                // track. The loop stops only once a sample at or past the end has been written and
                // the following sample is a sync sample.
                if (sampleTimeUs >= endUs && (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) > 0) {
                    Logger.TRIMMER.info(TAG, "actual trim from time Us: " + fileStartTimeUs + " - " + sampleTimeUs);
                    break;
                }
            }

            // all done
            if (saveListener != null) {
                // Progress is pushed to 1.0 before stopping the muxer, whether or not stop then
                // succeeds.
                saveListener.onProgressUpdate(1.0f);
            }
            extractor.release();
            // The return value of muxer.stop() decides between success with the output path and
            // failure with code 0.
            if (muxer.stop()) {
                if (saveListener != null) {
                    saveListener.onSaveVideoSuccess(outputPath);
                }
            } else {
                if (saveListener != null) {
                    saveListener.onSaveVideoFailed(0);
                    statistics.reportError(0);
                }
            }
        }
    }
}
