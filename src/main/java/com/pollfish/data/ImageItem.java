package com.pollfish.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.pollfish.constants.Position;
import com.pollfish.utils.BitmapUtils;
import com.pollfish.interfaces.listeners.CacheListener;
import com.pollfish.interfaces.listeners.ImageItemListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one image item. Its position picks the left or right bitmap and fallback. Constructing it
 * also checks a JSON list of cache files against the cache directory.
 */
public class ImageItem {

	/* Item id */
	private String itemId = "";
	
    /* Item fallback  */
	private String fallbackPath = "";
	
	/* Content item url */
	private String path = "";
	
	/* Cardinality of the item */
	private int index = 0;
	
	/* Status of the content item */
	private boolean cached = false;
	private boolean loaded = false;
	
	/* Image items */
	private Bitmap leftBitmap = null;
	private Bitmap rightBitmap = null;
	
	/* Image width */
	private int width = 0;
	
	/* Image height */
	private int height = 0;
	
	/* User data extra field */
	private String extra = "";
	
	/* Content item url for the left position */
	private String leftUrl = "";
	
	/* Content item url for right position */
	private String url = "";
	
	/* Cache json file */
	private String cacheJson = "";
	
	/* Activity reference */	
	private WeakReference<Activity> activityRef;
	
	/* Shared counter of the active downloads */
	private static int activeLoads = 0;
	
	/* Label for the image*/
	private String label;
	
	/* Item position */
	private Position position;
	
	/* ImageItem listener */
	private ImageItemListener listener = null;
	
	/* Cache listener listener */
	private CacheListener cacheListener = null;
	
	/* For synchronization purposes */
	private static String lock = "";
	
	/* Tracked flag */
	private boolean tracked;
	
	/* Required flag for the item */
	private boolean required;
	
	/* Depth of the item */
	private int depth;
	
	/* Clickable flag */
	private boolean clickable;
	
	/* Item title */
	private String title;
	
	/**
	 * Creates a content item
	 * 
	 * @param pos (Position) of media item
	 * @param id (String) of content item
	 * @param cardinality (int) of content item
	 * @param content (String) path
	 * @param status (boolean) of content readiness
	 * @param leftUrl (String) of left position content item 
	 * @param rightUrl (String) of right position content item
	 * @param width (int) value of item
	 * @param height (int) of item
	 */
	public ImageItem(String id, String fallback, int cardinality, String content,
			boolean status, String leftUrl, String rightUrl, int width, int height, 
			Position pos, ImageItemListener listener, String extra, String cacheJsonStr,
			CacheListener cacheListener, Activity rootActivity, String title,
			boolean tracked, boolean  required, int depth, String label, boolean clickable) {
		
		this.itemId = id;
		this.index = cardinality;
		this.fallbackPath = fallback;
		this.path = content;
		this.cached = status;
		
		// image url
		this.leftUrl = leftUrl;
		this.url = rightUrl;
		
		// current size of image to download
		this.width = width;
		this.height = height;
		
		// extra parameter
		this.extra = extra;
		
		// cache json file
		this.cacheJson = cacheJsonStr;
		
		// activity reference to access the cache directory
		this.activityRef = new WeakReference<>(rootActivity);
		
		// additional parameters
		this.tracked = tracked;
		this.required = required;
	    this.depth = depth;
	    this.label = label;
	    this.clickable = clickable;
		
		// item position
		this.position = pos;
		
		/* Initialize listener */
		this.listener = listener;
		this.cacheListener = cacheListener;
		
		// item is initially not loaded
		this.loaded = false;
		
		// item's title
		this.title = title;
		
		// if cached flag is true then attempt to download image
		if (cached) {
			// A cached item reports onItemReady from the download task, and only if a download
			// starts. An empty URL for this position starts none, so no ready call comes from
			// here. An uncached item reports ready at once, before preloadCache runs.
			startDownload();
		} else {
			// notify parent that the item is ready
			if (this.listener!= null) this.listener.onItemReady(this);
		}
		
		// preload all the cache images
		preloadCache();
	}
	
	/**
	 * Access the root activity.
	 */
	private Activity getActivity() {
		// The activity is held weakly, so this returns null once it has been collected. Every
		// caller must check for null.
		if (this.activityRef != null) {
			return this.activityRef.get();
		}
		return null;
	}
	
