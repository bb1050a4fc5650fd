// Stand-in for the Baidu location SDK (com.baidu.location): a device. The fix comes from the system property
// "baidu.location" (JSON: latitude, longitude, province, city, district, addr); with none set each request
// reports a failed fix (locType 62, no address).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
