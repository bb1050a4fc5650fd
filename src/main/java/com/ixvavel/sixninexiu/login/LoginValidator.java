/*
 * Checks usernames and passwords for emptiness and length, returning 200 when they pass or a
 * LoginErrorCode constant when they fail; the strict form also rejects a username that begins with
 * a digit.
 */
package com.ixvavel.sixninexiu.login;

import android.annotation.SuppressLint;
import android.text.TextUtils;

@SuppressLint("InlinedApi")
public class LoginValidator 
{
	
	/**
	 * 验证是否符合登录要求.
	 * 
	 * @param username 用户名
	 * @param password 密码
	 * @return 状态码(200为通过)
	 */
	public static int validateCredentials(String username, String password) 
	{
		// A null or empty value in either field returns 4110 before any length check, so length()
		// is never called on null.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) 
		{
			return 4110;
		}
		// Lengths count Java chars and allow 4 to 16 inclusive; for example, "abc" returns 4126
		// and a 17-char password returns 4127.
		if (username.length() < 4 || username.length() > 16)
		{
			return LoginErrorCode.ERROR_4126;
		}
		if (password.length() < 4 || password.length() > 16)
		{
			return LoginErrorCode.ERROR_4127;
		}
		return 200;
	}
	
	/**
	 * 验证是否符合注册要求.<br>
	 * 
	 * 注册条件:<br>
	 * 用户名为4到16个字符,不能以数字开头 <br>
	 * 密码为4到16个字符
	 * 
	 * @param username 用户名
	 * @param password 密码
	 * @return 状态码(200为通过)
	 */
	public static int validateCredentialsStrict(String username, String password) 
	{
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) 
		{
			return 4110;
		}
		if (username.length() < 4 || username.length() > 16)
		{
			return LoginErrorCode.ERROR_4126;
		}
		if (password.length() < 4 || password.length() > 16)
		{
			return LoginErrorCode.ERROR_4127;
		}
		// Only the first char decides: "9abc" parses as a number and falls through to 4126, while
		// "abcd" throws and returns 200.
		try 
		{
			String head = username.substring(0, 1);
			Integer.parseInt(head);
		} 
		catch (Exception e) 
		{
			// 首字符不是数字
			return 200;
		}
		return LoginErrorCode.ERROR_4126;
	}
}
