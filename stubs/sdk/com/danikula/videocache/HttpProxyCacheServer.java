// Stand-in for the AndroidVideoCache library's HttpProxyCacheServer (not served by Maven Central):
// a local caching proxy for video URLs. This stand-in caches nothing and hands back the URL itself.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

	public HttpProxyCacheServer(Context context) {
	}

	public String getProxyUrl(String url) {
		return url;
	}
}
