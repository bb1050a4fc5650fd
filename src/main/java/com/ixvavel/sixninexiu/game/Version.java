/*
 * Holds the data for one game entry: names, package and launch activity, download, icon and page
 * URLs, display settings, version fields and a force-update value. Each field has a getter and
 * setter that store and return the value with no checks or conversion.
 */
package com.ixvavel.sixninexiu.game;

public class Version {
    /**
     * Kept as a String, unlike version_code, so this class makes no numeric comparison on it.
     */
    private String support_version;
	private String game_name;
	private int version_code;
	/**
	 * Stays -1 until a sort order is set.
	 */
	private int show_sort = -1;
	private boolean isShare = false;
	private String app_name;
	private String game_id;
	private int game_type;
	private String package_name;
	private String launch_activity_name;
	private String app_download_url;
	private String icon_url;
	private String game_url;
	/**
	 * Holds a display mode; LiveRoomGamesActivity reads an intent extra of the same name and
	 * treats 1 as wrap-content and 2 as full screen height.
	 */
	private int show_type;
	private int show_position;
	private int  limitlevel;
	/**
	 * Stored as an int rather than a boolean; this class gives no meaning to its values.
	 */
	private int  is_force_update;
	private String version_info;
	private String game_desc;
	
	/**
	 * The boolean field itself is named isShare, defaults to false, and is reached through isShare
	 * and setShare.
	 */
	public boolean isShare() {
		return isShare;
	}
	public void setShare(boolean isShare) {
		this.isShare = isShare;
	}
	
	public String getGame_desc() {
		return game_desc;
	}
	public void setGame_desc(String game_desc) {
		this.game_desc = game_desc;
	}
	/**
	 * These accessors use camel case names, while the field and the other accessors keep the
	 * snake_case form.
	 */
	public String getGameId() {
		return game_id;
	}
	public void setGameId(String gameId) {
		this.game_id = gameId;
	}

	public String getPackage_name() {
		return package_name;
	}
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	public String getLaunch_activity_name() {
		return launch_activity_name;
	}
	public void setLaunch_activity_name(String launch_activity_name) {
		this.launch_activity_name = launch_activity_name;
	}
	public String getIcon_url() {
		return icon_url;
	}
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
	public int getGame_type() {
		return game_type;
	}
	public void setGame_type(int game_type) {
		this.game_type = game_type;
	}
	public String getGame_url() {
		return game_url;
	}
	public void setGame_url(String game_url) {
		this.game_url = game_url;
	}
	public int getShow_type() {
		return show_type;
	}
	public void setShow_type(int show_type) {
		this.show_type = show_type;
	}
	/**
	 * The getter and setter here use a lowercase "s" after get and set.
	 */
	public String getsupport_version() {
		return support_version;
	}
	public void setsupport_version(String support_version) {
		this.support_version = support_version;
	}
	public int getShow_position() {
		return show_position;
	}
	public void setShow_position(int show_position) {
		this.show_position = show_position;
	}
	public int getShow_sort() {
		return show_sort;
	}
	public void setShow_sort(int show_sort) {
		this.show_sort = show_sort;
	}
	public int getLimitlevel() {
		return limitlevel;
	}
	public void setLimitlevel(int limitlevel) {
		this.limitlevel = limitlevel;
	}
	public String getGame_name() {
		return game_name;
	}
	public void setGame_name(String game_name) {
		this.game_name = game_name;
	}
	public String getApp_name() {
		return app_name;
	}
	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
	public int getVersion_code() {
		return version_code;
	}
	public void setVersion_code(int version_code) {
		this.version_code = version_code;
	}
	public String getApp_download_url() {
		return app_download_url;
	}
	public void setApp_download_url(String app_download_url) {
		this.app_download_url = app_download_url;
	}
	public String getVersion_info() {
		return version_info;
	}
	public void setVersion_info(String version_info) {
		this.version_info = version_info;
	}
	
	public int getIs_force_update() {
		return is_force_update;
	}
	public void setIs_force_update(int is_force_update) {
		this.is_force_update = is_force_update;
	}
	
	
}
