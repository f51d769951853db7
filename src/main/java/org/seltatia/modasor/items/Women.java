/*
 * An immutable women's category with an id and a name; WomenCategoryListAdapter builds each row's
 * filter from the id.
 */
package org.seltatia.modasor.items;

/**
 * A category of the women's list.
 */
public class Women {

	private int id;
	private String name;

	public Women(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
