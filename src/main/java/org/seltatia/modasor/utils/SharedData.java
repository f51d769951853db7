/*
 * A lazily made process-wide singleton holding one mutable product list and a total count;
 * getInstance is synchronized so racing first calls still yield one instance, but getProductList
 * hands out the live list itself and neither the list nor the count is guarded.
 */
package org.seltatia.modasor.utils;

import java.util.ArrayList;

import org.seltatia.modasor.items.Product;

/**
 * Process-wide data shared by the product list screens and the product pager.
 */
public class SharedData {

	private static SharedData instance;
	private final ArrayList<Product> productList = new ArrayList<Product>();
	private int totalProductCount = 0;

	private SharedData() {
	}

	public static synchronized SharedData getInstance() {
		if (instance == null)
			instance = new SharedData();
		return instance;
	}

	public ArrayList<Product> getProductList() {
		return productList;
	}

	public int getTotalProductCount() {
		return totalProductCount;
	}

	public void setTotalProductCount(int totalProductCount) {
		this.totalProductCount = totalProductCount;
	}
}
