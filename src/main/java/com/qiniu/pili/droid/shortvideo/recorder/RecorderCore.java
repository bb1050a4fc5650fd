package com.qiniu.pili.droid.shortvideo.recorder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLAudioFrameListener;
import com.qiniu.pili.droid.shortvideo.PLBuiltinFilter;
import com.qiniu.pili.droid.shortvideo.PLCameraParamSelectListener;
import com.qiniu.pili.droid.shortvideo.PLCameraPreviewListener;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLCaptureFrameListener;
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting;
import com.qiniu.pili.droid.shortvideo.PLFocusListener;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoFilterListener;
import com.qiniu.pili.droid.shortvideo.PLVideoFrame;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qiniu.pili.droid.shortvideo.capture.audio.AudioSource;
import com.qiniu.pili.droid.shortvideo.capture.camera.CameraController;
import com.qiniu.pili.droid.shortvideo.capture.camera.FrameLimiter;
import com.qiniu.pili.droid.shortvideo.encode.AudioEncoder;
import com.qiniu.pili.droid.shortvideo.encode.VideoEncoder;
import com.qiniu.pili.droid.shortvideo.encode.callback.EncoderListener;
import com.qiniu.pili.droid.shortvideo.opengl.egl.EglContextFactory;
import com.qiniu.pili.droid.shortvideo.opengl.render.PreviewRenderer;
import com.qiniu.pili.droid.shortvideo.opengl.render.SurfaceEncoder;
import com.qiniu.pili.droid.shortvideo.opengl.texture.TextureReader;
import com.qiniu.pili.droid.shortvideo.utils.Logger;
import com.qiniu.pili.droid.shortvideo.utils.RenderLock;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Connects camera, microphone, GL preview, the two encoders and the section muxer. A section runs
 * from beginSection to endSection, but muxing starts only once both encoders have reported their
 * output format. It stops only after both encoders have stopped.
 */
