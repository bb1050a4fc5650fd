// Stand-in for the Qiniu HappyDNS library (com.qiniu.android.dns). Only the system resolver answers; the
// public DNS resolvers (DNSPod, a given server) send nothing off this machine and answer nothing.
package com.qiniu.android.dns;

import java.io.IOException;

public interface IResolver {
	/** The addresses of a host name, or an empty array if this resolver has none. */
	String[] resolve(String host, NetworkInfo info) throws IOException;
}
