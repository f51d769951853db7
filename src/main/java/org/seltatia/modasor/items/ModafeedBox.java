/*
 * Immutable feed data, set in the constructor. ModafeedBoxAdapter gives a non-empty params
 * precedence over linkUrl and calls length() on both, so both are expected to be non-null, though
 * either may be empty.
 */
package org.seltatia.modasor.items;

/**
 * One box of the home feed: an image with a title and a description that opens a product list
 * (params) or a web page (linkUrl).
 */
public class ModafeedBox {

	private String imageUrl;
	private String linkUrl;
	private String params;
	private String title;
	private String description;

	public ModafeedBox(String imageUrl, String linkUrl, String params, String title, String description) {
		this.imageUrl = imageUrl;
		this.linkUrl = linkUrl;
		this.params = params;
		this.title = title;
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getParams() {
		return params;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
