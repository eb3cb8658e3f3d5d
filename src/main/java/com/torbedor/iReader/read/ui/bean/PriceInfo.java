/*
 * Price display values (price type, delPrice, activePrice, tag, discount and a free flag) that can
 * be passed between Android components as a Parcelable. CREATOR rebuilds an object through the
 * Parcel constructor from what writeToParcel wrote.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PriceInfo implements Parcelable {

	public boolean isFree;
	public String priceType;
	public String delPrice;
	public String activePrice;
	public String tag;
	public String discount;

	public String getActivePrice() {
		return activePrice;
	}

	public String getDelPrice() {
		return delPrice;
	}

	public void setActivePrice(String activePrice) {
		this.activePrice = activePrice;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setDelPrice(String delPrice) {
		this.delPrice = delPrice;
	}

	public String getDiscount() {
		return discount;
	}

	public String getTag() {
		return tag;
	}

	public String getPriceType() {
		return priceType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(priceType);
		dest.writeString(delPrice);
		dest.writeString(activePrice);
		dest.writeString(tag);
	}

	public PriceInfo() {
	}

	/**
	 * Reads priceType, delPrice, activePrice and tag in the same order writeToParcel wrote them.
	 */
	protected PriceInfo(Parcel in) {
		priceType = in.readString();
		delPrice = in.readString();
		activePrice = in.readString();
		tag = in.readString();
	}

	/**
	 * Android looks up this static CREATOR field to rebuild single PriceInfo objects and arrays of
	 * them from a Parcel.
	 */
	public static final Parcelable.Creator<PriceInfo> CREATOR = new Parcelable.Creator<PriceInfo>() {
		@Override
		public PriceInfo createFromParcel(Parcel source) {
			return new PriceInfo(source);
		}

		@Override
		public PriceInfo[] newArray(int size) {
			return new PriceInfo[size];
		}
	};
}
