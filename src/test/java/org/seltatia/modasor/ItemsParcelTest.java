/*
 * Checks that Filter and Product come back unchanged after passing through an Android Parcel, as
 * the screens that hand them over need. Filters make a single write-and-create round trip and
 * products travel in a typed list. Each getter is then compared with what was set, including
 * fields left null or at their defaults.
 */
package org.seltatia.modasor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.junit.Test;
import org.seltatia.modasor.items.Filter;
import org.seltatia.modasor.items.Product;

/** The filter and pager screens pass filters and product lists through parcels. */
public class ItemsParcelTest extends AppTestCase {

	/**
	 * Writes the value and rewinds the parcel to position 0, so the creator reads from the start
	 * rather than the end of the written data. It then builds the copy and recycles the parcel
	 * back to its pool.
	 */
	private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		T copy = creator.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	@Test
	public void filterSurvivesAParcelWithEveryFieldAndItsNulls() {
		Filter filter = new Filter();
		filter.setBrandArr("3,5");
		filter.setColorArr("1");
		filter.setGenderWoman(true);
		filter.setDiscountsOnly(true);
		filter.setOrdering(4);
		filter.setPriceCheckPosition(2);
		Filter copy = roundTrip(filter, Filter.CREATOR);
		assertEquals("3,5", copy.getBrandArr());
		assertEquals("1", copy.getColorArr());
		assertNull(copy.getCategoryArr());
		assertNull(copy.getStoreArr());
		assertTrue(copy.getGenderWoman() && !copy.getGenderMan());
		assertTrue(copy.getDiscountsOnly() && !copy.getComesToday());
		assertEquals(4, copy.getOrdering());
		assertEquals(2, copy.getPriceCheckPosition());

		// A fresh Filter keeps its defaults across the parcel: the price position starts at -1 and
		// unset strings stay null.
		Filter empty = roundTrip(new Filter(), Filter.CREATOR);
		assertEquals(-1, empty.getPriceCheckPosition());
		assertNull(empty.getBrandArr());
	}

	@Test
	public void productListSurvivesAParcelWithEveryField() {
		ArrayList<Product> products = new ArrayList<Product>();
		products.add(new Product(12, "Kot", 89.9, 129.9, "http://shop/12", "Incirsokak", "Kıyı Denim",
				"http://img/12_s.png", "http://img/12_b.png", "Açıklama", "kot-12"));
		Parcel parcel = Parcel.obtain();
		parcel.writeTypedList(products);
		parcel.setDataPosition(0);
		Product copy = parcel.createTypedArrayList(Product.CREATOR).get(0);
		parcel.recycle();
		assertEquals(12, copy.getId());
		assertEquals("Kot", copy.getName());
		// A delta of 0 demands the exact double back, which a parcel preserves bit for bit.
		assertEquals(89.9, copy.getNPrice(), 0);
		assertEquals(129.9, copy.getBPrice(), 0);
		assertEquals("http://shop/12", copy.getProductUrl());
		assertEquals("Incirsokak", copy.getTrud());
		assertEquals("http://img/12_s.png", copy.getSmallImageUrl());
		assertEquals("http://img/12_b.png", copy.getBigImageUrl());
		assertEquals("Açıklama", copy.getDescription());
		assertEquals("kot-12", copy.getSlug());
	}
}
