/*
 * Declares the operations a live room exposes to helper classes such as popups, covering room
 * data, the user list, chat and UI state. In the code shown, StarRankPopup reads the room id,
 * activity and root view through it and casts the host to DeluxeRoomLiveFragment, so the
 * implementation it receives is that fragment.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;

import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.fragment.LiveChatFragment2;

import java.util.ArrayList;

/**
 *    直播间对外提供的操作接口
 */
public interface LiveRoomHost
{
	int getOnlineCount();
	
	/**
	 * 重新连接房间
	 */
	public void reloadRoom();
	/**
	 * 	关闭抽屉
	 */
	public void closeDrawer();
	/**
	 *	是否全屏
	 * @return
	 */
	public boolean isFullScreen();
	public void setCurrentPage(int index);
	public RoomInfo getRoomInfo();
	public UserBase getCurrentUser();
	/**
	 *  是否已经关闭声音
	 * @return
	 */
	public boolean isMuted();
	
	public ArrayList<UserBase> getUserList();
	
	public ViewStub getEmptyStub();
	/**
	 * 	房间ID
	 * @return
	 */
	public String getRoomId();
	/**
	 *   添加用户
	 * @param user
	 */
	public void addUser(UserBase user);
	public void updateUser(UserBase user);
	public void removeUser(UserBase user);
	public void kickUser(UserBase user);
	public void blockUser(UserBase user);
	public void showToast(String text);
	public GameSocketManager getRankAdapter();
	public void dismissDialog();
	public ChatController getMessageList();
	public void setLoading(boolean is);
	/**
	 * StarRankPopup uses this as its Context and as the source of the inflater for its popup
	 * layout.
	 */
	public Activity getActivity2();
	public LiveGiftPanel getGiftPanel();
	public LiveChatFragment2 getDataStore();
	public void setRoomMode(int profile);
	public void sendMessage(String text);
	public void onRefresh();
	public UserBase getAnchorUser(); 
	public UserBase getOwnerUser();
	public void stopAnimation();
	/**
	 * 	重置聊天状态
	 */
	public void resetState();
	/**
	 *   用户是否已经登陆
	 * @return
	 */
	public boolean isLoggedIn();
	public void playEntryAnimation();
	/**
	 * Serves as the anchor view when StarRankPopup shows itself at the bottom of the screen.
	 */
	public View getRootView();
	public void setMicEnabled(boolean is);
	public ViewPager getViewPager();
	public void refreshUserList();
	public void scrollToBottom();
	public void hideKeyboard();
	
	public boolean isShowingPanel();
	public void closePanel();

}
