/*
 * Describes one treatment setting and passes it between Android components as a Parcelable. The
 * constructors fill different subsets of the public fields and leave the rest at their defaults,
 * such as positon 0 and time 900. Only eleven fields travel through a Parcel: writeToParcel writes
 * them and the Parcel constructor reads them back in the same order. index and the region arrays
 * come back null or zero.
 */
package com.drabeto.relev.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Treatment implements Parcelable {
	private static final long serialVersionUID = -3936358696922535472L;
	
	/** 疼痛 */
    public static final int TMODE_TENGTONG = 1;
    /** 减肥 */
    public static final int TMODE_JIANFEI = 2;
    /** 针灸 */
    public static final int TMODE_ZHENJIU = 3;
    
    public static final int TTYPE_ZHENJIU = 1;
    public static final int TTYPE_QIAODA = 2;
    public static final int TTYPE_TUINA = 3;
    
	public String region;

	public String name;

	public String type_name;

	public int type;

	public int mode;

	public byte index;

	public int strong;

	public int image;

	public boolean islast;

	public int positon = 0;

	public int time = 900;

	public byte[] hashValue;

	public int[] regionTime;

	public byte[][] regionHashValue;
	
	public byte[] regionIndex;

	public int[] regionPosition;

	public Treatment() {
	}

	public Treatment(String name, String type_name, int type, int strong) {
		this.name = name;
		this.type_name = type_name;
		this.type = type;
		this.strong = strong;

	}

	public Treatment(String name, String type_name, int time, int pos, byte[] hashValue) {
		this.name = name;
		this.type_name = type_name;
		this.time = time;
		this.positon = pos;
		this.hashValue = hashValue;
	}

	public Treatment(String name, String type_name, int type, int strong, int pos, int time, byte[] hashValue) {
		this.name = name;
		this.type_name = type_name;
		this.type = type;
		this.strong = strong;
		this.positon = pos;
		this.time = time;
		this.hashValue = hashValue;
	}

	/**
	 * index is set only here; no other constructor fills it.
	 */
	public Treatment(String name, byte[] hashValue, int time, byte index, int position) {
		this.name = name;
		this.hashValue = hashValue;
		this.time = time;
		this.index = index;

		this.positon = position;
	}

	public Treatment(String name, int type, int strong, int pos, int time, byte[] hashValue) {
		this.name = name;
		this.type = type;
		this.strong = strong;
		this.positon = pos;
		this.time = time;
		this.hashValue = hashValue;
	}

	/**
	 * The arrays are stored by reference, so later changes the caller makes to them show through
	 * in this object.
	 */
	public Treatment(String name, int image, int time, int[] regionTime, byte[][] regionHash, byte[] regionIndex, int[] regionPosition, int pos, boolean islast) {
		this.name = name;
		this.image = image;
		this.time = time;

		this.regionTime = regionTime;
		this.regionHashValue = regionHash;
		this.regionIndex = regionIndex;
		this.regionPosition = regionPosition;
		
		this.positon = pos;
		this.islast = islast;
	}

	/**
	 * Fills only region; every other field keeps its default.
	 */
	public Treatment(String str) {
		this.region = str;
	}

	public static final Creator<Treatment> CREATOR = new Creator<Treatment>() {
		@Override
		public Treatment createFromParcel(Parcel in) {
			return new Treatment(in);
		}

		@Override
		public Treatment[] newArray(int size) {
			return new Treatment[size];
		}
	};

	/**
	 * Reads must follow the order of writeToParcel exactly. Adding a field means changing both
	 * methods together, or later values are read from the wrong place.
	 */
	protected Treatment(Parcel in) {
		region = in.readString();
		name = in.readString();
		type_name = in.readString();
		type = in.readInt();
		mode = in.readInt();
		strong = in.readInt();
		image = in.readInt();
		// islast was written as one byte, 1 or 0, so any nonzero byte reads as true.
		islast = in.readByte() != 0;
		positon = in.readInt();
		time = in.readInt();
		// createByteArray rebuilds the array that writeByteArray wrote, including a null one.
		hashValue = in.createByteArray();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(region);
		dest.writeString(name);
		dest.writeString(type_name);
		dest.writeInt(type);
		dest.writeInt(mode);
		dest.writeInt(strong);
		dest.writeInt(image);
		dest.writeByte((byte) (islast ? 1 : 0));
		dest.writeInt(positon);
		dest.writeInt(time);
		dest.writeByteArray(hashValue);
	}
}
