/*
 * Takes raw frames from the video filter client, runs them through the prettify SDK for skin
 * softening and optional stickers, and hands the result back to the client. The producer side
 * (dequeueInputBuffer, getInputBuffer, queueInputBuffer) fills a pool of three direct buffers
 * handed out round-robin under this object's lock. Each queued frame goes onto a concurrent queue,
 * and a task posted to a single-thread executor polls it, processes it, copies the output into a
 * client buffer and frees the pool slot. Every SDK call, from setup through config, stickers and
 * frames, runs on that one executor thread. initEngine must run before frames arrive, since it
 * creates the executor and registers the filter; uninitEngine releases the SDK, stops the executor
 * and unregisters.
 */
package com.zego.zegoavkit2.camera360filter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;

import com.zego.zegoavkit2.videofilter.ZegoDefaultVideoFilterFactory;
import com.zego.zegoavkit2.videofilter.ZegoExternalVideoFilter;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import us.pinguo.pgskinprettifyengine.PGSkinPrettifyEngine;
import us.pinguo.prettifyengine.PGPrettifySDK;
import us.pinguo.prettifyengine.entity.CameraInfo;

public class Camera360Filter extends ZegoVideoFilter {
    private static final String TAG = "Camera360Filter";

    /**
     * Set by allocateAndStart and cleared in stopAndDeAllocate; processing tasks write their
     * output frames into its buffers.
     */
    private ZegoVideoFilter.Client mClient = null;

    /**
     * One pooled I420 frame; its valid length, stride * height * 3 / 2, is set as the buffer limit
     * in queueInputBuffer.
     */
    static class PixelBuffer {
        public ByteBuffer buffer;
        public int width;
        public int height;
        public int stride;
        public long timestamp_100n;
    }

    private Context mContext;
    private ExecutorService mExecutor;
    /**
     * Pool indexed by the values dequeueInputBuffer hands out; replaced when a larger frame
     * arrives.
     */
    private ArrayList<PixelBuffer> mProduceQueue = new ArrayList<PixelBuffer>();
    /**
     * mWriteIndex is the slot most recently queued (-1 right after a pool is built) and
     * mWriteRemain counts free slots.
     */
    private int mWriteIndex = 0;
    private int mWriteRemain = 0;
    /**
     * Filled under the lock but polled on the executor thread, hence a concurrent queue.
     */
    private ConcurrentLinkedQueue<PixelBuffer> mConsumeQueue = new ConcurrentLinkedQueue<>();
    /**
     * Capacity of each pooled buffer; 0 means no pool yet, forcing allocation on the next dequeue.
     */
    private int mMaxBufferSize = 0;
    private boolean mIsRunning = false;
    private PGPrettifySDK mPGSkinUtils = null;
    /**
     * Frame size last sent to the SDK; 0 makes the next frame resend it.
     */
    private int mProcessWidth = 0;
    private int mProcessHeight = 0;
    private boolean mEnableSticker = false;
    /**
     * One-shot request consumed by the next frameProcess.
     */
    private boolean mNeedRemoveSticker = false;

    public Camera360Filter(Context context) {
        mContext = context;
    }

    /**
     * Creates the executor first because syncExecute drops tasks without one, then builds and
     * configures the SDK on that thread, blocking until done; a non-null model selects the
     * InitialiseEngine overload that takes it. A repeat call keeps the existing SDK and only
     * registers again.
     */
    public void initEngine(final String camera360Key, final byte[] model) {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        if (mPGSkinUtils == null) {
            syncExecute(new Runnable() {
                public void run() {
                    // 创建SDK实例
                    mPGSkinUtils = new PGPrettifySDK(mContext, false);
                    // 初始化SDK实例
                    if (model != null) {
                        mPGSkinUtils.InitialiseEngine(camera360Key, true, model);
                    } else {
                        mPGSkinUtils.InitialiseEngine(camera360Key, true);
                    }
                    // 设置输入图像的方向
                    mPGSkinUtils.SetOrientForAdjustInput(PGSkinPrettifyEngine.PG_Orientation.PG_OrientationNormal);
                    // 设置输出
                    mPGSkinUtils.SetOutputFormat(PGSkinPrettifyEngine.PG_PixelFormat.PG_Pixel_I420);
                    mPGSkinUtils.SetOutputOrientation(PGSkinPrettifyEngine.PG_Orientation.PG_OrientationNormal);
                    // 设置磨皮算法
                    mPGSkinUtils.SetSkinSoftenAlgorithm(PGSkinPrettifyEngine.PG_SoftenAlgorithm.PG_SoftenAlgorithmContrast);
                    mPGSkinUtils.setNotUseOrientation(true);
                    // 以下参数可动态调整
                    mPGSkinUtils.SetSkinColor(0.6f, 0.5f, 0.6f);
                    // 磨皮强度
                    mPGSkinUtils.SetSkinSoftenStrength(70);
                }
            });
        }

        // Makes the default factory return this instance, then installs that factory at index 0.
        ZegoDefaultVideoFilterFactory.sFactory.setZegoVideoFilter(this);
        ZegoExternalVideoFilter.setVideoFilterFactory(ZegoDefaultVideoFilterFactory.sFactory, 0);
    }

