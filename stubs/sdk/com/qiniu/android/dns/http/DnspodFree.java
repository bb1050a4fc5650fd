// Stand-in for the Qiniu HappyDNS library (com.qiniu.android.dns). Only the system resolver answers; the
// public DNS resolvers (DNSPod, a given server) send nothing off this machine and answer nothing.
package com.qiniu.android.dns.http;

import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;

public class DnspodFree implements IResolver {
	public DnspodFree() {
	}

	@Override
	public String[] resolve(String host, NetworkInfo info) {
		return new String[0];
	}
}
