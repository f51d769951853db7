/*
 * Carries a name, an id and a mutable checked flag, and can be written into a Parcel, so items can
 * travel in Bundles between activities.
 */
package org.seltatia.modasor.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named id with a check mark, as the filter lists show it.
 */
public class CheckedListItem implements Parcelable {

	private String name;
	private int id;
	private boolean checked;

	public CheckedListItem(String name, int id, boolean checked) {
		this.name = name;
		this.id = id;
		this.checked = checked;
	}

	private CheckedListItem(Parcel in) {
		// Java evaluates arguments left to right, so the reads happen in the order writeToParcel
		// wrote them: name, id, then the flag.
		this(in.readString(), in.readInt(), in.readInt() != 0);
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(id);
		// The flag is written as 1 or 0 because it travels as an int; on reading, any nonzero int
		// counts as true.
		dest.writeInt(checked ? 1 : 0);
	}

	public static final Parcelable.Creator<CheckedListItem> CREATOR = new Parcelable.Creator<CheckedListItem>() {
		public CheckedListItem createFromParcel(Parcel in) {
			return new CheckedListItem(in);
		}

		public CheckedListItem[] newArray(int size) {
			return new CheckedListItem[size];
		}
	};
}
