package com.ixvavel.sixninexiu.thridfunc.doutu.callback;

import com.doutu.sdk.net.module.Emotion;

import java.util.List;

/**
 * Answer of a DoutuHelper sticker request, given on the main thread: the stickers, no stickers at
 * all, or an error with its code.
 */
public abstract class PicsCallback {

	public abstract void onSuccess(List<Emotion> list);

	public abstract void onNoData();

	public abstract void onError(Throwable throwable, int code);
}
