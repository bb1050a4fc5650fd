package com.ixvavel.sixninexiu.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Download state of the short videos saved by DownLoadVideoService: the progress (0-100) of each
 * video id being downloaded, and the ids whose download finished.
 */
public class VideoDownloadState {

	/** video id -> progress of the running download (0 = started). */
	public static final Map<String, Integer> downloadProgress = Collections.synchronizedMap(new HashMap<String, Integer>());

	/** The videos being downloaded: the same map as {@link #downloadProgress}. */
	public static final Map<String, Integer> downloadingVideos = downloadProgress;

	/** Ids whose file has been downloaded. */
	public static final List<String> downloadedIds = Collections.synchronizedList(new ArrayList<String>());

	private VideoDownloadState() {
	}
}
