// Stand-in for the Tencent LiteAV SDK beauty/overlay renderer (com.tencent.liteav.beauty.BeautyProcessor): keeps
// its settings and layers; with no GL it hands the input texture back unchanged.
package com.tencent.liteav.beauty;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.LinkedList;

/**
 * Keeps filter bitmap, intensity, layers, texture and matrix, but processTexture uses none of
 * them; the constructor ignores both arguments.
 */
public class BeautyProcessor {
	public static class Layer {
		public Bitmap bitmap;
		public float x;
		public float y;
		public float width;
	}

	private Bitmap filterBitmap;
	private float intensity;
	private LinkedList<Layer> layers = new LinkedList<Layer>();
	private int inputTexture;
	private float[] matrix;

	public BeautyProcessor(Context context, boolean gpu) {
	}

	public void setBitmap(Bitmap bitmap) {
		this.filterBitmap = bitmap;
	}

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}

	public void setLayers(LinkedList<Layer> layers) {
		this.layers = layers == null ? new LinkedList<Layer>() : layers;
	}

	public LinkedList<Layer> getLayers() {
		return layers;
	}

	public void setInputTexture(int texture) {
		this.inputTexture = texture;
	}

	public void setMatrix(float[] matrix) {
		this.matrix = matrix;
	}

	public int processTexture(int texture, int width, int height, int isExOESFormat, int isFront, int isScreenPortrait) {
		return texture;
	}

	public void release() {
		layers = new LinkedList<Layer>();
		filterBitmap = null;
	}
}
