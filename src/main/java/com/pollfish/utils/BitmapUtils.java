/*
 * Decodes the left and right fallback drawables into a new bitmap on each call, and wraps bitmaps
 * as drawables sized for the context's display density.
 */
package com.pollfish.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.garsavia.android.wifiscanner.R;

/**
 * The fallback images of each side, and bitmaps as drawables.
 */
public class BitmapUtils {

	public static Bitmap getLeftFallbackBitmap(Context c) {
		return BitmapFactory.decodeResource(c.getResources(), R.drawable.pollfish_fallback_left);
	}

	public static Bitmap getRightFallbackBitmap(Context c) {
		return BitmapFactory.decodeResource(c.getResources(), R.drawable.pollfish_fallback_right);
	}

	public static Drawable toDrawable(Context c, Bitmap bitmap) {
		// The Resources argument sets the drawable's density, so it draws at the intended size.
		return new BitmapDrawable(c.getResources(), bitmap);
	}
}
