package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the face codes in a text ("[#imgface" + n + "#]", see {@link ApiConstants}) into face images.
 * Every format method returns the text with an image span over each known code; unknown codes stay
 * as text. A SpannableStringBuilder passed in gets the spans itself and is returned.
 */
public class TextFormatter {

	/** A face code; group 1 is the face number. */
	public static final Pattern FACE_PATTERN = Pattern.compile("\\[#imgface(\\d+)#\\]");

	private static final float FACE_SIZE_DP = 20f;

	private static TextFormatter instance;

	private final String[] faceNames;

	private TextFormatter() {
		faceNames = new String[ApiConstants.liveFaceIconsFull.length];
		for (int i = 0; i < faceNames.length; i++) {
			faceNames[i] = "[#imgface" + (i + 1) + "#]";
		}
	}

	/** Builds the face table (idempotent). */
	public static synchronized void init() {
		if (instance == null) {
			instance = new TextFormatter();
		}
	}

	public static synchronized TextFormatter getInstance() {
		init();
		return instance;
	}

	/** The code of every face, face n at index n - 1. */
	public String[] getFaceNames() {
		return faceNames.clone();
	}

	public String[] getSmileyTexts() {
		return getFaceNames();
	}

	/** The drawable of face n (1-based), or 0. */
	public static int getFaceRes(int number) {
		if (number < 1 || number > ApiConstants.liveFaceIconsFull.length) {
			return 0;
		}
		return ApiConstants.liveFaceIconsFull[number - 1];
	}

	/** Puts an image span over every face code of text; returns text. */
	public SpannableStringBuilder addFaces(SpannableStringBuilder text) {
		if (text == null) {
			return new SpannableStringBuilder();
		}
		Context context = ZalvoTiaApplication.applicationContext;
		if (context == null) {
			return text;
		}
		int size = (int) (FACE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		Matcher m = FACE_PATTERN.matcher(text);
		while (m.find()) {
			int number;
			try {
				number = Integer.parseInt(m.group(1));
			} catch (NumberFormatException e) {
				continue;
			}
			int res = getFaceRes(number);
			if (res == 0) {
				continue;
			}
			Drawable drawable;
			try {
				drawable = ContextCompat.getDrawable(context, res);
			} catch (Resources.NotFoundException e) {
				drawable = null;
			}
			if (drawable == null) {
				continue;
			}
			drawable.setBounds(0, 0, size, size);
			text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}

	private SpannableStringBuilder toBuilder(CharSequence text) {
		if (text instanceof SpannableStringBuilder) {
			return (SpannableStringBuilder) text;
		}
		return new SpannableStringBuilder(text == null ? "" : text);
	}

	public CharSequence format(CharSequence text) {
		return addFaces(toBuilder(text));
	}

	public CharSequence formatFace(String text) {
		return format(text);
	}

	public CharSequence formatFaces(String text) {
		return format(text);
	}

	public CharSequence addSmileySpans(String text) {
		return format(text);
	}

	public CharSequence convertFace(CharSequence text) {
		return format(text);
	}

	public CharSequence formatContent(CharSequence text) {
		return format(text);
	}

	public CharSequence formatText(CharSequence text) {
		return format(text);
	}

	public CharSequence formatScrollText(CharSequence text) {
		return format(text);
	}

	public CharSequence formatChatText(CharSequence text) {
		return format(text);
	}

	public CharSequence formatSpannable(CharSequence text) {
		return format(text);
	}
}
