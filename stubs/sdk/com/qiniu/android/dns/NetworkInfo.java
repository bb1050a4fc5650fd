// Stand-in for the Qiniu HappyDNS library (com.qiniu.android.dns). Only the system resolver answers; the
// public DNS resolvers (DNSPod, a given server) send nothing off this machine and answer nothing.
package com.qiniu.android.dns;

public final class NetworkInfo {
	public static final int NO_NETWORK = -1;
	public static final int WIFI = 1;
	public static final int MOBILE = 2;

	public static final NetworkInfo noNetwork = new NetworkInfo(NO_NETWORK);
	public static final NetworkInfo normal = new NetworkInfo(WIFI);

	public final int netType;

	public NetworkInfo(int netType) {
		this.netType = netType;
	}
}
