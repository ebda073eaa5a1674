package com.pollfish.interfaces.listeners;

import com.pollfish.data.ImageItem;

/**
 * Told when an image item can be drawn.
 */
public interface ImageItemListener {

	void onItemReady(ImageItem item);
}
