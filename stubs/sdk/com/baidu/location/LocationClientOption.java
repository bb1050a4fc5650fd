// Stand-in for the Baidu location SDK (com.baidu.location): a device. The fix comes from the system property
// "baidu.location" (JSON: latitude, longitude, province, city, district, addr); with none set each request
// reports a failed fix (locType 62, no address).
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan;
	boolean needAddress;
	boolean openGps;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; below 1000 a single fix is made. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean need) {
		this.needAddress = need;
	}

	public void setOpenGps(boolean open) {
		this.openGps = open;
	}
}
