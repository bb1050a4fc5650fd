package com.ixvavel.sixninexiu.music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Download state of the recording music, shared by the download service and the music list. The
 * map holds the progress (0-100) of each music id being downloaded; the list holds the ids whose
 * download finished. Each collection is known under two names.
 */
public class MusicDownloadState {

	/** music id -> progress of the running download (0 = started). */
	public static final Map<String, Integer> progressMap = Collections.synchronizedMap(new HashMap<String, Integer>());

	/** Same map as {@link #progressMap}. */
	public static final Map<String, Integer> downloadProgress = progressMap;

	/** Ids whose file has been downloaded. */
	public static final List<String> downloadedIds = Collections.synchronizedList(new ArrayList<String>());

	/** Same list as {@link #downloadedIds}. */
	public static final List<String> pendingIds = downloadedIds;

	private MusicDownloadState() {
	}
}
