/*
 * Tracks soft-keyboard visibility by comparing the root view's full height with the window's
 * visible frame on every global layout pass, and notifies listeners when the state flips. The
 * constructor registers with the view tree observer, so detection starts at once. keyboardVisible
 * holds the last reported state, so each change is announced only once.
 */
package com.ixvavel.sixninexiu.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 检测键盘状态
 */
public class KeyboardStateDetector implements ViewTreeObserver.OnGlobalLayoutListener {
	
	public interface KeyboardListener {
		public void onKeyboardShown(int keyboardHeight);
		public void onKeyboardHidden();
	}
	
	private final View rootView;
	private final List<KeyboardListener> listeners=new LinkedList<KeyboardListener>();
	/**
	 * Seeded by the constructor or by setKeyboardVisible, and changing it by hand sends no
	 * callback.
	 */
	private boolean keyboardVisible;
	private int keyboardHeight;
	
	public KeyboardStateDetector(View rootView, boolean defaultVisibility) {
		this.rootView = rootView;
		this.keyboardVisible=defaultVisibility;
		this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	public KeyboardStateDetector(View rootView) {
		this(rootView, false);
	}
	
	// Called when the layout changes.
	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		// Example: a 1920 px root with a visible frame of 0..1100 gives 820, which counts as a
		// shown keyboard. A difference of exactly 100 changes nothing either way.
		int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
		if (!keyboardVisible && heightDiff > 100) {
			keyboardVisible = true;
			notifyKeyboardShown(heightDiff);
			return;
		}
		if (keyboardVisible && heightDiff < 100) {
			keyboardVisible = false;
			notifyKeyboardHidden();
		}
	}
	
	public void setKeyboardVisible(boolean visible){
		this.keyboardVisible=visible;
	}
	
	public boolean isKeyboardVisible(){
		return this.keyboardVisible;
	}
	
	/**
	 * 获取键盘高度
	 */
	public int getKeyboardHeight(){
		return this.keyboardHeight;
	}
	
	public void addListener(KeyboardListener listener){
		this.listeners.add(listener);
	}
	
	public void removeListener(KeyboardListener listener){
		this.listeners.remove(listener);
	}
	
	private void notifyKeyboardShown(int heightDiff){
		// Set only here, so after the keyboard hides this still returns the last shown height.
		this.keyboardHeight=heightDiff;
		for(KeyboardListener listener:listeners){
			if(listener!=null){
				listener.onKeyboardShown(heightDiff);
			}
		}
	}

	private void notifyKeyboardHidden(){
		for(KeyboardListener listener:listeners){
			if(listener!=null){
				listener.onKeyboardHidden();
			}
		}
	}
	
}
