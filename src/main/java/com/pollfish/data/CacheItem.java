package com.pollfish.data;

/**
 * One file of a cache list: where it goes under the cache folder and where it is fetched from.
 */
public class CacheItem {

	/* Path under the cache folder */
	private String cachePath;

	/* Local file name */
	private String fileName;

	/* Mime type */
	private String mimeType;

	/* Url to fetch the file from */
	private String urlPath;

	/* File type */
	private int fileType;

	/**
	 * Stores the values as given, with no checks, so null or empty strings are kept for whoever
	 * reads them.
	 */
	public CacheItem(String cachePath, String fileName, String mimeType, String urlPath, int fileType) {
		this.cachePath = cachePath;
		this.fileName = fileName;
		this.mimeType = mimeType;
		this.urlPath = urlPath;
		this.fileType = fileType;
	}

	/**
	 * Get the path under the cache folder
	 * @return cachePath (String)
	 */
	public String getCachePath() {
		return this.cachePath;
	}
}
