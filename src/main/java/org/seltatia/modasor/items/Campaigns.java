/*
 * An immutable campaign record built in a single constructor call. Getters expose the store id and
 * name, the campaign id and the image link. No setter exists, so an instance never changes after
 * it is created.
 */
package org.seltatia.modasor.items;

/**
 * A store's campaign with the number of products it holds.
 */
public class Campaigns {

	private int storeID;
	private int campaignID;
	private String storeName;
	private String campaignName;
	private String imageLink;
	private int count;

	public Campaigns(int storeID, int campaignID, String storeName, String campaignName, String imageLink, int count) {
		this.storeID = storeID;
		this.campaignID = campaignID;
		this.storeName = storeName;
		this.campaignName = campaignName;
		this.imageLink = imageLink;
		this.count = count;
	}

	public int getStoreID() {
		return storeID;
	}

	public int getCampaignID() {
		return campaignID;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getImageLink() {
		return imageLink;
	}
}
