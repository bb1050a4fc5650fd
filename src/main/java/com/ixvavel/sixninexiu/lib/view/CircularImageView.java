/*
 * Draws the drawable as a centre-cropped circle through a BitmapShader, inset by the border width,
 * then strokes a ring of mBorderWidth pixels around it. Non-bitmap drawables are rendered into a
 * new bitmap on every draw by toBitmap.
 */
package com.ixvavel.sixninexiu.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image as a circle (centre-cropped), with an optional ring around it.
 */
public class CircularImageView extends ImageView {

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	private int mBorderWidth;
	/**
	 * The width starts at 0, so no ring is drawn until a width or a colour is set.
	 */
	private int mBorderColor = 0xFFFFFFFF;

	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(mBorderColor);
	}

	/** Colour of the ring; a ring of 1dp is shown if no width was set. */
	public void setBorderColor(int color) {
		mBorderColor = color;
		mBorderPaint.setColor(color);
		if (mBorderWidth == 0) {
			// At density 2.75 the cast gives 2px; below density 1 it gives 0, which Math.max
			// raises to 1.
			mBorderWidth = Math.max(1, (int) getResources().getDisplayMetrics().density);
		}
		invalidate();
	}

	public int getBorderColor() {
		return mBorderColor;
	}

	public void setBorderWidth(int width) {
		mBorderWidth = Math.max(0, width);
		invalidate();
	}

	public int getBorderWidth() {
		return mBorderWidth;
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// A colour, or a drawable with no intrinsic size, is painted into a 2x2 bitmap, which the
		// clamped shader stretches over the whole circle.
		if (drawable instanceof ColorDrawable || w <= 0 || h <= 0) {
			w = 2;
			h = 2;
		}
		try {
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		int contentW = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentH = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || contentW <= 0 || contentH <= 0 || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return;
		}
		float diameter = Math.min(contentW, contentH);
		float cx = getPaddingLeft() + contentW / 2f;
		float cy = getPaddingTop() + contentH / 2f;
		float radius = diameter / 2f;

		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// The larger of the two scales makes the bitmap cover the circle. A diameter of 100 and a
		// 200x100 bitmap give max(0.5, 1) = 1, so the bitmap is translated by cx - 100 and cy -
		// 50, and its sides are cropped.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		mShaderMatrix.reset();
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		// The image radius is cut by the full border width, and the ring stroke is centred half a
		// width in, so the ring fills the band between the image and the outer radius.
		canvas.drawCircle(cx, cy, radius - mBorderWidth, mBitmapPaint);
		if (mBorderWidth > 0) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
