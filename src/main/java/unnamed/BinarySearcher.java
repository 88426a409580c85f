/*
 * Looks up a target key's index in a sorted index by bisection, where each probe is a ChunkLoader
 * read that is later answered through onResult. The first searchFor reads the first and last
 * entries as outer bounds (states 1 and 2) before bisecting. Later searches reuse those stored
 * bounds and go straight to the range check. A match is passed to the callback's onFound. A
 * negative result moves the searcher to state 1000, after which every search reports not found.
 */
package unnamed;

public final class BinarySearcher {
	private TileMapReader tileMap;
	private IndexSource reader;
	private ChunkLoader searchStep;
	private IndexEntry lowerBound;
	private IndexEntry upperBound;
	private IndexEntry lowerResult;
	private IndexEntry upperResult;
	private String target;
	/**
	 * 0 before any search, 1 and 2 while reading the outer bounds, 4 while bisecting, 3 after a
	 * match, 1000 after a permanent error.
	 */
	private int state;
	private CacheReader callback;

	public BinarySearcher(TileMapReader tileMap, IndexSource reader, CacheReader callback) {
		this.reader = reader;
		this.tileMap = tileMap;
		this.state = 0;
		this.searchStep = null;
		this.lowerBound = null;
		this.upperBound = null;
		this.callback = callback;
		init();
	}

	private void init() {
		this.searchStep = new ChunkLoader(this.reader, this, this.tileMap);
		this.lowerBound = new IndexEntry();
		this.upperBound = new IndexEntry();
		this.lowerResult = new IndexEntry();
		this.upperResult = new IndexEntry();
	}

	// state 1 reads the first entry, state 2 the last one, state 4 bisects
	public final void onResult(int result) {
		if (result < 0) {
			System.out.println("Permanent error");
			this.state = 1000;
			reportNotFound();
			return;
		}
		if (this.state == 1) {
			this.state = 2;
			// The first entry becomes the lower bound; the next request reads the last entry, at
			// entryCount - 1.
			this.lowerBound.copyFrom(this.searchStep);
			this.searchStep.reset(this.tileMap.entryCount - 1);
			this.searchStep.request();
			return;
		}
		if (this.state == 2) {
			this.upperBound.copyFrom(this.searchStep);
			this.state = 4;
			checkRange();
			return;
		}
		if (this.state == 4) {
			probeCurrent();
			return;
		}
	}

	private void checkRange() {
		// The target must lie within the outer bounds, inclusive at both ends. The working range
		// is reset to those full bounds at the start of every search.
		if (!IndexEntry.precedes(this.target, this.lowerBound)
			&& !this.upperBound.isBefore(this.target)) {
			this.lowerResult.assign(this.lowerBound);
			this.upperResult.assign(this.upperBound);
			narrowRange();
			return;
		}
		System.out.println("Not found");
		reportNotFound();
	}

	private void finish(int index) {
		this.state = 3;
		this.callback.onFound(index);
	}

	private static void reportNotFound() {
		System.out.println("EMPTY METHOD 2");
	}

	private void narrowRange() {
		// Adjacent indices cannot be split further, so both ends are compared with the target
		// directly, using trimmed keys. Otherwise the midpoint is probed, e.g. 0 and 9 give 4.
		if (this.lowerResult.index + 1 == this.upperResult.index) {
			if (this.target.equals(this.upperResult.getKey().trim())) {
				finish(this.upperResult.index);
				return;
			}
			if (this.target.equals(this.lowerResult.getKey().trim())) {
				finish(this.lowerResult.index);
				return;
			}
			reportNotFound();
			return;
		}
		this.searchStep.reset((this.lowerResult.index + this.upperResult.index) / 2);
		this.searchStep.request();
	}

	private void probeCurrent() {
		// A target before the probe makes the probe the new upper end, and a probe before the
		// target makes it the new lower end; neither means an equal key, so the probe index is the
		// answer.
		if (IndexEntry.precedes(this.target, this.searchStep)) {
			this.upperResult.copyFrom(this.searchStep);
			narrowRange();
			return;
		}
		if (this.searchStep.isBefore(this.target)) {
			this.lowerResult.copyFrom(this.searchStep);
			narrowRange();
			return;
		}
		finish(this.searchStep.index);
	}

	public final void searchFor(String target) {
		// Once in state 1000, every later search fails immediately and issues no read.
		if (this.state == 1000) {
			System.out.println("permanent error in searchFor");
			reportNotFound();
			this.state = 1000;
			return;
		}
		this.target = target;
		if (this.state == 0) {
			this.state = 1;
			this.searchStep.reset(0);
			this.searchStep.request();
			return;
		}
		// Bounds already read by an earlier search are reused without reading them again.
		this.state = 4;
		checkRange();
	}
}
