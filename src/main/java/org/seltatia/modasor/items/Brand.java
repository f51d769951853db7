/*
 * An immutable pair of brand id and name; BrandCategoryListAdapter shows the name as the row text.
 */
package org.seltatia.modasor.items;

public class Brand {

	private int id;
	private String brandName;

	public Brand(int id, String brandName) {
		this.id = id;
		this.brandName = brandName;
	}

	public int getId() {
		return id;
	}

	public String getBrandName() {
		return brandName;
	}
}