	/**
	 * Creates a Drawable for the image item.
	 * @param c (Context) of the app/activity
	 * @param size (int[]) field for the size of the drawable
	 * @return (Drawable)
	 */
	public Drawable createDrawable(Context c, Position pos, int[] size) {
		
		// Uncached items use the bundled fallback bitmaps. fallbackPath only decides whether one
		// is fetched; its value is never read.
		if(!cached) {
			
			/* If item pos is on the left select the left image */
			if (pos == Position.BOTTOM_LEFT || pos == Position.TOP_LEFT || pos == Position.MIDDLE_LEFT) {
				
				Bitmap fallbackB = null;
				
				if (this.fallbackPath != null) {
					fallbackB = BitmapUtils.getLeftFallbackBitmap(c);
				}
				
				if (fallbackB != null) {
					// size gets half the bitmap's pixel size, e.g. a 200x100 bitmap gives size
					// {100, 50}. size must hold at least two elements.
					size[0] = fallbackB.getWidth()/2;
					size[1] = fallbackB.getHeight()/2;
				}
				
				// With no fallback bitmap, size is left unchanged and toDrawable receives null.
				return BitmapUtils.toDrawable(c, fallbackB);
			} else {
				
				Bitmap fallbackB = null;
				
				if (this.fallbackPath != null) {
					fallbackB = BitmapUtils.getRightFallbackBitmap(c);
				}
				
				if (fallbackB != null) {
					size[0] = fallbackB.getWidth()/2;
					size[1] = fallbackB.getHeight()/2;
				}
				
				return BitmapUtils.toDrawable(c, fallbackB);
			}
		} else {
			/* If item pos is on the left select the left image */
			if (pos == Position.BOTTOM_LEFT || pos == Position.TOP_LEFT || pos == Position.MIDDLE_LEFT) {
				// Cached items draw the bitmap the download task stored for this side.
				size[0] = this.leftBitmap.getWidth()/2;
				size[1] = this.leftBitmap.getHeight()/2;
				return BitmapUtils.toDrawable(c, this.leftBitmap);
			} else {
				size[0] = this.rightBitmap.getWidth()/2;
				size[1] = this.rightBitmap.getHeight()/2;
				return BitmapUtils.toDrawable(c, this.rightBitmap);
			}
		}
	}
	
	/**
	 * Parses the cache json and requests caching of the missing files. 
	 */
	public void preloadCache() {
		// A null or blank cache JSON skips parsing but still reports onCacheFinished.
		if (this.cacheJson != null && !this.cacheJson.trim().equalsIgnoreCase("")) {
			
			// Without a live activity there is no cache directory, so neither onCacheCount nor
			// onCacheFinished is reported.
			if (this.getActivity() != null) {
				try {
					// Expects an array of objects with cache_path, url_path and file_type. Any
					// parse or path error goes to the catch below, which reports a count of 0.
					JSONArray cacheArray = new JSONArray(this.cacheJson);
					
					// The count is reported before any per-item callback.
					if (cacheArray != null && this.cacheListener != null) this.cacheListener.onCacheCount(cacheArray.length());
					
					for (int i=0; i<cacheArray.length(); i++) {
						JSONObject cacheObj = cacheArray.getJSONObject(i);
						String cachePath = cacheObj.getString("cache_path");
						String urlPath = cacheObj.getString("url_path");
						int fileType = cacheObj.getInt("file_type");
						
						if (cachePath.startsWith("./")) {
							cachePath = cachePath.replaceFirst("./","/");
						}
						
						CacheItem cacheItem = new CacheItem(cachePath, "", "", urlPath, fileType);
						
						if (cacheItem != null) {
							
							// Check if it is already in the cache directory
						    File cacheDir = getActivity().getApplicationContext().getCacheDir();
						    // Files live under the cache directory in pollfish_cache, e.g. cache
						    // path /img/a.png maps to <cacheDir>/pollfish_cache/img/a.png.
						    File currentCacheFile = new File(cacheDir.getAbsolutePath()+"/pollfish_cache"+cacheItem.getCachePath());
						    
						    // A path that resolves outside the cache directory, e.g. one climbing
						    // out with "..", ends the whole loop through the catch. Items before
						    // it have already been reported.
						    if (!isInsideDirectory(cacheDir, currentCacheFile)) {
						    	throw new IOException("Cache path outside of the cache directory: " + cachePath);
						    }
					
							// Missing files get their parent folders created and are passed to
							// onCacheItem. Existing files only trigger onItemAlreadyCached.
							if (!currentCacheFile.exists()) {
						    
								File currentCacheFolder = currentCacheFile.getParentFile();
							
								// Create directory for all the folders
								if (currentCacheFolder != null && !currentCacheFolder.exists()) {
									currentCacheFolder.mkdirs();
								}
								
								// Request caching of the item
								if (this.cacheListener != null) this.cacheListener.onCacheItem(cacheItem);
							} else {
								if (this.cacheListener != null) this.cacheListener.onItemAlreadyCached();
							}
						}
					}
				} catch(Exception e) {
					// error on parsing cache path
					if (this.cacheListener != null) this.cacheListener.onCacheCount(0);
				}
				
				// notify caching action finished
				if (this.cacheListener != null) this.cacheListener.onCacheFinished();
			}
			
		} else {
			// notify caching action finished
			if (this.cacheListener != null) this.cacheListener.onCacheFinished();
		}
	}
	
	/**
	 * Checks whether a file resolves to a location inside the given directory.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links before the prefix test.
		String basePath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator keeps a sibling such as /cache2 from matching the base /cache.
		// The directory itself also does not count as inside.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	/**
	 * Set left Bitmap
	 * @param bitmap
	 */
	public void setLeftBitmap(Bitmap bitmap) {
		this.leftBitmap = bitmap;
	}
	
