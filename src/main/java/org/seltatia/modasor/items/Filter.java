/*
 * A mutable holder of a product list's criteria, read and set through plain accessors and
 * flattened to a Parcel field by field. A new Filter selects nothing: no id lists, both genders
 * off, no extra flags, ordering 0 and no price band.
 */
package org.seltatia.modasor.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The criteria of a product list. The id lists are comma-joined strings, null meaning no such
 * filter; a price check position of -1 means no preset price band.
 */
public class Filter implements Parcelable {

	private String brandArr;
	private String categoryArr;
	private String storeArr;
	private String colorArr;
	private boolean genderMan = false;
	private boolean genderWoman = false;
	private boolean comesToday = false;
	private boolean discountsOnly = false;
	private int ordering = 0;
	private int priceCheckPosition = -1;

	public Filter() {
	}

	/**
	 * The reads must follow writeToParcel exactly: four strings, four flag ints, then ordering and
	 * priceCheckPosition. A new field has to be added at the same place in both methods.
	 */
	private Filter(Parcel in) {
		// writeString and readString carry null through, so an unset id list is still null after
		// the round trip.
		brandArr = in.readString();
		categoryArr = in.readString();
		storeArr = in.readString();
		colorArr = in.readString();
		// Each flag was written as 1 or 0; any nonzero int reads back as true.
		genderMan = in.readInt() != 0;
		genderWoman = in.readInt() != 0;
		comesToday = in.readInt() != 0;
		discountsOnly = in.readInt() != 0;
		ordering = in.readInt();
		priceCheckPosition = in.readInt();
	}

	public String getBrandArr() {
		return brandArr;
	}

	public void setBrandArr(String brandArr) {
		this.brandArr = brandArr;
	}

	public String getCategoryArr() {
		return categoryArr;
	}

	public void setCategoryArr(String categoryArr) {
		this.categoryArr = categoryArr;
	}

	public String getStoreArr() {
		return storeArr;
	}

	public void setStoreArr(String storeArr) {
		this.storeArr = storeArr;
	}

	public String getColorArr() {
		return colorArr;
	}

	public void setColorArr(String colorArr) {
		this.colorArr = colorArr;
	}

	public boolean getGenderMan() {
		return genderMan;
	}

	public void setGenderMan(boolean genderMan) {
		this.genderMan = genderMan;
	}

	public boolean getGenderWoman() {
		return genderWoman;
	}

	public void setGenderWoman(boolean genderWoman) {
		this.genderWoman = genderWoman;
	}

	public boolean getComesToday() {
		return comesToday;
	}

	public void setComesToday(boolean comesToday) {
		this.comesToday = comesToday;
	}

	public boolean getDiscountsOnly() {
		return discountsOnly;
	}

	public void setDiscountsOnly(boolean discountsOnly) {
		this.discountsOnly = discountsOnly;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public int getPriceCheckPosition() {
		return priceCheckPosition;
	}

	public void setPriceCheckPosition(int priceCheckPosition) {
		this.priceCheckPosition = priceCheckPosition;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here defines the format the private constructor reads. For example, a filter
		// with only discountsOnly set writes four nulls, then 0, 0, 0, 1, then 0 and -1.
		dest.writeString(brandArr);
		dest.writeString(categoryArr);
		dest.writeString(storeArr);
		dest.writeString(colorArr);
		dest.writeInt(genderMan ? 1 : 0);
		dest.writeInt(genderWoman ? 1 : 0);
		dest.writeInt(comesToday ? 1 : 0);
		dest.writeInt(discountsOnly ? 1 : 0);
		dest.writeInt(ordering);
		dest.writeInt(priceCheckPosition);
	}

	/**
	 * Android looks up this static field by name when it rebuilds Filter objects from a Parcel.
	 */
	public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
		public Filter createFromParcel(Parcel in) {
			return new Filter(in);
		}

		public Filter[] newArray(int size) {
			return new Filter[size];
		}
	};
}
