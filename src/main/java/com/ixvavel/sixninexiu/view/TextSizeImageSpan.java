/*
 * Image span that can resize its drawable to a square the size of the text and centers it
 * vertically on the line. When scaleToText is set, getSize and draw both reset the drawable bounds
 * from the paint's text size. getSize reports the width and sets the font metrics so the line is
 * as tall as the image. draw translates the canvas so the image sits midway between the line's top
 * and bottom.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

/**
 * 根据文本scale
 */
public class TextSizeImageSpan extends ImageSpan {

	/**
	 * Only the four-argument resource constructor sets this, so every other constructor leaves
	 * scaling off.
	 */
	private boolean scaleToText = false;

	public TextSizeImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	public TextSizeImageSpan(Context context, int resourceId, int verticalAlignment) {
		super(context, resourceId, verticalAlignment);
	}

	public TextSizeImageSpan(Context context, int resourceId, int verticalAlignment,
			boolean scaleToText) {
		super(context, resourceId, verticalAlignment);
		this.scaleToText = scaleToText;
	}

	public TextSizeImageSpan(Context context, Bitmap b) {
		super(context, b);
	}

	public TextSizeImageSpan(Context context, Bitmap b, int verticalAlignment) {
		super(context, b, verticalAlignment);
	}

	public TextSizeImageSpan(Context context, Uri uri) {
		super(context, uri);
	}

	public TextSizeImageSpan(Context context, Uri uri, int verticalAlignment) {
		super(context, uri, verticalAlignment);
	}

	public TextSizeImageSpan(Drawable d) {
		super(d);
	}

	public TextSizeImageSpan(Drawable d, int verticalAlignment) {
		super(d, verticalAlignment);
	}

	public TextSizeImageSpan(Drawable d, String source) {
		super(d, source);
	}

	public TextSizeImageSpan(Drawable d, String source, int verticalAlignment) {
		super(d, source, verticalAlignment);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			FontMetricsInt fm) {
		Drawable d = getDrawable();

		int ret = 0;
		if (d != null) {
			if (scaleToText && paint != null) {
				// Example: 42 px text gives 42 by 42 bounds, so the span is 42 px wide.
				d.setBounds(0, 0, (int) paint.getTextSize(), (int) paint.getTextSize());
			}
			if (fm != null) {
				Rect rect = d.getBounds();
				FontMetricsInt fmt = paint.getFontMetricsInt();
				int fontHeight = fmt.bottom - fmt.top;
				int drHeight = rect.bottom - rect.top;

				// Centered on half the drawable height, with a quarter of the font height either
				// way. A 40 px image and a 32 px font give top 12 and bottom 28, so ascent -28 and
				// descent 12 together span 40 px.
				int top = drHeight / 2 - fontHeight / 4;
				int bottom = drHeight / 2 + fontHeight / 4;

				fm.top = fm.ascent = -bottom;
				fm.bottom = fm.descent = top;
				fm.descent = top;
			}

			Rect rect = d.getBounds();
			// The right edge of the bounds serves as the width, because the bounds start at 0.
			ret = rect.right;
		}

		return ret;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getDrawable();
		if (d != null) {
			if (scaleToText && paint != null) {
				d.setBounds(0, 0, (int) paint.getTextSize(), (int) paint.getTextSize());
			}
			int drHeight = d.getBounds().bottom;
			int maxHeight = bottom - top;
			canvas.save();
			// A line from 0 to 60 with a 40 px image gives 10, leaving 10 px above and below.
			int transY = (maxHeight - drHeight) / 2 + top;
			canvas.translate(x, transY);
			d.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public Drawable getDrawable() {
		return super.getDrawable();
	}

}
