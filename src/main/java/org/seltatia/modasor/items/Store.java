/*
 * An immutable store record; only the id and the trud can be read. The id forms the "shopArr="
 * filter and the trud becomes the row text.
 */
package org.seltatia.modasor.items;

/**
 * A store: its id and its name (trud). The third value is not used by the store list, which
 * passes null.
 */
public class Store {

	private int id;
	private String trud;
	private String third;

	public Store(int id, String trud, String third) {
		this.id = id;
		this.trud = trud;
		this.third = third;
	}

	public int getId() {
		return id;
	}

	public String getTrud() {
		return trud;
	}
}
