package com.pollfish.data;

/**
 * Banner settings fixed at construction. The class has only getters and no setters.
 */
public class Banner {
	
	/* Weight */
	private int weight;
	
	/* Title */
	private String title;
	
	/* Description */
	private String description;
	
	/* Skippable flag */
	private boolean skippable;
	
	/* Image url */
	private String imageUrl;
	
	/* Visibility flag */
	private boolean visible = false;
	
	/* Is user allowed to dismiss banner */
	private boolean dismissable;
	
	/* Banner tag name */
	private String tag;
	
	/* Link url */
	private String linkUrl;
	
	/* Locked flag */
	private boolean locked = false;
	
	/**
	 * Creates a banner
	 * @param weight
	 * @param title
	 * @param description
	 * @param skippable
	 * @param imageUrl
	 * @param dismissable
	 */
	public Banner(int weight, String title, String description,
				  boolean skippable, String imageUrl, boolean visible, 
				  boolean dismissable, String tag, String linkUrl, boolean lock) {
		
		this.weight = weight;
		this.title = title;
		this.description = description;
		this.skippable = skippable;
		this.imageUrl = imageUrl;
		// visible is taken from the argument, so the false field default never survives
		// construction.
		this.visible = visible;
		this.dismissable = dismissable;
		this.tag = tag;
		this.linkUrl = linkUrl;
		// The lock argument is stored as the locked flag that isLocked returns.
		this.locked = lock;
	}
	
	/**
	 * Get weight
	 * @return
	 */
	public int getWeight() {
		return this.weight;
	}
	
	/**
	 * Get Title
	 * @return
	 */
	public String getTitle() {
		return this.title;
	}
	
	/**
	 * Get the description
	 * @return
	 */
	public String getDescription() {
		return this.description;
	}
	
	/**
	 * Get image url
	 * @return
	 */
	public String getImageUrl() {
		return this.imageUrl;
	}
	
	/**
	 * Get visibility
	 * @return
	 */
	public boolean isVisible() {
		return this.visible;
	}
	
	/**
	 * Get dismissable
	 * @return
	 */
	public boolean isDismissable() {
		return this.dismissable;
	}

	/**
	 * Get the banner  tag
	 * @return
	 */
	public String getTag() {
		return this.tag;
	}
	
	/**
	 * Get locked
	 * @return
	 */
	public boolean isLocked() {
		return this.locked;
	}
	
	/**
	 * Get the link url for the banner
	 * @return
	 */
	public String getLinkUrl() {
		return this.linkUrl;
	}
}