public final class RecorderCore
        implements PLAudioFrameListener,
        PLVideoFilterListener,
        CameraController.Listener,
        SectionMuxer.Listener {

    /**
     * Guards surfaceEncoder against setOrientation running on another thread while the encoder
     * surface is being replaced.
     */
    private final Object surfaceLock = new Object();

    private CameraController camera;
    private AudioSource audioSource;
    private VideoEncoder videoEncoder;
    private AudioEncoder audioEncoder;
    private SurfaceEncoder surfaceEncoder;
    private PreviewRenderer preview;
    private SectionMuxer muxer;
    private FrameLimiter frameLimiter;
    private BuiltinFilterManager filterManager;

    private PLVideoEncodeSetting videoSetting;
    private PLRecordSetting recordSetting;

    private StatsReporter stats;

    // hooks & callbacks
    private PLAudioFrameListener audioListener;
    private PLVideoFilterListener filterListener;
    private PLRecordStateListener stateListener;
    private PLFocusListener focusListener;
    private PLCaptureFrameListener captureListener;
    private PLVideoSaveListener saveListener;

    private Object eglContext;
    private ByteBuffer speedBuffer;

    private double speed = 1.0;
    private long lastAudioTs;
    private int audioFrameCount;

    /**
     * Readiness flags are set by the first preview size and the first audio frame after resume,
     * and are cleared by pause.
     */
    private volatile boolean surfaceReady;
    private volatile boolean audioReady;
    private volatile boolean previewStarted;

    private volatile boolean videoEncoding;
    private volatile boolean audioEncoding;

    /**
     * Both formats must be set before the muxer section starts, and both must be cleared before it
     * stops.
     */
    private volatile boolean videoFormatSet;
    private volatile boolean audioFormatSet;

    /**
     * sectionBegun covers the gap between starting the encoders and the muxer actually recording.
     */
    private volatile boolean sectionBegun;
    private volatile boolean recording;
    private volatile boolean concatPending;
    private volatile boolean captureRequested;

    /**
     * Once true, speed is fixed and the fps and bitrate have already been scaled, so they are
     * never scaled twice.
     */
    private boolean sectionStarted = false;

    private int orientation;

    public RecorderCore() {
        Logger.RECORDER.info("ShortVideoRecorderCore", "init");
    }

    public void prepare(GLSurfaceView glSurfaceView, PLCameraSetting cameraSetting, PLMicrophoneSetting micSetting, PLVideoEncodeSetting videoEncodeSetting, PLAudioEncodeSetting audioEncodeSetting, PLFaceBeautySetting beautySetting, PLRecordSetting recordSetting) {
        Logger.RECORDER.info("ShortVideoRecorderCore", "prepare +");

        // The application context is used so the components built below don't keep the view's
        // context alive.
        final Context context = glSurfaceView.getContext().getApplicationContext();
        AppContext.init(context);

        stats = StatsReporter.getInstance(context);
        stats.reportFeature("camera_recorder");
        if (beautySetting != null) {
            stats.reportFeature("camera_recorder_beauty");
        }

        this.videoSetting = videoEncodeSetting;
        this.recordSetting = recordSetting;

        camera = new CameraController(context, cameraSetting);
        audioSource = new AudioSource(micSetting);
        videoEncoder = new VideoEncoder(videoEncodeSetting);
        audioEncoder = new AudioEncoder(audioEncodeSetting);
        preview = new PreviewRenderer(glSurfaceView, beautySetting, recordSetting.getDisplayMode());
        muxer = new SectionMuxer(context, recordSetting, videoEncodeSetting);
        frameLimiter = new FrameLimiter();
        filterManager = new BuiltinFilterManager(context);

        muxer.setListener(this);
        videoEncoder.setEncoderListener(videoEncoderListener);
        audioEncoder.setEncoderListener(audioEncoderListener);
        camera.setCameraListener(this);
        // Camera focus events may still be null here; setFocusListener pushes a later listener to
        // the camera.
        camera.setFocusListener(focusListener);
        audioSource.setAudioFrameListener(this);
        preview.setVideoFilterListener(this);
        // The limiter uses the unscaled fps because beginSection scales the setting only later. At
        // speed 2, 30 fps real capture becomes 60 fps of output time.
        frameLimiter.setFrameRate(videoEncodeSetting.getVideoEncodingFps());

        Logger.RECORDER.info("ShortVideoRecorderCore", "prepare -");
    }

    public void resume() {
        Logger.RECORDER.info("ShortVideoRecorderCore", "resume +");
        // checkReady clears previewStarted once both sources are ready, so this is the guard a
        // second resume hits.
        if (surfaceReady && audioReady) {
            Logger.RECORDER.warn("ShortVideoRecorderCore", "sources already ready !!!");
            return;
        }

        if (!previewStarted) {
            previewStarted = true;
            // A microphone failure is reported but does not stop the preview from resuming.
            if (!audioSource.start()) {
                if (stateListener != null) {
                    stateListener.onError(5);
                    stats.reportError(5);
                }
            }
            preview.resume();
        } else {
            Logger.RECORDER.warn("ShortVideoRecorderCore", "source readying !!!");
            return;
        }

        Logger.RECORDER.info("ShortVideoRecorderCore", "resume -");
    }

    public void pause() {
        Logger.RECORDER.info("ShortVideoRecorderCore", "pause +");

        // The encoders are stopped before the sources, so no section is left open across a pause.
        endSection();

        // Clearing these makes the next resume wait for a fresh preview size and audio frame
        // before onReady fires again.
        previewStarted = false;
        surfaceReady = false;
        audioReady = false;
        // While a section records, each encoder's stop clears its own flag, so the section
        // closes only once both have drained.
        if (!recording) {
            videoFormatSet = false;
            audioFormatSet = false;
        }

        audioSource.stop();
        preview.pause();
        camera.stop();

        Logger.RECORDER.info("ShortVideoRecorderCore", "pause -");
    }

    public void destroy() {
        Logger.RECORDER.info("ShortVideoRecorderCore", "destroy +");

        camera.release();
        muxer.destroy();

        Logger.RECORDER.info("ShortVideoRecorderCore", "destroy -");
    }

    public void manualFocus(int maxFocusWidth, int maxFocusHeight, int clickX, int clickY) {
        Logger.RECORDER.info("ShortVideoRecorderCore", "manualFocus");

        if (camera != null) {
            camera.manualFocus(maxFocusWidth, maxFocusHeight, clickX, clickY);
        }
    }

    public void setRecordSpeed(double speed) {
        stats.reportFeature("camera_recorder_speed");

        if (sectionStarted) {
            Logger.RECORDER.warn("ShortVideoRecorderCore", "can't set speed if section began once !!!");
            return;
        }

        // This reduces to "not both encoders encoding", and sectionStarted above already blocks
        // any change after the first section.
        if (!((videoEncoding || audioEncoding) && (videoEncoding && audioEncoding)) || !(videoEncoding || audioEncoding)) {
            // Accepted values are normal speed 1.0, even multiples such as 2, 4 and 6, or their
            // reciprocals such as 0.5 and 0.25. Values like 3 or 0.2 leave speed unchanged.
            final boolean isLegalFactor = speed == 1.0f || (speed > 1.0f && (speed % 2 == 0))
                    || (speed < 1.0f && ((1 / speed) % 2 == 0));

            if (isLegalFactor) {
                Logger.RECORDER.info("ShortVideoRecorderCore", "set record speed to: " + speed);
                this.speed = speed;
            } else {
                Logger.RECORDER.warn("ShortVideoRecorderCore", "only support multiple of 2 !!!");
            }
        } else {
            Logger.RECORDER.warn("ShortVideoRecorderCore", "can't set speed while recording!!!");
        }
    }

    public void setOrientation(int orientation) {
        preview.setOrientation(orientation);

        // The value is also kept, as each section's encoder surface is new and is given it when
        // created.
        synchronized (surfaceLock) {
            if (surfaceEncoder != null) {
                surfaceEncoder.setOrientation(orientation);
                this.orientation = orientation;
            } else {
                this.orientation = orientation;
            }
        }
    }

    public void setFocusListener(PLFocusListener focusListener) {
        this.focusListener = focusListener;
        if (camera != null) {
            camera.setFocusListener(focusListener);
        }
    }

    public PLBuiltinFilter[] getBuiltinFilters() {
        return filterManager.getBuiltinFilters();
    }

    public void setBuiltinFilter(String filterName) {
        Logger.RECORDER.info("ShortVideoRecorderCore", "setBuiltinFilter: " + filterName);
        stats.reportFeature("filter");
        filterManager.setBuiltinFilter(filterName);
    }

    public void setMute(boolean mute) {
        Logger.RECORDER.info("ShortVideoRecorderCore", "mute: " + mute);
        audioSource.setMute(mute);
    }

    public boolean turnLightOn() {
        Logger.RECORDER.info("ShortVideoRecorderCore", "turnLightOn");
        return camera.turnLightOn();
    }

    public boolean turnLightOff() {
        Logger.RECORDER.info("ShortVideoRecorderCore", "turnLightOff");
        return camera.turnLightOff();
    }

    public boolean isFlashOn() {
        return camera.isFlashOn();
    }

    public void setExposureCompensation(int compensation) {
        Logger.RECORDER.info("ShortVideoRecorderCore", "setExposureCompensation: " + compensation);
        camera.setExposureCompensation(compensation);
    }

    public int getMinExposureCompensation() {
        return camera.getMinExposureCompensation();
    }

    public int getMaxExposureCompensation() {
        return camera.getMaxExposureCompensation();
    }

    public void setZoom(float ratio) {
        Logger.RECORDER.info("ShortVideoRecorderCore", "setZoom: " + ratio);
        camera.setZoom(ratio);
    }

    public List<Float> getZoomRatios() {
        return camera.getZoomRatios();
    }

    public synchronized boolean beginSection() {
        Logger.RECORDER.info("ShortVideoRecorderCore", "beginSection +");

        boolean result;
        if (sectionBegun || recording) {
            Logger.RECORDER.warn("ShortVideoRecorderCore", "section begin ongoing !!!");
            result = false;
        } else {
            if (!sectionStarted) {
                sectionStarted = true;
                // This runs only for the first section. For example, 30 fps and 2 Mbps at speed 2
                // become 60 fps and 4 Mbps, and at speed 0.5 become 15 fps and 1 Mbps.
                videoSetting.setEncodingFps((int) (videoSetting.getVideoEncodingFps() * speed));
                videoSetting.setEncodingBitrate((int) (videoSetting.getEncodingBitrate() * speed));
            }
            // recording is only set later, in tryStartRecording, when both output formats have
            // arrived.
            sectionBegun = true;
            videoEncoder.start();
            audioEncoder.start();

            Logger.RECORDER.info("ShortVideoRecorderCore", "beginSection -");

            result = true;
        }

        return result;
    }

    public synchronized boolean endSection() {
        Logger.RECORDER.info("ShortVideoRecorderCore", "endSection +");

        boolean result;
        // Either state counts, so a section can be ended before the muxer has started.
        if (sectionBegun || recording) {
            videoEncoding = false;
            audioEncoding = false;
            videoEncoder.stop();
            audioEncoder.stop();

            Logger.RECORDER.info("ShortVideoRecorderCore", "endSection -");
            result = true;
        } else {
            Logger.RECORDER.warn("ShortVideoRecorderCore", "not started !!!");
            result = false;
        }

        return result;
    }

    public boolean deleteLastSection() {
        Logger.RECORDER.info("ShortVideoRecorderCore", "deleteLastSection +");

        boolean result;
        // Sections can only be deleted while no section is starting or recording.
        if (!sectionBegun && !recording) {
            result = muxer.deleteLastSection();

            Logger.RECORDER.info("ShortVideoRecorderCore", "deleteLastSection -");
        } else {
            result = false;
            Logger.RECORDER.warn("ShortVideoRecorderCore", "cannot delete while working !!!");
        }

        return result;
    }

    public void concatSections(PLVideoSaveListener listener) {
        Logger.RECORDER.info("ShortVideoRecorderCore", "concatSections +");

        if (!LicenseChecker.getInstance().isAuthorized()) {
            Logger.AUTH.log("unauthorized !");

            stats.reportError(8);

            if (listener != null) {
                listener.onSaveVideoFailed(8);
            }

            return;
        }

        // The encoders are starting but the muxer is not recording yet, so there is no finished
        // section to join.
        if (sectionBegun) {
            final String error = "cannot concat sections while readying !!!";
            Logger.RECORDER.warn("ShortVideoRecorderCore", error);

            stats.reportError(1);

            if (listener != null) {
                listener.onSaveVideoFailed(1);
            }

            return;
        }

        // The concat is deferred until tryStopRecording has closed the current section.
        if (recording) {
            concatPending = true;
            saveListener = listener;
            endSection();
        } else {
            muxer.concatSections(listener);
        }

        Logger.RECORDER.info("ShortVideoRecorderCore", "concatSections -");
    }

    public void cancelConcat() {
        Logger.RECORDER.info("ShortVideoRecorderCore", "cancelConcat +");
        muxer.cancelConcat();
        Logger.RECORDER.info("ShortVideoRecorderCore", "cancelConcat -");
    }

    public void captureFrame(PLCaptureFrameListener captureListener) {
        Logger.RECORDER.info("ShortVideoRecorderCore", "captureFrame");
        this.captureListener = captureListener;
        captureRequested = true;
    }

    public void setFaceBeauty(PLFaceBeautySetting beautySetting) {
        stats.reportFeature("camera_recorder_beauty");
        preview.setFaceBeautySetting(beautySetting);
    }

    public final void setCameraPreviewListener(PLCameraPreviewListener callback) {
        camera.setCameraPreviewListener(callback);
    }

    public final void setCameraParamSelectListener(PLCameraParamSelectListener listener) {
        camera.setCameraParamSelectListener(listener);
    }

    public final void setVideoFilterListener(PLVideoFilterListener listener, boolean splitScreenEnabled) {
        preview.setSplitScreenEnabled(splitScreenEnabled);
        this.filterListener = listener;
    }

    public final void setAudioFrameListener(PLAudioFrameListener listener) {
        this.audioListener = listener;
    }

    public final void setRecordStateListener(PLRecordStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * pause ends any active section, so switching cameras also ends recording.
     */
    public void switchCamera() {
        Logger.RECORDER.info("ShortVideoRecorderCore", "switching camera +");
        pause();
        camera.switchCamera();
        resume();
        Logger.RECORDER.info("ShortVideoRecorderCore", "switching camera -");
    }

    /**
     * PLAudioFrameListener
     */
    @Override
    public void onAudioRecordFailed(int errorCode) {
        // forward directly
        if (audioListener != null) {
            audioListener.onAudioRecordFailed(errorCode);
        }
    }

    @Override
    public void onAudioFrameAvailable(byte[] pcmByte, long timestampNs) {
        // The first audio frame after resume marks the microphone ready.
        if (previewStarted && !audioReady) {
            audioReady = true;
            checkReady();
        }

        // forward directly
        if (audioListener != null) {
            audioListener.onAudioFrameAvailable(pcmByte, timestampNs);
        }

        if (videoEncoding && audioEncoding) {
            if (speed >= 1.0f) {
                // fast motion: keep only every speed-th audio frame
                if (audioFrameCount++ % speed == 0) {
                    ByteBuffer input = ByteBuffer.wrap(pcmByte);
                    audioEncoder.encode(input, input.remaining(), (long) (timestampNs / speed / 1000));
                }
            } else {
                // slow motion: feed the previous frame's buffer several times with spread timestamps
                if (speedBuffer == null) {
                    speedBuffer = ByteBuffer.allocate(pcmByte.length);
                }

                // Each call encodes the previous frame scaledFactor times, spread across the gap
                // to this frame. At 0.5 with frames at 100 ms and 120 ms, inc is 10 ms and the
                // copies land at 200,000 and 220,000 µs. The first frame, or one whose timestamp
                // is not later than the last, only fills the buffer.
                if (lastAudioTs > 0 && timestampNs > lastAudioTs) {
                    final int scaledFactor = (int) (1 / speed);
                    final long inc = (timestampNs - lastAudioTs) / scaledFactor;
                    for (int i = 0; i < scaledFactor; i++) {
                        // clear() resets the position so the whole buffer is encoded on each pass.
                        speedBuffer.clear();
                        audioEncoder.encode(
                                speedBuffer,
                                speedBuffer.remaining(),
                                (long) ((lastAudioTs + i * inc) / speed / 1000));
                    }
                }

                lastAudioTs = timestampNs;

                speedBuffer.clear();
                speedBuffer.put(pcmByte, 0, Math.min(speedBuffer.remaining(), pcmByte.length));
            }
        }
    }

    /**
     * PLVideoFilterListener
     */
    @Override
    public void onSurfaceCreated() {
        // eglContext is taken from the GL thread here and is later shared with the encoder surface
        // in onInputSurfaceCreated.
        if (camera.startPreview(preview.getSurfaceTexture())) {
            eglContext = EglContextFactory.getCurrentContext();

            // forward directly
            if (filterListener != null) {
                filterListener.onSurfaceCreated();
            }
        } else if (stateListener != null) {
            stateListener.onError(4);
            stats.reportError(4);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        camera.onSurfaceChanged(width, height);
        if (filterListener != null) {
            filterListener.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onSurfaceDestroy() {
        filterManager.release();
        if (filterListener != null) {
            filterListener.onSurfaceDestroy();
        }
    }

    @Override
    public int onDrawFrame(int texId, int width, int height, long timestampNs, float[] transformMatrix) {
        int processed = texId;
        synchronized (RenderLock.LOCK) {
            if (filterListener != null) {
                processed = filterListener.onDrawFrame(texId, width, height, timestampNs, transformMatrix);
                // A result of 0 or less from the user filter keeps the camera texture.
                if (processed > 0) {
                    texId = processed;
                }
            }

            if (!filterManager.isSetup()) {
                filterManager.setup(width, height);
            }

            processed = filterManager.drawFrame(texId);
            // The GL work must finish before the texture is read by the capture code or by the
            // encoder's context, which shares eglContext.
            GLES20.glFinish();
        }

        // A one-shot capture: a reader is built and released per request, and the flag is cleared
        // after the callback.
        if (captureRequested) {
            final TextureReader textureReader = new TextureReader();
            textureReader.setSize(width, height);
            textureReader.setup();
            textureReader.drawTexture(processed);

            final PLVideoFrame frame = new PLVideoFrame();
            frame.setWidth(width);
            frame.setHeight(height);
            frame.setTimestampMs(timestampNs / 1000000);
            frame.setData(textureReader.readPixels());
            frame.setDataFormat(PLVideoFrame.DataFormat.ARGB_8888);

            if (captureListener != null) {
                captureListener.onFrameCaptured(frame);
            }

            textureReader.release();
            captureRequested = false;
        }

        if (videoEncoding && audioEncoding) {
            if (!frameLimiter.shouldDropFrame()) {
                // The video timestamp is scaled the same way as audio so both tracks stay aligned.
                final long newTimestampNs = (long) (timestampNs / speed);
                Logger.FRAME.verbose(
                        "ShortVideoRecorderCore",
                        "video frame captured texId:" +
                                processed +
                                " width:" +
                                width +
                                " height:" +
                                height +
                                " ts:" +
                                newTimestampNs);

                if (videoEncoder.acceptTimestamp(newTimestampNs)) {
                    final long ts = newTimestampNs - videoEncoder.getTimestampOffset();
                    surfaceEncoder.encodeFrame(processed, width, height, ts);
                    Logger.ENCODER.debug("HWVideoEncoder", "input frame texId: " + processed + " width: " + width + " height: " + height + " timestampNs:" + ts);
                }
            }
        }

        return processed;
    }

    /**
     * CameraController.Listener
     */

    @Override
    public void onPreviewSizeChanged(int sirfaceWidth, int surfaceHeight, int previewWidth, int previewHeight) {
        // The first preview size after resume marks the camera side ready.
        if (previewStarted && !surfaceReady) {
            surfaceReady = true;
            checkReady();
        }

        preview.setPreviewSize(sirfaceWidth, surfaceHeight, previewWidth, previewHeight);
    }

    /**
     * Encoder callbacks
     */

    private EncoderListener videoEncoderListener = new EncoderListener() {
        @Override
        public void onEncoderStarted(boolean success) {
            Logger.ENCODER.info("ShortVideoRecorderCore", "video encoder started: " + success);

            // On failure sectionBegun is cleared so beginSection can be tried again.
            videoEncoding = success;
            if (!success && stateListener != null) {
                sectionBegun = false;
                stateListener.onError(6);
                stats.reportError(6);
            }
        }

        @Override
        public void onEncoderStopped() {
            Logger.ENCODER.info("ShortVideoRecorderCore", "video encoder stopped.");

            // Each section gets a new encoder surface, so the old one is released on every stop.
            if (surfaceEncoder != null) {
                surfaceEncoder.release();
                surfaceEncoder = null;
            }

            videoEncoding = false;
            // Clearing the format flag is what lets tryStopRecording close the muxer section.
            videoFormatSet = false;
            tryStopRecording();
        }

        @Override
        public void onInputSurfaceCreated(Surface inputSurface) {
            synchronized (surfaceLock) {
                surfaceEncoder = new SurfaceEncoder(
                        eglContext,
                        inputSurface,
                        videoSetting.getVideoEncodingWidth(),
                        videoSetting.getVideoEncodingHeight(),
                        recordSetting.getDisplayMode()
                );
            }

            // This applies any orientation stored by setOrientation while no encoder existed.
            surfaceEncoder.setOrientation(orientation);
            surfaceEncoder.start();
        }

        @Override
        public void onOutputFormatChanged(MediaFormat format) {
            Logger.MUXER.info("ShortVideoRecorderCore", "got video format:" + format.toString());
            muxer.setVideoFormat(format);
            videoFormatSet = true;
            // Recording starts only when the audio format has also arrived, whichever comes
            // second.
            tryStartRecording();
        }

        @Override
        public void onEncodedFrameAvailable(ByteBuffer buffer, MediaCodec.BufferInfo info) {
            // Encoded frames that arrive before both formats are known are dropped, because the
            // muxer section has not started yet.
            if (recording) {
                Logger.ENCODER.debug("ShortVideoRecorderCore", "video encoded frame size:" + info.size + " ts:" + info.presentationTimeUs);
                muxer.writeVideoData(buffer, info);
            }
        }
    };

    private EncoderListener audioEncoderListener = new EncoderListener() {
        @Override
        public void onEncoderStarted(boolean success) {
            Logger.ENCODER.info("ShortVideoRecorderCore", "audio encoder started: " + success);

            audioEncoding = success;
            if (!success && stateListener != null) {
                sectionBegun = false;
                stateListener.onError(7);
                stats.reportError(7);
            }
        }

        @Override
        public void onEncoderStopped() {
            Logger.ENCODER.info("ShortVideoRecorderCore", "audio encoder stopped.");

            audioEncoding = false;
            audioFormatSet = false;
            tryStopRecording();
        }

        @Override
        public void onInputSurfaceCreated(Surface inputSurface) {
        }

        @Override
        public void onOutputFormatChanged(MediaFormat format) {
            Logger.MUXER.info("ShortVideoRecorderCore", "got audio format:" + format.toString());
            muxer.setAudioFormat(format);
            audioFormatSet = true;
            tryStartRecording();
        }

        @Override
        public void onEncodedFrameAvailable(ByteBuffer buffer, MediaCodec.BufferInfo info) {
            if (recording) {
                Logger.ENCODER.debug("ShortVideoRecorderCore", "audio encoded frame size:" + info.size + " ts:" + info.presentationTimeUs);
                muxer.writeAudioData(buffer, info);
            }
        }
    };

    /**
     * PRIVATE
     */
    private synchronized void checkReady() {
        // This is called from both the audio and camera callbacks. Clearing previewStarted stops
        // both from marking readiness again until pause.
        if (surfaceReady && audioReady) {
            previewStarted = false;

            Logger.RECORDER.info("ShortVideoRecorderCore", "sources are set, we are ready now.");

            if (stateListener != null) {
                stateListener.onReady();
            }
        }
    }

    private synchronized void tryStartRecording() {
        // muxer.startSection needs both track formats set beforehand.
        if (!recording && videoFormatSet && audioFormatSet) {
            Logger.MUXER.info("ShortVideoRecorderCore", "formats are set, begin section now.");

            muxer.startSection();

            recording = true;
            sectionBegun = false;

            if (stateListener != null) {
                stateListener.onRecordStarted();
            }
        }
    }

    private synchronized void tryStopRecording() {
        // This is cleared on every encoder stop, even if the other encoder is still running.
        sectionBegun = false;

        // The muxer section is closed only after both encoders have stopped.
        if (recording && !videoFormatSet && !audioFormatSet) {
            Logger.MUXER.info("ShortVideoRecorderCore", "formats are unset, end section now.");

            muxer.stopSection();
            recording = false;

            if (stateListener != null) {
                stateListener.onRecordStopped();
            }

            // The deferred concat runs only after the last section has been closed.
            if (concatPending) {
                concatPending = false;
                muxer.concatSections(saveListener);
            }

            // The slow and fast motion audio state is reset so the next section starts from its
            // first frame.
            audioFrameCount = 0;
            lastAudioTs = 0;
            speedBuffer = null;
        }
    }

    /**
     * OUTER CALLBACK
     */

    @Override
    public void onDurationTooShort() {
        if (stateListener != null) {
            stateListener.onDurationTooShort();
        }
    }

    @Override
    public void onSectionIncreased(long incDuration, long totalDuration, int sectionCount) {
        if (stateListener != null) {
            stateListener.onSectionIncreased(incDuration, totalDuration, sectionCount);
        }
    }

    @Override
    public void onSectionDecreased(long decDuration, long totalDuration, int sectionCount) {
        if (stateListener != null) {
            stateListener.onSectionDecreased(decDuration, totalDuration, sectionCount);
        }
    }

    @Override
    public void onRecordCompleted() {
        if (stateListener != null) {
            stateListener.onRecordCompleted();
        }
    }
}
