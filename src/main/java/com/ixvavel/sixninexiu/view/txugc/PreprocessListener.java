package com.ixvavel.sixninexiu.view.txugc;

/**
 * Progress of {@link PreprocessManager}: process() after each frame taken, success() once all are.
 * Both are called on the main thread.
 */
public abstract class PreprocessListener {

	public abstract void process();

	public abstract void success();
}
