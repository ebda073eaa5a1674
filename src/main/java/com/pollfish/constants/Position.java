package com.pollfish.constants;

/**
 * Where on the screen an item is shown: one of three heights on the left or the right side.
 */
public enum Position {
	/**
	 * Code using ordinal() depends on this order, so add new values at the end.
	 */
	TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT, TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT
}
