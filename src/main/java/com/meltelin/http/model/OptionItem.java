/*
 * Holds one choice of a select list, its text and whether it is selected, and carries both through
 * a Parcel.
 */
package com.meltelin.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.midenex.http.ParcelWrapper;

public class OptionItem implements Parcelable {

	private String option;

	private boolean selected;

	public static final Parcelable.Creator<OptionItem> CREATOR = new Parcelable.Creator<OptionItem>() {
		public OptionItem createFromParcel(Parcel in) {
			return new OptionItem(in);
		}

		public OptionItem[] newArray(int size) {
			return new OptionItem[size];
		}
	};

	public OptionItem() {

	}

	public OptionItem(String option, boolean selected) {
		this.option = option;
		this.selected = selected;
	}

	public OptionItem(Parcel in) {
		ParcelWrapper wrapper = new ParcelWrapper(in);
		this.option = wrapper.readString();
		// The flag travels as an int: 1 reads back as true, and any other value, such as 0, reads
		// back as false.
		this.selected = wrapper.readInt() == 1 ? true : false;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the text before the flag, the same order the Parcel constructor reads them.
	 */
	public void writeToParcel(Parcel out, int flags) {
		ParcelWrapper wrapper = new ParcelWrapper(out);
		wrapper.writeString(option);
		wrapper.writeInt(selected ? 1 : 0);
	}
}
