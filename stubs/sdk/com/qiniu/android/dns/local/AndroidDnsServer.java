// Stand-in for the Qiniu HappyDNS library (com.qiniu.android.dns). Only the system resolver answers; the
// public DNS resolvers (DNSPod, a given server) send nothing off this machine and answer nothing.
package com.qiniu.android.dns.local;

import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;

import java.io.IOException;
import java.net.InetAddress;

public final class AndroidDnsServer {
	private AndroidDnsServer() {
	}

	/** The system resolver. */
	public static IResolver defaultResolver() {
		return new IResolver() {
			@Override
			public String[] resolve(String host, NetworkInfo info) throws IOException {
				InetAddress[] all = InetAddress.getAllByName(host);
				String[] out = new String[all.length];
				for (int i = 0; i < all.length; i++) {
					out[i] = all[i].getHostAddress();
				}
				return out;
			}
		};
	}
}