	/**
	 * Set status of image
	 * @param loaded
	 */
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
	/**
	 * Gets the id of the item.
	 * @return ItemId (String)
	 */
	public String getItemId() {
		return this.itemId;
	}
	
	/**
	 * On LoadBitmap async actions.
	 * 
	 * @param url (String) of the bitmap
	 */
	public class DownloadTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Downloads one bitmap on a background thread. It stores the bitmap on the outer item's
		 * side for its position, then notifies the given listener with owner.
		 */
		private String url = "";
		private ImageItemListener listener; 
		private ImageItem owner = null;
		
		public DownloadTask(String url, ImageItem item, ImageItemListener listener) {
			this.url = url;
			this.owner = item;
			this.listener = listener;
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				URL aURL = new URL(this.url);
			    URLConnection conn = aURL.openConnection();
			    // Connect and read each give up after 5 seconds. A timeout lands in the outer
			    // catch, which counts the download as failed.
			    conn.setConnectTimeout(5000);
			    conn.setReadTimeout(5000);
			    conn.connect();
			    
			    InputStream is = conn.getInputStream();
			    BufferedInputStream bis = new BufferedInputStream(is, 8192);
			    
			    Bitmap bitmap = null;
			    
			    try {
			    	// Any decode failure, including running out of memory, leaves bitmap null, so
			    	// the download counts as failed.
			    	bitmap = BitmapFactory.decodeStream(bis);
			    } catch(OutOfMemoryError me) {} 
			      catch(Exception e) {}
			    
			    bis.close();
				is.close();
				
				if (bitmap != null) {
					// The counter update, bitmap store and readiness check run under the static
					// lock shared by all items. Only the download that brings the count to zero
					// reports ready.
					synchronized(lock) {
						activeLoads--;
						
						if (position == Position.BOTTOM_LEFT || position == Position.TOP_LEFT || position == Position.MIDDLE_LEFT) {
							setLeftBitmap(bitmap);
						} else {
							setRightBitmap(bitmap);
						}
						
						if (activeLoads == 0 && this.listener != null) {
							// notify parent that the items are ready
							listener.onItemReady(this.owner);
						}
					}
				} else {
					failed();
				}
			} catch(Exception e) {
				failed();
			}
			return null;
		}
		
		/**
		 * A failed download ends too: its item falls back to the bundled bitmap, and the readiness
		 * check runs as for a finished one.
		 */
		private void failed() {
			synchronized(lock) {
				activeLoads--;
				this.owner.cached = false;
				
				if (activeLoads == 0 && this.listener != null) {
					listener.onItemReady(this.owner);
				}
			}
		}
	}
	
	/**
	 * Set right Bitmap 
	 * @param bitmap
	 */
	public void setRightBitmap(Bitmap bitmap) {
		this.rightBitmap = bitmap;
	}
	
	/**
	 * Get the fallback path
	 * @return fallback Path (String)
	 */
	public String getFallbackPath() {
		return this.fallbackPath;
	}
	
	/**
	 * Get the item path
	 * @return path (String)
	 */
	public String getPath() {
		return this.path;
	}
	
	/**
	 * Get the index of the item
	 * @return index (int)
	 */
	public int getIndex() {
		return this.index;
	}
	
	/**
	 * Get state of this item
	 * @return isLoaded (boolean)
	 */
	public boolean isLoaded() {
		return this.loaded;
	}
	
	public void startDownload() {
		
		/* If Position is on the left select the left image */
		if (this.position == Position.BOTTOM_LEFT || this.position == Position.TOP_LEFT || this.position == Position.MIDDLE_LEFT) {
			// An empty URL starts no download and leaves the counter unchanged.
			if (!this.leftUrl.equalsIgnoreCase("")) {
				// activeLoads is static: it counts the downloads still running across all items.
				synchronized(lock) {
					activeLoads++;
				}
				new DownloadTask(this.leftUrl, this, this.listener).execute();
			}
		} else { // Otherwise download the right image
			if (!this.url.equalsIgnoreCase("")) {
				synchronized(lock) {
					activeLoads++;
				}
				new DownloadTask(this.url, this, this.listener).execute();
			}
		}
	}
	
	/**
	 * Get width of the item
	 * @return int (width)
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Get height of the item
	 * @return int (height)
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * Get the value of extra field for this item
	 * @return extra(String)
	 */
	public String getExtra() {
		return this.extra;
	}
	
	
	/**
	 * Return title of item
	 * @return each item's title
	 */
	public String getTitle() {
		return this.title;
	}
	
	/**
	 * Returns tracked 
	 * @return
	 */
	public boolean isTracked() {
		return this.tracked;
	}
	
	/**
	 * Return required
	 * @return
	 */
	public boolean isRequired() {
		return this.required;
	}
	
	/**
	 * Return depth
	 * @return
	 */
	public int getDepth() {
		return this.depth;
	}
	
	/**
	 * Return clickable
	 * @return
	 */
	public boolean isClickable() {
		return this.clickable;
	}
	
	/**
	 * Get the label of the image item
	 * @return String (label)
	 */
	public String getLabel() {
		return this.label;
	}

}
