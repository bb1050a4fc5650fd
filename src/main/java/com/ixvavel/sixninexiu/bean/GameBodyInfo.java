/*
 * Mutable holder of numeric ids, result and status, money and tokencoin amounts, inner and outer
 * names and ids, a user list, win details and a time string. It exposes them through getters and
 * setters that store and return values as given, with no checks.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class GameBodyInfo {
	/**
	 * These five int fields have no initializer, so each reads 0 until it is set.
	 */
	private int nid, inner_id, outer_id, result, status;
	private int innerWinId;
	private int outerWinId;
	/**
	 * lessTime defaults to -1, unlike the other ints, so a value that was never set reads -1
	 * rather than 0.
	 */
	private int lessTime = -1;
	/**
	 * money and tokencoin are long, so they can hold amounts beyond the int range.
	 */
	private long money;
	private long tokencoin;
	private String inner_name, outer_name;
	/**
	 * getUsers returns the stored reference itself, so a caller's changes to that list show up
	 * here.
	 */
	private List<GameUserInfo> users;
	/**
	 * The win id is kept both as this String and as the int fields innerWinId and outerWinId; no
	 * setter links them.
	 */
	private String winId;
	private String winName;
	private String time;
	
	public long getTokencoin() {
		return tokencoin;
	}

	public void setTokencoin(long tokencoin) {
		this.tokencoin = tokencoin;
	}

	public String getWinId() {
		return winId;
	}

	public void setWinId(String winId) {
		this.winId = winId;
	}

	public String getWinName() {
		return winName;
	}

	public void setWinName(String winName) {
		this.winName = winName;
	}

	public String getInner_name() {
		return inner_name;
	}

	public void setInner_name(String inner_name) {
		this.inner_name = inner_name;
	}

	public String getOuter_name() {
		return outer_name;
	}

	public void setOuter_name(String outer_name) {
		this.outer_name = outer_name;
	}

	public List<GameUserInfo> getUsers() {
		return users;
	}

	public void setUsers(List<GameUserInfo> users) {
		this.users = users;
	}

	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public int getInner_id() {
		return inner_id;
	}

	public void setInner_id(int inner_id) {
		this.inner_id = inner_id;
	}

	public int getOuter_id() {
		return outer_id;
	}

	public void setOuter_id(int outer_id) {
		this.outer_id = outer_id;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}



	public int getOuterWinId() {
		return outerWinId;
	}

	public void setOuterWinId(int outerWinId) {
		this.outerWinId = outerWinId;
	}

	public int getInnerWinId() {
		return innerWinId;
	}

	public void setInnerWinId(int innerWinId) {
		this.innerWinId = innerWinId;
	}

	public int getLessTime() {
		return lessTime;
	}

	public void setLessTime(int lessTime) {
		this.lessTime = lessTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
