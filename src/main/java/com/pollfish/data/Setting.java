/*
 * Holds a name paired with a Boolean enabled flag, which may be null since it is a wrapper type.
 */
package com.pollfish.data;

public class Setting {

	private String name;
	private Boolean enabled;
	
	public Setting(String name, Boolean enabled) {
		this.name = name;
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public Boolean getEnabled() {
		return enabled;
	}
	
}
