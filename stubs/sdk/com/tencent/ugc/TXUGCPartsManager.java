// Stand-in for the Tencent LiteAV UGC SDK (short-video recorder and editor). Camera, encoder and player are
// devices: they report progress and completion through the app's listeners and write no media.
package com.tencent.ugc;

import java.util.ArrayList;
import java.util.List;

/** The recorded parts of the current recording: their paths and durations. */
public class TXUGCPartsManager {
	private final List<String> paths = new ArrayList<String>();
	private final List<Long> durations = new ArrayList<Long>();

	synchronized void addPart(String path, long durationMs) {
		paths.add(path);
		durations.add(durationMs);
	}

	public synchronized List<String> getPartsPathList() {
		return new ArrayList<String>(paths);
	}

	public synchronized long getDuration() {
		long total = 0;
		for (Long d : durations) {
			total += d;
		}
		return total;
	}

	public synchronized void deleteLastPart() {
		if (!paths.isEmpty()) {
			paths.remove(paths.size() - 1);
			durations.remove(durations.size() - 1);
		}
	}

	public synchronized void deleteAllParts() {
		paths.clear();
		durations.clear();
	}
}
