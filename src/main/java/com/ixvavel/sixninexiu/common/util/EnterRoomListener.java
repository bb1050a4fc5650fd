package com.ixvavel.sixninexiu.common.util;

import com.ixvavel.sixninexiu.bean.EnterRoomResultInfo;

/**
 *
 * Description :  进入房间回调接口 
 */
public interface EnterRoomListener {

	/**
	 * 进入房间成功
	 *
	 * @param checkInitPwdRet
	 */
	void onEnterRoomSuccess(EnterRoomResultInfo checkInitPwdRet);

	/**
	 * 进入房间失败
	 *
	 * @param erroCode
	 * @param errorMsg
	 */
	void onEnterRoomError(String erroCode, String errorMsg);

}
