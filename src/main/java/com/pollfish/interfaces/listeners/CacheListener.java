package com.pollfish.interfaces.listeners;

import com.pollfish.data.CacheItem;

/**
 * Told how an item's cache list compares with the cache directory.
 */
public interface CacheListener {

	/** The number of files in the list (0 when it can't be read). */
	void onCacheCount(int count);

	/** A file of the list that is not cached yet; its folders exist. */
	void onCacheItem(CacheItem item);

	/** A file of the list that is cached already. */
	void onItemAlreadyCached();

	/** The list has been gone through. */
	void onCacheFinished();
}
