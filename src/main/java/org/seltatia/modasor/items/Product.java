/*
 * An immutable product record whose constructor takes every field in one fixed order, and the
 * Parcel format reuses that order. writeToParcel writes the fields in the same sequence, and the
 * private constructor reads them straight back into the public one. LazyAdapter puts whole lists
 * of products into a Bundle for ProductInfoActivity.
 */
package org.seltatia.modasor.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product as the server describes it. Parcelable, so a list of them travels to the product
 * pager as an extra.
 */
public class Product implements Parcelable {

	private int id;
	private String name;
	private double nprice;
	private double bprice;
	private String productUrl;
	private String trud;
	private String brandName;
	private String smallImageUrl;
	private String bigImageUrl;
	private String description;
	private String slug;

	public Product(int id, String name, double nprice, double bprice, String productUrl, String trud,
			String brandName, String smallImageUrl, String bigImageUrl, String description, String slug) {
		this.id = id;
		this.name = name;
		this.nprice = nprice;
		this.bprice = bprice;
		this.productUrl = productUrl;
		this.trud = trud;
		this.brandName = brandName;
		this.smallImageUrl = smallImageUrl;
		this.bigImageUrl = bigImageUrl;
		this.description = description;
		this.slug = slug;
	}

	private Product(Parcel in) {
		// Arguments are evaluated left to right, so each read matches the write at the same place;
		// the two doubles sit between name and productUrl.
		this(in.readInt(), in.readString(), in.readDouble(), in.readDouble(), in.readString(), in.readString(),
				in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getNPrice() {
		return nprice;
	}

	public double getBPrice() {
		return bprice;
	}

	public String getProductUrl() {
		return productUrl;
	}

	public String getTrud() {
		return trud;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public String getBigImageUrl() {
		return bigImageUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getSlug() {
		return slug;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeDouble(nprice);
		dest.writeDouble(bprice);
		dest.writeString(productUrl);
		dest.writeString(trud);
		// Any of the nine strings may be null; writeString and readString carry null through
		// unchanged.
		dest.writeString(brandName);
		dest.writeString(smallImageUrl);
		dest.writeString(bigImageUrl);
		dest.writeString(description);
		dest.writeString(slug);
	}

	/**
	 * Android looks up this field by name to rebuild products, including whole lists put into a
	 * Bundle with putParcelableArrayList.
	 */
	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
		public Product createFromParcel(Parcel in) {
			return new Product(in);
		}

		public Product[] newArray(int size) {
			return new Product[size];
		}
	};
}
