/*
 * Holds a store id and name, both fixed at construction, and a checked flag that setChecked can
 * change, so a list can toggle stores in place.
 */
package org.seltatia.modasor.items;

/**
 * A store of the campaigns list and whether its campaigns are shown.
 */
public class CampaignStores {

	private int storeID;
	private String storeName;
	private boolean checked;

	public CampaignStores(int storeID, String storeName, boolean checked) {
		this.storeID = storeID;
		this.storeName = storeName;
		this.checked = checked;
	}

	public int getStoreID() {
		return storeID;
	}

	public String getStoreName() {
		return storeName;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
