// Stand-in for the Baidu location SDK (com.baidu.location): a device. The fix comes from the system property
// "baidu.location" (JSON: latitude, longitude, province, city, district, addr); with none set each request
// reports a failed fix (locType 62, no address).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	public static final String LOCATION_PROPERTY = "baidu.location";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(fix);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(fix);
		return 0;
	}

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = read();
			for (BDLocationListener l : listeners) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	private BDLocation read() {
		BDLocation loc = new BDLocation();
		loc.setCoorType(option.coorType);
		loc.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		String raw = System.getProperty(LOCATION_PROPERTY);
		if (raw == null || raw.trim().length() == 0) {
			loc.setLocType(BDLocation.TypeCriteriaException);
			return loc;
		}
		try {
			JSONObject o = new JSONObject(raw);
			// Every fix read from the property is reported as a network fix (161), even with
			// setOpenGps(true), and the coordinates are passed on as given whatever coorType asks;
			// the Baidu SDK reports GPS fixes as 61 and converts coordinates to the requested
			// type.
			loc.setLocType(BDLocation.TypeNetWorkLocation);
			loc.setLatitude(o.optDouble("latitude", 0));
			loc.setLongitude(o.optDouble("longitude", 0));
			if (option.needAddress) {
				loc.setProvince(o.optString("province", null));
				loc.setCity(o.optString("city", null));
				loc.setDistrict(o.optString("district", null));
				loc.setAddrStr(o.optString("addr", null));
			}
		} catch (JSONException e) {
			loc.setLocType(BDLocation.TypeCriteriaException);
		}
		return loc;
	}
}
