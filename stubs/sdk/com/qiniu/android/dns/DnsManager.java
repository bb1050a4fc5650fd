// Stand-in for the Qiniu HappyDNS library (com.qiniu.android.dns). Only the system resolver answers; the
// public DNS resolvers (DNSPod, a given server) send nothing off this machine and answer nothing.
package com.qiniu.android.dns;

import java.io.IOException;
import java.net.UnknownHostException;

public class DnsManager {
	private final IResolver[] resolvers;
	private volatile NetworkInfo info;

	public DnsManager(NetworkInfo info, IResolver[] resolvers) {
		this.info = info == null ? NetworkInfo.normal : info;
		this.resolvers = resolvers == null ? new IResolver[0] : resolvers.clone();
	}

	/** Asks each resolver in turn; the first non-empty answer wins. */
	public String[] query(String host) throws IOException {
		for (IResolver r : resolvers) {
			if (r == null) {
				continue;
			}
			try {
				String[] answer = r.resolve(host, info);
				if (answer != null && answer.length > 0) {
					return answer;
				}
			} catch (IOException e) {
				// try the next resolver
			}
		}
		throw new UnknownHostException(host);
	}

	public void onNetworkChange(NetworkInfo info) {
		this.info = info == null ? NetworkInfo.normal : info;
	}
}
