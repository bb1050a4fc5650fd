/*
 * Holds the current user and a list of login-state listeners kept through weak references, so
 * registering a listener does not keep it alive. notifyListeners calls onLoginStateChanged on each
 * listener still reachable. Cleared references are skipped but stay in the list.
 */
package com.ixvavel.sixninexiu.login;

import com.ixvavel.sixninexiu.bean.UserBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LoginStateManager {
	private UserBase  user;
	private List<WeakReference<LoginStateListener>> listeners;
	
	public LoginStateManager(){
		listeners = new ArrayList<WeakReference<LoginStateListener>> ();
	}
	
	public void setUser(UserBase user){
		this.user = user;
	}
	
	public UserBase getUser(){
		return user;
	}
	
	public void addListener(LoginStateListener listener){
		listeners.add(new WeakReference<LoginStateListener>(listener));
	}
	
	public void removeListener(LoginStateListener listener){
		WeakReference<LoginStateListener> ref = findListenerRef(listener);
		if(ref != null ){
			listeners.remove(ref);
		}
	}
	
	/**
	 * Matching uses equals on each live referent and returns only the first match, so a listener
	 * added twice needs two removals.
	 */
	private WeakReference<LoginStateListener> findListenerRef(LoginStateListener listener){
		for(WeakReference<LoginStateListener> ref : listeners){
			if(ref.get()!= null){
				if(ref.get().equals(listener)){
					return ref;
				}
			}
		}
		return null;
	}
	
	public void notifyListeners(){
		// The size is re-read on each pass, so a listener added during a callback is also notified
		// in the same pass.
		for(int i = 0; i < listeners.size(); i++){
			WeakReference<LoginStateListener> ref = listeners.get(i);
			if(ref.get() != null){
				ref.get().onLoginStateChanged();
			}
		}
	}
}
