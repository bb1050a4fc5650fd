// Stand-in for the Qiniu HappyDNS library (com.qiniu.android.dns). Only the system resolver answers; the
// public DNS resolvers (DNSPod, a given server) send nothing off this machine and answer nothing.
package com.qiniu.android.dns.local;

import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;

import java.net.InetAddress;

public class Resolver implements IResolver {
	private final InetAddress server;

	public Resolver(InetAddress server) {
		this.server = server;
	}

	@Override
	public String[] resolve(String host, NetworkInfo info) {
		return new String[0];
	}
}