    /**
     * The release task must run before shutdownNow, because once the executor is shut down
     * syncExecute silently skips its task.
     */
    public void uninitEngine() {
        if (mPGSkinUtils != null) {
            syncExecute(new Runnable() {
                public void run() {
                    mPGSkinUtils.release();
                    mPGSkinUtils = null;
                }
            });
        }

        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }

        ZegoExternalVideoFilter.setVideoFilterFactory(null, 0);
        ZegoDefaultVideoFilterFactory.sFactory.setZegoVideoFilter(null);

        // Zeroing the size makes the first frame after a later initEngine reconfigure the SDK
        // input size.
        mEnableSticker = false;
        mProcessWidth = 0;
        mProcessHeight = 0;
    }

    public interface ConfigUpdateDelegate {
        void doUpdateConfig(PGPrettifySDK sdk);
    }

    /**
     * Runs the delegate on the executor thread with the live SDK and blocks until it returns; a
     * null delegate or null SDK makes this a no-op.
     */
    public void requestUpdateConfig(final ConfigUpdateDelegate delegate) {
        if (delegate != null) {
            syncExecute(new Runnable() {
                public void run() {
                    if (mPGSkinUtils == null) {
                        return;
                    }

                    delegate.doUpdateConfig(mPGSkinUtils);
                }
            });
        }
    }

    /**
     * Turning a sticker on configures it at once with the current processing size; turning it off
     * only sets a flag, so removal happens inside the next frame's processing on the same thread.
     */
    public void enableSticker(final boolean enableSticker, final String stickerTemplatePath) {
        syncExecute(new Runnable() {
            public void run() {
                mEnableSticker = enableSticker;
                if (enableSticker) {
                    mNeedRemoveSticker = false;
                    mPGSkinUtils.setCameraInfo(new CameraInfo(mProcessWidth, mProcessHeight, 0, 0, true));
                    mPGSkinUtils.setSticker(stickerTemplatePath);
                } else {
                    mNeedRemoveSticker = true;
                }
            }
        });
    }

    /**
     * Blocks on the future, so the task runs after every task queued before it; task exceptions
     * are logged, not rethrown, and with no live executor the task is dropped.
     */
    private void syncExecute(Runnable runnable) {
        if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {
            return;
        }

        Future<?> future = mExecutor.submit(runnable);
        try {
            future.get();
        } catch (Exception e) {
            Log.w(TAG, "syncExecute failed", e);
        }
    }

    private void asyncExecute(Runnable runnable) {
        if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {
            return;
        }
        mExecutor.execute(runnable);
    }

    /**
     * Zeroing mMaxBufferSize makes the first dequeueInputBuffer build a fresh pool sized for
     * incoming frames.
     */
    @Override
    protected void allocateAndStart(ZegoVideoFilter.Client client) {
        mClient = client;
        mIsRunning = true;
        mProduceQueue.clear();
        mConsumeQueue.clear();
        mWriteIndex = 0;
        mWriteRemain = 0;
        mMaxBufferSize = 0;
    }

    @Override
    protected void stopAndDeAllocate() {
        mIsRunning = false;
        // This empty synchronous task waits out any task already running; queued ones see
        // mIsRunning false and return, so none touches mClient after it is destroyed.
        syncExecute(new Runnable() {
            public void run() {
            }
        });
        mClient.destroy();
        mClient = null;
    }

    @Override
    protected int supportBufferType() {
        return 64;
    }

    @Override
    protected SurfaceTexture getSurfaceTexture() {
        return null;
    }

    @Override
    protected synchronized int dequeueInputBuffer(int requestedWidth, int requestedHeight, int strides) {
        // pixelBufferSize / 2 is the I420 size: stride 640 and height 480 give 921600 / 2 = 460800
        // bytes. Only a larger frame rebuilds the pool; smaller frames reuse it.
        int pixelBufferSize = strides * requestedHeight * 3;
        if ((pixelBufferSize / 2) > mMaxBufferSize) {
            if (mMaxBufferSize == 0) {
                // never alloc before
            } else {
                // clear old cache buffers
                mProduceQueue.clear();
            }

            mMaxBufferSize = pixelBufferSize / 2;
            createPixelBufferPool(3);
        }

        // Returns the slot after the last queued one, wrapping at pool size, or -1 when none is
        // free. After a pool of 3 is built (index -1, remain 3) the first call returns 0 and
        // leaves remain 2; mWriteIndex advances only in queueInputBuffer.
        int index = (mWriteRemain == 0) ? -1 : (mWriteIndex + 1) % mProduceQueue.size();
        if (mWriteRemain != 0) {
            mWriteRemain--;
        }
        return index;
    }

    @Override
    protected synchronized ByteBuffer getInputBuffer(int index) {
        // Null before any pool exists; the position reset lets the caller write from the start.
        ByteBuffer buffer = mProduceQueue.isEmpty() ? null : mProduceQueue.get(index).buffer;
        if (buffer != null) {
            ((Buffer) buffer).position(0);
        }
        return buffer;
    }

    @Override
    protected void onProcessCallback(int textureId, int width, int height, long timestamp_100n) {
    }

    @Override
    protected synchronized void queueInputBuffer(int bufferIndex, final int width, final int height, final int stride, long timestamp_100n) {
        // -1 means no free slot was handed out, so the frame is dropped.
        if (bufferIndex == -1) {
            return;
        }

        // Stride 640 and height 480 limit the buffer to 640 * 480 * 3 / 2 = 460800 bytes.
        PixelBuffer pixelBuffer = mProduceQueue.get(bufferIndex);
        pixelBuffer.width = width;
        pixelBuffer.height = height;
        pixelBuffer.stride = stride;
        pixelBuffer.timestamp_100n = timestamp_100n;
        ((Buffer) pixelBuffer.buffer).limit(stride * height * 3 / 2);

        mConsumeQueue.add(pixelBuffer);
        mWriteIndex = (mWriteIndex + 1) % mProduceQueue.size();

        // process
        asyncExecute(new Runnable() {
            public void run() {
                if (!mIsRunning) {
                    Log.e(TAG, "already stopped");
                    return;
                }

                // Takes the oldest waiting frame from the concurrent queue.
                PixelBuffer pixelBuffer = getConsumerPixelBuffer();
                // A negative index skips delivery, but the slot is still freed below.
                int index = mClient.dequeueInputBuffer(pixelBuffer.width, pixelBuffer.height, pixelBuffer.stride);
                if (index >= 0) {
                    // A size change pushes the new input size to the SDK before processing.
                    if (pixelBuffer.width != mProcessWidth || pixelBuffer.height != mProcessHeight) {
                        mProcessWidth = width;
                        mProcessHeight = height;
                        mPGSkinUtils.SetSizeForAdjustInput(width, height);
                    }

                    frameProcess(changeByteBuffer2Bytes(pixelBuffer.buffer), pixelBuffer.width, pixelBuffer.height);
                    ByteBuffer output = mPGSkinUtils.SkinSoftenGetResult();
                    if (output == null) {
                        // No result from the engine: pass the unprocessed frame through.
                        output = pixelBuffer.buffer;
                        ((Buffer) output).clear();
                        ((Buffer) output).limit(pixelBuffer.stride * pixelBuffer.height * 3 / 2);
                    } else {
                        ((Buffer) output).clear();
                    }
                    // Written from position 0; put copies the remaining bytes of output.
                    ByteBuffer inputBuffer = mClient.getInputBuffer(index);
                    ((Buffer) inputBuffer).position(0);
                    inputBuffer.put(output);
                    mClient.queueInputBuffer(index, pixelBuffer.width, pixelBuffer.height, pixelBuffer.stride, pixelBuffer.timestamp_100n);
                }
                // Runs whether or not a frame was delivered, freeing the slot for
                // dequeueInputBuffer.
                returnProducerPixelBuffer(pixelBuffer);
            }
        });
    }

    /**
     * Appends size direct buffers of mMaxBufferSize bytes, all free, with mWriteIndex -1 so the
     * first index handed out is 0.
     */
    private void createPixelBufferPool(int size) {
        for (int i = 0; i < size; ++i) {
            PixelBuffer pixelBuffer = new PixelBuffer();
            pixelBuffer.buffer = ByteBuffer.allocateDirect(mMaxBufferSize);
            mProduceQueue.add(pixelBuffer);
        }
        mWriteRemain = size;
        mWriteIndex = -1;
    }

    private PixelBuffer getConsumerPixelBuffer() {
        if (mConsumeQueue.isEmpty()) {
            return null;
        }
        return mConsumeQueue.poll();
    }

    /**
     * Synchronized because it runs on the executor thread; buffers from a replaced smaller pool
     * have a different capacity and are not counted back.
     */
    private synchronized void returnProducerPixelBuffer(PixelBuffer pixelBuffer) {
        if (pixelBuffer.buffer.capacity() == mMaxBufferSize) {
            mWriteRemain++;
        }
    }

    /**
     * Feeds the frame, applies any pending sticker removal or the active sticker, then runs the
     * engine; the caller reads the result with SkinSoftenGetResult.
     */
    private void frameProcess(final byte[] yuv, int width, int height) {
        mPGSkinUtils.SetInputFrameByI420(yuv, width, height);
        if (mNeedRemoveSticker) {
            mNeedRemoveSticker = false;
            // flush sticker
            mPGSkinUtils.removeSticker();
            mPGSkinUtils.renderSticker(yuv);
        }

        if (mEnableSticker) {
            mPGSkinUtils.renderSticker(yuv);
        }
        mPGSkinUtils.RunEngine();
    }

    private byte[] changeByteBuffer2Bytes(ByteBuffer byteBuffer) {
        ((Buffer) byteBuffer).clear();
        // clear() reset the limit to capacity, so the copy covers the whole buffer, which can
        // exceed the frame's length.
        byte[] bytes = new byte[byteBuffer.capacity()];
        byteBuffer.get(bytes, 0, bytes.length);
        return bytes;
    }

}
