/*
 * An immutable men's category with an id and a name; MenCategoryListAdapter builds each row's
 * filter from the id.
 */
package org.seltatia.modasor.items;

/**
 * A category of the men's list.
 */
public class Men {

	private int id;
	private String name;

	public Men(int id, String name) {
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
