// Stand-in for the ZEGO external video filter API (com.zego.zegoavkit2.videofilter): the filter hooks; no frames
// are captured here, so a registered filter is only called when something drives it.
package com.zego.zegoavkit2.videofilter;

import android.graphics.SurfaceTexture;

import java.nio.ByteBuffer;

public abstract class ZegoVideoFilter {
	public static final int BUFFER_TYPE_MEM = 1;
	public static final int BUFFER_TYPE_SURFACE_TEXTURE = 4;
	public static final int BUFFER_TYPE_ASYNC_I420_MEM = 64;

	/** The consumer of processed frames. */
	public interface Client {
		void destroy();

		int dequeueInputBuffer(int width, int height, int stride);

		ByteBuffer getInputBuffer(int index);

		void queueInputBuffer(int index, int width, int height, int stride, long timestamp100n);
	}

	protected abstract void allocateAndStart(Client client);

	protected abstract void stopAndDeAllocate();

	protected abstract int supportBufferType();

	protected abstract int dequeueInputBuffer(int width, int height, int stride);

	protected abstract ByteBuffer getInputBuffer(int index);

	protected abstract void queueInputBuffer(int bufferIndex, int width, int height, int stride, long timestamp100n);

	protected abstract SurfaceTexture getSurfaceTexture();

	protected abstract void onProcessCallback(int textureId, int width, int height, long timestamp100n);
}
